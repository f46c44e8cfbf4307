package com.zero.app.oa.widget;

import android.view.View;
import android.widget.AbsListView;

/**
 * Calls onLoadMore once when scrolling stops at the end of the list, and blocks further calls
 * until completeLoadMore runs. It also reports an approximate scroll distance.
 */
public class LoadMoreListViewWrapper<T extends AbsListView> implements
        AbsListView.OnScrollListener {

    private T delegate;

    private LoadMoreListener mListener;

    private int mPreviousHeight;

    private int mMark;

    private int mFirstVisibleItem;

    private int mVisibleItemCount;

    private int mTotalItemCount;

    private int mFirstVisibleTop;

    private int mFirstVisibleHeight;

    private int mTotalScrollDistance;

    private boolean isLoadingMore;

    private int scrollState;

    /**
     * 指定用来包装的view，切勿手动调用{@link AbsListView#setOnScrollListener(AbsListView.OnScrollListener)}
     */
    public void setDelegateView(T t) {
        delegate = t;
        // 才开始设置滑动监听，有特殊需求请设置其他
        ignoreLoadMore(false);
    }

    public T getDelegateView(T t) {
        return delegate;
    }

    public interface LoadMoreListener {
        public void onLoadMore();

        public void onScrollDistanceChanged(int deltaY, int scrollDistance);

        public void onScrollStateChanged(AbsListView view,
                                         int scrollState);
    }

    /**
     * These match the AbsListView.OnScrollListener state values.
     */
    public static int SCROLL_STATE_IDLE = 0;

    public static int SCROLL_STATE_TOUCH_SCROLL = 1;

    public static int SCROLL_STATE_FLING = 2;

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    public int getFirstVisibleItem() {
        return mFirstVisibleItem;
    }

    public int getVisibleItemCount() {
        return mVisibleItemCount;
    }

    public int getTotalItemCount() {
        return mTotalItemCount;
    }

    public int getScrollState() {
        return scrollState;
    }

    public LoadMoreListViewWrapper(LoadMoreListener l) {
        mListener = l;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Uses the counts saved by the last onScroll. For example, first 10, visible 5 and total
        // 15 gives 15 >= 15, which triggers a load.
        if (scrollState == SCROLL_STATE_IDLE) {
            // 同IOS类似，有数据的情况才判断，再者，初始第一条数据就满，同样触发加载更多
            if (mTotalItemCount > 0
                    && (mFirstVisibleItem + mVisibleItemCount) >= mTotalItemCount
                    && mListener != null && !isLoadingMore) {
                // Set first, so a listener that completes at once is not blocked afterwards.
                isLoadingMore = true;
                mListener.onLoadMore();
                System.out.println("onLoadMore!!");
            }
        }

        if (mListener != null)
            mListener.onScrollStateChanged(delegate, scrollState);
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // An empty or not yet laid out list has no child at 0. The saved counts stay as they were.
        if (totalItemCount == 0 || view.getChildCount() == 0) {
            return;
        }

        View firstChildView = view.getChildAt(0);
        int firstVisiblePos = firstVisibleItem;

        int firstVisibleTop = firstChildView.getTop();
        int firstVisibleHeight = firstChildView.getHeight();

        // if it is the first item,
        // the top should be 0
        if (firstVisiblePos == 0) {
            // At the top of the list, the running offset starts again from zero.
            mPreviousHeight = 0;
            mMark = 0;
        }
        // if it is scrolling down
        // remember the last first child height and subtract it from mMark
        if (firstVisiblePos > mFirstVisibleItem) {
            mPreviousHeight = mFirstVisibleHeight;
            mMark = mMark - mFirstVisibleHeight;
        }
        // if it is scrolling up
        // mMark should add back the previous height
        else if (firstVisiblePos < mFirstVisibleItem) {
            // Adds back the last remembered height, which is exact only when rows share a height.
            mMark = mMark + mPreviousHeight;
        }

        // total scroll distance = accumulated heights of passed items + top of the first visible child
        mTotalScrollDistance = mMark + firstVisibleTop;

        if (mListener != null) {
            // Gives only the size of the change, not its direction.
            int deltaY = Math.abs(mFirstVisibleTop - firstVisibleTop);

            mListener.onScrollDistanceChanged(deltaY,
                    Math.abs(mTotalScrollDistance));
        }

        mFirstVisibleItem = firstVisiblePos;
        mVisibleItemCount = visibleItemCount;
        mTotalItemCount = totalItemCount;
        mFirstVisibleTop = firstVisibleTop;
        mFirstVisibleHeight = firstVisibleHeight;
    }

    public void completeLoadMore() {
        isLoadingMore = false;
    }

    /**
     * 是否忽略加载更多，默认为false,这里的实现是通过控制所包装View的滑动监听, 复杂的情况请override {@link #onScroll(AbsListView, int, int, int)}
     * 记得监听mListener {@link #onScrollStateChanged(AbsListView, int)}
     */
    public void ignoreLoadMore(boolean ignore) {
        // Ignoring removes the listener entirely, so state callbacks to mListener stop as well.
        if (delegate == null)
            throw new NullPointerException("You must call setDelegateView() first");
        if (ignore)
            delegate.setOnScrollListener(null);
        else
            delegate.setOnScrollListener(this);
    }
}
