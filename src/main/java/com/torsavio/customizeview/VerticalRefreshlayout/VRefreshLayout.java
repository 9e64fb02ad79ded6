/*
 * Pulls one content child down by the finger's drag and shows a square spinner just above it,
 * starting a refresh when released far enough. Everything hangs on the shared offset field: touch
 * handling writes it through setOffset, which requests a relayout, and onLayout moves the content
 * down by offset with the spinner's bottom edge sitting on the content's top.
 * onInterceptTouchEvent decides when a downward drag takes the gesture from the child, and
 * onTouchEvent turns the drag into an offset. The refreshing flag blocks all touch handling from
 * the moment listeners fire until refreshComplete() clears it.
 */
package com.torsavio.customizeview.VerticalRefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh around one content child. Dragging down while the content is scrolled to its
 * top pulls the content down and shows a spinner above it; letting go past the spinner's height
 * starts refreshing (the OnRefreshListeners are called and the spinner stays) until
 * refreshComplete().
 */
public class VRefreshLayout extends ViewGroup {

    /**
     * Spinner size in dp. Once converted to pixels it is also the pull distance needed to start a
     * refresh.
     */
    private static final int HEADER_DP = 56;
    /**
     * Content moves half as far as the finger: a 300 px pull gives an offset of 150 px.
     */
    private static final float DRAG_RATE = 0.5f;

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Called in the order they were added. A listener added twice is called twice.
     */
    private final List<OnRefreshListener> listeners = new ArrayList<>();
    private final ProgressBar header;
    /**
     * Pixel value of HEADER_DP. At density 3.0 it is 56 * 3 = 168 px.
     */
    private final int headerHeight;
    private final int touchSlop;
    /**
     * Stays equal to header when no child was inflated, because the header is then the last child.
     * The checks in onMeasure, onLayout and onInterceptTouchEvent cover that case.
     */
    private View content;
    private boolean refreshing;
    private boolean dragging;
    /**
     * Re-based when a drag starts, so the offset is measured from that point and does not jump by
     * the touch slop.
     */
    private float downY;
    /**
     * Pixels the content is shifted down. 0 means resting, and headerHeight means held open while
     * refreshing.
     */
    private int offset;

    public VRefreshLayout(Context context) {
        this(context, null);
    }

    public VRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast truncates, so a density of 2.625 gives 147 px from 147.0.
        headerHeight = (int) (HEADER_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new ProgressBar(context);
        header.setIndeterminate(true);
        // Added in the constructor, before inflated children arrive, so the spinner is child 0 and
        // XML children come after it.
        addView(header);
    }

    public void addOnRefreshListener(OnRefreshListener listener) {
        listeners.add(listener);
    }

    /**
     * Clears the flag so touches are handled again, and drops the content straight back to the
     * top.
     */
    public void refreshComplete() {
        refreshing = false;
        setOffset(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With a single XML child, this is that child. With several, only the last is measured and
        // laid out.
        content = getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default pass only sizes this view from the specs. Both children are measured by hand
        // below: the spinner as an exact square, and the content to fill the padded area.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        header.measure(MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        if (content != null && content != header) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (content != null && content != header) {
            // The content keeps its measured height and moves down by offset, so while pulled its
            // bottom part runs past the padded bottom.
            content.layout(left, top + offset, left + content.getMeasuredWidth(),
                    top + offset + content.getMeasuredHeight());
        }
        // Centred on the full width, ignoring padding. At offset 0 its bottom edge is the padded
        // top, so it sits entirely above the content.
        int headerLeft = (getWidth() - headerHeight) / 2;
        header.layout(headerLeft, top + offset - headerHeight, headerLeft + headerHeight, top + offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, or with no separate content child, touches always go through to the
        // children.
        if (refreshing || content == null || content == header) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the slop starts a drag, and only when the content
                // cannot scroll further up. An upward move or a scrolled-down list leaves the
                // gesture to the child.
                if (ev.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
        }
        // Returning true takes over the gesture: the child receives a cancel, and later events go
        // to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down event reaches this point only when no child took it. Returning true keeps
                // the rest of the gesture coming here.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Upward movement is clamped to 0. Example: downY 400 and y 700 give (700 - 400) *
                // 0.5 = 150.
                setOffset((int) Math.max(0, (ev.getY() - downY) * DRAG_RATE));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only a release can start a refresh; a cancel always snaps back. With
                // headerHeight 168, an offset of 150 snaps to 0, while 170 starts a refresh.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= headerHeight) {
                    refreshing = true;
                    // Holds the content exactly one spinner height down so the spinner stays fully
                    // visible.
                    setOffset(headerHeight);
                    // Called synchronously during touch handling. Nothing resets the state until
                    // some caller invokes refreshComplete().
                    for (OnRefreshListener listener : listeners) {
                        listener.onRefresh();
                    }
                } else {
                    setOffset(0);
                }
                return true;
        }
        return false;
    }

    /**
     * Every move event ends here, so each one triggers a new measure and layout pass that
     * repositions both children.
     */
    private void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }
}
