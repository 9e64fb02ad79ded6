// Plain stand-in for ijkplayer-example's AndroidMediaController (not served by Maven Central):
// Android's own MediaController.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.widget.MediaController;

public class AndroidMediaController extends MediaController {

    public AndroidMediaController(Context context) {
        super(context);
    }
}
