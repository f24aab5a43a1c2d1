package com.peldetro.helper;

import android.view.View;

import com.ralsanix.pulltorefresh.IRefresh.Mode;
import com.ralsanix.pulltorefresh.IRefresh.State;
import com.ralsanix.pulltorefresh.PullRefreshBase;

/**
 * Static helpers that turn View over-scroll callbacks into header scrolling and state changes on a
 * PullRefreshBase.
 */
public class OverScrollHelper
{

	private static String TAG = "OverScrollHelper";
	/** 每次滑动距离与实际到达的位置的比例 */
	static final float Scale = 0.5f;

	/**
	 * Helper method for overriding {@link View#overScrollBy(int, int, int, int, int, int, int, int, boolean)}.
	 * Please read the Javadoc and comments for further reference to these parameters...
	 * 
	 * @param deltaX Delta X to overscroll by
	 * @param scrollX Current X scroll value in pixels before applying deltaX
	 * @param deltaY Delta Y to overscroll by
	 * @param scrollY Current Y scroll value in pixels before applying deltaY
	 * @param isTouchEvent Whether this OverScroll was initiated by a Touch event or not
	 */
	public static void overScrollBy(final PullRefreshBase<?> refresh,
			final int deltaX, final int scrollX, final int deltaY,
			final int scrollY, final boolean isTouchEvent)
	{
		// Same as the full form with scrollRange 0.
		overScrollBy(refresh, deltaX, scrollX, deltaY, scrollY, 0, isTouchEvent);
	}

	/**
	 * Helper method for overriding {@link View#overScrollBy(int, int, int, int, int, int, int, int, boolean)}.
	 * Please read the Javadoc and comments for further reference to these parameters...
	 * 
	 * @param deltaX Delta X to overscroll by
	 * @param scrollX Current X scroll value in pixels before applying deltaX
	 * @param deltaY Delta Y to overscroll by
	 * @param scrollY Current Y scroll value in pixels before applying deltaY
	 * @param scrollRange The scrollable range of the wrapped Layout
	 * @param isTouchEvent Whether this OverScroll was initiated by a Touch event or not
	 */
	public static void overScrollBy(final PullRefreshBase<?> refresh,
			final int deltaX, final int scrollX, final int deltaY,
			final int scrollY, final int scrollRange, final boolean isTouchEvent)
	{
		// Uses no fuzzy threshold and the default Scale of 0.5.
		overScrollBy(refresh, deltaX, scrollX, deltaY, scrollY, scrollRange,
				0, Scale, isTouchEvent);
	}

	/**
	 * Helper method for overriding {@link View#overScrollBy(int, int, int, int, int, int, int, int, boolean)}.
	 * Please read the Javadoc and comments for further reference to these parameters...
	 * 
	 * @param deltaX Delta X to overscroll by
	 * @param scrollX Current X scroll value in pixels before applying deltaX
	 * @param deltaY Delta Y to overscroll by
	 * @param scrollY Current Y scroll value in pixels before applying deltaY
	 * @param scrollRange The scrollable range of the wrapped Layout
	 * @param fuzzyThreshold How many pixels to fuzzily apply OverScroll. Stops
	 *            flickering when scrolling between 0 and this value
	 * @param scaleFactor How much to scale by when applying OverScroll
	 * @param isTouchEvent Whether this OverScroll was initiated by a Touch
	 *            event or not
	 */
	public static void overScrollBy(final PullRefreshBase<?> refresh,
			final int deltaX, final int scrollX, final int deltaY,
			final int scrollY, final int scrollRange,
			final int fuzzyThreshold, final float scaleFactor,
			final boolean isTouchEvent)
	{
		// Read before any header change, so old == 0 marks the first step of an over-scroll.
		final int old = refresh.getScrollY();
		if (refresh.isPullToRefreshOverScrollEnable()
				&& !refresh.isRefreshing()) // 允许下拉刷新,且不在刷新状态中
		{
			final Mode mode = refresh.getMode();

			// Only non-touch over-scroll with a non-zero deltaY is handled here. Touch-driven
			// scrolling is left to the refresh view.
			if (mode.isPermitsPullToRefresh() && !isTouchEvent && deltaY != 0)
			{
				// Check that we aren't overScrolling past the fuzzy threshold
				// (and in the right direction)
				final int newScrollValue = (deltaY + scrollY);
				Lg.i(TAG, "OverScroll. DeltaX: " + deltaX + ", ScrollX: " + scrollX + ", DeltaY: " + deltaY
								+ ", ScrollY: " + scrollY + ", NewY: " + newScrollValue + ", ScrollRange: "
								+ scrollRange + ", CurrentScroll: " + old);

				if (newScrollValue < -fuzzyThreshold)
				{
					if (mode.isShowHeaderLoadingLayout())
					{
						if (old == 0)
						{
							// State changes only on the first step, while the header is still
							// unscrolled.
							refresh.setState(State.OverScrolling);
						}
						// Worked example: old 0, newScrollValue -40, scrollRange 0 and scale 0.5
						// give dy = -20.
						int dy = (int) (scaleFactor
								* (old + newScrollValue - scrollRange));
						refresh.setHeaderScroll(dy);
					}
				}
				else if (Math.abs(newScrollValue) <= fuzzyThreshold
						|| Math.abs(newScrollValue - scrollRange) <= fuzzyThreshold)
				{
					// Landing within the threshold of either end resets the state. This stops
					// flicker around 0.
					refresh.setState(State.Reset);
				}
			}
		}
		else if (isTouchEvent)
		{
			// A touch while over-scroll is disabled or refreshing clears a leftover OverScrolling
			// state.
			if (State.OverScrolling == refresh.getState())
			{
				refresh.setState(State.Reset);
			}
		}
	}

	/**
	 * 检测Android自带的OverScroll是否启用
	 * 
	 * @param view - View to check
	 * @return true if the View is currently OverScrolling
	 */
	static boolean isAndroidOverScrollEnable(View view)
	{
		// True for both OVER_SCROLL_ALWAYS and OVER_SCROLL_IF_CONTENT_SCROLLS.
		return (view.getOverScrollMode() != View.OVER_SCROLL_NEVER);
	}
}
