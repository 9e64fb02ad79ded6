/*
 * Lets a user sign in either with an ID and password or through WeChat or QQ authorization. Both
 * paths end in LogInManager.doLogin. For third-party sign-in, the server first exchanges the
 * platform credentials for an account id and password, with request and reply both sent as
 * AES-encoded JSON. A shared Handler posts loginTimeoutTask once a login is under way, and each
 * LogInCallback result removes it. The progress dialog therefore closes on whichever comes first:
 * a result or 8 seconds. The password field is kept so the success callback can reuse it when
 * fetching the owner's data.
 */
package com.torsavio.social.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyProgressDialog;
import com.torsavio.customizeview.StateButton.StateButton;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.helper.CheckNetManager;
import com.torsavio.social.controller.helper.GetOwnerDataHttpHelpter;
import com.torsavio.social.controller.manager.LogInManager;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.net.im.IMClientManager;
import com.ru.ec.tm.R;
import com.twowater.socialsharesdk.PlatformConfig;
import com.twowater.socialsharesdk.PlatformType;
import com.twowater.socialsharesdk.SocialApi;
import com.twowater.socialsharesdk.listener.AuthListener;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private StateButton mBtnLogin;
    private EditText mEdPhone;
    private EditText mEdtPassword;
    private TextView mTvRegiseter;
    private TextView mTvAgreement;
    private LinearLayout mBack;
    private ImageView mImageQQ;
    private ImageView mImageWechat;
    /**
     * Filled from the input fields on each login tap, or from the server reply for third-party
     * login; the login success callback reads password, so it is set before doLogin runs.
     */
    private String phone;
    private String password;
    private Dialog dialog;
    /**
     * Milliseconds loginTimeoutTask waits before reporting a server error: 8000 ms is 8 s.
     */
    private static final long RESPONSE_TIME = 8000;
    /**
     * Created while the activity is constructed on the main thread, so posted tasks run there and
     * may touch the dialog and Toasts.
     */
    private Handler mHandler = new Handler();
    private LogInManager logInManager;

    private SocialApi mSocialApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initSocialShareSDK();
        initLogin();
        initView();
    }

    /**
     * Sets the WeChat and QQ app ids before obtaining the SocialApi instance that the third-party
     * buttons and onActivityResult use.
     */
    private void initSocialShareSDK(){
        //设置微信
        PlatformConfig.setWeixin("WECHAT_APP_ID_PLACEHOLDER");
        //设置QQ
        PlatformConfig.setQQ("QQ_APP_ID_PLACEHOLDER");
        PlatformConfig.DEBUG = false;

        //SocialApi单例初始化
        mSocialApi = SocialApi.get(getApplicationContext());
    }
    /**
     * Registers one callback with the LogInManager instance; every doLogin call from this
     * activity, by password or third-party, reports back here.
     */
    private void initLogin(){
        logInManager = LogInManager.getInstance(LoginActivity.this);
        logInManager.initForLogin(new LogInManager.LogInCallback() {
            @Override
            public void onSuccess(String mUserName) {
                // With an empty user name nothing further happens here; any posted timeout task is
                // left to close the dialog after 8 s.
                if(!mUserName.isEmpty()) {
                    // Fetches the user's own data with the user name and the password kept in the
                    // field; success and error are handled alike, both opening MainActivity and
                    // finishing this screen.
                    GetOwnerDataHttpHelpter.getOwnerData(mUserName, password, LoginActivity.this, new GetOwnerDataHttpHelpter.GetOwnerDataCallback() {
                        @Override
                        public void getDataSuccess() {
                            // Removing the timeout first stops it from showing a server-error
                            // toast after navigation.
                            mHandler.removeCallbacks(loginTimeoutTask);
                            dimssDialog();
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void getDataError() {
                            mHandler.removeCallbacks(loginTimeoutTask);
                            dimssDialog();
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
            @Override
            public void onFailed(int error) {
                mHandler.removeCallbacks(loginTimeoutTask);
                LoginActivity.this.dimssDialog();
                // Maps two error codes to messages: 100 is a wrong password and 101 an unknown
                // user name; any other code only closes the dialog.
                if(error == 100) {
                    Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                }else if(error == 101){
                    Toast.makeText(LoginActivity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void initView(){

        mBtnLogin= findViewById(R.id.bt_login);
        mEdPhone= findViewById(R.id.et_printf_account);
        mEdtPassword= findViewById(R.id.et_printf_password);
        mBack = findViewById(R.id.linear_back);
        mTvRegiseter = findViewById(R.id.tv_register);
        mTvAgreement = findViewById(R.id.tv_showagreement);

        mImageQQ = findViewById(R.id.imageview_login_qq);
        mImageWechat = findViewById(R.id.imageview_login_wechat);
        mImageQQ.setOnClickListener(this);
        mImageWechat.setOnClickListener(this);

        mBtnLogin.setOnClickListener(this);
        mTvRegiseter.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);
        mBack.setOnClickListener(this);

        // The QQ button is wired but hidden, leaving only the WeChat option visible.
        mImageQQ.setVisibility(View.GONE);

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.linear_back:
                onBackPressed();
                finish();
                break;
            case R.id.bt_login:
                //关闭软键盘
                hideSystemKeyBoard(LoginActivity.this);

                // Both values are trimmed, so input made only of spaces counts as empty in the
                // checks below.
                phone = mEdPhone.getText().toString().trim();
                password = mEdtPassword.getText().toString().trim();

                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(this,"请输入ID号",Toast.LENGTH_SHORT).show();
                    return;
                }else if(TextUtils.isEmpty(password)){
                    Toast.makeText(this,"请输入密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                // If the IM client is not yet initialised, it is initialised and the login is sent
                // right away, without a network check, progress dialog or timeout.
                if(!IMClientManager.getInstance(LoginActivity.this).isInit()){
                    LogUtils.i(TAG,"登录请求时，MobileIMSDK4a还没有初始化完成，尝试再次初始化");
                    IMClientManager.getInstance(LoginActivity.this).initMobileIMSDK();
                    logInManager.doLogin(phone,password);
                }else{
                    // With no network nothing is sent and no dialog is shown; otherwise the dialog
                    // opens before doLogin and the timeout is posted after it, bounding the wait
                    // to 8 s.
                    if (CheckNetManager. CheckNetworkState(this)){
                        showProgressDialog();
                        logInManager.doLogin(phone, password);
                        mHandler.postDelayed(loginTimeoutTask,RESPONSE_TIME);
                    }
                }
                break;
            case R.id.tv_register:
                Intent intentRegister = new Intent(LoginActivity.this,PhoneRegistrationActivity.class);
                startActivity(intentRegister);
                break;
            case R.id.imageview_login_qq:
                mSocialApi.doOauthVerify(LoginActivity.this, PlatformType.QQ, new MyAuthListener());
                break;
            case R.id.imageview_login_wechat:
                mSocialApi.doOauthVerify(LoginActivity.this, PlatformType.WEIXIN, new MyAuthListener());
                break;
            case R.id.tv_showagreement:
                Intent intentAgreement = new Intent(LoginActivity.this,ShowAgreementActivity.class);
                startActivity(intentAgreement);
                break;
            default: break;
        }
    }
    //验证手机的长度等于length
    public boolean isMatchMobilLength(String phone,int length) {
        // True only for a non-empty string of exactly length characters; for example "13812345678"
        // gives true with length 11 and false with length 10.
        if(TextUtils.isEmpty(phone) || (phone.length() != length) )
            return false;
        else
            return true;
    }
    //验证是不是手机号
    public boolean isMobilNo(String phone) {
        Pattern p;
        Matcher m;
        // A 1, then a digit from 3 to 9, then nine more digits, 11 in all; matches() needs the
        // whole string to fit, so "13812345678" passes while "12812345678" and "138123456789"
        // fail.
        p = Pattern.compile("[1][3-9]\\d{9}");
        m = p.matcher(phone);
        return m.matches();
    }


    //等待登录界面
    private void showProgressDialog(){
        // Not cancelable, so it closes only through dimssDialog on a login result, request error
        // or timeout; each call replaces the field, so only the latest dialog can be dismissed.
        dialog = new LovelyProgressDialog(this)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setTopColorRes(R.color.color_dialog_top)
                .setCancelable(false)
                .show();
    }
    private void dimssDialog(){
        // The null check covers a result or timeout arriving before any dialog was shown, as on
        // the IM-initialisation path.
        if (dialog != null)dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /*
    隐藏键盘
    */
    public void hideSystemKeyBoard(Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever field has focus.
        imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
    }
    /**
     * Posted once a login is under way; it runs only if no LogInCallback result removes it within
     * RESPONSE_TIME.
     */
    Runnable loginTimeoutTask = new Runnable() {
        @Override
        public void run() {
            dimssDialog();
            Toast.makeText(LoginActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every activity result to the social SDK, which handles the results of the
        // authorization screens it started.
        mSocialApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 第三方授权登录回调
     */
    public class MyAuthListener implements AuthListener {

        @Override
        public void onComplete(PlatformType type, Map<String, String> data) {
            Toast.makeText(LoginActivity.this, type + "授权登录成功", Toast.LENGTH_LONG).show();
            LogUtils.i(TAG, "第三方登录-----login onComplete:" + data);

            // The dialog opens before the server exchange and is closed by its failure, a later
            // login result, or the timeout.
            showProgressDialog();
            if (type == PlatformType.WEIXIN){
                 LogUtils.i(TAG, "微信登录-----login onComplete:" + data);
                //获取到code
                putWechatLogin(data.get("code"),LoginActivity.this);
            }else if(type == PlatformType.QQ){
                LogUtils.i(TAG, "QQ登录-----login onComplete:" + data);

                //获取到 token  ,openid
                putQQLogin(data.get("access_token"),data.get("openid"),LoginActivity.this);
            }
        }

        @Override
        public void onError(PlatformType type, String errorMsg) {
            Toast.makeText(LoginActivity.this, "授权登录失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(PlatformType type) {
            LogUtils.i(TAG, "第三方登录-----login onCancel");
        }
    }

    /**
     * 第三方登录（再加密接口）
     * 微信平台
     * 参数格式为 json格式
     */
    public void putWechatLogin(String weChatCode,Activity activity) {
        // Sends {"code": ...} as AES-encoded JSON, then decodes the reply. A state of 1 carries
        // the account id and password, which go to doLogin with the timeout started; any other
        // state only closes the dialog.
        try {

            JSONObject obj = new JSONObject();
            obj.put("code", weChatCode);

            String AESencode = AESUtils.encode(obj.toString());

            LogUtils.i(TAG, "上传微信登录信息：" + obj.toString());

            // The request is tagged with the activity, grouping it under that tag in OkGo.
            OkGo.post(HttpURL.HTTP_LOGIN_TYPE_WECHAT)
                    .tag(activity)
                    .upJson(AESencode)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String data, Call call, Response response) {
                            String AESdecode = null;
                            JSONObject objdata = null;
                            try {
                                AESdecode = AESUtils.decode(data);
                                LogUtils.i(TAG, "上传微信登录信息：" + AESdecode);
                                objdata = new JSONObject(AESdecode);
                                // The cast expects state to be an Integer; another type, a missing
                                // key or a decode failure lands in the catch below and shows the
                                // server-error toast.
                                if((int)objdata.get("state") ==1){

                                    String mUsername = String.valueOf(objdata.get("id"));
                                    // Stored in the field because the LogInCallback success path
                                    // reads it for the owner-data request.
                                    password = (String) objdata.get("password");
                                    LogUtils.i(TAG, "登录的账号：" +mUsername);
                                    logInManager.doLogin(mUsername,password);
                                    // The timeout is posted only here, so during the server
                                    // exchange itself the dialog relies on onSuccess or onError to
                                    // close.
                                    mHandler.postDelayed(loginTimeoutTask,RESPONSE_TIME);

                                }else{
                                    dimssDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                dimssDialog();
                                Toast.makeText(LoginActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // A transport or HTTP failure closes the dialog and shows the
                            // server-error toast; no login is attempted.
                            super.onError(call, response, e);
                            dimssDialog();
                            Toast.makeText(LoginActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 第三方登录（再加密接口）
     * QQ平台
     * 参数格式为 json格式
     */
    public void putQQLogin(String mQQToken,String mQQOpenId,Activity activity) {
        // Same exchange as putWechatLogin, but with access_token and openid as the request body
        // and the QQ endpoint.
        try {

            JSONObject obj = new JSONObject();
            obj.put("access_token", mQQToken);
            obj.put("openid", mQQOpenId);

            LogUtils.i(TAG, "上传QQ登录信息：" + obj.toString());

            OkGo.post(HttpURL.HTTP_LOGIN_TYPE_QQ)
                    .tag(activity)
                    .upJson(AESUtils.encode(obj.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String data, Call call, Response response) {
                            String AESdecode = null;
                            JSONObject objdata = null;
                            try {
                                AESdecode = AESUtils.decode(data);
                                LogUtils.i(TAG, "上传QQ登录信息：" + AESdecode);
                                objdata = new JSONObject(AESdecode);
                                // As in the WeChat reply, only state 1 leads to doLogin; any other
                                // state closes the dialog without a message.
                                if((int)objdata.get("state") ==1){
                                    String mUsername = String.valueOf(objdata.get("id"));
                                    password = (String) objdata.get("password");
                                    logInManager.doLogin(mUsername,password);
                                    mHandler.postDelayed(loginTimeoutTask,RESPONSE_TIME);

                                }else{
                                    dimssDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                dimssDialog();
                                Toast.makeText(LoginActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // A request failure closes the dialog and shows the server-error
                            // toast, leaving the user on this screen.
                            super.onError(call, response, e);
                            dimssDialog();
                            Toast.makeText(LoginActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
