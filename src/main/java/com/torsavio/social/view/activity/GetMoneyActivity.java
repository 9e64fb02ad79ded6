/*
 * Shows and withdraws a user balance whose category comes from the "type" intent extra: GIFT_TYPE
 * maps to server type 1 and MONEY_TYPE to type 2. onCreate reads that extra and wires the views.
 * It then posts an AES-encoded JSON request for the current balance, and the callback decodes the
 * reply and shows it in mTVMoney. Tapping submit checks the amount and payout account and opens a
 * confirmation dialog; only its OK button calls getMoney, whose reply again updates mTVMoney. Both
 * requests look up the current account through an AccountDao field that is created the first time
 * it is needed.
 */
package com.torsavio.social.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.customizeview.StateButton.StateButton;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.config.TextConfig;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description：提取金额页面
 */

public class GetMoneyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key read in onCreate; GiftActivity sets it to GIFT_TYPE before starting this
     * screen.
     */
    public static final String TYPE = "type";
    public static final String GIFT_TYPE = "gift_type";   //礼物
    public static final String MONEY_TYPE = "money_type";  //金额

    private static final String TAG = GetMoneyActivity.class.getSimpleName();
    private AccountDao accountDao;
    private Account currentAccount;
    private RelativeLayout mBack;
    private TextView mToolbarTitle;
    private TextView mTVMoney;
    private TextView mTVSHUOMING;
    private EditText mGetMoney;  //提现金额
    private EditText mAliPlay;   //支付宝账号
    private StateButton mCommit;
    /**
     * Read once in onCreate and read again on submit to pick the server type. A value equal to
     * neither constant means no balance is fetched and a valid submit opens no dialog.
     */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money);
        Intent intent = getIntent();
        mType = intent.getStringExtra(TYPE);
        initView();
        // onClick repeats this same 1/2 mapping, so the balance query and the withdrawal for one
        // screen carry the same type.
        if (mType.equals(GIFT_TYPE)) {
            getMoneyData(1);
        } else if (mType.equals(MONEY_TYPE)) {
            getMoneyData(2);
        }
    }

    private void initView() {
        initToolbar();
        initContentView();
    }

    private void initContentView() {
        mTVMoney = findViewById(R.id.momey);
        mTVSHUOMING = findViewById(R.id.textview_shuoming);
        mGetMoney = findViewById(R.id.momey_get);
        mAliPlay = findViewById(R.id.aliplay);
        mCommit = findViewById(R.id.statebutton_commit);
        mTVSHUOMING.setText(TextConfig.shuoming);
        mCommit.setOnClickListener(this);
    }

    private void initToolbar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("金额提现");
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.statebutton_commit:
                int mMoneySum = 0;  //钱
                // An empty field becomes "0", so it reaches the missing-input message below rather
                // than the parse fallback.
                String money = mGetMoney.getText().toString().isEmpty() ? "0" : mGetMoney.getText().toString();
                try {
                    mMoneySum = Integer.valueOf(money);
                } catch (NumberFormatException e) {
                    mMoneySum = -1;  //不是int范围内的整数：按下面的金额规则提示
                }
                String aliPlay = mAliPlay.getText().toString().trim();
                // Zero, whether typed or coming from an empty field, gives the missing-input
                // message, and so does an account that is blank after trimming. This check runs
                // before the amount rule.
                if (mMoneySum == 0 || aliPlay.isEmpty() || aliPlay.equals("")) {
                    Toast.makeText(this, "提现金额，支付宝账号不能为空", Toast.LENGTH_SHORT).show();
                } else if (mMoneySum < 100 || mMoneySum % 100 != 0) {
                    Toast.makeText(this, "提现金额必须大于100且是100的整数倍", Toast.LENGTH_SHORT).show();
                } else {
                    if (mType.equals(GIFT_TYPE)) {
                        showLoginStandardDialog(this, 1, mMoneySum, aliPlay);
                    } else if (mType.equals(MONEY_TYPE)) {
                        showLoginStandardDialog(this, 2, mMoneySum, aliPlay);
                    }

                }
                break;
            case R.id.relativelayout_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the balance for type 1 or 2 and writes it to mTVMoney. onCreate calls it, and
     * getMoney calls it again when a withdrawal reply can't be read. With no current account the
     * request still goes out, with an empty JSON body.
     */
    private void getMoneyData(int type) {
        try {
            if (accountDao == null) {
                accountDao = new AccountDao(this);
            }
            currentAccount = accountDao.getCurrentAccount();
            JSONObject jsonObject = new JSONObject();
            if (currentAccount != null) {
                jsonObject.put("id", currentAccount.getAccount());
                jsonObject.put("type", type);
            }

            LogUtils.i(TAG, "请求我的打赏金额数据：" + jsonObject.toString());
            // The JSON text is AES-encoded before upload, and the callback decodes the reply with
            // the same utility before parsing it.
            OkGo.post(HttpURL.HTTP_GET_USER_MONEY).tag(this)
                    .upJson(AESUtils.encode(jsonObject.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String strResult, Call call, Response response) {
                            try {
                                String result = AESUtils.decode(strResult);
                                LogUtils.i(TAG, result);
                                JSONObject jsobj = new JSONObject(result);
                                LogUtils.i(TAG, "请求我的打赏金额返回数据：" + jsobj.toString());
                                // The cast works only when the parsed state is an Integer. Any
                                // other type, a missing key or a failed decode throws into the
                                // catch below and leaves the display unchanged.
                                int state = (int) jsobj.get("state");
                                if (state == 1) {
                                    String money = (String) jsobj.get("money");
                                    if (money != null && !money.isEmpty()) {
                                        // A non-empty money string is shown as received, with no
                                        // formatting.
                                        mTVMoney.setText("" + money);
                                    } else {
                                        // An empty money string is shown as "0.0".
                                        mTVMoney.setText(0.0 + "");
                                    }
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

    /**
     * The type, amount and account are captured as finals so the OK listener can pass them to
     * getMoney. The negative button has no listener, so declining sends nothing.
     */
    private void showLoginStandardDialog(Context context, final int type, final int money, final String aliPlay) {
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("请确认提取金额和收款账号")
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMoney(type, money, aliPlay);
                    }
                }))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Posts the withdrawal with id, type, money and aliPlay. On state 1 it shows the money value
     * from the reply in mTVMoney, and on any other state it shows the failure toast. As in
     * getMoneyData, a missing account sends an empty body.
     */
    private void getMoney(int type, int money, String aliPlay) {
        try {
            if (accountDao == null) {
                accountDao = new AccountDao(this);
            }
            currentAccount = accountDao.getCurrentAccount();
            JSONObject jsonObject = new JSONObject();
            if (currentAccount != null) {
                jsonObject.put("id", currentAccount.getAccount());
                jsonObject.put("type", type);
                jsonObject.put("money", money);
                jsonObject.put("aliPlay", aliPlay);
            }

            LogUtils.i(TAG, "提现：" + jsonObject.toString());
            OkGo.post(HttpURL.HTTP_WITH_DRAWALS).tag(this)
                    .upJson(AESUtils.encode(jsonObject.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String strResult, Call call, Response response) {
                            try {
                                String result = AESUtils.decode(strResult);
                                LogUtils.i(TAG, result);
                                JSONObject jsobj = new JSONObject(result);
                                LogUtils.i(TAG, "提现返回数据：" + jsobj.toString());
                                int state = (int) jsobj.get("state");
                                if (state == 1) {
                                    // This local money is the server's string and shadows the int
                                    // parameter of the same name.
                                    String money = (String) jsobj.get("money");
                                    if (money != null && !money.isEmpty()) {
                                        mTVMoney.setText("" + money);
                                    } else {
                                        mTVMoney.setText(0.0 + "");
                                        LogUtils.i(TAG, "设置金额：" + money);
                                    }
                                } else {
                                    // Every state other than 1 lands here.
                                    Toast.makeText(GetMoneyActivity.this, "提现失败，不符合提现要求", Toast.LENGTH_SHORT).show();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                //返回数据读不出：提示并重新获取余额，是否已提现看余额
                                Toast.makeText(GetMoneyActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                                // Re-queries with the same type the withdrawal used.
                                getMoneyData(type);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
