/*
 * Shows two muted preview videos fetched from the server next to a front-camera preview, and lets
 * the user start matching or open one preview in VideoChatActivity. getVideoUrl1 and getVideoUrl2
 * each post the encrypted account to the same endpoint. A successful reply stores the URL and
 * hands it to that slot's IjkVideoView, whose prepared listener hides the slot's spinner, starts
 * silent playback and resets the match button to 0. Completion and error listeners either fetch a
 * new URL for that slot or show the membership dialog, depending on the VIP flag and the stored
 * auto setting. The camera recorder is rebuilt on each pause and released in onDestroy.
 */
package com.torsavio.social.view.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.utils.AESUtils;
import com.example.utils.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.ProgressButton.CircularProgressButton;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.manager.VipDialogManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.MediaRecorderNative;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频匹配界面
 */

public class VideoConnectActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = VideoConnectActivity.class.getSimpleName();
    private CircularProgressButton mStateButton;
    private RelativeLayout mBack;
    private IjkVideoView mVideoView1, mVideoView2;
    private FrameLayout mFragme1, mFragme2;
    private ProgressBar mProgress1, mProgress2;
    /**
     * Created lazily by showStandardDialog and never set back to null, so it is built and shown at
     * most once per activity instance.
     */
    private AlertDialog dialog;
    /**
     * Set only by a reply whose state is 1, and read by onClick, so a slot stays null until its
     * first fetch succeeds; later successful fetches overwrite it.
     */
    private String videoUrl1, videoUrl2;
    //自定义照相机
    private MediaRecorderBase mMediaRecorder;
    private SurfaceView mSurfaceView;
    /**
     * Loaded once in onCreate; every listener and click handler reads the account's VIP flag,
     * where only the value 1 takes the VIP branches.
     */
    private AccountDao accountDao;
    private Account currentAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_connect);
        initOwerData();
        initView();
        initMediaRecorder();
        initData();
    }

    @Override
    protected void onPause() {
        // Each pause releases the recorder and builds a new one on the same surface with the front
        // camera.
        super.onPause();
        mMediaRecorder.release();
        initMediaRecorder();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void initOwerData() {
        accountDao = new AccountDao(this);
        currentAccount = accountDao.getCurrentAccount();
    }

    private void initData() {
        // Only non-VIP accounts get both previews fetched when the screen opens; VIP accounts wait
        // until they press the match button.
        if (currentAccount.getIsVip() != 1) {
            getVideoUrl1();
            getVideoUrl2();
        }
    }

    private void initView() {
        mStateButton = findViewById(R.id.button_start_match);
        mBack = findViewById(R.id.relativelayout_back);
        mStateButton.setIndeterminateProgressMode(true);
        mStateButton.setProgress(0);
        mStateButton.setOnClickListener(this);

        mSurfaceView = findViewById(R.id.surfaceView);

        mVideoView1 = findViewById(R.id.video_view1);
        mVideoView2 = findViewById(R.id.video_view2);
        mFragme1 = findViewById(R.id.framelayout1);
        mFragme2 = findViewById(R.id.framelayout2);
        mProgress1 = findViewById(R.id.progressBar1);
        mProgress2 = findViewById(R.id.progressBar2);
        mFragme1.setOnClickListener(this);
        mFragme2.setOnClickListener(this);
        mBack.setOnClickListener(this);
        /* 初始化 AndroidMediaController */
        AndroidMediaController mMediaController = new AndroidMediaController(this);
        // One hidden controller is shared by both video views, so neither view shows playback
        // controls.
        mMediaController.setVisibility(View.INVISIBLE);
        mMediaController.hide();
        mVideoView1.setMediaController(mMediaController);
        mVideoView2.setMediaController(mMediaController);

        mProgress1.setVisibility(View.VISIBLE);
        mProgress2.setVisibility(View.VISIBLE);

        //屏幕图像填充
        mVideoView1.toggleAspectRatio();
        mVideoView2.toggleAspectRatio();
        // Fires after getVideoUrl1 passes a URL to setVideoPath. Resetting progress to 0 lets the
        // match button accept a new press, because onClick ignores presses while progress is 100.
        mVideoView1.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mp.setVolume(0, 0);
                mProgress1.setVisibility(View.INVISIBLE);
                mVideoView1.start();
                mStateButton.setProgress(0);
            }
        });
        mVideoView2.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mp.setVolume(0, 0);
                mProgress2.setVisibility(View.INVISIBLE);
                mVideoView2.start();
                mStateButton.setProgress(0);
            }
        });
        // When a preview ends and the auto setting is on, a fresh URL is fetched for this slot and
        // its spinner shows until the new video prepares. Otherwise non-VIP users get the
        // membership dialog, and VIP users get no action.
        mVideoView1.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (SPUtils.isVideoChatAuto(VideoConnectActivity.this)) {
                    mProgress1.setVisibility(View.VISIBLE);
                    getVideoUrl1();
                } else {
                    if (currentAccount.getIsVip() != 1) {
                        showStandardDialog();
                    }
                }
            }
        });
        mVideoView2.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (SPUtils.isVideoChatAuto(VideoConnectActivity.this)) {
                    mProgress2.setVisibility(View.VISIBLE);
                    getVideoUrl2();
                } else {
                    if (currentAccount.getIsVip() != 1) {
                        showStandardDialog();
                    }
                }
            }
        });
        // Unlike completion, an error refetches for VIP accounts whatever the auto setting is.
        // Non-VIP accounts refetch only when auto is on and otherwise get the dialog. If the
        // refetched video fails too, this listener runs again and fetches again.
        mVideoView1.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {

                if (currentAccount.getIsVip() == 1) {
                    mProgress1.setVisibility(View.VISIBLE);
                    getVideoUrl1();
                } else {
                    if (SPUtils.isVideoChatAuto(VideoConnectActivity.this)) {
                        mProgress1.setVisibility(View.VISIBLE);
                        getVideoUrl1();
                    } else {
                        showStandardDialog();
                    }
                }
                return false;
            }
        });
        mVideoView2.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                if (currentAccount.getIsVip() == 1) {
                    mProgress2.setVisibility(View.VISIBLE);
                    getVideoUrl2();
                } else {
                    if (SPUtils.isVideoChatAuto(VideoConnectActivity.this)) {
                        mProgress2.setVisibility(View.VISIBLE);
                        getVideoUrl2();
                    } else {
                        showStandardDialog();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativelayout_back:
                finish();
                break;
            // Frame taps open the chat only for non-VIP accounts, and only once this slot has a
            // non-empty URL. The activity then finishes, so the chat screen replaces it. Taps from
            // VIP accounts do nothing.
            case R.id.framelayout1:
                LogUtils.i(TAG, "点击事件");
                if (currentAccount.getIsVip() != 1) {
                    if (videoUrl1 != null && !videoUrl1.isEmpty()) {
                        Intent intent = new Intent(this, VideoChatActivity.class);
                        intent.putExtra("path", videoUrl1);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.framelayout2:
                if (currentAccount.getIsVip() != 1) {
                    if (videoUrl2 != null && !videoUrl2.isEmpty()) {
                        Intent intent = new Intent(this, VideoChatActivity.class);
                        intent.putExtra("path", videoUrl2);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The button's progress serves as its state: 0 means idle and 100 means matching. A
            // press at 100 is ignored, and either prepared listener sets it back to 0. VIP
            // accounts can always start a match; other accounts need the stored video-chat flag
            // and otherwise see the membership dialog.
            case R.id.button_start_match:
                if (currentAccount.getIsVip() == 1) {
                    if (mStateButton.getProgress() == 0) {
                        mStateButton.setProgress(100);
                        mProgress1.setVisibility(View.VISIBLE);
                        mProgress2.setVisibility(View.VISIBLE);

                        getVideoUrl1();
                        getVideoUrl2();
                    }
                } else {
                    if (SPUtils.isVideoChat(this)) {
                        if (mStateButton.getProgress() == 0) {
                            mStateButton.setProgress(100);
                            mProgress1.setVisibility(View.VISIBLE);
                            mProgress2.setVisibility(View.VISIBLE);

                            getVideoUrl1();
                            getVideoUrl2();
                        }
                    } else {
                        showStandardDialog();
                    }
                }
                break;
        }
    }

    /**
     * Builds a native recorder bound to the layout's surface, prepares it and switches it to the
     * front camera. onPause calls this again after releasing the old recorder, so mMediaRecorder
     * refers to the newest instance.
     */
    private void initMediaRecorder() {
        mMediaRecorder = new MediaRecorderNative();
        mMediaRecorder.setSurfaceHolder(mSurfaceView.getHolder());
        mMediaRecorder.prepare();
        //前置摄像头
        mMediaRecorder.switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * 停止录制
     */
    private void stopRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.stopRecord();
        }
    }

    /**
     * Dismisses a dialog that is still showing so it does not outlive the window. It then stops
     * any recording before releasing the recorder, and pauses and stops both players.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        stopRecord();
        mMediaRecorder.release();

        mVideoView1.pause();
        mVideoView2.pause();
        mVideoView1.stopPlayback();
        mVideoView2.stopPlayback();
    }

    /**
     * Posts {"account": ...}, encrypted with AESUtils, to the video URL endpoint and tags the
     * request with this activity. On success the body is decrypted and parsed. Only state 1 stores
     * videoUrl1 and loads it into mVideoView1, which then leads to onPrepared. Any other state
     * leaves the old URL and the visible spinner unchanged.
     */
    private void getVideoUrl1() {
        if (currentAccount != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("account", currentAccount.getAccount());
                LogUtils.i(TAG, "获取视频1：" + jsonObject.toString());
                OkGo.post(HttpURL.HTTP_GET_VIDEO_URL)
                        .tag(this)
                        .upJson(AESUtils.encode(jsonObject.toString()))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    String decode = AESUtils.decode(s);
                                    LogUtils.i(TAG, "获取视频2:" + decode);
                                    JSONObject jsonObject1 = new JSONObject(decode);
                                    // A state that is not an Integer throws ClassCastException
                                    // here; the catch below prints it, the same as a decode or
                                    // JSON failure.
                                    int state = (int) jsonObject1.get("state");
                                    if (state == 1) {
                                        videoUrl1 = (String) jsonObject1.get("videoUrl");
                                        mVideoView1.setVideoPath(videoUrl1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same flow as getVideoUrl1 for the second slot. The two requests run
     * independently, so either view may prepare first.
     */
    private void getVideoUrl2() {
        if (currentAccount != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("account", currentAccount.getAccount());
                LogUtils.i(TAG, "获取视频2：" + jsonObject.toString());
                OkGo.post(HttpURL.HTTP_GET_VIDEO_URL)
                        .tag(this)
                        .upJson(AESUtils.encode(jsonObject.toString()))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    String decode = AESUtils.decode(s);

                                    LogUtils.i(TAG, "获取视频2:" + decode);
                                    JSONObject jsonObject1 = new JSONObject(decode);
                                    int state = (int) jsonObject1.get("state");
                                    if (state == 1) {
                                        videoUrl2 = (String) jsonObject1.get("videoUrl");
                                        mVideoView2.setVideoPath(videoUrl2);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while the activity is finishing, so no dialog is attached to a closing
     * activity. It also does nothing once dialog exists, even if that dialog was dismissed.
     */
    private void showStandardDialog() {
        if (!isFinishing()) {
            if (dialog == null) {
                VipDialogManager vipDialogManager = new VipDialogManager();
                dialog = vipDialogManager.initVipDialog(this, "体验已结束，继续使用，需要会员权限，是否充值会员？", true, false);
                VipDialogManager.showVipDialog(this, dialog);
            }
        }
    }
}
