/*
 * ViewPager with the usual two constructors that also stores an ImageView list given through
 * setImageList; paging itself is inherited unchanged.
 */
package com.peldetro.myClass;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class SlidingViewPage extends ViewPager {

	private ArrayList<ImageView> imageViews;

	public SlidingViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingViewPage(Context context) {
		super(context);
	}

	public void setImageList(ArrayList<ImageView> imageViews) {
		this.imageViews = imageViews;
	}
	
}
