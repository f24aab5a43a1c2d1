/*
 * Pages a fixed list of prebuilt views in a ViewPager: each page object is the View itself, added
 * to the container when created and removed when destroyed, so isViewFromObject is an identity
 * check.
 */
package com.peldetro.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ADAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public ADAdapter(ArrayList<View> views) {
		// Keeps the caller's list, so later changes to it affect paging.
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		container.addView(views.get(position));
		return views.get(position);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
