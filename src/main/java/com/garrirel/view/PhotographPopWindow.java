package com.garrirel.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrirel.smartymall.R;

/**
 * The avatar menu at the bottom of the screen: take a photo or pick one from the album (both go
 * to the caller's listener), or cancel.
 */
public class PhotographPopWindow extends PopupWindow {

	private View contentView;
	private Activity context;

	public PhotographPopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.photograph_pop_window, null);

		contentView = mMenuView.findViewById(R.id.pop_layout);
		mMenuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		TextView btn_cancel = (TextView) mMenuView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});

		contentView.setVisibility(View.GONE);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// a touch released above the menu content closes the popup
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < contentView.getTop()) {
					close();
				}
				return true;
			}
		});
	}

	public void setStartAnim() {
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.translate_in_buttom);
		contentView.setVisibility(View.VISIBLE);
		contentView.startAnimation(animation);
	}

	/**
	 * 退出
	 */
	public void close() {
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.translate_out_buttom);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
		contentView.startAnimation(animation);
	}
}
