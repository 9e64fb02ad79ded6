/*
 * Fragment pager whose pages and titles are built up with addFrag. getItem, getCount and
 * getPageTitle all read the two lists by position.
 */
package com.torsavio.social.controller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题的Fragment页面适配器，标题供TabLayout.setupWithViewPager显示。
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * These two lists stay parallel because addFrag appends to both at once; getPageTitle depends
     * on index i of each describing the same page.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * 添加一个页面及其标题，需在setAdapter之前调用。
     */
    public void addFrag(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // These titles are what TabLayout reads when setupWithViewPager fills its tabs.
        return mFragmentTitleList.get(position);
    }
}
