/*
 * Plays one video full screen. onCreate sets the window flag, inflates the layout and wires the
 * views, then calls playVideo, which takes the address from getVideoPath. A progress bar stays
 * visible until the player is prepared or fails; on failure, a dialog whose only button closes the
 * screen appears. Subclasses can swap the source by overriding getVideoPath, as PlayerActivity
 * does.
 */
package com.torsavio.social.view.activity;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.ru.ec.tm.R;

/**
 * 视频播放界面：全屏播放 extra "path" 的视频（网络地址或本地文件），带播放控制条；返回键关闭。
 * A video that cannot be played shows a dialog whose button closes the screen.
 */
public class PlayVideoActivity extends BaseActivity implements View.OnClickListener {

    private VideoView mVideoView;
    private ProgressBar mProgress;
    private AlertDialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_video);
        initView();
        playVideo();
    }

    /**
     * The address of the video to play.
     */
    protected String getVideoPath() {
        return getIntent().getStringExtra("path");
    }

    private void initView() {
        mVideoView = findViewById(R.id.play_video_view);
        mProgress = findViewById(R.id.play_video_progress);
        findViewById(R.id.play_video_back).setOnClickListener(this);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Hides the spinner once the source is ready; the earlier start() call in
                // playVideo takes effect at this point.
                mProgress.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mProgress.setVisibility(View.GONE);
                showErrorDialog();
                // Handled here, so VideoView shows no dialog of its own.
                return true;
            }
        });
    }

    private void playVideo() {
        // Calling start() right after setVideoPath only marks playback as wanted; VideoView begins
        // once the source has been prepared.
        mVideoView.setVideoPath(getVideoPath());
        mVideoView.start();
    }

    private void showErrorDialog() {
        // Player errors can arrive after finish(); no dialog is shown on a finishing screen.
        if (!isFinishing()) {
            // The dialog is kept in a field so onDestroy can dismiss it. setCancelable(false)
            // makes the button the only way out, and that button finishes the screen.
            errorDialog = new AlertDialog.Builder(this)
                    .setMessage("视频播放失败")
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_video_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases playback when the screen goes away, whether finish() came from the
        // dialog or from the back button.
        mVideoView.stopPlayback();
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }
}
