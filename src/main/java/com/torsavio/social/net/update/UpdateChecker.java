/*
 * Checks for and installs a newer build of the app. checkForDialog posts an AES-encoded empty JSON
 * object, decodes the reply and compares its versionCode with the installed one; only a larger
 * code leads to showUpdateDialog. Confirming the dialog runs download, which on success passes the
 * file to install, which opens the system installer. Both network calls are tagged with the given
 * context, so OkGo can cancel them by that tag.
 */
package com.torsavio.social.net.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.net.http.HttpURL;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 检查更新：向服务器查询最新版本，比本应用的versionCode新时弹框提示，确认后下载安装包并交给系统安装。
 */
public class UpdateChecker {

    private static final String TAG = UpdateChecker.class.getSimpleName();

    /**
     * 查询最新版本。请求体为AES加密的"{}"，返回AES加密的
     * {"state":1,"versionCode":int,"versionName":String,"url":String}。
     */
    public static final String HTTP_APP_VERSION = HttpURL.BASE_HTTP + "app/version";

    /**
     * 安装包交给安装器时用的FileProvider（authority为包名加此后缀）。
     */
    public static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * @param isManual 用户主动检查：已是最新版本或检查失败时给出提示
     */
    public static void checkForDialog(final Context context, final boolean isManual) {
        // The request is queued and this method returns at once; results arrive only through the
        // callback below.
        OkGo.post(HTTP_APP_VERSION)
                .tag(context)
                .upJson(AESUtils.encode("{}"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            String decode = AESUtils.decode(s);
                            LogUtils.i(TAG, "最新版本信息：" + decode);
                            JSONObject jsonObject = new JSONObject(decode);
                            // Example: with installed versionCode 12, a reply with state 1 and
                            // versionCode 13 shows the dialog. A reply with versionCode 12 or
                            // lower, or any other state, counts as up to date. Bad JSON, a missing
                            // key, a decode error or a failed version lookup all land in the catch
                            // instead.
                            if (jsonObject.getInt("state") == 1
                                    && jsonObject.getInt("versionCode") > getVersionCode(context)) {
                                showUpdateDialog(context, jsonObject.getString("versionName"),
                                        jsonObject.getString("url"));
                            } else if (isManual) {
                                Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isManual) {
                                Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network and HTTP failures arrive here; an automatic check stays silent
                        // and only a manual one shows a toast.
                        super.onError(call, response, e);
                        if (isManual) {
                            Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * NameNotFoundException propagates to the caller's catch block, where it is treated like any
     * other failed check.
     */
    private static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    /**
     * The "later" button has a null listener, so it only dismisses the dialog and nothing is
     * downloaded.
     */
    private static void showUpdateDialog(final Context context, final String versionName, final String url) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + versionName)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(context, versionName, url);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * 下载安装包到应用外部存储的Download目录，完成后交给安装器。
     */
    private static void download(final Context context, String versionName, String url) {
        Toast.makeText(context, "正在下载新版本", Toast.LENGTH_SHORT).show();
        String dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // The file name includes versionName; for example, "2.1" gives update_2.1.apk, so
        // downloading the same version again writes to the same name.
        OkGo.get(url)
                .tag(context)
                .execute(new FileCallback(dir, "update_" + versionName + ".apk") {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        LogUtils.i(TAG, "新版本下载完成：" + file.getAbsolutePath());
                        install(context, file);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private static void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because context may not be an Activity, and starting an activity from
        // a non-Activity context without this flag fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
