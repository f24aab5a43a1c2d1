/*
 * Default top loading strip that PullRefreshBase builds in its constructor.
 */
package com.ralsanix.pulltorefresh;

import android.content.Context;

public class HeaderLayout extends LoadingLayout {

    public HeaderLayout(Context context) {
        super(context);
    }
}
