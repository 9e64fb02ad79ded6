/*
 * Shows the usage agreement. The toolbar title is set, the agreement text from TextConfig goes
 * into one TextView that is made scrollable, and the back area behaves like the system back key.
 */
package com.torsavio.social.view.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavio.social.config.TextConfig;
import com.ru.ec.tm.R;

public class ShowAgreementActivity extends BaseActivity implements View.OnClickListener {
    private TextView mToolbarTitle;
    private RelativeLayout mBack;
    private TextView tvShowAgreemnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_agreement);
        initView();
    }

    private void initToolbar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("使用协议");
        mBack.setOnClickListener(this);
    }

    private void initView() {
        initToolbar();
        tvShowAgreemnt = findViewById(R.id.tv_showagreement_scrow);
        tvShowAgreemnt.setText(TextConfig.showAgreement);
        // The movement method lets the TextView scroll its own long text without a surrounding
        // ScrollView.
        tvShowAgreemnt.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public void onClick(View v) {
        // Only the back area is routed here; other ids are ignored.
        switch (v.getId()) {
            case R.id.relativelayout_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

}
