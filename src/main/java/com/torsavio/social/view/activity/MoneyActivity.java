/*
 * Shows the user's balance and a four-column grid of ads, and reports ad taps to the server.
 * onCreate loads the current account, builds the views, then fires two POST requests: one fills
 * mList, which backs MoneyAdapter, and the other writes the balance into mTVMoney. Every request
 * body is a JSON object encoded with AESUtils, and every reply is decoded with it before parsing.
 * The canClick flag ties together the ad list reply, the tap handler and clickAD's reply. It
 * decides whether a tap is reported, refused with a toast or answered with the VIP dialog. The VIP
 * and withdrawal buttons only open other screens.
 */
package com.torsavio.social.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyCustomDialog;
import com.torsavio.customizeview.StateButton.StateButton;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.adapter.MoneyAdapter;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.Advertising;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyActivity extends BaseActivity implements View.OnClickListener {
    private MoneyAdapter mMoneyAdapter;
    private RecyclerView mRecyclerView;
    private TextView mToolbarTitle;
    private RelativeLayout mRelativeLayoutBack;
    private TextView mTVMoney;//显示金额
    private StateButton mBtGetMoney;//提现
    private StateButton mBtVip;//升级会员
    /**
     * Reused as scratch for each entry built while parsing the ad list; once parsing ends it
     * refers only to the last ad added.
     */
    private Advertising advertising;//广告实体类
    /**
     * The same list object is handed to MoneyAdapter and read by position in the tap handler, so
     * grid positions and indexes here match. getAdData appends to it rather than replacing it.
     */
    private ArrayList<Advertising> mList = new ArrayList<>();//列表
    private static final String TAG = MoneyActivity.class.getSimpleName();
    /**
     * Set to 1 when the server allows another ad click. It is read from the ad list response as a
     * JSON integer and from the click response as a string. It is reset to 0 locally as soon as a
     * click is sent, and set back to 1 when that click's request fails or its reply cannot be read.
     */
    private int canClick = 0;//是否可点击
    private AccountDao accountDao;
    private Account currentAccount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        // initView must build mMoneyAdapter before getAdData's reply arrives, because that reply
        // calls setNewData on it. The OkGo requests run asynchronously, so their replies land
        // after onCreate returns.
        initOwnerData();
        initView();
        getAdData();
        getMoneyData();
    }

    /**
     * Creates the AccountDao once and caches the current account. getAdData reads this cached
     * account and sends nothing when it is null.
     */
    private void initOwnerData() {
        if(accountDao==null) {
            accountDao = new AccountDao(this);
        }
        currentAccount = accountDao.getCurrentAccount();
    }

    /**
     * 获取广告数据
     */
    private void getAdData() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Without a current account no request is made and the grid stays empty.
            if(currentAccount!=null){
                jsonObject.put("id", currentAccount.getAccount());
                LogUtils.i(TAG, "请求广告数据：" + jsonObject.toString());
                OkGo.post(HttpURL.HTTP_GET_ADS)
                        .tag(this)
                        .upJson(AESUtils.encode(jsonObject.toString()))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    String decodeStr = AESUtils.decode(s);
                                    JSONObject jsonObject1 = new JSONObject(decodeStr);
                                    LogUtils.i(TAG, "请求广告返回数据：" + jsonObject1.toString());
                                    // state must be a JSON integer. Any other type throws into the
                                    // catch below, and the reply is ignored.
                                    if((Integer)jsonObject1.get("state")==1) {
                                        JSONArray array = (JSONArray) jsonObject1.get("data");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = (JSONObject) array.get(i);
                                            advertising = new Advertising();
                                            advertising.setIconUrl((String) object.get("iconUrl"));
                                            // An isClick of 1 marks the ad as already tapped; any
                                            // other integer leaves it tappable.
                                            advertising.setClicked(((Integer)object.get("isClick"))==1);
                                            // adID arrives as a JSON integer and is kept as its
                                            // decimal string, e.g. 42 becomes "42", which is the
                                            // form clickAD sends back.
                                            advertising.setAdID(String.valueOf((Integer) object.get("adID")));
                                            mList.add(advertising);
                                        }
                                        // Here canClick must be a JSON integer, unlike clickAD's
                                        // reply, where it is a string.
                                        canClick = (Integer)jsonObject1.get("canClick");
                                        // Rebinds the adapter to the list it already holds, so the
                                        // newly appended entries are drawn.
                                        mMoneyAdapter.setNewData(mList);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mTVMoney = findViewById(R.id.textview_money);
        mBtGetMoney = findViewById(R.id.statebutton_withdrawals);
        mBtVip = findViewById(R.id.statebutton_commit);
        mBtVip.setOnClickListener(this);
        mBtGetMoney.setOnClickListener(this);
        initToolBar();
        initRecycleView();
    }

    private void initToolBar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mRelativeLayoutBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("我要赚钱");
        mRelativeLayoutBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the VIP, withdrawal and back views. The withdrawal screen receives
        // "money_type" under the "type" extra.
        switch (v.getId()) {
            case R.id.statebutton_commit: {
                startActivity(new Intent(MoneyActivity.this, VipActivity.class));
                break;
            }
            case R.id.statebutton_withdrawals: {
                Intent intent=new Intent(MoneyActivity.this, GetMoneyActivity.class);
                intent.putExtra("type","money_type");
                startActivity(intent);
                break;
            }
            case R.id.relativelayout_back: {
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    private void initRecycleView() {
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mMoneyAdapter = new MoneyAdapter(R.layout.item_money_recycleview, mList, this);
        mRecyclerView.setAdapter(mMoneyAdapter);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // With canClick at 1, an untapped ad is reported and an already tapped one gets a
                // toast. Otherwise a VIP user gets a toast, a non-VIP user gets the upgrade
                // dialog, and with no current account the tap does nothing.
                if (canClick == 1) {
                    if (!mList.get(position).isClicked()) {
                        clickAD(mList.get(position).getAdID());
                        mList.get(position).setClicked(true);
                        // Cleared before the server answers, so a quick second tap on another ad
                        // is not reported too. clickAD's response sets the real value again, or
                        // restores 1 when the request fails or its reply cannot be read.
                        canClick = 0;
                    } else {
                        Toast.makeText(MoneyActivity.this, "该广告已点击过", Toast.LENGTH_SHORT).show();
                    }
                    // Redraws every cell so an ad just marked clicked shows its new state.
                    mMoneyAdapter.notifyDataSetChanged();
                } else {
                    if(currentAccount!=null) {
                        // A getIsVip of 1 counts as VIP. For these users a refused tap means
                        // either this ad was already tapped or the limit is reached, as the two
                        // toasts say.
                        if (currentAccount.getIsVip() == 1) {
                            if (mList.get(position).isClicked()) {
                                Toast.makeText(MoneyActivity.this, "该广告已点击过", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MoneyActivity.this, "当天的点击广告次数已达到最大", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            showDialog(MoneyActivity.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取用户余额数据
     */
    private void getMoneyData() {
        // Re-reads the current account from the DAO rather than using initOwnerData's copy. Unlike
        // getAdData, this request is sent even with no account, and then its body is an empty JSON
        // object.
        try {
            if(accountDao==null) {
                accountDao = new AccountDao(this);
            }
            currentAccount = accountDao.getCurrentAccount();
            JSONObject jsonObject = new JSONObject();
            if(currentAccount!=null){
                jsonObject.put("id", currentAccount.getAccount());
                jsonObject.put("type", 2);
            }
            LogUtils.i(TAG, "请求广告金额数据：" + jsonObject.toString());
            OkGo.post(HttpURL.HTTP_GET_USER_MONEY)
                    .tag(this)
                    .upJson(AESUtils.encode(jsonObject.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                String decodeStr = AESUtils.decode(s);
                                LogUtils.i(TAG, decodeStr);
                                JSONObject jsonObject1 = new JSONObject(decodeStr);
                                LogUtils.i(TAG, "请求广告金额返回数据：" + jsonObject1.toString());
                                if ((Integer) jsonObject1.get("state") == 1) {
                                    // money must arrive as a string holding a whole number: "0"
                                    // shows "0.0" and "25" shows "25". A value such as "2.5"
                                    // throws NumberFormatException into the catch, and the balance
                                    // text is left as it was.
                                    int money = Integer.valueOf((String)jsonObject1.get("money"));
                                    if (money==0){
                                        mTVMoney.setText("0.0");
                                    }else{
                                        mTVMoney.setText("" + money);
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
     * 点击广告
     */
    private void clickAD(String adId) {
        // Sends the tapped ad's ID for the current account. Because the request is asynchronous,
        // the tap handler has already marked the ad clicked and set canClick to 0 before this
        // reply arrives.
        try {
            if(accountDao==null) {
                accountDao = new AccountDao(this);
            }
            currentAccount = accountDao.getCurrentAccount();
            JSONObject jsonObject = new JSONObject();
            if(currentAccount!=null){
                jsonObject.put("id", currentAccount.getAccount());
                jsonObject.put("adID", adId);
            }
            LogUtils.i(TAG, "点击广告：" + jsonObject.toString());
            OkGo.post(HttpURL.HTTP_UPDATE_ADS_CLICK_STATE)
                    .tag(this)
                    .upJson(AESUtils.encode(jsonObject.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                String decodeStr = AESUtils.decode(s);
                                JSONObject jsonObject1 = new JSONObject(decodeStr);
                                LogUtils.i(TAG, "点击广告：" + jsonObject1.toString());
                                // A reply whose state is an integer other than 1 changes nothing,
                                // so canClick stays 0 until the screen reloads.
                                if ((Integer) jsonObject1.get("state") == 1) {
                                    // Here the balance is shown as the raw string, so "2.5"
                                    // displays as sent, unlike getMoneyData, which parses to an
                                    // int. An empty string shows "0.0".
                                    String money = (String) jsonObject1.get("money");
                                    if(money==null || money.isEmpty()){
                                        mTVMoney.setText("0.0");
                                    }else{
                                        mTVMoney.setText("" + money);
                                    }
                                    // canClick arrives as a string in this reply, e.g. "1", and is
                                    // parsed to an int.
                                    canClick = Integer.valueOf((String) jsonObject1.get("canClick"));
                                }
                            } catch (Exception e) {
                                // Any failure reading the reply, such as a non-integer state or a
                                // non-numeric canClick, re-allows tapping so the user is not
                                // locked out.
                                e.printStackTrace();
                                canClick = 1;
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // No answer: the tap was allowed, so the next ad click is allowed again.
                            canClick = 1;
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown to a non-VIP user whose tap is refused. The VIP button records a Umeng analytics event
     * and opens VipActivity.
     */
    private void showDialog(final Context context) {
        LovelyCustomDialog lovelyCustomDialog = new LovelyCustomDialog(context);
        lovelyCustomDialog
                .setView(R.layout.item_vip_dialog)
                .setTopColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_local_atm_white_36dp)
                .setMessage("每天只能点击一次广告，是否充值会员，会员可以点击多次广告")
                .setListener(R.id.statebutton_vip, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "sj10003");
                        Intent intent=new Intent(context,VipActivity.class);
                        startActivity(intent);
                    }
                })
                .show();
    }
}
