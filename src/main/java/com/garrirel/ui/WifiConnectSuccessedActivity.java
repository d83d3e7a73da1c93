/*
 * Shows how long the device has been connected, counting up from a start time kept in the app's
 * settings model. initActivity marks the connection flag, keeps an earlier start if one is
 * positive, saves, and starts a timer whose ticks reload the settings and show the elapsed minutes
 * and seconds. The back key and the left title button return RESULT_CANCELED, while back_tv_home
 * returns RESULT_OK.
 */
package com.garrirel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;

import java.util.Calendar;

public class WifiConnectSuccessedActivity extends Activity {
	
	private UIApplication app;
	
	private TimeCount timeClock;
	
	private TextView connect_time;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.page_connect_wifi_successed);
		
		app = (UIApplication) getApplication();
		
		initTitle();
		
		initActivity();
	}
	
	private void initTitle() {
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("连接WIFI");
		((RelativeLayout) findViewById(R.id.title_right_bt)).setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(R.id.title_left_bt)).setVisibility(View.VISIBLE);
	}
	
	private void initActivity() {
		app.getSettingsService().loadSettings();
		long connectTime = app.getSettingsModel().wifiConnectedTime;
		app.getSettingsModel().wifiConnectFlag = "1";
		// Only a missing or non-positive start is replaced, so reopening this screen keeps
		// counting from the earlier connection.
		if (connectTime <= 0) {
			app.getSettingsModel().wifiConnectedTime = System.currentTimeMillis();
		}
		app.getSettingsService().saveSettings();
		
		connect_time = (TextView) findViewById(R.id.connect_time);
        
		app.getSettingsService().loadSettings();
		// The countdown length is the stored epoch time itself, so the timer keeps ticking every
		// second, and onTick ignores the remaining value it is given.
		timeClock = new TimeCount(app.getSettingsModel().wifiConnectedTime, 1000);
		timeClock.start();
		
	}
	
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_bt:
			back();
			break;
		case R.id.back_tv_home:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	
	private void back() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 捕捉返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true consumes the key, so only back() handles it.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer would go on ticking for the finished screen.
		timeClock.cancel();
	}
	
	/**
	 * 计时器
	 */
	class TimeCount extends CountDownTimer {
		
		private Calendar mCalendar = Calendar.getInstance();
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			
		}
		
		@Override
		public void onTick(long miSec) {
			
			long now = System.currentTimeMillis();
			
			// Reloading on each tick picks up any start time saved through the settings service
			// since the last tick.
			app.getSettingsService().loadSettings();
			
			// The elapsed time is read the same way as in WifiActivity's timer: 65,000 ms shows
			// 01:05, and with a whole-hour zone offset, 3,725,000 ms shows 02:05 because hours are
			// not displayed.
			mCalendar.setTimeInMillis(now - app.getSettingsModel().wifiConnectedTime);
			int m = mCalendar.get(Calendar.MINUTE);
			long s = mCalendar.get(Calendar.SECOND);
			
			String str = "连接时间: ";
			
			if (m >= 0 && m < 10) {
				str += "0" + m;
			} else {
				str += m;
			}
			
			if (s >= 0 && s < 10) {
				str += ":0" + s;
			} else {
				str += ":" + s;
			}
			connect_time.setText(str);
			
		}
	}
	
}
