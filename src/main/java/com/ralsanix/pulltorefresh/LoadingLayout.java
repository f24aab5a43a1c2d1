package com.ralsanix.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The strip shown above (Header) or below (Footer) the content while it is pulled or loading: a
 * spinner, visible in every state but Reset.
 */
public class LoadingLayout extends FrameLayout {

    private final ProgressBar progress;

    public LoadingLayout(Context context) {
        super(context);
        // 12 dp above and below: at density 2.0 that is 24 px each.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        progress = new ProgressBar(context);
        progress.setVisibility(INVISIBLE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void onState(IRefresh.State state) {
        // INVISIBLE, not GONE, keeps the spinner's room, so the strip's height, which sets how far
        // a pull must go, does not change with state.
        progress.setVisibility(state == IRefresh.State.Reset ? INVISIBLE : VISIBLE);
    }

    public enum PageState {
        Header, Footer
    }
}
