/*
 * Shows the app name with its version and an underlined check-for-updates link. Tapping the link
 * hands off to UpdateChecker.checkForDialog, and the back area acts like the system back key.
 */
package com.torsavio.social.view.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.utils.AppUtils;
import com.torsavio.social.net.update.UpdateChecker;
import com.ru.ec.tm.R;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {
    private TextView mToolbarTitle;
    private RelativeLayout mRelativeLayoutBack;
    private TextView mTvUpdate;
    private TextView mAppName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        initView();
    }

    private void initView() {
        initToolBar();
        initContentView();
    }

    private void initContentView() {
        mTvUpdate = findViewById(R.id.tv_check_updata);
        mAppName = findViewById(R.id.tv);
        // 文字下划线
        mTvUpdate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvUpdate.setOnClickListener(this);
        // The label is the app name, then "V", then the version name from AppUtils, with no spaces
        // between them.
        mAppName.setText(getString(R.string.app_name) + "V" + AppUtils.getVersionName(this));
    }

    private void initToolBar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mRelativeLayoutBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("检查更新");
        mRelativeLayoutBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_updata:
                // The check and any dialog it shows are left entirely to UpdateChecker.
                UpdateChecker.checkForDialog(this, true);
                break;
            case R.id.relativelayout_back:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

}
