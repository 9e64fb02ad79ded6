/*
 * Shows a calling screen that pulses two avatars with fade animations every 1.5 seconds: the
 * peer's, loaded from the VIDEO_CHAT_ICONURL extra, and the current account's. After a random
 * number of ticks it opens VideoAnswerActivity with the same two extras and finishes. The hang-up
 * button, the back key and onDestroy all remove the pending tick.
 */
package com.torsavio.social.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsavio.customizeview.CircleImageView.CircleImageView;
import com.torsavio.customizeview.ProgressButton.CircularProgressButton;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.ru.ec.tm.R;

import java.util.Random;

import net.frakbot.jumpingbeans.JumpingBeans;

/**
 * 发起视频通话
 */
public class ConnectVideoChatActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ConnectVideoChatActivity.class.getSimpleName();
    /**
     * 挂断按钮
     */
    private CircularProgressButton mButton;
    /**
     * 动画更换图片控件
     */
    private CircleImageView mImageGirl, mImageBoy;
    private TextView mTvConnect;
    private Handler handler;
    private Random random;

    private JumpingBeans jumpingBeans;

    /**
     * Tick on which the answer screen opens, drawn once in initAnima.
     */
    private int randomCount = 0;
    /**
     * Ticks run so far; odd values fade the avatars out and even values fade them in.
     */
    private int count = 0;

    private String mViedoChatAccount, mViedoChatIconUrl;
    /**
     * Extra keys read in onCreate and forwarded unchanged to VideoAnswerActivity.
     */
    public static final String VIDEO_CHAT_ACCOUNT = "video_chat_account";
    public static final String VIDEO_CHAT_ICONURL = "video_chat_iconurl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connet_video_chat);
        mViedoChatAccount = getIntent().getStringExtra(VIDEO_CHAT_ACCOUNT);
        mViedoChatIconUrl = getIntent().getStringExtra(VIDEO_CHAT_ICONURL);
        initView();
        // The handler must exist before initAnima posts the first tick; since it is created on the
        // main thread, ticks run on the UI thread.
        handler = new Handler();
        initConnectView();
        initAnima();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mButton = findViewById(R.id.button_disconnect);
        mButton.setOnClickListener(this);
    }

    /**
     * 连接视频初始化Ui
     */
    private void initConnectView() {
        mTvConnect = findViewById(R.id.tv_connect);
        mImageGirl = findViewById(R.id.civ_user_icon_girl);
        mImageBoy = findViewById(R.id.civ_user_icon_boy);
        // Both avatars start by fading in, so the first tick (count 1, odd) fades them out.
        mImageBoy.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        mImageGirl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        Glide.with(this)
                .load(mViedoChatIconUrl)
                .placeholder(R.mipmap.icon_fail)
                .dontAnimate()
                .into(mImageGirl);
        AccountDao dao = new AccountDao(this);
        Account account = dao.getCurrentAccount();
        // Without a current account the own avatar is not loaded at all.
        if (account != null) {
            Glide.with(this)
                    .load(account.getIconUrl())
                    .placeholder(R.mipmap.icon_fail)
                    .dontAnimate()
                    .into(mImageBoy);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // jumpingBeans is built in initAnima during onCreate, so it is set by the time this runs.
        jumpingBeans.stopJumping();
        // A pending tick would otherwise run on this destroyed instance and open the answer screen.
        handler.removeCallbacks(animationRunnable);
    }

    /**
     * 更换连接动画
     */
    Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            count++;
            // For example with randomCount 3: tick 1 at 1.5 s fades out, tick 2 at 3 s fades in,
            // and tick 3 at 4.5 s opens the answer screen; the wait ranges from 3 to 9 seconds.
            if (count == randomCount) {
                // 跳转视频接听界面
                Intent intent = new Intent(ConnectVideoChatActivity.this, VideoAnswerActivity.class);
                intent.putExtra(VIDEO_CHAT_ACCOUNT, mViedoChatAccount);
                intent.putExtra(VIDEO_CHAT_ICONURL, mViedoChatIconUrl);
                startActivity(intent);
                finish();
                handler.removeCallbacks(animationRunnable);
            } else {
                if (count % 2 == 1) {
                    mImageBoy.startAnimation(AnimationUtils.loadAnimation(ConnectVideoChatActivity.this, R.anim.fade_out));
                    mImageGirl.startAnimation(AnimationUtils.loadAnimation(ConnectVideoChatActivity.this, R.anim.fade_out));
                } else {
                    mImageBoy.startAnimation(AnimationUtils.loadAnimation(ConnectVideoChatActivity.this, R.anim.fade_in));
                    mImageGirl.startAnimation(AnimationUtils.loadAnimation(ConnectVideoChatActivity.this, R.anim.fade_in));
                }
                // Reposts itself only in this branch, so reaching randomCount ends the chain.
                handler.postDelayed(this, 1500);
            }
        }
    };

    /**
     * 初始化动画
     */
    private void initAnima() {
        jumpingBeans = JumpingBeans.with(mTvConnect).appendJumpingDots().build();
        // Random is created lazily; nextInt(5) gives 0 to 4, so randomCount falls between 2 and 6
        // ticks.
        if (random == null) {
            random = new Random();
        }
//        产生随机数
        randomCount = random.nextInt(5) + 2;
        handler.postDelayed(animationRunnable, 1500);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
//            结束视频通话
            case R.id.button_disconnect:
                if (handler != null) {
                    LogUtils.i(TAG, "关闭视频通话");
                    // Removing the tick first keeps it from opening the answer screen after
                    // hang-up; onBackPressed then closes the screen.
                    handler.removeCallbacks(animationRunnable);
                    onBackPressed();
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (handler != null && animationRunnable != null) {
            handler.removeCallbacks(animationRunnable);
        }
        finish();
    }
}
