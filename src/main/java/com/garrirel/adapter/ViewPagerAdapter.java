package com.garrirel.adapter;

import android.view.View;

import java.util.List;

/**
 * The home banners' pages, one image view each.
 */
public class ViewPagerAdapter extends BreadViewPageAdapter {

	/**
	 * Each view must have no parent yet, since the base adds it to the pager as its page.
	 */
	public ViewPagerAdapter(List<View> views) {
		super(views);
	}
}
