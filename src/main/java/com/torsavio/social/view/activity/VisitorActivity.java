/*
 * Shows the current user's recent visitors. onCreate loads the stored account, wires the toolbar
 * and VIP button, then posts the account to the recent-visitor endpoint. The request body is the
 * JSON text passed through AESUtils.encode, and the reply goes through AESUtils.decode before
 * parsing. A state of 1 fills in the visitor count, rebuilds list and binds it to the card pager.
 * currentAccount is read once in initOwnerData and then read by initView, onClick and getListData,
 * so it must be loaded first. The request is tagged with the activity so that onDestroy can cancel
 * it while also dismissing the VIP dialog.
 */
package com.torsavio.social.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.cardslideview.CardViewPager;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.helper.VisitorCardHandler;
import com.torsavio.social.controller.manager.VipDialogManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.VisitorData;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近访客
 */
public class VisitorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log日志
     */
    private static final String TAG = VisitorActivity.class.getSimpleName();


    /**
     * 标题栏
     */
    private TextView mToolbarTitle;
    /**
     * Back area in the toolbar; its clicks go to onClick, which calls onBackPressed.
     */
    private RelativeLayout mRelativeLayoutBack;
    /**
     * 访客人数
     */
    private TextView textViewNumber;
    /**
     * 开通会员
     */
    private TextView textViewVip;
    /**
     * 访客数据列表
     */
    private ArrayList<VisitorData> list;
    /**
     * 访客数据
     */
    private VisitorData visitorData;
    /**
     * 会员对话框
     */
    private AlertDialog vipDialog;
    /**
     * 当前账户信息
     */
    private Account currentAccount;
    /**
     * Created lazily in initOwnerData and only used to read the current account.
     */
    private AccountDao accountDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById below looks into it.
        setContentView(R.layout.activity_visitor);
        /*初始化本人数据*/
        initOwnerData();
        /*初始化控件*/
        initView();
        /*获取数据*/
        getListData(this);
    }

    /**
     * 初始化本人数据
     */
    private void initOwnerData() {
        // Reuses an existing DAO if one is already held, so a second call does not open another.
        if (accountDao == null) {
            accountDao = new AccountDao(this);
        }
        // May be null when no account is stored; initView, onClick and getListData each check for
        // that, so with null no request is sent and tapping the VIP button does nothing.
        currentAccount = accountDao.getCurrentAccount();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        /*绑定标题栏*/
        initToolBar();
        /*访客人数*/
        textViewNumber = findViewById(R.id.textview_number);
        /*开通会员*/
        textViewVip = findViewById(R.id.textview_vip);
        // The VIP button and the back area share this activity's onClick, which switches on the
        // view id.
        textViewVip.setOnClickListener(this);

        /*根据是否是VIP用户显示或消失*/
        if (currentAccount != null && currentAccount.getIsVip() == 1) {
            // Only isVip == 1 counts as a member; any other value, or no account, keeps the
            // "open VIP" button visible.
            textViewVip.setVisibility(View.GONE);
        } else {
            textViewVip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定标题栏
     */
    private void initToolBar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mRelativeLayoutBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("最近访客");
        mRelativeLayoutBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativelayout_back:
                onBackPressed(); //返回
                break;
            // Without a stored account, tapping the VIP button shows nothing.
            case R.id.textview_vip:
                if (currentAccount != null) {
                    /*显示会员对话框*/
                    vipDialog = new VipDialogManager().initVipDialog(this, "此功能是会员功能，是否马上开通会员？", false, true);
                    VipDialogManager.showVipDialog(this, vipDialog);
                }
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData(JSONArray dataJson) throws JSONException {
        // A fresh list is built on each call, so a repeated response replaces the visitors rather
        // than appending to them.
        list = new ArrayList<>();
        for (int i = 0; i < dataJson.length(); i++) {
            visitorData = new VisitorData();
            // Fields are read with get and a hard cast, so the reply's types matter: age and sex
            // must arrive as digit strings (for example "23" becomes 23), isVip and lv as JSON
            // integers, and account and makeFriend may be any type because String.valueOf turns
            // them into text. A missing key, wrong type or non-numeric string throws, which ends
            // the loop and reaches the caller's catch.
            JSONObject object = (JSONObject) dataJson.get(i);
            visitorData.setName((String) object.get("username"));
            visitorData.setAccount(String.valueOf(object.get("account")));
            visitorData.setAge(Integer.valueOf((String) object.get("age")));
            visitorData.setIsVIP((Integer) object.get("isVip"));
            visitorData.setLevel((Integer) object.get("lv"));
            visitorData.setSex(Integer.valueOf((String) object.get("sex")));
            visitorData.setIcon((String) object.get("icon"));
            visitorData.setAddress((String) object.get("address"));
            visitorData.setMakeFriend(String.valueOf(object.get("makeFriend")));
            list.add(visitorData);
        }
    }

    /**
     * 获取列表数据
     */
    private void getListData(final Context context) {
        // Without a stored account nothing is requested, and the count and cards keep their layout
        // defaults.
        if (currentAccount != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("account", currentAccount.getAccount());
                LogUtils.i(TAG, "请求访客人：" + object.toString());
                // The tag is the context passed in, which is this activity, matching the
                // cancelTag(this) in onDestroy.
                OkGo.post(HttpURL.HTTP_GET_RECENT_VISITOR_V2)
                        .tag(context)
                        .upJson(AESUtils.encode(object.toString()))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    String content = AESUtils.decode(s);
                                    LogUtils.i(TAG, "获取访客人：" + content);
                                    JSONObject contentJson = new JSONObject(content);
                                    // The state must be a JSON integer. Any value other than 1 is
                                    // ignored silently, with no toast and no change to the count
                                    // or the cards.
                                    if ((Integer) contentJson.get("state") == 1) {
                                        /*访客人数*/
                                        int count = (Integer) contentJson.get("count");
                                        // Concatenating with the empty string turns the int into
                                        // text; passing a bare int to setText would make Android
                                        // treat it as a string resource id.
                                        textViewNumber.setText("" + count);
                                        JSONArray dataJson = (JSONArray) contentJson.get("data");
                                        /*初始化数据*/
                                        initData(dataJson);
                                        /*绑定卡片数据*/
                                        CardViewPager cardViewPager = findViewById(R.id.viewpager);
                                        // The pager is looked up only here and bound to the list
                                        // that initData has just rebuilt.
                                        cardViewPager.bind(getSupportFragmentManager(), new VisitorCardHandler(), list);
                                    }
                                } catch (Exception e) {
                                    // Decode, parse and cast errors get the same toast as onError.
                                    e.printStackTrace();
                                    Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                // Network or HTTP failures show the same toast as a parse failure
                                // in onSuccess.
                                Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
                            }
                        });
            } catch (JSONException e) {
                // A JSONException while building the request body is only printed; no request is
                // sent and no toast is shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * 销毁时执行
     */
    @Override
    protected void onDestroy() {
        // vipDialog is still null if the VIP button was never tapped, and it is passed on as is.
        // Cancelling by tag stops a pending visitor request after the activity is gone.
        super.onDestroy();
        /*关闭对话框*/
        VipDialogManager.dismissVipDialog(vipDialog);
        /*取消访客请求*/
        OkGo.getInstance().cancelTag(this);
    }

}
