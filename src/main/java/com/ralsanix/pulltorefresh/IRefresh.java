package com.ralsanix.pulltorefresh;

import android.view.View;

/**
 * A view of type T that refreshes when pulled down from its top.
 */
public interface IRefresh<T extends View> {

    Mode getMode();

    void setMode(Mode mode);

    State getState();

    boolean isRefreshing();

    boolean isPullToRefreshOverScrollEnable();

    /** Hides the header again after a refresh. */
    void onRefreshComplete();

    void setOnRefreshListener(OnRefreshListener<T> listener);

    void setOnPullEventListener(OnPullEventListener listener);

    /**
     * PullRefreshBase starts in PullFromStart; Disabled stops both pulling and the header.
     */
    enum Mode {
        Disabled, PullFromStart;

        public boolean isPermitsPullToRefresh() {
            return this != Disabled;
        }

        public boolean isShowHeaderLoadingLayout() {
            return this == PullFromStart;
        }
    }

    /**
     * A pull in PullRefreshBase goes Reset, PullToRefresh, ReleaseToRefresh, Refreshing, then back
     * to Reset on onRefreshComplete.
     */
    enum State {
        Reset, PullToRefresh, ReleaseToRefresh, Refreshing, OverScrolling
    }

    interface OnRefreshListener<V extends View> {
        /**
         * PullRefreshBase always passes Header as state.
         */
        void onRefresh(PullRefreshBase<V> refreshView, LoadingLayout.PageState state);
    }

    /** Told of every state change. */
    interface OnPullEventListener {
        void onPullEvent(PullRefreshBase<?> refreshView, State state, Mode direction);
    }
}
