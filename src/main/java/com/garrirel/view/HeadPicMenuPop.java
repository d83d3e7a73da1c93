/*
 * Shows a popup menu that slides up from the bottom. The constructor inflates a layout, hides its
 * pop_layout content, and wires up closing. A caller shows the window and then calls setStartAnim
 * to reveal the content and slide it in. close slides the content out and dismisses the window
 * only after that animation ends. contentView and context are the state that the constructor and
 * both animation methods share.
 */
package com.garrirel.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrirel.smartymall.R;

public class HeadPicMenuPop extends PopupWindow {

	private View contentView;
	private Activity context;
	private TextView btn_cancel;

	public HeadPicMenuPop(Activity context, View.OnClickListener itemsOnClick) {
		// Delegates with the fixed head_pic_menu_dialog layout.
		this(context, R.layout.head_pic_menu_dialog);
	}

	/** A menu of the layout's R.id.pop_layout, sliding in from the bottom, closed by R.id.btn_cancel. */
	@SuppressWarnings("deprecation")
	protected HeadPicMenuPop(Activity context, int layout) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(layout, null);

		contentView = mMenuView.findViewById(R.id.pop_layout);
		ListView view = (ListView) mMenuView
				.findViewById(R.id.tel_listview);

		// Any layout passed in must contain pop_layout and btn_cancel, or the calls that follow
		// throw NullPointerException.
		btn_cancel = (TextView) mMenuView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});

		// The content starts hidden so it cannot appear before setStartAnim plays the slide-in.
		contentView.setVisibility(View.GONE);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// a touch released above the menu content closes the popup
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both values are in mMenuView coordinates. If the content top is 600, a release
				// at y 400 closes the popup, while a release at 700 does not. Returning true
				// consumes every touch.
				int height = contentView.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						close();
					}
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
		contentView.startAnimation(animation);
		// Dismissing only in onAnimationEnd lets the slide-out play. Dismissing at once would
		// remove the window before the animation could be seen.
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
	}

}
