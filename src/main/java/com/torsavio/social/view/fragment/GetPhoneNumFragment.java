/*
 * Lets the signed-in user prove ownership of their phone number with an SMS code before being
 * moved on to ChangePasswordFragment. The number is shown from the stored current account, not
 * typed in. Tapping btn_code validates it and asks SMSSDK to text a code. Tapping btn_next sends
 * the typed code back for checking. The SDK reports both requests through smsEventHandler, which
 * is registered when the view is created and unregistered in onDestroy. A confirmed submission
 * replaces the container with ChangePasswordFragment.
 */
package com.torsavio.social.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.torsavio.customizeview.StateButton.StateButton;
import com.torsavio.customizeview.VerifyCodeButton.VerifyCodeButton;
import com.torsavio.social.config.SMSSDKConfig;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.ru.ec.tm.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetPhoneNumFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = GetPhoneNumFragment.class.getSimpleName();
    private StateButton mBtNext;
    private VerifyCodeButton mBtnCode;
    private EditText mEtCode;
    private TextView mPhone;
    /**
     * Re-read from mPhone on every click, so it always matches the number currently on screen.
     */
    private String phone;
    private Account currentAccount;
    View rootView;
    private ChangePasswordFragment changePasswordFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_get_phone, null, false);
        // Runs before initView, so the event handler is registered before either button gets its
        // click listener.
        initSMSSDK();
        initView();
        return rootView;
    }

    private void initView() {
        mBtNext = rootView.findViewById(R.id.btn_next);
        mBtnCode = rootView.findViewById(R.id.btn_code);
        mEtCode = rootView.findViewById(R.id.et_verification_code);
        mPhone = rootView.findViewById(R.id.textview_phone);
        AccountDao accountDao = new AccountDao(getActivity());
        currentAccount = accountDao.getCurrentAccount();
        // With no stored account the phone text keeps its layout default, and onClick's empty
        // check then rejects the tap.
        if (currentAccount != null) {
            mPhone.setText(currentAccount.getPhone());
        }
        mBtNext.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
    }

    private void initSMSSDK() {
        SMSSDK.initSDK(getActivity(), SMSSDKConfig.APPKEY, SMSSDKConfig.APPSECRET);
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    @Override
    public void onClick(View v) {
        phone = mPhone.getText().toString();
        switch (v.getId()) {
            case R.id.btn_code:
                if (!TextUtils.isEmpty(phone)) {
                    // A length check followed by a pattern check: "1391234567" (10 digits) fails
                    // here, and "12912345678" passes here but fails isMobilNo because its second
                    // digit is 2.
                    if (isMatchMobilLength(phone, 11)) {
                        if (isMobilNo(phone)) {
                            // The countdown and the sent toast come before the request and do not
                            // wait for its outcome; a later failure reaches afterEvent as an error
                            // toast.
                            mBtnCode.start();
                            Toast.makeText(getActivity(), "已成功发送验证码短信", Toast.LENGTH_SHORT).show();
                            SMSSDK.getVerificationCode(SMSSDKConfig.COUNTRY, phone);
                        } else {
                            Toast.makeText(getActivity(), "输入电话号码有误", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "输入电话号码有误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_next:
                String code = mEtCode.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a number of the right length and pattern is submitted; otherwise the tap
                // ends here without a message.
                if (isMatchMobilLength(phone, 11) && isMobilNo(phone)) {
                    // The verdict arrives asynchronously in smsEventHandler.afterEvent, not as a
                    // return value.
                    SMSSDK.submitVerificationCode(SMSSDKConfig.COUNTRY, phone, code);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initSMSSDK, so this fragment's handler stops receiving
        // SMSSDK events once it is destroyed.
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, final Object data) {
            // Completed code requests and country-list results are ignored. A completed code
            // submission opens the next screen. Any other completed event, or any failed event,
            // shows the wrong-code toast.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.left_in, R.anim.out_from_left, R.anim.left_in, R.anim.out_from_left);
                    changePasswordFragment = new ChangePasswordFragment();
                    // R.id.fl is the host activity's container. The new fragment replaces this one
                    // in it, with the same enter and exit animations set for both directions.
                    transaction.replace(R.id.fl, changePasswordFragment);
                    transaction.commit();
                } else if (event != SMSSDK.EVENT_GET_VERIFICATION_CODE && event != SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                    // The toast is posted to the UI thread with runOnUiThread.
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
     * 手机号码的长度
     *
     * @param str
     * @return
     */
    public boolean isMatchMobilLength(String str, int length) {
        // True only for non-empty text of exactly the given length, e.g. "13912345678" with length
        // 11.
        if (!TextUtils.isEmpty(str) && str.length() == length) {
            return true;
        } else
            return false;
    }

    /**
     * 验证手机号码的正确性
     *
     * @param mobiles
     * @return
     */
    public boolean isMobilNo(String mobiles) {
        // matches() needs the whole string to fit: a 1, then 3 to 9, then nine digits. That is
        // 11 digits in total, e.g. "13912345678".
        Pattern p = Pattern.compile("[1][3-9]\\d{9}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
}
