/*
 * Runs the sign-up screen for the nightly list and shows two fragment pages under tabs. It holds
 * the current account and, on creation, asks the server whether that account has already signed
 * up. The start button either offers a login dialog when there is no account or posts a sign-up
 * request. A state-1 reply locks the button as signed up and sends a local broadcast, while state
 * 0 opens a dialog pointing to VipActivity. onResume reloads the account, so a login made from
 * here takes effect on the next tap.
 */
package com.torsavio.social.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import com.torsavio.social.controller.adapter.ViewPagerAdapter;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.view.fragment.InsertUserFragment;
import com.torsavio.social.view.fragment.UserDynamicsFragment;
import com.ru.ec.tm.R;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description：今夜开房界面
 */

public class InsertActivty extends BaseActivity implements View.OnClickListener {
    private static final String TAG = InsertActivty.class.getSimpleName();

    private RelativeLayout mBack;
    private TextView mToolbarTitle;
    /**
     * Null when nobody is logged in. It is read in onCreate, reloaded in each onResume, and
     * checked by onClick, applyTryUser and getTryState.
     */
    private Account currentAccount;
    private StateButton mStateButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter viewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_activty);
        // Must run before getTryState, which reads currentAccount to build its request.
        initData();
        initView();
        // Runs only here. onResume reloads the account but does not repeat this query, so the
        // button state reflects the account present at creation.
        getTryState(this);
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account may have changed on the login screen opened from here.
        initData();
    }

    /**
     * Builds a new AccountDao on every call rather than keeping one in a field.
     */
    private void initData() {
        AccountDao accountDao = new AccountDao(this);
        currentAccount = accountDao.getCurrentAccount();
    }

    private void initView() {
        initToolbar();
        initOtherView();
    }

    private void initOtherView() {
        mStateButton = findViewById(R.id.button_start);
        mStateButton.setOnClickListener(this);
    }

    private void initToolbar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("今夜附近开房");
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_start:
                // currentAccount reflects the last onResume, so after returning from LoginActivity
                // a tap goes straight to applyTryUser.
                if (currentAccount == null) {
                    showLoginStandardDialog(this);
                } else {
                    applyTryUser(this);
                }
                break;
            case R.id.relativelayout_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.viewpager);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        InsertUserFragment mInsertUserFragment = new InsertUserFragment();
        UserDynamicsFragment mUserDynamicsFragment = new UserDynamicsFragment();
        viewPagerAdapter.addFrag(mInsertUserFragment, "成功报名用户");
        viewPagerAdapter.addFrag(mUserDynamicsFragment, "用户开房动态");
        viewPager.setAdapter(viewPagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout = findViewById(R.id.tabs_home_fragment);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Shown when the sign-up reply has state 0; only OK leads to VipActivity.
     */
    private void showSignupDialog() {
        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_local_atm_white_36dp)
                .setMessage("今夜开房报名已经满人，明天清早开通，会员可进行插队，把非会员踢出")
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //点击跳转
                        Intent intent = new Intent(InsertActivty.this, VipActivity.class);
                        startActivity(intent);
                    }
                }))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Shown when the start button is tapped with no account. OK opens LoginActivity, after which
     * onResume reloads the account.
     */
    private void showLoginStandardDialog(Context mContext) {
        new LovelyStandardDialog(mContext)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("尚未登录，是否立即登录？")
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //点击跳转
                        Intent intent = new Intent(InsertActivty.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Posts a sign-up for the current account under key "id". The null check repeats onClick's, so
     * the method does nothing if it is called without an account.
     */
    private void applyTryUser(Context context) {
        if (currentAccount != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", currentAccount.getAccount());
                LogUtils.i(TAG, "申请今夜开房：" + jsonObject.toString());
                OkGo.post(HttpURL.HTTP_APPLY_TRY_USER).tag(context)
                        .upJson(AESUtils.encode(jsonObject.toString()))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String strResult, Call call, Response response) {
                                try {
                                    String result = AESUtils.decode(strResult);
                                    LogUtils.i(TAG, "申请今夜开房:" + result);
                                    JSONObject jsobj = new JSONObject(result);
                                    // The cast needs the parsed state to be an Integer. Otherwise
                                    // the catch below swallows the error and the button stays as
                                    // it is.
                                    int state = (int) jsobj.get("state");
                                    if (state == 1) {
                                        Toast.makeText(InsertActivty.this, "申请报名成功", Toast.LENGTH_SHORT).show();
                                        // Disables clicks and shows a pressed, signed-up look.
                                        // getTryState applies the same three calls when the server
                                        // reports an earlier sign-up.
                                        mStateButton.setClickable(false);
                                        mStateButton.setText("已成功报名");
                                        mStateButton.setPressed(true);
                                        //发送广播更新viewpager
                                        Intent intent = new Intent();
                                        // A receiver must register this exact action string,
                                        // spelling included, to get the update.
                                        intent.setAction("upadte_inser_user_view");
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    } else if (state == 0) {
                                        showSignupDialog();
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

    /**
     * Asks whether the current account has signed up, sending it under key "account" rather than
     * the "id" key that applyTryUser uses. Without an account no request is made, and the
     * sign-up-failed toast shows at once.
     */
    private void getTryState(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (currentAccount != null) {
                jsonObject.put("account", currentAccount.getAccount());
                OkGo.post(HttpURL.HTTP_TRY_STATE).tag(context)
                        .upJson(AESUtils.encode(jsonObject.toString()))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String strResult, Call call, Response response) {
                                try {
                                    String result = AESUtils.decode(strResult);
                                    LogUtils.i(TAG, "是否报名成功:" + result);
                                    JSONObject jsobj = new JSONObject(result);
                                    int state = (int) jsobj.get("state");
                                    if (state == 1) {
                                        // A try value of 1 locks the button; any other value
                                        // leaves it clickable.
                                        int ttry = (int) jsobj.get("try");
                                        if (ttry == 1) {
                                            mStateButton.setClickable(false);
                                            mStateButton.setText("已成功报名");
                                            mStateButton.setPressed(true);
                                        }
                                    } else {
                                        // A state other than 1 shows the same network-error toast
                                        // as onError.
                                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // OkGo calls this when the request fails; super runs first, then the
                            // network-error toast is shown.
                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                // Reached on every opening of the screen while logged out, because onCreate calls
                // this method with no account check of its own.
                Toast.makeText(context, "申请报名失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
