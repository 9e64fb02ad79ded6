package com.torsavio.social.view.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ru.ec.tm.R;
import com.torsavio.customizeview.NoScrollViewPager.NoScrollViewPager;
import com.torsavio.social.controller.adapter.CommonFragmentPagerAdapter;
import com.torsavio.social.controller.helper.SendDeviceInfoManager;
import com.torsavio.social.net.im.ChatTransDataEventImpl;
import com.torsavio.social.view.fragment.ConversationFragment;
import com.torsavio.social.view.fragment.MyFragment;
import com.torsavio.social.view.fragment.RoundFragment;
import com.torsavio.social.view.fragment.VideoFragment;

import java.util.ArrayList;

/**
 * 首页：底部四个标签（附近、视频、消息、我的），每个标签一个Fragment。
 * It also opens the incoming video chat screen when the IM client reports a video chat message,
 * and sends the device info once per app start.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static final String TOP_BROADCAST = "top_broadcast";

    private static final int TAB_ROUND = 0;
    private static final int TAB_VIDEO = 1;
    private static final int TAB_MESSAGE = 2;
    private static final int TAB_MY = 3;

    /**
     * True while the feed list is scrolled down past its first rows (RoundFragment keeps it in
     * step); tapping the feed tab then scrolls the feed back to the top.
     */
    public static boolean isToTap = false;
    /**
     * True while the feed tab shows the back-to-top icon (set by RoundFragment).
     */
    public static boolean isShowingTop = false;
    /**
     * The feed tab's icon and label, which RoundFragment changes.
     */
    public static ImageView mImgRound;
    public static TextView mTvRound;

    /**
     * The application for which the device info was sent: once per app start.
     */
    private static Application deviceInfoSentFor;

    private NoScrollViewPager mViewPager;
    private ImageView[] mTabIcons;
    private TextView[] mTabTexts;
    private int currentTab = TAB_ROUND;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A new main screen starts with its feed at the top.
        isToTap = false;
        isShowingTop = false;
        initView();
        registerVideoChatReceiver();
        if (deviceInfoSentFor != getApplication()) {
            deviceInfoSentFor = getApplication();
            SendDeviceInfoManager.sendDeviceInfo(this);
        }
    }

    private void initView() {
        mImgRound = findViewById(R.id.main_tab_round_icon);
        mTvRound = findViewById(R.id.main_tab_round_text);
        mTabIcons = new ImageView[]{
                mImgRound,
                findViewById(R.id.main_tab_video_icon),
                findViewById(R.id.main_tab_message_icon),
                findViewById(R.id.main_tab_my_icon)};
        mTabTexts = new TextView[]{
                mTvRound,
                findViewById(R.id.main_tab_video_text),
                findViewById(R.id.main_tab_message_text),
                findViewById(R.id.main_tab_my_text)};
        findViewById(R.id.main_tab_round).setOnClickListener(this);
        findViewById(R.id.main_tab_video).setOnClickListener(this);
        findViewById(R.id.main_tab_message).setOnClickListener(this);
        findViewById(R.id.main_tab_my).setOnClickListener(this);

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new RoundFragment());
        fragments.add(new VideoFragment());
        fragments.add(new ConversationFragment());
        fragments.add(new MyFragment());
        mViewPager = findViewById(R.id.main_viewpager);
        // All four pages stay created, so each fragment's view and receivers are set up once.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setAdapter(new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        selectTab(TAB_ROUND);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_round:
                if (currentTab == TAB_ROUND && isToTap) {
                    // RoundFragment listens for this (in-app broadcast) and scrolls to the top.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TOP_BROADCAST));
                } else {
                    selectTab(TAB_ROUND);
                }
                break;
            case R.id.main_tab_video:
                selectTab(TAB_VIDEO);
                break;
            case R.id.main_tab_message:
                selectTab(TAB_MESSAGE);
                break;
            case R.id.main_tab_my:
                selectTab(TAB_MY);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the tab's page and marks its icon and label as selected, the others as not.
     */
    private void selectTab(int tab) {
        currentTab = tab;
        mViewPager.setCurrentItem(tab, false);
        int selectedColor = ContextCompat.getColor(this, R.color.color_text_selected_main_bottom);
        int normalColor = ContextCompat.getColor(this, R.color.black);
        for (int i = 0; i < mTabIcons.length; i++) {
            mTabIcons[i].setImageResource(tab == i ? selectedIcon(i) : R.drawable.main_tab_normal);
            mTabTexts[i].setTextColor(tab == i ? selectedColor : normalColor);
        }
    }

    private int selectedIcon(int tab) {
        switch (tab) {
            case TAB_ROUND:
                return isShowingTop ? R.mipmap.icon_top : R.mipmap.icon_fj_bl;
            case TAB_VIDEO:
                return R.drawable.main_tab_video_selected;
            case TAB_MESSAGE:
                return R.drawable.main_tab_message_selected;
            default:
                return R.drawable.main_tab_my_selected;
        }
    }

    private void registerVideoChatReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChatTransDataEventImpl.VIDEO_CHAT_MESSAGE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mVideoChatReceiver, filter);
    }

    /**
     * An incoming video chat: opens the answer screen with the broadcast's extras (the message,
     * and the caller's name, account and icon).
     */
    private BroadcastReceiver mVideoChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent answer = new Intent(MainActivity.this, VideoChatAnswerActivity.class);
            answer.putExtras(intent);
            startActivity(answer);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mVideoChatReceiver);
        // Drops the static views only if they are still this screen's.
        if (mImgRound != null && mImgRound.getContext() == this) {
            mImgRound = null;
            mTvRound = null;
        }
    }
}
