// Plain stand-in for ijkplayer-example's IjkVideoView (not served by Maven Central): Android's
// own VideoView (playback, setVideoPath, start, pause, canPause, setMediaController), with
// listener setters that take ijkplayer's listener types and hand them the MediaPlayer as an
// IMediaPlayer.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends VideoView {

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * VideoView always fits the video into the view keeping its aspect ratio; there are no other
     * modes to switch to.
     */
    public void toggleAspectRatio() {
    }

    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener listener) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(new Player(mp));
            }
        });
    }

    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener) {
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(new Player(mp));
            }
        });
    }

    public void setOnErrorListener(final IMediaPlayer.OnErrorListener listener) {
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(new Player(mp), what, extra);
            }
        });
    }

    /**
     * The VideoView's MediaPlayer seen as an IMediaPlayer.
     */
    private static class Player implements IMediaPlayer {
        private final MediaPlayer mediaPlayer;

        Player(MediaPlayer mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
        }

        @Override
        public void setVolume(float leftVolume, float rightVolume) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }
}
