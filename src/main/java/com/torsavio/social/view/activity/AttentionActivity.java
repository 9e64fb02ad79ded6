/*
 * Shows a toolbar with a back button and two tabs backed by a ViewPager: the first page is
 * AttentionTabFragment and the second BeConcernedTabFragment. onCreate must set the layout before
 * initToolBar and initViewPager look up their views.
 */
package com.torsavio.social.view.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ru.ec.tm.R;
import com.torsavio.social.controller.adapter.ViewPagerAdapter;
import com.torsavio.social.view.fragment.AttentionTabFragment;
import com.torsavio.social.view.fragment.BeConcernedTabFragment;

/**
 * 关注界面：两个标签页，“关注”（我关注的人）和“粉丝”（关注我的人）。
 */
public class AttentionActivity extends BaseActivity implements View.OnClickListener {

    private TextView mToolbarTitle;
    private RelativeLayout mRelativeLayoutBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        initToolBar();
        initViewPager();
    }

    private void initToolBar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mRelativeLayoutBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("关注");
        mRelativeLayoutBack.setOnClickListener(this);
    }

    private void initViewPager() {
        ViewPager viewPager = findViewById(R.id.attention_viewpager);
        TabLayout tabLayout = findViewById(R.id.attention_tablayout);
        // Pages appear in the order addFrag is called. setupWithViewPager creates one tab per
        // adapter page, so it has to run after setAdapter.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new AttentionTabFragment(), "关注");
        adapter.addFrag(new BeConcernedTabFragment(), "粉丝");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is registered with this listener, so any other id falls through to
        // default.
        switch (v.getId()) {
            case R.id.relativelayout_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
