// Plain stand-in for ijkplayer's IMediaPlayer (not served by Maven Central): the player handed to
// the IjkVideoView listeners; IjkVideoView implements it over android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    void setVolume(float leftVolume, float rightVolume);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
