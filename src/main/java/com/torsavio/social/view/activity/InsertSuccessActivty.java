/*
 * Shows a screen with a titled toolbar and two swipeable tabs, each backed by its own fragment.
 * onCreate inflates the layout, wires the toolbar's back area to onClick, then builds the pager.
 * The tab strip takes its labels from the titles given to the adapter, so the pager has its
 * adapter before setupWithViewPager links the two.
 */
package com.torsavio.social.view.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavio.social.controller.adapter.ViewPagerAdapter;
import com.torsavio.social.view.fragment.InsertSuccessFragment;
import com.torsavio.social.view.fragment.UserDynamicsFragment;
import com.ru.ec.tm.R;

public class InsertSuccessActivty extends BaseActivity implements View.OnClickListener{
    private static final String TAG = InsertSuccessActivty.class.getSimpleName();
    private TextView mToolbarTitle;
    private RelativeLayout mBack;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter viewPagerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_success_activty);
        initView();
        setupViewPager();

    }
    private void initView(){
        initToolbar();
    }
    //设置viewpaer适配器和数据
    private void setupViewPager() {
        viewPager = findViewById(R.id.viewpager);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        InsertSuccessFragment successFragment = new InsertSuccessFragment();
        UserDynamicsFragment dynamicsFragment = new UserDynamicsFragment();

        // Tab order follows the order of addFrag calls: the success fragment is tab 0 and the
        // dynamics fragment is tab 1.
        viewPagerAdapter.addFrag(successFragment,"开房匹配成功");
        viewPagerAdapter.addFrag(dynamicsFragment,"用户开房动态");

        viewPager.setAdapter(viewPagerAdapter);
        // Keeps up to two pages on each side of the current one alive; with only two pages,
        // neither fragment is destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);

        tabLayout = findViewById(R.id.tabs_home_fragment);
        tabLayout.setupWithViewPager(viewPager);
    }
    @Override
    public void onClick(View v) {
        // Only the back area registers this listener; any other id falls through to the default
        // branch.
        switch (v.getId()){
            case R.id.relativelayout_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void initToolbar(){
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("今夜附近开房");
        mBack.setOnClickListener(this);
    }
}
