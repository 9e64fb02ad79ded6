package com.torsavio.social.view.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torsavio.social.view.utils.EmotionUtils;

/**
 * A TextView for chat bubbles that shows the emoji codes of its text as images.
 */
public class GifTextView extends TextView {

    public GifTextView(Context context) {
        super(context);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows text with each emoji code replaced by its image, sized to the text. The emoji images
     * are still pictures, so the handler (for redrawing animated frames) and isAnim are not
     * needed.
     */
    public void setSpanText(Handler handler, String text, boolean isAnim) {
        if (text == null) {
            text = "";
        }
        int size = (int) (getTextSize() * 1.3f);
        setText(EmotionUtils.getEmotionText(getContext(), text, size));
    }
}
