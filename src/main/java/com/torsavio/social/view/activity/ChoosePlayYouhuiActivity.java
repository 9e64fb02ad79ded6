/*
 * Discounted version of ChoosePlayActivity: the same layout wiring, payment-option toggle and
 * order request, with lower amounts for the three VIP kinds and a guard on leaving. setData shows
 * 25.00, 45.00, 99.00 or 9.99 for the PLAY_STYTLE extra, and onClick submits these as "2500",
 * "4500", "9900" or "999" with pay type 1 or 2. On MsEcp result code 100, the account is marked
 * VIP for every kind, saved and announced over the local update_date_view broadcast, and the
 * screen closes. The hardware back key opens a confirmation dialog, and only that dialog's
 * negative button leaves the screen.
 */
package com.torsavio.social.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.appjava.PayListeners;
import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.customizeview.StateButton.StateButton;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;

import app.keyinit.MsEcp;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 */
public class ChoosePlayYouhuiActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mBack;
    private TextView mToolbarTitle;
    private ImageView mChooseWechat;
    private ImageView mChooseAliPlay;
    private RelativeLayout mClickWechat;
    private RelativeLayout mClickAliplay;
    /**
     * true submits pay type 1 and ticks the mChooseWechat icon; false submits pay type 2. It
     * starts true.
     */
    private Boolean isChooseWechat = true;
    private StateButton mCommit;
    private static final String TAG = ChoosePlayYouhuiActivity.class.getSimpleName();
    /**
     * Set in setData and read by onClick, so a click is only meaningful after onCreate has
     * finished.
     */
    private String stringExtra;
    private TextView mMoney;
    /**
     * Must equal ChoosePlayActivity.PLAY_STYTLE, because chooseInfoDialog there passes the kind
     * under that key.
     */
    public final static String PLAY_STYTLE = "play_stytle";
    public final static String STYTLE_VIP_MONTH = "stytle_vip_month";
    public final static String STYTLE_VIP_THREE_MONTH = "stytle_vip_three_month";
    public final static String STYTLE_VIP_SUPER = "stytle_vip_super";
    public final static String STYTLE_PLAY = "stytle_play";
    public final static String UPDATE_DATE_VIEW = "update_date_view";
    private AccountDao accountDao;
    /**
     * Loaded in setData; when it is null, onClick sends no order.
     */
    private Account currentAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_play_youhui);
        initView();
        setData();
    }

    /**
     * Runs after initView, which is what creates mMoney. Amounts are in whole units here and in
     * hundredths in onClick: STYTLE_VIP_THREE_MONTH shows 45.00 and submits "4500". STYTLE_PLAY
     * keeps the same 9.99 as the full-price screen.
     */
    private void setData() {
        if (accountDao == null){
            accountDao = new AccountDao(this);
        }
        currentAccount = accountDao.getCurrentAccount();
        stringExtra = getIntent().getStringExtra(PLAY_STYTLE);
        // An extra outside the four kinds leaves the layout's default amount text.
        switch (stringExtra) {
            case STYTLE_VIP_MONTH:
                mMoney.setText("25.00");
                break;
            case STYTLE_VIP_THREE_MONTH:
                mMoney.setText("45.00");
                break;
            case STYTLE_VIP_SUPER:
                mMoney.setText("99.00");
                break;
            case STYTLE_PLAY:
                mMoney.setText("9.99");
                break;
        }

    }

    private void initView() {
        initToolbar();
        initContentView();

    }

    /**
     * The starting icons reflect the default isChooseWechat of true.
     */
    private void initContentView() {
        mMoney = findViewById(R.id.momey);
        mChooseWechat = findViewById(R.id.image_choose_wechat);
        mChooseAliPlay = findViewById(R.id.image_choose_aliplay);
        mClickWechat = findViewById(R.id.choose_wechat);
        mClickAliplay = findViewById(R.id.choose_aliplay);
        mCommit = findViewById(R.id.statebutton_commit);
        mClickWechat.setOnClickListener(this);
        mClickAliplay.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        if (isChooseWechat) {
            mChooseWechat.setImageResource(R.mipmap.icon_dgou);
            mChooseAliPlay.setImageResource(R.mipmap.icon_yuank);
        }
    }

    private void initToolbar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("会员");
        mBack.setOnClickListener(this);
    }

    /**
     * Same flow as ChoosePlayActivity.onClick but without analytics events. Index 0 to 3 maps to
     * "2500", "4500", "9900" or "999", pay type is 1 when isChooseWechat is true and 2 otherwise,
     * and index -1 sends nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.statebutton_commit:
                // Worked example: STYTLE_VIP_SUPER with the first option gives index 2 and calls
                // getPlayIDData with pay type 1 and "9900".
                if (isChooseWechat) {
                    int chooseStatus = -1;
                    switch (stringExtra) {
                        case STYTLE_VIP_MONTH:
                            chooseStatus = 0;
                            break;
                        case STYTLE_VIP_THREE_MONTH:
                            chooseStatus = 1;
                            break;
                        case STYTLE_VIP_SUPER:
                            chooseStatus = 2;
                            break;
                        case STYTLE_PLAY:
                            chooseStatus = 3;
                            break;

                    }
                    switch (chooseStatus) {
                        case 0:
                            if (currentAccount != null){
                                getPlayIDData(this, 1, currentAccount.getAccount(), "2500");
                            }
                            break;
                        case 1:
                            if (currentAccount != null){
                                getPlayIDData(this, 1, currentAccount.getAccount(), "4500");
                            }
                            break;
                        case 2:
                            if (currentAccount != null){
                                getPlayIDData(this, 1, currentAccount.getAccount(), "9900");
                            }
                            break;
                        case 3:
                            if (currentAccount != null){
                                getPlayIDData(this, 1, currentAccount.getAccount(), "999");
                            }
                            break;

                    }

                } else {
                    // The account check wraps the mapping in this branch; in the first branch it
                    // sits inside each case.
                    int chooseStatus = -1;
                    if (currentAccount != null){
                        switch (stringExtra) {
                            case STYTLE_VIP_MONTH:
                                chooseStatus = 0;
                                break;
                            case STYTLE_VIP_THREE_MONTH:
                                chooseStatus = 1;
                                break;
                            case STYTLE_VIP_SUPER:
                                chooseStatus = 2;
                                break;
                            case STYTLE_PLAY:
                                chooseStatus = 3;
                                break;
                        }
                        switch (chooseStatus) {
                            case 0:
                                if (currentAccount != null){
                                    getPlayIDData(this, 2, currentAccount.getAccount(), "2500");
                                }
                                break;
                            case 1:
                                if (currentAccount != null){
                                    getPlayIDData(this, 2, currentAccount.getAccount(), "4500");
                                }
                                break;
                            case 2:
                                if (currentAccount != null){
                                    getPlayIDData(this, 2, currentAccount.getAccount(), "9900");
                                }
                                break;
                            case 3:
                                if (currentAccount != null){
                                    getPlayIDData(this, 2, currentAccount.getAccount(), "999");
                                }
                                break;

                        }
                    }

                }
                break;
            case R.id.choose_wechat:
                isChooseWechat = true;
                if (isChooseWechat) {
                    mChooseWechat.setImageResource(R.mipmap.icon_dgou);
                    mChooseAliPlay.setImageResource(R.mipmap.icon_yuank);
                }
                break;
            case R.id.choose_aliplay:
                isChooseWechat = false;
                if (!isChooseWechat) {
                    mChooseAliPlay.setImageResource(R.mipmap.icon_dgou);
                    mChooseWechat.setImageResource(R.mipmap.icon_yuank);
                }
                break;
            // Calling onBackPressed directly does not go through onKeyDown, so the toolbar back
            // row leaves without the confirmation dialog.
            case R.id.relativelayout_back:
                onBackPressed();
                break;

        }
    }

    /**
     * Every returning activity result is passed to MsEcp.result, as in ChoosePlayActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MsEcp.result(ChoosePlayYouhuiActivity.this);
    }

    /**
     * Same order request as ChoosePlayActivity.getPlayIDData: the AES-encoded {user_id, price}
     * goes to HTTP_ADD_ORDER, the reply is decoded, and state 1 with a non-empty order_id starts
     * MsEcp.appForPy with HTTP_STM_ORDER. It differs in the fixed item title and in the failure
     * toast.
     */
    public void getPlayIDData(Context context, final int payType, String id, final String price) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", id);
            jsonObject.put("price", price);
            LogUtils.i(TAG, "请求获取支付ID：" + jsonObject.toString());
            PostRequest postRequest = (PostRequest) OkGo.post(HttpURL.HTTP_ADD_ORDER)
                    .tag(this)
                    .upJson(AESUtils.encode(jsonObject.toString()));
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        s = AESUtils.decode(s);
                        LogUtils.i(TAG, "获取支付信息：" + s);
                        JSONObject jsonObject = new JSONObject(s);
                        // A non-integer state throws a cast error that the catch below only
                        // prints.
                        int state = (int) jsonObject.get("state");
                        if (state == 1) {
                            // A non-string order_id also fails the cast and ends in the catch.
                            String appData = (String) jsonObject.get("order_id");
                            if (!appData.isEmpty()) {
                                MsEcp.appForPy(ChoosePlayYouhuiActivity.this,
                                        payType, price, "一个月Vip会员", HttpURL.HTTP_STM_ORDER, appData,
                                        new PayListeners.ResultLister() {
                                            @Override
                                            public void onResult(int resultCode) {
                                                LogUtils.i(TAG, "===============" + resultCode);
                                                // There is no price threshold here: code 100 sets
                                                // isVip to 1 for every kind, including STYTLE_PLAY
                                                // at "999". The account is then saved, the broadcast
                                                // is sent and the screen finishes.
                                                if (resultCode == 100) {
                                                    currentAccount.setIsVip(1);
                                                    accountDao.updateAccount(currentAccount);
                                                    sendBroadcast(1);
                                                    finish();
                                                } else {
                                                    // Any other result code keeps the user on this
                                                    // screen, so they can retry at the same discounted
                                                    // amount.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(ChoosePlayYouhuiActivity.this,
                                                                    "支付失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                            } else
                                Toast.makeText(context, "获取订单失败", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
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
     * super is never called, and false is returned for every key. For the back key, the
     * confirmation dialog takes the place of the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLoginStandardDialog(ChoosePlayYouhuiActivity.this);
        }
        return false;
    }
    /**
     * Same local broadcast as ChoosePlayActivity: action update_date_view with VIP_DATA_LV. The
     * single caller here passes 1.
     */
    private void sendBroadcast(int position) {
        Intent intent = new Intent();
        intent.setAction("update_date_view");
        intent.putExtra("VIP_DATA_LV", position);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * The message warns that the discount only holds for this visit. The positive button is given
     * no listener, so the user stays on the payment screen.
     */
    private void showLoginStandardDialog(final Context context) {
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("优惠券只限本次有效，退出支付将无法再使用，是否继续支付？")
                .setPositiveButton("继续支付", null)
                .setNegativeButton("放弃优惠券", LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onBackPressed does not pass through onKeyDown, so this exit does not
                        // reopen the dialog.
                        onBackPressed();
                    }
                }))
                .show();
    }
}
