/*
 * Last step of phone registration: choosing a sex code completes the shared
 * PhoneRegistrationActivity.accountRegistration, which register sends to the server. A successful
 * answer stores the returned id as the account, saves it locally as the current account, and logs
 * in through the LogInManager whose callback initLogin sets up in onCreateView. Login success
 * fetches the owner's data and then opens PhotoActivity; login failure or the 8000 ms timeoutTask
 * only closes the progress dialog. A rejected or failed registration shows a dialog that leads
 * back to LoginActivity.
 */
package com.torsavio.social.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.example.utils.AESUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyProgressDialog;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.helper.CheckNetManager;
import com.torsavio.social.controller.helper.GetOwnerDataHttpHelpter;
import com.torsavio.social.controller.manager.LogInManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.net.im.IMClientManager;
import com.torsavio.social.view.activity.LoginActivity;
import com.torsavio.social.view.activity.PhoneRegistrationActivity;
import com.torsavio.social.view.activity.PhotoActivity;
import com.ru.ec.tm.R;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 设置性别
 */

public class SetSexFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = SetSexFragment.class.getSimpleName();
    private View rootview;
    private Button chooseMan, chooseWoman;
    private LogInManager logInManager;
    /**
     * Milliseconds the progress dialog waits for a login answer before timeoutTask closes it.
     */
    private long RESPONSE_TIME = 8000;
    /**
     * Set by showProgressDialog and closed by dimssDialog; it stays null until a registration
     * succeeds.
     */
    private Dialog dialog;
    /**
     * One Handler both posts and removes timeoutTask, since removeCallbacks in onFailed only
     * cancels posts made on this same Handler.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_set_sex, null, false);
        initView();//初始化View
        // Set up before any click, because register's success path calls logInManager.doLogin and
        // needs the callback in place.
        initLogin(getActivity());//初始化登录回调
        // Hides any soft keyboard still open when this screen appears, as this step has only
        // buttons.
        hideSystemKeyBoard(getActivity());
        return rootview;
    }

    private void initView() {
        chooseMan = rootview.findViewById(R.id.bt_man);
        chooseWoman = rootview.findViewById(R.id.bt_woman);
        //添加监听
        chooseMan.setOnClickListener(this);
        chooseWoman.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_man:
                // Sex is stored as a code: man is 1, woman is 2.
                PhoneRegistrationActivity.accountRegistration.setSex(1);
                register();//请求服务器注册数据
                break;
            case R.id.bt_woman:
                PhoneRegistrationActivity.accountRegistration.setSex(2);
                register();//请求服务器注册数据
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏键盘
     */
    public static void hideSystemKeyBoard(Activity activity) {
        // The decor view's token identifies the whole activity window, so no focused view has to
        // be found.
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
                .getWindowToken(), 0);
    }

    /**
     * 向服务器提交注册信息，成功后保存到本地数据库
     */
    private void register() {
        // The first argument is the empty string; password, name and sex come from the shared
        // registration object filled by the previous screens.
        Account account = new Account("",
                PhoneRegistrationActivity.accountRegistration.getPassword(),
                PhoneRegistrationActivity.accountRegistration.getName(),
                PhoneRegistrationActivity.accountRegistration.getSex());
        //将JavaBean类装换成json字符串
        Gson gson = new Gson();
        // Gson turns the Account into JSON, which is then AES-encoded as the request body.
        String registerMessage = gson.toJson(account);
        OkGo.post(HttpURL.HTTP_REGISTER).tag(SetSexFragment.this).upJson(AESUtils.encode(registerMessage))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            String decode = AESUtils.decode(s);
                            JSONObject jsonObject = new JSONObject(decode);
                            LogUtils.i(TAG, "注册信息上传成功，返回的信息：" + decode);
                            int state = (int) jsonObject.get("state");
                            if (state == 1) {//注册成功
                                // String.valueOf accepts the id as a number or a string, so 42
                                // becomes "42".
                                String accountid = String.valueOf(jsonObject.get("id"));
                                AccountDao accountDao = new AccountDao(getActivity());
                                // The returned id becomes the account for both the local row and
                                // the login below, and the current flag lets AccountDao find it as
                                // the current account.
                                PhoneRegistrationActivity.accountRegistration.setAccount(accountid);
                                PhoneRegistrationActivity.accountRegistration.setCurrent(true);
                                accountDao.addAccount(PhoneRegistrationActivity.accountRegistration);
                                // This dialog cannot be cancelled. It closes through login
                                // failure, timeoutTask or the owner-data fetch.
                                showProgressDialog(getActivity());
                                // Login goes through the IM client, so its initialisation is
                                // checked first.
                                if (IMClientManager.getInstance(getActivity()).isInit()) {
                                    if (CheckNetManager.CheckNetworkState(getActivity())) {
                                        logInManager.doLogin(PhoneRegistrationActivity.accountRegistration.getAccount(),
                                                PhoneRegistrationActivity.accountRegistration.getPassword());//登录服务器
                                    }
                                    // The timeout is posted whether or not a login was sent, so
                                    // the dialog also closes when there is no network.
                                    mHandler.postDelayed(timeoutTask, RESPONSE_TIME);
                                } else {
                                    // When the IM client is not initialised, it is initialised
                                    // again and login is retried 3000 ms later without checking
                                    // isInit() again. The timeout is posted with the retried login.
                                    LogUtils.i(TAG, "登录请求时，MobileIMSDK4a还没有初始化完成，尝试再次初始化");
                                    IMClientManager.getInstance(getActivity()).initMobileIMSDK();
                                    // Timing here: the login is sent 3000 ms after the answer, and
                                    // without a login callback the dialog closes 3000 + 8000 =
                                    // 11000 ms after it.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            logInManager.doLogin(PhoneRegistrationActivity.accountRegistration.getAccount(),
                                                    PhoneRegistrationActivity.accountRegistration.getPassword());//登录服务器
                                            mHandler.postDelayed(timeoutTask, RESPONSE_TIME);
                                        }
                                    }, 3000);
                                }
                            }else if (state == 0){
                                // A state of 0 saves nothing and sends the user back to login; any
                                // other state shows nothing.
                                showLoginStandardDialog(getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(getActivity(), "注册失败,请重新注册", Toast.LENGTH_SHORT).show();
                        // The shared registration object is replaced with an empty Account,
                        // dropping the collected password, name and sex, before the dialog leads
                        // back to login.
                        PhoneRegistrationActivity.accountRegistration = new Account();
                        showLoginStandardDialog(getActivity());
                    }
                });
    }


    /**
     * 注册失败提示框
     */
    private void showLoginStandardDialog(final Context context) {
        // Not cancellable, so the only way out is OK, which opens LoginActivity and finishes the
        // host activity.
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("注册失败，请重新注册")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }))
                .show();
    }


    private void initLogin(final Activity activity) {
        logInManager = LogInManager.getInstance(activity);
        /**
         * LogInManager初始化
         */
        logInManager.initForLogin(new LogInManager.LogInCallback() {
            @Override
            public void onSuccess(String userId) {
                //登录成功，获取用户数据后跳转
                GetOwnerDataHttpHelpter.getOwnerData(userId,
                        PhoneRegistrationActivity.accountRegistration.getPassword(), activity,
                        new GetOwnerDataHttpHelpter.GetOwnerDataCallback() {
                            @Override
                            public void getDataSuccess() {
                                // The progress dialog stays up across both the login and the
                                // owner-data request and is closed only here, just before leaving.
                                dimssDialog();
                                Intent intent = new Intent(activity, PhotoActivity.class);
                                startActivity(intent);
                                // Finishing the host activity ends the registration flow, so Back
                                // does not return to it.
                                activity.finish();
                            }

                            @Override
                            public void getDataError() {
                                // The account is registered, logged in and stored: the next
                                // step opens as on success, as the other logins do.
                                getDataSuccess();
                            }
                        });
            }

            @Override
            public void onFailed(int networkErrorCode) {
                // The pending timeout is removed because the dialog is being closed here anyway.
                mHandler.removeCallbacks(timeoutTask);
                dimssDialog();
            }
        });
    }

    private void showProgressDialog(Context context) {
        dialog = new LovelyProgressDialog(context)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setTopColorRes(R.color.color_dialog_top)
                .setCancelable(false)
                .setMessage("注册完成，正在登录")
                .show();
    }

    /**
     * 超时任务
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            //关闭弹出框
            dimssDialog();
        }
    };

    private void dimssDialog() {
        // The null check keeps this harmless when it runs before showProgressDialog has created a
        // dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
