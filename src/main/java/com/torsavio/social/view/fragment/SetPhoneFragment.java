/*
 * First step of phone registration: the number is checked locally, the server is asked whether it
 * is already registered, and only an unregistered number gets an SMS code through SMSSDK. A
 * submitted code goes to SMSSDK, whose answer arrives in smsEventHandler; a completed verification
 * stores the phone on PhoneRegistrationActivity.accountRegistration and replaces this fragment
 * with SetPasswordFragment. The handler is registered in onCreateView and removed in onDestroy,
 * and the phone field is shared between the click handler and that callback.
 */
package com.torsavio.social.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.customizeview.StateButton.StateButton;
import com.torsavio.customizeview.VerifyCodeButton.VerifyCodeButton;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.config.SMSSDKConfig;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.view.activity.PhoneRegistrationActivity;
import com.ru.ec.tm.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置注册的手机号码
 */

public class SetPhoneFragment extends Fragment implements View.OnClickListener{
    View rootView;
    private EditText mEtPhone, mEtCode;
    private StateButton mBtNext;
    private VerifyCodeButton mBtnCode;
    private SetPasswordFragment setPasswordFragment;
    private String phone;
    private static final String TAG = SetPhoneFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_phone, null, false);
        //初始化短信接口
        initSMSSDK();
        //初始化View
        initView();
        return rootView;
    }

    private void initView() {
        mEtPhone = rootView.findViewById(R.id.et_phone);
        mBtNext = rootView.findViewById(R.id.btn_next);
        mBtnCode = rootView.findViewById(R.id.btn_code);
        mEtCode = rootView.findViewById(R.id.et_verification_code);
        //添加监听
        mBtNext.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        mEtPhone.setOnClickListener(this);
    }

    /**
     * 初始化短信接口
     */
    private void initSMSSDK() {
        // 初始化短信SDK
        SMSSDK.initSDK(getActivity(), SMSSDKConfig.APPKEY, SMSSDKConfig.APPSECRET);
        /**
         * 注册短信回调
         */
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    @Override
    public void onClick(View view) {
        // Read before the switch on every click, so the field holds the text from the latest
        // click; smsEventHandler later stores this value, not the text at the time the code was
        // requested.
        phone = mEtPhone.getText().toString();
        switch (view.getId()) {
            case R.id.btn_code:
                if (!TextUtils.isEmpty(phone)) {
                    // The pattern alone already fixes the length at 11: "1", then 3 to 9, then
                    // nine digits. "13812345678" passes; "12812345678" fails.
                    if (isMatchMobilLength(phone, 11) && isMobilNo(phone)) {
                        getCode();//获取验证码
                    } else {
                        Toast.makeText(getActivity(), "输入电话号码有误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_next://提交验证
                String codeCheck = mEtCode.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(codeCheck)) {
                    Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (isMatchMobilLength(phone, 11) && isMobilNo(phone)) {
                    // Only sends the code; the outcome arrives later in afterEvent with
                    // EVENT_SUBMIT_VERIFICATION_CODE.
                    SMSSDK.submitVerificationCode(SMSSDKConfig.COUNTRY, phone, codeCheck);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created as a field initializer, so it already exists when initSMSSDK registers it from
     * onCreateView.
     */
    EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // The outcome is chosen on result first, then on event: a completed submit moves on, a
            // completed get-code or supported-countries event is silent, and every other completed
            // event and every non-completed result show the same wrong-code toast.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // Uses getActivity() directly, so the fragment must still be attached when the
                    // callback arrives.
                    PhoneRegistrationActivity.accountRegistration.setPhone(phone);
                    //创建事务
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    //添加切换动画
                    transaction.setCustomAnimations(R.anim.left_in, R.anim.out_from_left, R.anim.left_in, R.anim.out_from_left);
                    //实例化下一个Fragment
                    setPasswordFragment = new SetPasswordFragment();
                    //替换成设置其他显示界面
                    transaction.replace(R.id.fl, setPasswordFragment);
                    //提交事务
                    transaction.commit();
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE || event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "验证码错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                ((Throwable) data).printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "验证码错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * 销毁短信回调接口
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initSMSSDK, so this fragment receives no further SMS
        // events after it is destroyed.
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    /**
     * 检查字符串长度是否与给定长度一致
     */
    public boolean isMatchMobilLength(String str, int length) {
        boolean isMatch = false;
        // TextUtils.isEmpty covers null as well as "", so null returns false instead of throwing;
        // ("138", 11) is false and ("13812345678", 11) is true.
        if (!TextUtils.isEmpty(str) && str.length() == length) {
            isMatch = true;
        }
        return isMatch;
    }

    public boolean isMobilNo(String mobiles) {
        /**
         * 判断手机号码是否是11位
         */
        Pattern p = Pattern.compile("[1][3-9]\\d{9}");
        Matcher m = p.matcher(mobiles);
        // matches() requires the whole string to fit, so "138123456789" (12 digits) and
        // "10012345678" (second digit 0) both fail.
        return m.matches();
    }

    private void showisHaveDialog(Context context) {
        // Shown when the server reports the number as registered; both buttons get null listeners,
        // so neither starts a further step and no code is requested.
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("该手机号码已被注册")
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The body is {"phone": number} encoded by AESUtils and sent as JSON; the reply is
            // decoded the same way before parsing.
            jsonObject.put("phone", phone);
            OkGo.post(HttpURL.HTTP_IS_PHONE_REGISTERED).tag(SetPhoneFragment.this)
                    .upJson(AESUtils.encode(jsonObject.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                String decode = AESUtils.decode(s);
                                LogUtils.i(TAG, decode);
                                JSONObject jsonObject = new JSONObject(decode);
                                // The cast needs an Integer; a missing key or another type throws
                                // and is caught below, so the user sees nothing.
                                int state = (int) jsonObject.get("state");
                                if (state == 1) {//请求成功
                                    // Only 1 and 0 are handled; any other isHave value leaves the
                                    // screen unchanged.
                                    int isHave = (int) jsonObject.get("isHave");
                                    if (isHave == 1) {//存在该号码
                                        showisHaveDialog(getActivity());
                                    } else if (isHave == 0) {
                                        //开始倒计时
                                        mBtnCode.start();
                                        // The countdown and the success toast come before the SMS
                                        // request is made, so they show whatever SMSSDK later
                                        // reports.
                                        Toast.makeText(getActivity(), "已成功发送验证码短信", Toast.LENGTH_SHORT).show();
                                        /**
                                         * 获取验证码
                                         */
                                        SMSSDK.getVerificationCode(SMSSDKConfig.COUNTRY, phone);
                                    }
                                } else if (state == 0) {
                                    // Any state other than 1 or 0 shows nothing.
                                    Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
