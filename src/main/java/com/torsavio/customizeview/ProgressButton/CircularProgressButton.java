/*
 * Draws a progress arc in place of the button text. setProgress hides the text when progress
 * leaves 0 and restores it when progress returns to 0. onDraw draws the arc in the current text
 * colour, either spinning with the clock or sized by the progress value.
 */
package com.torsavio.customizeview.ProgressButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button with a progress value. At 0 it is idle and shows its text; above 0 the text gives way
 * to a circular indicator: a spinning arc in indeterminate mode, otherwise an arc of progress/100
 * of the circle. The callers use 100 for "running".
 */
public class CircularProgressButton extends AppCompatButton {

    private static final int SWEEP_INDETERMINATE = 90;
    private static final int ROTATION_MS = 1000;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private CharSequence idleText;
    private boolean indeterminate;
    private int progress;

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setIndeterminateProgressMode(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Only a change across 0 touches the text: 0 to 40 saves and clears it, 40 to 100 leaves
        // the saved text alone, and 100 to 0 restores it.
        if (this.progress == 0 && progress != 0) {
            idleText = getText();
            setText("");
        } else if (this.progress != 0 && progress == 0) {
            setText(idleText);
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress == 0) {
            return;
        }
        // The arc's square is 60% of the shorter side and centred: a 200x80 button gives size 48,
        // left 76, top 16.
        float size = Math.min(getWidth(), getHeight()) * 0.6f;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        arcBounds.set(left, top, left + size, top + size);
        arcPaint.setColor(getCurrentTextColor());
        if (indeterminate) {
            // The start angle follows the clock at one turn per 1000 ms: 250 ms past a multiple of
            // 1000 ms of uptime starts the arc at 90 degrees.
            float start = (SystemClock.uptimeMillis() % ROTATION_MS) * 360f / ROTATION_MS;
            canvas.drawArc(arcBounds, start, SWEEP_INDETERMINATE, false, arcPaint);
            // Requests another frame on each draw, so the arc keeps spinning until progress
            // returns to 0 and onDraw stops at the early return.
            postInvalidateOnAnimation();
        } else {
            // Starts at the top (-90 degrees) and sweeps 3.6 degrees per unit, capped at 100:
            // progress 50 draws a half circle.
            canvas.drawArc(arcBounds, -90, Math.min(progress, 100) * 3.6f, false, arcPaint);
        }
    }
}
