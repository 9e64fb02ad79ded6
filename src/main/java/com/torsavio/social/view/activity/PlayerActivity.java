/*
 * Reuses every step of PlayVideoActivity; only getVideoPath differs, and playVideo calls it once
 * during onCreate.
 */
package com.torsavio.social.view.activity;

/**
 * 视频播放界面，视频地址在 extra "videourl" 中；播放、返回和出错提示同 PlayVideoActivity。
 */
public class PlayerActivity extends PlayVideoActivity {

    @Override
    protected String getVideoPath() {
        return getIntent().getStringExtra("videourl");
    }
}
