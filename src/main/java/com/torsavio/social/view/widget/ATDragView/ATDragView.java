/*
 * Touch input and drawing share a small state. leftIndex and rightIndex are the settled label
 * positions, and dragging and dragX describe a drag in progress. thumbX picks the live dragX for
 * the thumb being dragged and the settled position for the other, and onDraw paints from that
 * choice. A touch picks a thumb on ACTION_DOWN, moves it on each ACTION_MOVE and writes an index
 * back only on release. setData resets this state, and touches are ignored until it has given at
 * least two labels.
 */
package com.torsavio.social.view.widget.ATDragView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A range selector with two thumbs over evenly spaced labels (e.g. the ages 18 ... 40+). A drag
 * moves the thumb nearest to the touch; on release it snaps to the nearest label, the left thumb
 * staying left of the right one, and the listener gets the values of the two labels.
 */
public class ATDragView extends View {

    public interface OnDragFinishedListener {
        /**
         * The numbers of the labels under the left and the right thumb ("40+" gives 40; a label
         * without digits gives its index).
         */
        void dragFinished(int leftPostion, int rightPostion);
    }

    /**
     * These are the values of dragging: no thumb, the left thumb or the right thumb.
     */
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    private List<String> labels = new ArrayList<>();
    private OnDragFinishedListener listener;
    private int leftIndex;
    private int rightIndex;
    private int dragging = NONE;
    /**
     * The pixel x of the dragged thumb. It is read only while dragging is LEFT or RIGHT.
     */
    private float dragX;

    private final float density;
    /**
     * startX and endX inset the track by twice this radius from the padding, so a thumb at either
     * end stays inside the view.
     */
    private final float thumbRadius;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ATDragView(Context context) {
        this(context, null);
    }

    public ATDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.parseColor("#DDDDDD"));
        trackPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(Color.parseColor("#FF4081"));
        rangePaint.setStrokeWidth(4 * density);
        thumbPaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(13 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shows the labels with the thumbs on the first and the last one.
     */
    public void setData(List<String> labels, OnDragFinishedListener listener) {
        // The labels are copied, so later changes to the caller's list do not move the thumbs.
        this.labels = new ArrayList<>(labels);
        this.listener = listener;
        leftIndex = 0;
        // An empty list gives 0 here, so both indices stay 0. onDraw then returns early and
        // touches are refused.
        rightIndex = Math.max(0, labels.size() - 1);
        dragging = NONE;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 280 by 56 dp is used unless the parent's measure spec limits or fixes the size.
        int width = resolveSize((int) (280 * density), widthMeasureSpec);
        int height = resolveSize((int) (56 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float startX() {
        return getPaddingLeft() + thumbRadius * 2;
    }

    private float endX() {
        return getWidth() - getPaddingRight() - thumbRadius * 2;
    }

    private float xOf(int index) {
        if (labels.size() < 2) {
            return startX();
        }
        // For example, with width 300 px, density 1 and no padding, startX is 20 and endX is 280.
        // With 5 labels, index 2 gives 20 + 260 * 2 / 4 = 150.
        return startX() + (endX() - startX()) * index / (labels.size() - 1);
    }

    private int nearestIndex(float x) {
        if (labels.size() < 2) {
            return 0;
        }
        float step = (endX() - startX()) / (labels.size() - 1);
        // Using the same 5-label track, the step is 65, so x = 110 gives (110 - 20) / 65 ≈ 1.38,
        // which rounds to index 1. Touches beyond the ends clamp to 0 or 4.
        int index = Math.round((x - startX()) / step);
        return Math.max(0, Math.min(labels.size() - 1, index));
    }

    private float thumbX(int thumb) {
        if (dragging == thumb) {
            return dragX;
        }
        return xOf(thumb == LEFT ? leftIndex : rightIndex);
    }

    private int valueOf(int index) {
        String digits = labels.get(index).replaceAll("\\D", "");
        return digits.isEmpty() ? index : Integer.parseInt(digits);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (labels.isEmpty()) {
            return;
        }
        // The track runs through the thumbs' centres, so this puts the top of a thumb 2 dp below
        // the top padding.
        float lineY = getPaddingTop() + thumbRadius + 2 * density;
        float leftX = thumbX(LEFT);
        float rightX = thumbX(RIGHT);
        canvas.drawLine(startX(), lineY, endX(), lineY, trackPaint);
        canvas.drawLine(leftX, lineY, rightX, lineY, rangePaint);

        // ascent() is negative, so subtracting it lowers the baseline until the top of the text
        // sits 8 dp below the thumbs.
        float textY = lineY + thumbRadius + 8 * density - textPaint.ascent();
        for (int i = 0; i < labels.size(); i++) {
            // Label colours use the settled indices, so they change on release. The pink range
            // line follows the finger during the drag.
            boolean inRange = i >= leftIndex && i <= rightIndex;
            textPaint.setColor(Color.parseColor(inRange ? "#FF4081" : "#999999"));
            canvas.drawText(labels.get(i), xOf(i), textY, textPaint);
        }

        // Each thumb is drawn twice, as a white fill and then a pink ring. Style and colour are
        // reset on the shared paint every time.
        for (float x : new float[]{leftX, rightX}) {
            thumbPaint.setStyle(Paint.Style.FILL);
            thumbPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, lineY, thumbRadius, thumbPaint);
            thumbPaint.setStyle(Paint.Style.STROKE);
            thumbPaint.setColor(Color.parseColor("#FF4081"));
            canvas.drawCircle(x, lineY, thumbRadius, thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With fewer than two labels there is no step between positions, so the view declines the
        // gesture.
        if (labels.size() < 2) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Distances are measured to the settled positions, not to a thumb's live position.
                float leftDistance = Math.abs(x - xOf(leftIndex));
                float rightDistance = Math.abs(x - xOf(rightIndex));
                // With both thumbs at the same distance, the side of the touch decides.
                if (leftDistance < rightDistance
                        || (leftDistance == rightDistance && x < xOf(leftIndex))) {
                    dragging = LEFT;
                } else {
                    dragging = RIGHT;
                }
                // This keeps a scrolling or paging parent from taking over the gesture once a
                // thumb is chosen.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(x);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                moveTo(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release or cancel whose down event was not handled changes nothing.
                if (dragging == NONE) {
                    return false;
                }
                // The final x is applied before snapping, so the snap uses where the finger left
                // the view.
                moveTo(x);
                // Snaps to the nearest label, keeping at least one step between the thumbs.
                int index = nearestIndex(dragX);
                if (dragging == LEFT) {
                    // For example, with the right thumb on index 3, dragging the left thumb onto
                    // index 3 leaves it on index 2.
                    leftIndex = Math.min(index, rightIndex - 1);
                } else {
                    rightIndex = Math.max(index, leftIndex + 1);
                }
                // Clearing dragging makes thumbX return to the settled positions for the redraw.
                dragging = NONE;
                invalidate();
                if (listener != null) {
                    listener.dragFinished(valueOf(leftIndex), valueOf(rightIndex));
                }
                return true;
            default:
                // Other actions, such as a second pointer, fall through to the default View
                // handling.
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the dragged thumb to x, inside the track and not past the other thumb.
     */
    private void moveTo(float x) {
        if (dragging == LEFT) {
            // The left thumb may reach the right thumb's settled x while dragging. The one-step
            // gap is only enforced on release.
            dragX = Math.max(startX(), Math.min(x, xOf(rightIndex)));
        } else if (dragging == RIGHT) {
            dragX = Math.min(endX(), Math.max(x, xOf(leftIndex)));
        }
        invalidate();
    }
}
