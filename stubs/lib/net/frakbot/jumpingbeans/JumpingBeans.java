// Replacement for JumpingBeans (not served by Maven Central): appends "..." to a TextView and
// animates the dots on the main thread (one more dot shows every frame, then none again); the
// hidden dots are drawn transparent so the text keeps its width. stopJumping() ends the
// animation and leaves the text with all its dots showing.
package net.frakbot.jumpingbeans;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class JumpingBeans {

    private static final String DOTS = "...";
    private static final long FRAME_MS = 300;

    private final TextView textView;
    private final CharSequence text;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int shownDots = DOTS.length();

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            shownDots = (shownDots + 1) % (DOTS.length() + 1);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            int firstHidden = text.length() - DOTS.length() + shownDots;
            if (firstHidden < text.length()) {
                builder.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), firstHidden, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(builder);
            handler.postDelayed(this, FRAME_MS);
        }
    };

    private JumpingBeans(TextView textView, CharSequence text) {
        this.textView = textView;
        this.text = text;
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public void stopJumping() {
        handler.removeCallbacks(frame);
        textView.setText(text);
    }

    public static class Builder {
        private final TextView textView;
        private boolean appendDots;

        private Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder appendJumpingDots() {
            appendDots = true;
            return this;
        }

        /**
         * Appends the dots (if asked for) and starts the animation.
         */
        public JumpingBeans build() {
            CharSequence text = textView.getText();
            if (!appendDots) {
                return new JumpingBeans(textView, text);
            }
            JumpingBeans beans = new JumpingBeans(textView, new SpannableStringBuilder(text).append(DOTS));
            beans.frame.run();
            return beans;
        }
    }
}
