/*
 * Runs a simulated video call. The local camera previews into a SurfaceView through a native media
 * recorder, while a clip whose path arrives in the intent extra "path" plays full-screen as the
 * other party. onCreate loads the current account, then finds the views, then starts the recorder
 * on the surface, then reads the volume and sets the video path, because each step uses what the
 * step before it set. When the clip ends, a VIP account gets a random error message whose button
 * closes the screen, and a non-VIP account gets the VIP prompt. The mute button zeroes the music
 * stream and keeps the earlier level in a field, which both unmute and onDestroy restore.
 */
package com.torsavio.social.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyCustomDialog;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.social.config.TextConfig;
import com.torsavio.social.controller.manager.VipDialogManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.ru.ec.tm.R;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.MediaRecorderNative;

import java.util.Random;

import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoChatActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = VideoChatActivity.class.getSimpleName();
    private SurfaceView mSurfaceView;
    private IjkVideoView mVideoView;
    private ProgressBar mProgress;
    private ImageView mSwitch;
    private ImageView mHang;
    private ImageView mMute;

    private AudioManager audioManager;
    /**
     * Music-stream level to restore on unmute. initData reads it first, and setMute reads it again
     * just before zeroing the stream, so a level the user changed while unmuted is kept.
     */
    private int volume;
    /**
     * Starts true because initMediaRecorder opens the front camera first; onClick flips it on each
     * switch so the icon follows the camera.
     */
    private boolean isCameraFront = true;
    /**
     * False at start, as the sound plays: the first tap on the mute button mutes, and every later
     * tap alternates between restoring and muting.
     */
    private boolean isMute = false;

    private MediaRecorderBase mMediaRecorder;

    /**
     * Built with the activity as its context when the activity is constructed; initOwnerData reads
     * the logged-in account from it once.
     */
    private AccountDao accountDao = new AccountDao(this);
    private Random random;
    private Dialog noChatDialog;
    /**
     * Kept so that onDestroy can dismiss the VIP prompt shown at completion.
     */
    private AlertDialog vipDialog;
    /**
     * If this is null, the completion listener shows no dialog at all.
     */
    private Account currentAccount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat);
        initOwnerData();
        initView();
        initMediaRecorder();
        initData();
    }

    private void initOwnerData() {
        currentAccount = accountDao.getCurrentAccount();
    }


    /**
     * 初始化数据
     */
    private void initData() {
        random = new Random();
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        String path = getIntent().getStringExtra("path");
        // Playback does not begin here; it starts in the prepared listener set in initView.
        mVideoView.setVideoPath(path);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSurfaceView = findViewById(R.id.surfaceView);
        mProgress = findViewById(R.id.progressBar);
        mSwitch = findViewById(R.id.iamgeview_Switch);
        mHang = findViewById(R.id.iamgeview_hang);
        mMute = findViewById(R.id.iamgeview_mute);
        mProgress.setVisibility(View.VISIBLE);

        mSwitch.setOnClickListener(this);
        mHang.setOnClickListener(this);
        mMute.setOnClickListener(this);

        // isCameraFront is still true at this point, so this always picks the front-camera icon,
        // the same choice onClick makes.
        if (isCameraFront) {
            mSwitch.setImageResource(R.mipmap.icon_qiehuan);
        } else {
            mSwitch.setImageResource(R.mipmap.icon_qiehuan_dj);
        }

        //播放对方视频
        mVideoView = findViewById(R.id.video_view);
        AndroidMediaController controller = new AndroidMediaController(this);
        // The controller is attached but kept hidden, so no playback controls appear over the
        // call.
        controller.setVisibility(View.INVISIBLE);
        controller.hide();


        mVideoView.setMediaController(controller);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.toggleAspectRatio();
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // The spinner made visible above stays until the clip is ready, and then playback
                // starts on its own.
                mProgress.setVisibility(View.GONE);
                mVideoView.start();
            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                //去充值对话框
                if (currentAccount != null) {
                    // Only getIsVip() == 1 counts as VIP. random.nextInt(4) yields 0 to 3, so only
                    // the first four entries of TextConfig.strChatError can appear.
                    if (currentAccount.getIsVip() == 1) {
                        //显示挂断对话框
                        showNotChatDialog(VideoChatActivity.this, TextConfig.strChatError[random.nextInt(4)]);
                    } else {
                        // Stored in vipDialog so that onDestroy can dismiss it if the activity
                        // closes while it is showing.
                        vipDialog = new VipDialogManager().initVipDialog(VideoChatActivity.this, "继续通话，需要会员全向，是否马上开通会员？", true, false);
                        VipDialogManager.showVipDialog(VideoChatActivity.this, vipDialog);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iamgeview_Switch:
                // Flipped before the icon changes: from the starting front state, one tap sets
                // false and shows icon_qiehuan_dj.
                isCameraFront = !isCameraFront;
                //摄像头切换
                if (isCameraFront) {
                    mSwitch.setImageResource(R.mipmap.icon_qiehuan);
                } else {
                    mSwitch.setImageResource(R.mipmap.icon_qiehuan_dj);
                }
                // The no-argument switch leaves the choice of camera to the recorder;
                // isCameraFront only drives the icon.
                mMediaRecorder.switchCamera();
                break;
            case R.id.iamgeview_hang:
                // finish leads to onDestroy, which stops the recorder and the playback and
                // restores a muted volume.
                finish();
                break;
            case R.id.iamgeview_mute:
                //静音
                if (isMute) {
                    mMute.setImageResource(R.mipmap.icon_jinyin);
                    setAudio();
                } else {
                    mMute.setImageResource(R.mipmap.icon_jinyin_dj);
                    setMute();
                }
                // Flipped after the branch, so the branch tests the state from before the tap.
                isMute = !isMute;
                break;
            default:
                break;
        }
    }

    private void initMediaRecorder() {
        mMediaRecorder = new MediaRecorderNative();
        // Needs mSurfaceView, which is why onCreate calls initView first; the holder is set before
        // prepare.
        mMediaRecorder.setSurfaceHolder(mSurfaceView.getHolder());
        mMediaRecorder.prepare();
        // Opens the front camera, matching the starting isCameraFront and the icon chosen in
        // initView.
        mMediaRecorder.switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private void stopRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.stopRecord();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog that is still showing so that none outlives the activity.
        VipDialogManager.dismissVipDialog(vipDialog);
        if (noChatDialog != null && noChatDialog.isShowing()) {
            noChatDialog.dismiss();
        }
        stopRecord();
        // Released only after stopRecord has ended any recording.
        mMediaRecorder.release();
        mVideoView.pause();
        mVideoView.stopPlayback();
        // A call left muted gives the music stream its volume back.
        if (isMute) {
            setAudio();
        }
    }


    /**
     * 设置静音
     */
    private void setMute() {
        // Reads the level at the moment of muting, so unmute returns to that level rather than to
        // the one at launch.
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Clamps a negative reading to 0 before it is kept.
        if (volume < 0) {
            volume = 0;
        }
        // Flag 0 sets the level without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    /**
     * 静音打开
     */
    private void setAudio() {
        // Restores the saved level: a stream at 7 when muted goes back to 7.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }


    private void showStandardDialog() {
        // Built as not cancelable; its statebutton_vip button opens VipActivity and finishes this
        // call.
        new LovelyCustomDialog(this)
                .setView(R.layout.item_vip_dialog)
                .setTopColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_local_atm_white_36dp)
                .setCancelable(false)
                .setMessage("继续通话，需要会员全向，是否马上开通会员？")
                .setListener(R.id.statebutton_vip, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(VideoChatActivity.this, VipActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }


    /**
     * 显示窗口
     */
    private void showNotChatDialog(Context context, String info) {
        //避免销毁之后不能显示窗口
        if (!isFinishing()) {
            // context is the activity passed in by the completion listener; the dialog is kept in
            // noChatDialog for onDestroy.
            LovelyStandardDialog dialog = new LovelyStandardDialog(context);
            noChatDialog = dialog.setTopColorRes(R.color.color_dialog_top)
                    .setButtonsColorRes(R.color.color_dialog_top)
                    .setIcon(R.mipmap.ic_info_outline_white_36dp)
                    .setMessage(info)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The OK button ends the call by finishing the activity.
                            finish();
                        }
                    }))
                    .show();
        }

    }


}
