/*
 * Fragment pager over a list it holds by reference: page i is the fragment at index i. Changes to
 * the list reach the pager only after notifyDataSetChanged.
 */
package com.torsavio.social.controller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 通用的Fragment页面适配器，页面按列表顺序显示，没有标题。
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public CommonFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so getItem is never called for it.
        return fragments == null ? 0 : fragments.size();
    }
}
