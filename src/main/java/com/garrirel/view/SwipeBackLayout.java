package com.garrirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A screen's root that closes it on a swipe to the right: the content follows the finger and,
 * let go past a third of the width, the call back is told to finish the screen; short of that
 * the content goes back in place.
 */
public class SwipeBackLayout extends FrameLayout {

	public interface CallBack {
		void onFinish();
	}

	private CallBack callBack;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean dragging;

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches are taken from the children only once a rightward swipe is recognised, so taps
		// and vertical scrolls still reach them.
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Events can arrive here directly, after interception or when no child took the down, so
		// tracking runs again.
		track(ev);
		// Leftward movement counts as 0, so the content never moves left of its place.
		float dx = Math.max(0, ev.getRawX() - downX);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				// A negative scroll shifts the content right, under the finger.
				scrollTo((int) -dx, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollTo(0, 0);
			// On a screen 1080 wide, the release must be more than 360 px right of the down point.
			if (dragging && dx > getWidth() / 3 && callBack != null) {
				callBack.onFinish();
			}
			dragging = false;
			break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	/** Notes the touch down and whether the move so far is a swipe to the right. */
	private boolean track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getRawX();
			downY = ev.getRawY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
			float dx = ev.getRawX() - downX;
			// The horizontal distance must pass the touch slop and be more than twice the vertical
			// one.
			dragging = dx > touchSlop && dx > 2 * Math.abs(ev.getRawY() - downY);
		}
		return dragging;
	}
}
