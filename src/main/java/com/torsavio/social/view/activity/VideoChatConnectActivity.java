package com.torsavio.social.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsavio.customizeview.CircleImageView.CircleImageView;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.social.config.TextConfig;
import com.torsavio.social.controller.manager.MediaPlayerManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.db.MessageDao;
import com.torsavio.social.model.datatype.MessageState;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.Message;
import com.torsavio.social.model.viewtype.MessageTypeEntity;
import com.ru.ec.tm.R;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.MediaRecorderNative;

import java.util.Random;

import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;

/**
 * 视频通话等待界面
 */

public class VideoChatConnectActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = VideoChatConnectActivity.class.getSimpleName();
    private ImageView mHang;//挂断
    private AudioManager audioManager;
    private SurfaceView mSurfaceView;
    private TextView tvUserName;
    private CircleImageView mCircleImageView;
    private MediaRecorderBase mMediaRecorder;

    private int connectCount=0;
    Random randomGenerator = new Random();
    private Dialog dialog;
    public static final String VIDEO_CHAT_ACCOUNT="video_chat_account";
    public static final String VIDEO_CHAT_NAME="video_chat_name";
    public static final String VIDEO_CHAT_ICON_URL="video_chat_icon_url";
    private String account;
    private String name;
    private String iconUrl;
    private Message message;

    private Handler handler;
    private long CONNECT_TIME=2000;

    private AccountDao accountDao=new AccountDao(this);
    private Account currentAccount;//当前用户
    private MessageDao messageDao=new MessageDao(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_connect);
        initOwnerData();
        initView();
        initMediaRecorder();
        initData();
        playVideo();
        ConnectVideoChat();
    }

    private void playVideo() {
        MediaPlayerManager.playVideoLoop(this, R.raw.videochat);
    }

    private void initOwnerData() {
        currentAccount=accountDao.getCurrentAccount();
    }

    /**
     * 连接视频聊天
     */
    private void ConnectVideoChat() {
        handler=new Handler();
        handler.postDelayed(connectCheckTask,CONNECT_TIME);
    }

    /**
     * 初始化传递值
     */
    private void initData() {
        connectCount=3+randomGenerator.nextInt(4);//随机等待次数
        Intent intent=getIntent();
        account=intent.getStringExtra(VIDEO_CHAT_ACCOUNT);
        name=intent.getStringExtra(VIDEO_CHAT_NAME);
        iconUrl=intent.getStringExtra(VIDEO_CHAT_ICON_URL);

        tvUserName.setText(name);
        Glide.with(this).load(iconUrl).placeholder(R.mipmap.icon_fail).dontAnimate().into(mCircleImageView);

        message=new Message();
        message.setType(MessageTypeEntity.MESSAGE_VIDIO_CHAT_TYPE_RIGHT);
        message.setOwner(currentAccount.getAccount());
        message.setAccount(account);
        message.setContent("");
        message.setState(MessageState.SENT_SUCCESSFULLY);
        message.setSecond(0);
        message.setRead(true);
        message.setCreateTime(System.currentTimeMillis());
        message.setVideoUrl("");
        message.setIsDecode(0);
    }

    private void initView() {
        tvUserName= findViewById(R.id.textview_name);
        mCircleImageView= findViewById(R.id.civ_user_icon);
        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        mSurfaceView = findViewById(R.id.surfaceView);
        mHang= findViewById(R.id.iamgeview_hang);
        mHang.setOnClickListener(this);

        AndroidMediaController mediaController = new AndroidMediaController(this);
        mediaController.setVisibility(View.INVISIBLE);
        mediaController.hide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iamgeview_hang:
                finish();
                break;
                default:break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    private void initMediaRecorder() {
        mMediaRecorder = new MediaRecorderNative();
        mMediaRecorder.setSurfaceHolder(mSurfaceView.getHolder());
        mMediaRecorder.prepare();
        mMediaRecorder.switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }
    // 停止摄像
    private void stopRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.stopRecord();
        }
    }
    /**
     * 销毁界面
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        handler.removeCallbacks(connectCheckTask);
        stopRecord();
        mMediaRecorder.release();
        MediaPlayerManager.pause();
        MediaPlayerManager.release();
    }
    Runnable connectCheckTask = new Runnable() {
        @Override
        public void run() {
            connectCount--;
            if(connectCount==0){
                if(currentAccount!=null){
                    if(currentAccount.getIsVip()==1){
                        showNotChatDialog(VideoChatConnectActivity.this, TextConfig.strChatError[randomGenerator.nextInt(4)]);
                        MediaPlayerManager.pause();
                    }else {
                        Intent intent = new Intent(VideoChatConnectActivity.this, VideoChatOtherActivity.class);
                        intent.putExtra(VideoChatOtherActivity.VIDEO_CHAT_TYPE, VideoChatOtherActivity.VIDEO_CHAT_CONNECT);
                        intent.putExtra(VideoChatOtherActivity.MESSAGE_DATA, message);
                        startActivity(intent);
                        VideoChatConnectActivity.this.finish();
                    }
                }
            }else {
                handler.postDelayed(this,CONNECT_TIME);
            }
        }
    };
    private void showNotChatDialog(Context context,String areaContent) {
        if (!this.isFinishing()) {
            dialog = new LovelyStandardDialog(context)
                    .setTopColorRes(R.color.color_dialog_top)
                    .setButtonsColorRes(R.color.color_dialog_top)
                    .setIcon(R.mipmap.ic_info_outline_white_36dp)
                    .setMessage(areaContent)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if(message!=null){
                                message.setContent("已取消");
                                messageDao.addMessage(message);
                            }
                            VideoChatConnectActivity.this.finish();
                        }
                    }))
                    .show();
        }
    }
}
