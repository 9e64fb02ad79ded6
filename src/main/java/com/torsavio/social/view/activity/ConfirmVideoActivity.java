/*
 * Loops playback of the video file named by the "path" extra and, on confirm, uploads that file as
 * multipart to HttpURL.HTTP_PUT_FILE behind a non-cancellable progress dialog. Replies pass
 * through AESUtils.decode, and when "state" is "1" the "record_type" extra picks the follow-up. A
 * chat video is broadcast as UPATAE_MESSAGE and the screen closes. A personal video first asks
 * whether to encrypt, then posts metadata via commitFile, saves the returned video list to the
 * current account and broadcasts it. An approval video is posted via commitApprove and announced
 * with UPATAE_APPROVE. The back button reopens RecordActivity with the same record_type.
 */
package com.torsavio.social.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyProgressDialog;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.VideoData;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频预览确认界面
 */
public class ConfirmVideoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ConfirmVideoActivity.class.getSimpleName();
    /**
     * 视频消息广播
     */
    public static final String UPATAE_MESSAGE = "upatae_message";
    /**
     * 更新个人相册
     */
    public static final String ALBUM_UPDATE_VIEW = "album_update_view";
    public static final String ALBUM_UPDATE_VIEW_DATA = "album_update_view_data";
    /**
     * 上传视频认证广播
     */
    public static final String UPATAE_APPROVE = "upatae_approve";
    /**
     * 更新个人视频
     */
    public static final String VIDEO_UPDATE_VIEW = "video_update_view";
    /**
     * Extra key under which the VIDEO_UPDATE_VIEW broadcast carries the ArrayList of VideoData
     * rebuilt from the server's "video" array.
     */
    public static final String VIDEO_UPDATE_VIEW_DATA = "video_update_view_data";
    /**
     * 视频播放
     */
    private VideoView videoView;
    /**
     * 取消或者确定
     */
    private ImageView mImgBackRecord, mImgConfirm;
    /**
     * 视频地址
     */
    private String path;
    /**
     * Reused by the back button to launch RecordActivity; the upload callbacks build their own
     * intents.
     */
    private Intent intent;
    /**
     * Progress dialog shown while the file uploads, kept so dimssDialog can close it from any
     * callback; it stays null until the first confirm.
     */
    private Dialog dialog;
    /**
     * Assigned in the approve branch and by both encrypt-dialog buttons before commitFile runs, so
     * commitFile's success callback can read and update the account through it.
     */
    private AccountDao accountDao;
    private Account currentAccount;
    /**
     * Holds only the latest entry built in commitFile's loop; each iteration creates a new
     * VideoData before adding it to the list.
     */
    private VideoData videoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_confirm_video);
        // Local path of the recorded video; the same path is played back and, on confirm, uploaded
        // as the file part.
        path = getIntent().getStringExtra("path");
        initView();
        playVideo();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        videoView = findViewById(R.id.videoview);
        mImgBackRecord = findViewById(R.id.image_back_record);
        mImgConfirm = findViewById(R.id.image_confirm);
        mImgBackRecord.setOnClickListener(this);
        mImgConfirm.setOnClickListener(this);
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        videoView.setVideoPath(path);
        videoView.start();
        // Restarting on completion makes the preview loop until the user picks back or confirm.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Returning false leaves the error unhandled, so VideoView falls back to its own
                // error handling.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back_record:
                // Returns to recording with the same record_type, so the next confirm takes the
                // same branch; this screen is not finished and stays on the back stack.
                intent = new Intent(this, RecordActivity.class);
                intent.putExtra("record_type", getIntent().getStringExtra("record_type"));
                startActivity(intent);
                break;
            case R.id.image_confirm:
                // The dialog cannot be cancelled by the user; the callback below dismisses it
                // whatever the upload's outcome.
                showProgressDialog(this);
                // The file goes under part name "1" alongside "type" 3; the approve branch later
                // reads the uploaded file's address back from the reply's "url" object under the
                // same key "1".
                PostRequest request = OkGo.post(HttpURL.HTTP_PUT_FILE)
                        .tag(this)
                        .isMultipart(true)
                        .params("type", 3)
                        .params("1", new File(path));
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // The raw body goes through AESUtils.decode before JSON parsing; any
                            // exception while decoding or parsing ends in the catch below with the
                            // failure toast.
                            String json = AESUtils.decode(s);
                            LogUtils.i(TAG, "上传文件成功，返回地址：" + json);
                            JSONObject jsonObject = new JSONObject(json);
                            // "state" must arrive as a JSON string: a numeric value fails the
                            // String cast with ClassCastException, which is caught and reported as
                            // a failed upload. For example "1" parses to 1 and takes the success
                            // path, while "0" shows the failure toast.
                            int state = Integer.valueOf((String) jsonObject.get("state"));
                            if (state == 1) {
                                // The progress dialog closes before any branch runs, including the
                                // default branch that does nothing.
                                dimssDialog();
                                JSONObject jsonURL = (JSONObject) jsonObject.get("url");
                                // record_type must be present, because switching on a null String
                                // throws NullPointerException, which the catch below reports as a
                                // failed upload.
                                String record_type = getIntent().getStringExtra("record_type");
                                // -1 stays for any record_type other than the three known ones;
                                // the default case then does nothing, leaving the screen open with
                                // the dialog already gone.
                                int type = -1;
                                switch (record_type) {
                                    case "chat_video":
                                        type = 0;
                                        break;
                                    case "personal_video":
                                        type = 1;
                                        break;
                                    case "approve_video":
                                        type = 2;
                                        break;
                                }
                                switch (type) {
                                    case 0:
                                        Intent intent = new Intent();
                                        intent.setAction(UPATAE_MESSAGE);
                                        // The UPATAE_MESSAGE broadcast carries the whole "url"
                                        // object as a JSON string under "message_video_url", not
                                        // just its "1" entry, and the screen closes right after
                                        // sending it.
                                        intent.putExtra("message_video_url", jsonURL.toString());
                                        LocalBroadcastManager.getInstance(ConfirmVideoActivity.this).sendBroadcast(intent);
                                        LogUtils.i(TAG, "发送广播");
                                        finish();
                                        break;
                                    case 1:
                                        showDecodeDialog(ConfirmVideoActivity.this, jsonURL);
                                        break;
                                    case 2:
                                        // Without a current account the payload stays empty but is
                                        // still sent; if the "url" object lacks key "1", get
                                        // throws JSONException and the catch shows the failure
                                        // toast before commitApprove runs.
                                        accountDao = new AccountDao(ConfirmVideoActivity.this);
                                        currentAccount = accountDao.getCurrentAccount();
                                        JSONObject jsonObject1 = new JSONObject();
                                        if (currentAccount != null) {
                                            jsonObject1.put("id", currentAccount.getAccount());
                                            jsonObject1.put("url", jsonURL.get("1"));
                                        }
                                        commitApprove(jsonObject1);
                                        // UPATAE_APPROVE goes out with no extras immediately,
                                        // before commitApprove's request completes, so it does not
                                        // reflect whether the attestation post succeeds.
                                        Intent intentVideo = new Intent();
                                        intentVideo.setAction(UPATAE_APPROVE);
                                        LocalBroadcastManager.getInstance(ConfirmVideoActivity.this).sendBroadcast(intentVideo);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                dimssDialog();
                                Toast.makeText(ConfirmVideoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // When the exception follows the success-path dismiss, this second
                            // dismiss finds the dialog already closed and has no further effect.
                            dimssDialog();
                            Toast.makeText(ConfirmVideoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Network or HTTP failures land here; the screen stays open so the user
                        // can confirm again.
                        dimssDialog();
                        Toast.makeText(ConfirmVideoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    }
                });
                break;
        }
    }

    /**
     * 显示提示框
     */
    private void showProgressDialog(Context context) {
        // Each confirm replaces the field with a new dialog, and dimssDialog closes only the one
        // stored last.
        dialog = new LovelyProgressDialog(context)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setTopColorRes(R.color.color_dialog_top)
                .setMessage("正在上传文件")
                .setCancelable(false)
                .show();
    }

    /**
     * 隐藏提示框
     */
    private void dimssDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * 是否加密文件
     *
     * @param context
     */
    private void showDecodeDialog(Context context, final JSONObject jsonURL) {
        // Non-cancellable, so the user must pick: OK sends isDecode 1 and No sends isDecode 0,
        // both otherwise posting the same id, type 1 and full "url" string via commitFile. With no
        // current account nothing is posted and the screen stays open.
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("是否对文件进行加密")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // Assigning the field here is what gives commitFile's success
                                    // callback a non-null accountDao.
                                    accountDao = new AccountDao(ConfirmVideoActivity.this);
                                    currentAccount = accountDao.getCurrentAccount();
                                    if (currentAccount != null) {
                                        jsonObject.put("id", currentAccount.getAccount());
                                        jsonObject.put("type", 1);
                                        jsonObject.put("url", jsonURL.toString());
                                        jsonObject.put("isDecode", 1);
                                        commitFile(jsonObject);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                )
                .setNegativeButton(android.R.string.no, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    accountDao = new AccountDao(ConfirmVideoActivity.this);
                                    Account account = accountDao.getCurrentAccount();
                                    if (account != null) {
                                        jsonObject.put("id", account.getAccount());
                                        jsonObject.put("type", 1);
                                        jsonObject.put("url", jsonURL.toString());
                                        jsonObject.put("isDecode", 0);
                                        commitFile(jsonObject);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                )
                .show();
    }

    /**
     * 上传个人视频文件信息
     *
     * @param jsonObject
     */
    private void commitFile(JSONObject jsonObject) {
        LogUtils.i(TAG, "上传文件信息：" + jsonObject.toString());
        // The metadata JSON is passed through AESUtils.encode and sent as the JSON body; callers
        // must have assigned accountDao first, since the success callback uses it.
        PostRequest request = OkGo.post(HttpURL.HTTP_UPDATE_USER_RES)
                .tag(this)
                .upJson(AESUtils.encode(jsonObject.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    String json = AESUtils.decode(s);
                    LogUtils.i(TAG, "上传文件信息：" + json);
                    JSONObject jsonObject = new JSONObject(json);
                    // The response's "video" array is the account's full video list. Its string
                    // replaces the account's stored video field, and the list is rebuilt for the
                    // broadcast.
                    if (jsonObject.has("video")) {
                        JSONArray jsonArray = (JSONArray) jsonObject.get("video");
                        // The account is reread here rather than reusing the one captured when the
                        // dialog button was pressed.
                        currentAccount = accountDao.getCurrentAccount();
                        if (currentAccount != null) {
                            currentAccount.setVideo(jsonArray.toString());
                            accountDao.updateAccount(currentAccount);
                        }
                        ArrayList<VideoData> videoDatas = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            // "isVisible" must be a JSON integer or the cast throws and the catch
                            // skips finishing; for example isVisible 1 builds VideoData(2), and
                            // isVisible 0 builds VideoData(1).
                            if (((int) object.get("isVisible")) == 1)
                                videoData = new VideoData(2);
                            else
                                videoData = new VideoData(1);
                            videoData.setVideoUrl((String) object.get("url"));
                            videoDatas.add(videoData);
                        }
                        Intent intent = new Intent();
                        intent.setAction(VIDEO_UPDATE_VIEW);
                        intent.putParcelableArrayListExtra(VIDEO_UPDATE_VIEW_DATA, videoDatas);
                        LocalBroadcastManager.getInstance(ConfirmVideoActivity.this).sendBroadcast(intent);
                    }
                    // The screen closes whenever the reply parses, even without a "video" key, in
                    // which case no account update or broadcast happens.
                    finish();
                } catch (Exception e) {
                    // A decode, parse or cast failure leaves the screen open with no message to
                    // the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On failure the activity stays open, so the user can confirm again.
                super.onError(call, response, e);
                Toast.makeText(ConfirmVideoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 发送视频认证文件信息
     *
     * @param jsonObject
     */
    private void commitApprove(JSONObject jsonObject) {
        LogUtils.i(TAG, "上传认证信息：" + jsonObject.toString());
        // Sends the same kind of encoded-JSON body as commitFile, here to
        // HttpURL.HTTP_UPDATE_VIDEO_ATTEST.
        PostRequest request = OkGo.post(HttpURL.HTTP_UPDATE_VIDEO_ATTEST)
                .tag(this)
                .upJson(AESUtils.encode(jsonObject.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    String json = AESUtils.decode(s);
                    LogUtils.i(TAG, "上传认证信息：" + json);
                    // The screen closes only once the reply decodes and parses as JSON; on any
                    // exception it stays open with no message.
                    JSONObject object = new JSONObject(json);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Toast.makeText(ConfirmVideoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
