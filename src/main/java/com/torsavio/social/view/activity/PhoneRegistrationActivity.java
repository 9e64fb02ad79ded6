/*
 * Hosts the password step of phone sign-up. It sets up the toolbar title and back button, then
 * places a new SetPasswordFragment in the R.id.fl container.
 */
package com.torsavio.social.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.utils.HideKeyboardUtil;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.view.fragment.SetPasswordFragment;
import com.ru.ec.tm.R;

/**
 * 手机注册：输入密码界面
 */

public class PhoneRegistrationActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mBack;
    private TextView mToolbarTitle;
    private Fragment setPasswordFragment;
    /**
     * Public and static, so the single Account created when the class loads is reachable from any
     * code during sign-up and outlives this activity. Nothing in this class resets it between
     * sign-ups.
     */
    public static Account accountRegistration = new Account();//新注册用户
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_registration);
        HideKeyboardUtil.init(this);
        initView();
        setDefaultFragment();
    }

    private void initView() { initToolbar(); }

    private void initToolbar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("注册");
        mBack.setOnClickListener(this);
    }

    //设置默认展示的Fragment
    private void setDefaultFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        setPasswordFragment = new SetPasswordFragment();
        // replace rather than add, so R.id.fl ends up holding only this fragment.
        transaction.replace(R.id.fl, setPasswordFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativelayout_back: {
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
