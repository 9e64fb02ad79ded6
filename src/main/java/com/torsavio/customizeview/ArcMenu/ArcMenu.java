package com.torsavio.customizeview.ArcMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A menu in the bottom-right corner of this view. The first child is the main button: a tap
 * opens or closes the menu. The other children are the items, hidden while the menu is closed
 * and laid out on a quarter circle around the main button while it is open. A tap on an item
 * closes the menu and reports the item's position among the items (1 for the first) to the
 * OnMenuItemClickListener.
 */
public class ArcMenu extends ViewGroup {

    private static final int RADIUS_DP = 100;

    public interface OnMenuItemClickListener {
        void onClick(View view, int pos);
    }

    private final int radius;
    private boolean open;
    private OnMenuItemClickListener onMenuItemClickListener;

    public ArcMenu(Context context) {
        this(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = (int) (RADIUS_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setOnClickListener(childClickListener);
            if (i > 0) {
                child.setVisibility(GONE);
            }
        }
    }

    private final View.OnClickListener childClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = indexOfChild(v);
            if (index == 0) {
                setOpen(!open);
                return;
            }
            setOpen(false);
            if (onMenuItemClickListener != null) {
                onMenuItemClickListener.onClick(v, index);
            }
        }
    };

    private void setOpen(boolean open) {
        this.open = open;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(open ? VISIBLE : GONE);
        }
        getChildAt(0).animate().rotation(open ? 45 : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View main = getChildAt(0);
        int mainRight = getWidth() - getPaddingRight();
        int mainBottom = getHeight() - getPaddingBottom();
        main.layout(mainRight - main.getMeasuredWidth(), mainBottom - main.getMeasuredHeight(), mainRight, mainBottom);
        int centerX = mainRight - main.getMeasuredWidth() / 2;
        int centerY = mainBottom - main.getMeasuredHeight() / 2;
        int items = getChildCount() - 1;
        for (int i = 0; i < items; i++) {
            View item = getChildAt(i + 1);
            double angle = items == 1 ? Math.PI / 4 : Math.PI / 2 * i / (items - 1);
            int x = centerX - (int) (radius * Math.sin(angle));
            int y = centerY - (int) (radius * Math.cos(angle));
            int w = item.getMeasuredWidth();
            int h = item.getMeasuredHeight();
            item.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
        }
    }
}
