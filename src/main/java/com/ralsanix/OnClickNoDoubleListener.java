/*
 * Drops repeat clicks on the same view id that come within MIN_CLICK_DELAY_TIME milliseconds of
 * the last accepted click. Only accepted clicks reach onNoDoubleClick.
 */
package com.ralsanix;

import android.view.View;

import java.util.Calendar;

public abstract class OnClickNoDoubleListener implements View.OnClickListener {
    public final static int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;
    private int lastId = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The gap must exceed 1000, so a second click exactly 1000 ms later is dropped. A click on
        // a different id always passes.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME || lastId != v.getId()) {
            lastClickTime = currentTime;
            lastId = v.getId();
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View view);
}
