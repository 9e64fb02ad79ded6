/*
 * Shows an incoming video call from the account, name and avatar URL in the intent extras, plus a
 * Message parcel, and records the outcome on that message through MessageDao. onCreate posts a
 * timeout task before anything else; it finishes the screen and stores the message as cancelled
 * unless onDestroy removes it first. For a streamed video, the prepared listener starts playback
 * and schedules showReplyTask, which after a random delay pauses the video and swaps
 * relativeNormal for relativeHuibo. The hang button, the relativeHuibo button and an answer tap
 * that cannot connect all store the message as rejected, before closing or before showing the VIP
 * prompt.
 */
package com.torsavio.social.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torsavio.customizeview.CircleImageView.CircleImageView;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyCustomDialog;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.manager.MediaPlayerManager;
import com.torsavio.social.controller.manager.VipDialogManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.db.MessageDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.Message;
import com.ru.ec.tm.R;

import java.util.Random;

import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Incoming-call screen, which hangs up by itself after TIME_OUT_MILLIS. getIsDecode() 0 and 1
 * show the caller's avatar over a looping raw clip, and 2 streams message.getVideoUrl(). Only type
 * 1 can be answered; the other types get the VIP prompt.
 */
public class VideoChatAnswerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = VideoChatAnswerActivity.class.getSimpleName();
    /**
     * Extra keys for the caller's account, display name and avatar URL; the Message itself arrives
     * under a literal key read in initData.
     */
    public static final String VIDEO_CHAT_ACCOUNT = "video_chat_account";
    public static final String VIDEO_CHAT_NAME = "video_chat_name";
    public static final String VIDEO_CHAT_ICON_URL = "video_chat_icon_url";

    /**
     * 30 * 1000 = 30000 ms before timeOutTask ends an unanswered call.
     */
    private long TIME_OUT_MILLIS = 30 * 1000;
    /**
     * Created along with the activity, so it posts to the main thread, and both delayed tasks run
     * there.
     */
    private Handler handler = new Handler();

    private ImageView mHang;
    private ImageView mAnswer;
    private ImageView mHuibo;
    private ImageView mImageviewIcon;
    private ProgressBar mProgress;
    private RelativeLayout shape;
    private RelativeLayout relativeHuibo;
    private RelativeLayout relativeNormal;
    private IjkVideoView mVideoView;
    private CircleImageView mCircleImageView;
    private TextView tvUserName;
    private AudioManager audioManager;

    private AlertDialog dialog;
    private Dialog dialogChatError;

    private MessageDao messageDao = new MessageDao(this);
    /**
     * nextInt(6000) gives 0 to 5999, so the delay runs from 6000 to 11999 ms; a draw of 2500 gives
     * 8500 ms. It is drawn once for each activity.
     */
    private long timePasue = new Random().nextInt(6000) + 6000;// (6--12s)
    private String account;
    private String name;
    private String iconUrl;
    /**
     * initData calls getIsDecode on this directly, so whoever starts the activity must supply the
     * extra.
     */
    private Message message;
    private AccountDao accountDao = new AccountDao(this);
    private Account currentAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_answer);
        //会话30秒不接听，系统自动挂断
        timeOutAnswer();
        //初始化数据
        initOwnerData();
        // initView has to run before initData, which writes into the views it finds.
        initView();
        initData();
    }

    private void timeOutAnswer() {
        // Posted before the views exist. The task touches only the activity and the message, and
        // onDestroy removes it.
        handler.postDelayed(timeOutTask, TIME_OUT_MILLIS);
    }

    private void playVideo() {
        // Loops the videochat raw resource through MediaPlayerManager; onDestroy pauses and
        // releases it.
        MediaPlayerManager.playVideoLoop(this, R.raw.videochat);
    }

    private void initOwnerData() {
        currentAccount = accountDao.getCurrentAccount();
    }

    private void initData() {
        Intent intent = getIntent();
        account = intent.getStringExtra(VIDEO_CHAT_ACCOUNT);
        name = intent.getStringExtra(VIDEO_CHAT_NAME);
        iconUrl = intent.getStringExtra(VIDEO_CHAT_ICON_URL);

        // The type from getIsDecode below picks one of three layouts.
        message = intent.getParcelableExtra("video_chat_message_data");
        tvUserName.setText(name);

        Glide.with(this)
                .load(iconUrl)
                .placeholder(R.mipmap.icon_fail)
                .dontAnimate()
                .into(mCircleImageView);

        // Types 0 and 1 lay out the screen the same way and differ only in what the answer button
        // does.
        switch (message.getIsDecode()) {
            case 0:
                //会话，不需要加载视频URL 等待30s会自动挂断
                mProgress.setVisibility(View.GONE);
                mVideoView.setVisibility(View.GONE);
                mImageviewIcon.setVisibility(View.VISIBLE);
                shape.setVisibility(View.VISIBLE);

                Glide.with(this)
                        .load(iconUrl)
                        .placeholder(R.mipmap.icon_fail)
                        .dontAnimate()
                        .into(mImageviewIcon);
                playVideo();
                break;
            case 1:
                mProgress.setVisibility(View.GONE);
                mVideoView.setVisibility(View.GONE);
                mImageviewIcon.setVisibility(View.VISIBLE);
                shape.setVisibility(View.VISIBLE);

                Glide.with(this)
                        .load(iconUrl)
                        .placeholder(R.mipmap.icon_fail)
                        .dontAnimate()
                        .into(mImageviewIcon);
                playVideo();
                break;
            // Only this type gives the video view a path, so only here does the prepared listener
            // run and schedule showReplyTask.
            case 2:
                //网络视频URL
                mImageviewIcon.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.VISIBLE);
                shape.setVisibility(View.GONE);
                mVideoView.setVideoPath(message.getVideoUrl());
                // The looping raw clip plays alongside the stream as well.
                playVideo();
                break;
            // Any other type keeps the layout's starting visibility and plays nothing.
            default:
                break;
        }
    }

    private void initView() {
        //用户头像
        tvUserName = findViewById(R.id.textview_name);
        mCircleImageView = findViewById(R.id.civ_user_icon);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mHang = findViewById(R.id.iamgeview_hang);
        mAnswer = findViewById(R.id.iamgeview_answer);
        mHuibo = findViewById(R.id.iamgeview_huibo);
        mImageviewIcon = findViewById(R.id.iamgeview_icon);
        shape = findViewById(R.id.relativelayout_shape);
        relativeHuibo = findViewById(R.id.relative_huibo);
        relativeNormal = findViewById(R.id.relativelayout_normal);

        mVideoView = findViewById(R.id.video_view);
        mProgress = findViewById(R.id.progressBar);
        mHang.setOnClickListener(this);
        mAnswer.setOnClickListener(this);
        mHuibo.setOnClickListener(this);

        AndroidMediaController controller = new AndroidMediaController(this);
        // Attached but hidden, so no playback controls show over the call.
        controller.setVisibility(View.INVISIBLE);
        controller.hide();

        mVideoView.setMediaController(controller);
        mVideoView.toggleAspectRatio();
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                LogUtils.i(TAG, "加载完毕");
                mProgress.setVisibility(View.GONE);
                mVideoView.start();
                // The reply delay counts from the moment the stream is ready, not from launch.
                handler.postDelayed(showReplyTask, timePasue);
            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {

            }
        });

        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                // Shows the connection-failure dialog; the guard inside it skips this once the
                // activity is finishing.
                showErrorDialog();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iamgeview_huibo:
                showStandardDialog();
                break;
            case R.id.iamgeview_hang:
                //拒绝会话  聊过的消息
                if (message != null) {
                    // Replaces the message's content with the rejected text and saves it before
                    // the activity closes.
                    message.setContent("已拒绝");
                    messageDao.addMessage(message);
                }
                Toast.makeText(this, "已拒绝，通话结束", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.iamgeview_answer:
                //只有类型为1的消息可以直接接听，其余提示开通会员
                if (1 == message.getIsDecode()) {
                    // Passes the same Message on under message_data and marks the launch as an
                    // answer.
                    Intent intent = new Intent(this, VideoChatOtherActivity.class);
                    intent.putExtra("message_data", message);
                    intent.putExtra("video_chat_type", VideoChatOtherActivity.VIDEO_CHAT_ANSWER);
                    startActivity(intent);
                    //关闭自身
                    finish();
                    LogUtils.i(TAG, "关闭页面VideoChatAnswerActivity");
                } else {
                    // Types 0 and 2, and any other type, get the VIP dialog, which also stores the
                    // message as rejected.
                    showStandardDialog();
                }
                break;
        }
    }

    /**
     * 延迟6-12s暂停视频并显示回播
     */
    Runnable showReplyTask = new Runnable() {
        @Override
        public void run() {
            // If the player cannot pause, nothing changes and the normal layout stays.
            if (mVideoView.canPause()) {
                mVideoView.pause();
                //显示 回播
                relativeHuibo.setVisibility(View.VISIBLE);
                relativeNormal.setVisibility(View.GONE);
                // Also pauses the looping raw clip, so both stop together when relativeHuibo
                // appears.
                MediaPlayerManager.pause();
            }
        }
    };

    Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            // finish only asks for the activity to close, so the toast and the save below still
            // run with a live context. The handler already runs on the main thread, so
            // runOnUiThread executes its block at once.
            finish();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(VideoChatAnswerActivity.this, "对方已挂断，通话结束", Toast.LENGTH_SHORT).show();
                    if (message != null) {
                        // Stored as cancelled, which is distinct from the rejected content that
                        // the user's own actions store.
                        message.setContent("对方已取消");
                        messageDao.addMessage(message);
                    }
                }
            });
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "关闭页面VideoChatAnswerActivity ---->onDestroy");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialogChatError != null && dialogChatError.isShowing()) {
            dialogChatError.dismiss();
        }
        // The raw clip is paused and released here whatever layout type was shown.
        MediaPlayerManager.pause();
        MediaPlayerManager.release();
        // Removing both tasks stops a pending timeout from saving a cancelled record after the
        // user has answered or rejected, and stops showReplyTask from touching the video view
        // after this.
        handler.removeCallbacks(timeOutTask);
        handler.removeCallbacks(showReplyTask);
        //播放器暂停
        mVideoView.pause();
        mVideoView.stopPlayback();
    }

    /**
     * 充值对话框
     */
    private void showStandardDialog() {
        // The guard keeps a dialog from opening on a closing activity, for example after
        // timeOutTask has run.
        if (!isFinishing()) {
            // The message is stored as rejected before the prompt appears, so declining the VIP
            // offer needs no further save.
            if (message != null) {
                message.setContent("已拒绝");
                messageDao.addMessage(message);
            }
            // Kept in dialog so that onDestroy can dismiss it.
            dialog = new VipDialogManager().initVipDialog(this, "继续通话，需要会员权限，是否马上开通会员？", true, false);
            VipDialogManager.showVipDialog(this, dialog);
        }
    }

    /**
     * 显示连接失败窗口
     */
    private void showErrorDialog() {
        if (!isFinishing()) {
            // Kept in dialogChatError for onDestroy, and not opened while the activity is
            // finishing.
            dialogChatError = new LovelyCustomDialog(this)
                    .setView(R.layout.item_vip_dialog)
                    .setTopColorRes(R.color.color_dialog_top)
                    .setIcon(R.mipmap.ic_local_atm_white_36dp)
                    .setMessage("视频通话连接失败")
                    .setListener(R.id.statebutton_vip, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button only closes the call.
                            finish();
                        }
                    })
                    .show();
        }
    }
}
