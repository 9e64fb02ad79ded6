package com.torsavio.social.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyCustomDialog;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.manager.VipDialogManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.db.MessageDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.Message;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.MediaRecorderNative;

import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频通话界面(接收到，连接到)
 */

public class VideoChatOtherActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = VideoChatOtherActivity.class.getSimpleName();
    private ImageView mSwitch,mMute,mHang;//转换、静音、挂断
    private AudioManager audioManager;
    private ProgressBar mProgress;
    private SurfaceView mSurfaceView;
    private MediaRecorderBase mMediaRecorder;
    private IjkVideoView mVideoView;
    private long timePasue=4000+new Random().nextInt(5000);
    private AlertDialog dialog;
    private boolean isCameraFront=true;
    private boolean isMute=false;
    private int volume;
    private Handler handler=new Handler();
    private Dialog dialogChatError;
    public static final String MESSAGE_DATA="message_data";
    private int videoChatType;
    public static final String VIDEO_CHAT_TYPE="video_chat_type";
    public static final int VIDEO_CHAT_ANSWER=1;//接听操作界面
    public static final int VIDEO_CHAT_CONNECT=2;//连接操作界面
    //接听时获取的基本信息
    private Message message;//信息
    private long startTime,endTime;//开始时间，结束时间

    private MessageDao messageDao=new MessageDao(this);
    private AccountDao accountDao;
    private Account currentAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat);
        initView();
        initMediaRecorder();
        initData();
    }

    private void initData() {
        this.startTime=System.currentTimeMillis();
        this.volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        accountDao=new AccountDao(this);
        currentAccount=accountDao.getCurrentAccount();

        Intent intent=getIntent();
        videoChatType=intent.getIntExtra(VIDEO_CHAT_TYPE,VIDEO_CHAT_ANSWER);
        switch (videoChatType){
            case VIDEO_CHAT_ANSWER:
                message=getIntent().getParcelableExtra(MESSAGE_DATA);
                mVideoView.setVideoPath(message.getVideoUrl());
                break;
            case VIDEO_CHAT_CONNECT:
                message=getIntent().getParcelableExtra(MESSAGE_DATA);
                getVideoUrl();
                break;
                default:break;
        }
    }
    private void initView() {
        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        mSurfaceView = findViewById(R.id.surfaceView);
        mProgress = findViewById(R.id.progressBar);
        mSwitch = findViewById(R.id.iamgeview_Switch);
        mHang = findViewById(R.id.iamgeview_hang);
        mMute = findViewById(R.id.iamgeview_mute);

        mSwitch.setOnClickListener(this);
        mHang.setOnClickListener(this);
        mMute.setOnClickListener(this);

        if (isCameraFront) {
            mSwitch.setImageResource(R.mipmap.icon_qiehuan);
        } else {
            mSwitch.setImageResource(R.mipmap.icon_qiehuan_dj);
        }
        if (isMute) {
            mMute.setImageResource(R.mipmap.icon_jinyin_dj);
        } else {
            mMute.setImageResource(R.mipmap.icon_jinyin);
        }
        mVideoView= findViewById(R.id.video_view);
        // init player
        AndroidMediaController mediaController = new AndroidMediaController(this);
        mediaController.setVisibility(View.INVISIBLE);
        mediaController.hide();
        mVideoView.setMediaController(mediaController);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.toggleAspectRatio();
        mProgress.setVisibility(View.VISIBLE);
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                LogUtils.i(TAG, "加载完毕");
                mProgress.setVisibility(View.INVISIBLE);
                mVideoView.start();
                handler.postDelayed(pauseVideoTask,timePasue);

            }
        });
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                showStandardDialog();
            }
        });
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                showErrorDialog();
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iamgeview_Switch:
                isCameraFront = !isCameraFront;
                if (isCameraFront) {
                    mSwitch.setImageResource(R.mipmap.icon_qiehuan);
                } else {
                    mSwitch.setImageResource(R.mipmap.icon_qiehuan_dj);
                }
                mMediaRecorder.switchCamera();
                break;
            case R.id.iamgeview_hang:
                finish();
                break;
            case R.id.iamgeview_mute:
                if (isMute) {
                    mMute.setImageResource(R.mipmap.icon_jinyin);
                    setAudio();
                } else {
                    mMute.setImageResource(R.mipmap.icon_jinyin_dj);
                    setMute();
                }
                isMute = !isMute;
                break;
        }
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
        if(this.message!=null){
            this.endTime=System.currentTimeMillis();
            long time=endTime-startTime;
            long intMin=time/1000/60;
            long intSec=(time-intMin*1000*60)/1000;
            String strSec=intSec<10?"0"+intSec:String.valueOf(intSec);
            this.message.setContent("通话时长 "+intMin+":"+strSec);
            messageDao.addMessage(this.message);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if(dialogChatError!=null&&dialogChatError.isShowing()){
            dialogChatError.dismiss();
        }
        stopRecord();
        mMediaRecorder.release();
        handler.removeCallbacks(pauseVideoTask);
        mVideoView.pause();
        mVideoView.stopPlayback();
        if (isMute) {
            setAudio();
        }
    }

    /**
     * 静音
     */
    private void setMute() {
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume < 0) {
            volume = 0;
        }
        //将声音调成静音
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    private void setAudio() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    Runnable pauseVideoTask = new Runnable() {
        @Override
        public void run() {
            if (mVideoView.canPause()) {
                mVideoView.pause();
                showStandardDialog();
            }
        }
    };

    private void showStandardDialog() {
        if (!this.isFinishing()) {
            String strVipDialogText="继续通话，需要会员权限，是否马上开通会员？";
            dialog=new VipDialogManager().initVipDialog(this,strVipDialogText,true,false);
            VipDialogManager.showVipDialog(this, dialog);
        }
    }
    private void showErrorDialog() {
        if (!this.isFinishing()) {
            dialogChatError=new LovelyCustomDialog(this)
                    .setView(R.layout.item_vip_dialog)
                    .setTopColorRes(R.color.color_dialog_top)
                    .setIcon(R.mipmap.ic_local_atm_white_36dp)
                    .setMessage("视频通话连接失败")
                    .setListener(R.id.statebutton_vip, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VideoChatOtherActivity.this.finish();
                        }
                    })
                    .show();
        }
    }

    private void getVideoUrl() {
        if(currentAccount!=null){
            try {
                JSONObject parData=new JSONObject();
                parData.put("account",currentAccount.getAccount());
                LogUtils.i(TAG, "获取视频："+ parData.toString());
                PostRequest request=OkGo.post(HttpURL.HTTP_GET_VIDEO_URL).tag(this)
                        .upJson(AESUtils.encode(parData.toString()));
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            String data= AESUtils.decode(s);
                            LogUtils.i(TAG, "获取视频:"+data);
                            JSONObject object = new JSONObject(data);
                            int state=(int)object.get("state");
                            if(state==1){
                                String videoUrl=(String) object.get("videoUrl");
                                mVideoView.setVideoPath(videoUrl);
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
}
