/*
 * Settings screen with a toolbar and three option rows, where every tap goes through the single
 * onClick switch and logout goes through a confirmation dialog. onCreate inflates the layout
 * before initView, because both init helpers look views up by id and would get null otherwise.
 * Tapping the update row opens UpdateActivity, and the back area acts like the system back key. A
 * confirmed logout signs out of the IM client, clears the stored current-account flag and returns
 * to MainActivity.
 */
package com.torsavio.social.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.net.im.IMClientManager;
import com.ru.ec.tm.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView mToolbarTitle;
    private RelativeLayout mRelativeLayoutBack;
    private RelativeLayout mLogout;
    private RelativeLayout mUpdate;
    private RelativeLayout mRelativePass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        initToolBar();
        initContentView();
    }

    private void initContentView() {
        mUpdate = findViewById(R.id.relative_update);
        mLogout = findViewById(R.id.relative_logout);
        mRelativePass = findViewById(R.id.relative_password);
        mUpdate.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mRelativePass.setOnClickListener(this);
        // The password and logout rows are hidden here, so their listeners are attached but the
        // rows take no taps while they are gone.
        mRelativePass.setVisibility(View.GONE);
        mLogout.setVisibility(View.GONE);
    }

    private void initToolBar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mRelativeLayoutBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("个人设置");
        mRelativeLayoutBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // One listener serves the back area and all three rows: the view id picks the action, and
        // unknown ids fall to default and do nothing.
        switch (v.getId()) {
            case R.id.relative_password:
                intent = new Intent(this, ChangePassActivity.class);
                startActivity(intent);
                break;
            case R.id.relative_update:
                intent = new Intent(this, UpdateActivity.class);
                startActivity(intent);
                break;
            case R.id.relative_logout:
                showLogoutDialog(this);
                break;
            case R.id.relativelayout_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void showLogoutDialog(Context context) {
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("是否确定退出登录？")
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // 退出登录，将当前账号置为非当前账号
                        IMClientManager.getInstance(SettingActivity.this).logOut();
                        // After signing out of the IM client, the stored account stays in the
                        // database but is saved with its current flag off, so it is no longer
                        // marked as the current account; if no current account is stored, nothing
                        // is updated.
                        AccountDao accountDao = new AccountDao(SettingActivity.this);
                        Account currentAccount = accountDao.getCurrentAccount();
                        if (currentAccount != null) {
                            currentAccount.setCurrent(false);
                            accountDao.updateAccount(currentAccount);
                        }
                        // MainActivity is started and this screen is finished, so pressing back
                        // after logout does not return to the settings screen.
                        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

}
