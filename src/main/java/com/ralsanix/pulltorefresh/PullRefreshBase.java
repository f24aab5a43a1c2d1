/*
 * The header is always child 0 and the content child 1. In onMeasure the header gets a negative
 * top margin equal to its height, so scrolling this layout to negative y reveals it.
 * onInterceptTouchEvent takes the gesture once the finger has moved down past the touch slop while
 * the content is at its top. onTouchEvent then turns half the finger travel into header scroll,
 * switching between PullToRefresh and ReleaseToRefresh at the header's height. setState is the
 * single place that moves the scroll back or to full view, updates the header and tells both
 * listeners.
 */
package com.ralsanix.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh around one content view of type T (the child given in XML or added in code).
 * A header sits hidden above the content; pulling down at the top of the content shows it, and
 * releasing once it is fully shown starts a refresh (OnRefreshListener) that lasts until
 * onRefreshComplete.
 */
public class PullRefreshBase<T extends View> extends LinearLayout implements IRefresh<T> {

    /** Finger travel per pixel of header shown. */
    private static final float FRICTION = 2f;

    /**
     * Downward travel must exceed this before a pull counts, so taps and small jitters still reach
     * the content.
     */
    private final int touchSlop;
    /**
     * Always kept at index 0, so the content is found with getChildAt(1).
     */
    private LoadingLayout header;
    private Mode mode = Mode.PullFromStart;
    private State state = State.Reset;
    private OnRefreshListener<T> refreshListener;
    private OnPullEventListener pullEventListener;
    /**
     * y of the last down event; all travel is measured from here, the slop included.
     */
    private float downY;
    /**
     * Set once a pull is recognised and cleared on the next down, or on up or cancel in
     * onTouchEvent.
     */
    private boolean dragging;

    public PullRefreshBase(Context context) {
        this(context, null);
    }

    public PullRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Added in the constructor, before XML children are inflated, so the content child lands
        // at index 1.
        setHeader(new HeaderLayout(context));
    }

    /**
     * Makes the header loading layouts.
     */
    public static abstract class LoadingLayoutCreator {
        /**
         * Called here only with PageState.Header.
         */
        public abstract LoadingLayout create(Context context, LoadingLayout.PageState state);
    }

    public void setLoadingLayoutCreator(LoadingLayoutCreator creator) {
        // The old header is removed before the new one is inserted at index 0, which keeps the
        // content at index 1.
        removeView(header);
        setHeader(creator.create(getContext(), LoadingLayout.PageState.Header));
    }

    private void setHeader(LoadingLayout layout) {
        header = layout;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public boolean isRefreshing() {
        return state == State.Refreshing;
    }

    @Override
    public boolean isPullToRefreshOverScrollEnable() {
        // True when the content exists and its over-scroll mode is anything other than NEVER.
        View content = getChildAt(1);
        return content != null && content.getOverScrollMode() != OVER_SCROLL_NEVER;
    }

    @Override
    public void onRefreshComplete() {
        // Reset scrolls back to 0, hiding the header again.
        setState(State.Reset);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnPullEventListener(OnPullEventListener listener) {
        pullEventListener = listener;
    }

    /**
     * Scrolls the header into view by -value pixels (value is 0 or negative).
     */
    public void setHeaderScroll(int value) {
        // A negative scroll y moves the contents down and exposes the header lying above the top
        // edge.
        scrollTo(0, value);
    }

    /**
     * The pull listener hears every state set here, with the current mode. Refreshing scrolls the
     * header fully into view before the refresh listener runs.
     */
    public void setState(State state) {
        this.state = state;
        header.onState(state);
        if (state == State.Reset) {
            scrollTo(0, 0);
        } else if (state == State.Refreshing) {
            scrollTo(0, -header.getHeight());
            if (refreshListener != null) {
                refreshListener.onRefresh(this, LoadingLayout.PageState.Header);
            }
        }
        if (pullEventListener != null) {
            pullEventListener.onPullEvent(this, state, mode);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The header lies above the top edge; scrolling up by its height shows it.
        measureChild(header, widthMeasureSpec, heightMeasureSpec);
        ((LayoutParams) header.getLayoutParams()).topMargin = -header.getMeasuredHeight();
        // The margin must be set before super.onMeasure so LinearLayout lays the header out above
        // the top.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean canPull() {
        View content = getChildAt(1);
        // A pull is allowed only in PullFromStart mode, when not already refreshing, and when the
        // content exists and cannot scroll further up.
        return mode.isShowHeaderLoadingLayout() && !isRefreshing()
                && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            // Only downward travel past the slop starts a drag. Once dragging is true, returning
            // it steals the rest of the gesture from the content.
            dragging = event.getY() - downY > touchSlop && canPull();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // If the down lands here unclaimed by the content, returning canPull keeps the
                // following moves coming to this view.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = event.getY() - downY > touchSlop && canPull();
                }
                if (dragging) {
                    // Example: the finger moves 150 px down, so (downY - y) / 2 is -75 and the
                    // scroll is -75. Upward travel gives a positive value, which min clips to 0.
                    int value = Math.round(Math.min(0, (downY - event.getY()) / FRICTION));
                    setHeaderScroll(value);
                    // With a 60 px header, -(-75) = 75 is at least 60, so the state becomes
                    // ReleaseToRefresh; at 40 px it is PullToRefresh.
                    State pulled = -value >= header.getHeight() ? State.ReleaseToRefresh : State.PullToRefresh;
                    // setState runs only on a change, so listeners are not called on every move.
                    if (pulled != state) {
                        setState(pulled);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Releasing while the header is fully shown starts a refresh; otherwise the
                    // layout scrolls back to 0. A gesture that never became a drag changes
                    // nothing.
                    setState(state == State.ReleaseToRefresh ? State.Refreshing : State.Reset);
                }
                return true;
        }
        // Any other action is left unhandled.
        return false;
    }
}
