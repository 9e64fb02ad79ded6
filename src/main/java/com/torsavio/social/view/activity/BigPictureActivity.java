/*
 * Shows a swipeable full-screen gallery of album images, starting at the position passed by the
 * caller. The list and starting index come from intent extras and feed the ViewPager adapter.
 * Selecting a page whose item type is 1 moves the pager back one page and shows a membership
 * dialog. That dialog is dismissed when the activity is destroyed.
 */
package com.torsavio.social.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Window;

import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.adapter.BigPicViewPagerAdapter;
import com.torsavio.social.controller.manager.VipDialogManager;
import com.torsavio.social.model.entity.AlbumData;
import com.ru.ec.tm.R;

import java.util.ArrayList;

/**
 * 类：显示大图
 */
public class BigPictureActivity extends Activity {
    private ViewPager viewPager;
    private ArrayList<AlbumData> list;
    private BigPicViewPagerAdapter mAdapter;
    private int initCount;
    private AlertDialog vipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_big_picture);
        // Runs before initView because the adapter needs the list and starting index; a missing
        // count extra starts at page 0.
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        list= getIntent().getParcelableArrayListExtra("albumtabfragment_list");
        initCount = getIntent().getIntExtra("albumtabfragment_count",0);
        LogUtils.i("tag","获取的当前位置："+initCount);
    }

    /**
     * 设置适配器
     */
    private void setViewPageAdapter() {
        mAdapter = new BigPicViewPagerAdapter(this,list);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(initCount);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, swiping from page 2 onto page 3 whose type is 1 moves the pager
                // back to page 2 and shows the dialog.
                if (list.get(position).getType()==1){
                    viewPager.setCurrentItem(position-1);
                    // Each blocked page builds a new dialog, and the field keeps only the latest
                    // one for onDestroy.
                    vipDialog = new VipDialogManager().initVipDialog(BigPictureActivity.this,"此功能是会员功能，是否马上开通会员？",false,true);
                    VipDialogManager.showVipDialog(BigPictureActivity.this,vipDialog);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 初始化view
     */
    private void initView() {
        viewPager = findViewById(R.id.viewPager);
        setViewPageAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the stored dialog so it does not outlive the activity window.
        VipDialogManager.dismissVipDialog(vipDialog);
    }
}
