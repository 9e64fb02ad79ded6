/*
 * Lists the users who gave rewards and shows the reward balance, with a button that opens
 * GetMoneyActivity with GIFT_TYPE to withdraw it. onCreate binds the views and attaches an adapter
 * before any data exists. It then starts two independent requests, one for the reward list and one
 * for the type-1 balance. Each request AES-encodes a JSON body holding the current account id and
 * decodes the reply. The list callback rebuilds list and hands it to the adapter, while the
 * balance callback writes mTVMoney. Both lookups share one AccountDao field that is created the
 * first time it is needed.
 */
package com.torsavio.social.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.StateButton.StateButton;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.adapter.GiftActivityAdapter;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.GiftData;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description：我的打赏页面
 */

public class GiftActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GiftActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private GiftActivityAdapter mAdapter;
    private RelativeLayout mBack;
    private TextView mToolbarTitle;
    private StateButton mButtonCommit;
    private TextView mTVMoney;
    private AccountDao accountDao;
    private Account currentAccount;
    /**
     * Scratch holder used while parsing. Each row gets a new instance, so the entries in list are
     * distinct objects.
     */
    private GiftData mGiftData;
    /**
     * Still null when setAdapter runs; each state-1 reply replaces it with a fresh ArrayList.
     */
    private List<GiftData> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        initView();
        // Must follow initView, which finds mRecyclerView, and must precede the requests, whose
        // list callback calls mAdapter.setNewData.
        setAdapter();
        getUserData();
        getMoneyData();
    }

    private void initView() {
        initToolbar();
        initContentView();
    }

    private void initContentView() {
        mRecyclerView = findViewById(R.id.recyclerview_gift);
        mButtonCommit = findViewById(R.id.statebutton_commit);
        mTVMoney = findViewById(R.id.momey);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mButtonCommit.setOnClickListener(this);
    }

    private void setAdapter() {
        // list is null at this point. Rows appear only when getUserData's callback passes the
        // parsed list through setNewData.
        mAdapter = new GiftActivityAdapter(R.layout.item_gift, list);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initToolbar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("我的打赏");
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.statebutton_commit:
                Intent intent = new Intent(this, GetMoneyActivity.class);
                // GIFT_TYPE makes GetMoneyActivity query and withdraw server type 1, the same
                // balance that getMoneyData shows here.
                intent.putExtra(GetMoneyActivity.TYPE, GetMoneyActivity.GIFT_TYPE);
                startActivity(intent);
                break;
            case R.id.relativelayout_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the users who rewarded the current account. With no account the body is an empty
     * JSON object.
     */
    private void getUserData() {
        try {
            if (accountDao == null) {
                accountDao = new AccountDao(this);
            }
            currentAccount = accountDao.getCurrentAccount();
            JSONObject jsonObject = new JSONObject();
            if (currentAccount != null) {
                jsonObject.put("id", currentAccount.getAccount());
            }

            LogUtils.i(TAG, "请求我的打赏用户数据：" + jsonObject.toString());
            OkGo.post(HttpURL.HTTP_REWARD_USER).tag(this)
                    .upJson(AESUtils.encode(jsonObject.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String strResult, Call call, Response response) {
                            try {
                                String result = AESUtils.decode(strResult);
                                LogUtils.i(TAG, result);
                                JSONObject jsobj = new JSONObject(result);
                                LogUtils.i(TAG, "请求我的打赏用户返回数据：" + jsobj.toString());

                                int state = (int) jsobj.get("state");
                                if (state == 1) {
                                    // data must be a JSONArray and each element a JSONObject. A
                                    // cast failure or missing key ends parsing in the catch below
                                    // before setNewData runs, so the adapter keeps its earlier
                                    // rows.
                                    JSONArray jsonArray = (JSONArray) jsobj.get("data");
                                    list = new ArrayList<GiftData>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = (JSONObject) jsonArray.get(i);
                                        mGiftData = new GiftData();
                                        // money and name must arrive as JSON strings for these
                                        // casts to succeed.
                                        mGiftData.setMoney((String) obj.get("money"));
                                        mGiftData.setName((String) obj.get("name"));
                                        // String.valueOf accepts account whether it arrives as a
                                        // number or a string.
                                        mGiftData.setAccount(String.valueOf(obj.get("account")));
                                        list.add(mGiftData);
                                    }
                                    // Replaces the adapter's rows with the parsed list; an empty
                                    // data array gives an empty list.
                                    mAdapter.setNewData(list);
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
     * Same request and display as GetMoneyActivity.getMoneyData, with the type fixed at 1. A reply
     * other than state 1, or one that can't be read, leaves the balance text unchanged.
     */
    private void getMoneyData() {
        try {
            if (accountDao == null) {
                accountDao = new AccountDao(this);
            }
            currentAccount = accountDao.getCurrentAccount();
            JSONObject jsonObject = new JSONObject();
            if (currentAccount != null) {
                jsonObject.put("id", currentAccount.getAccount());
                jsonObject.put("type", 1);
            }

            LogUtils.i(TAG, "请求我的打赏金额数据：" + jsonObject.toString());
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
                                int state = (int) jsobj.get("state");
                                if (state == 1) {
                                    String money = (String) jsobj.get("money");
                                    if (money != null && !money.isEmpty()) {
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
}
