// Replacement for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter (not served by Maven Central):
// a RecyclerView adapter over a list, one item layout, convert() to bind an item, an optional view
// shown while the list is empty, and automatic load-more when the last item is bound.
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    protected static final String TAG = BaseQuickAdapter.class.getSimpleName();

    /** View type of the row that holds the empty view. */
    public static final int EMPTY_VIEW = 0x00000555;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;
    protected int mLayoutResId;

    private View mEmptyView;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnable;
    private boolean mLoading;
    private boolean mLoadMoreEnd;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    /** The list is kept as given (not copied); null stands for an empty list. */
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    /** Shows the given list (kept as given) and starts load-more afresh. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoading = false;
        mLoadMoreEnd = false;
        notifyDataSetChanged();
    }

    /** Load animations are not played; items appear at once whatever the type. */
    public void openLoadAnimation(int animationType) {
    }

    public void setEmptyView(int layoutResId, ViewGroup parent) {
        setEmptyView(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    /** The view takes the place of the items while the list is empty. */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    private boolean isEmptyViewShown() {
        return mEmptyView != null && mData.isEmpty();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mLoadMoreEnable = true;
    }

    public void setEnableLoadMore(boolean enable) {
        mLoadMoreEnable = enable;
    }

    /** True from a load-more request until loadMoreComplete, loadMoreEnd or loadMoreFail. */
    public boolean isLoading() {
        return mLoading;
    }

    /** The requested page has arrived; binding the last item may ask for the next one. */
    public void loadMoreComplete() {
        mLoading = false;
    }

    /** There is nothing more to load; no further requests until setNewData. No footer is shown. */
    public void loadMoreEnd(boolean gone) {
        mLoading = false;
        mLoadMoreEnd = true;
    }

    /** The request failed; binding the last item again asks again. */
    public void loadMoreFail() {
        mLoading = false;
    }

    private void autoLoadMore() {
        if (!mLoadMoreEnable || mLoadMoreListener == null || mLoading || mLoadMoreEnd) {
            return;
        }
        mLoading = true;
        // Posted, so that the listener does not run inside the RecyclerView's layout pass.
        final RequestLoadMoreListener listener = mLoadMoreListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadMoreRequested();
            }
        });
    }

    @Override
    public int getItemCount() {
        return isEmptyViewShown() ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmptyViewShown() ? EMPTY_VIEW : getDefItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        if (viewType == EMPTY_VIEW) {
            FrameLayout container = new FrameLayout(mContext);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (parent instanceof RecyclerView && ((RecyclerView) parent).getLayoutManager() != null) {
                params = ((RecyclerView) parent).getLayoutManager().generateLayoutParams(params);
                if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
                }
            }
            container.setLayoutParams(params);
            return createBaseViewHolder(container);
        }
        return onCreateDefViewHolder(parent, viewType);
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return createBaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == EMPTY_VIEW) {
            FrameLayout container = (FrameLayout) holder.itemView;
            if (mEmptyView.getParent() != container) {
                ViewParent oldParent = mEmptyView.getParent();
                if (oldParent instanceof ViewGroup) {
                    ((ViewGroup) oldParent).removeView(mEmptyView);
                }
                container.removeAllViews();
                container.addView(mEmptyView);
            }
            return;
        }
        convert(holder, mData.get(position));
        if (position == mData.size() - 1) {
            autoLoadMore();
        }
    }
}
