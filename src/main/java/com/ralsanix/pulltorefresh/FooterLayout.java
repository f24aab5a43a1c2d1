package com.ralsanix.pulltorefresh;

import android.content.Context;

public class FooterLayout extends LoadingLayout {

    /**
     * Builds the same spinner strip as LoadingLayout.
     */
    public FooterLayout(Context context, Style style) {
        super(context);
    }

    /**
     * EmptyNoMore: the footer stays empty once there is nothing more to load.
     */
    public enum Style {
        EmptyNoMore
    }
}
