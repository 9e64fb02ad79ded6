/*
 * Hosts the password change flow: it sets a toolbar titled "修改密码" and places a GetPhoneNumFragment
 * in the container, which carries on from there. The layout is shared with phone registration.
 */
package com.torsavio.social.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.utils.HideKeyboardUtil;
import com.torsavio.social.view.fragment.GetPhoneNumFragment;
import com.ru.ec.tm.R;

/**
 * 类：修改密码界面
 */
public class ChangePassActivity extends BaseActivity implements View.OnClickListener {
    private TextView mToolbarTitle;
    private RelativeLayout mBack;
    private GetPhoneNumFragment getPhoneNumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_registration);
        //关闭键盘
        HideKeyboardUtil.init(this);
        initView();
        setDefaultFragment();
    }

    /**
     * 初始化View
     */
    private void initView() {
        initToolbar();
    }

    /**
     * 初始化ToolBar
     */
    private void initToolbar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("修改密码");
        mBack.setOnClickListener(this);
    }

    /**
     * 初始化Fragment
     */
    private void setDefaultFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        getPhoneNumFragment = new GetPhoneNumFragment();
        // Replace is committed on every onCreate, including recreation, so the container always
        // starts with a fresh phone-number fragment.
        fragmentTransaction.replace(R.id.fl, getPhoneNumFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relativelayout_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
