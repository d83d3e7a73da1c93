package com.garrirel.view;

import android.app.Activity;
import android.view.View;

import com.garrirel.smartymall.R;

/**
 * The avatar menu at the bottom of the screen: take a photo or pick one from the album (both go
 * to the caller's listener), or cancel.
 */
public class PhotographPopWindow extends HeadPicMenuPop {

	public PhotographPopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.photograph_pop_window);
		// Both buttons share one listener, which tells them apart by view id.
		getContentView().findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		getContentView().findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
	}
}
