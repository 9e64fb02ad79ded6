/*
 * Keeps at most one static MediaPlayer for the whole app. Every play call releases the current
 * player first, so starting the ringtone stops a voice message and the reverse. release also
 * clears the reference, which makes pause and release do nothing until the next play.
 */
package com.torsavio.social.controller.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.torsavio.social.config.LogUtils;

import java.io.IOException;

/**
 * 全局唯一的播放器：播放语音消息，或循环播放视频聊天的铃声；开始新的播放前先释放上一个。
 */
public class MediaPlayerManager {

    private static final String TAG = MediaPlayerManager.class.getSimpleName();

    private static MediaPlayer mMediaPlayer;

    /**
     * 播放一段语音（本地路径或网络地址），准备好后开始，播完回调onCompletionListener。
     */
    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mMediaPlayer.setDataSource(filePath);
            // Preparation is asynchronous, and playback starts only in onPrepared.
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogUtils.i(TAG, "语音播放失败：" + filePath + " " + e);
            // Drops the half-built player so the reference never points at one whose setup failed.
            release();
        }
    }

    /**
     * 循环播放raw资源（视频聊天等待时的铃声）。
     */
    public static void playVideoLoop(Context context, int rawId) {
        release();
        mMediaPlayer = MediaPlayer.create(context, rawId);
        // MediaPlayer.create returns null when the resource cannot be opened. Otherwise the player
        // comes back already prepared, so start follows directly.
        if (mMediaPlayer == null) {
            LogUtils.i(TAG, "铃声资源无法播放：" + rawId);
            return;
        }
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
