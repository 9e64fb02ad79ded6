package com.torsavio.customizeview.VerifyCodeButton;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The "send code" button. start() disables it and counts down from 60 s, showing the seconds left;
 * at the end it shows its original text again and is enabled.
 */
public class VerifyCodeButton extends AppCompatButton {

    private static final int COUNTDOWN_SECONDS = 60;

    private CharSequence originalText;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft > 0) {
                setText(secondsLeft + "s");
                postDelayed(this, 1000);
            } else {
                setText(originalText);
                setEnabled(true);
            }
        }
    };

    public VerifyCodeButton(Context context) {
        super(context);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        if (secondsLeft > 0) {
            return;
        }
        originalText = getText();
        secondsLeft = COUNTDOWN_SECONDS;
        setEnabled(false);
        setText(secondsLeft + "s");
        postDelayed(tick, 1000);
    }
}
