/*
 * Shows whether the device is joined to one fixed open Wi-Fi network and, once it is, a one-hour
 * countdown measured from a start time kept in SharedPreferences. Tapping connect either loads a
 * fixed page in the WebView at once or asks WifiAdmin to join the network, after which
 * netConnReceiver loads the page when the network state turns CONNECTED. The WebViewClient's
 * outcome picks connectedSuccess, which stores the current time and starts the timer, or
 * connectedFailed, which re-enables the button. The flags clickConnect and successed are shared by
 * the click handler, the receiver and the page callbacks to decide when a load happens.
 */
package com.garrirel.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrirel.UIApplication;
import com.garrirel.model.WifiElement;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Utils;
import com.garrirel.utils.WifiAdmin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Wifi连接页
 */
public class WifiActivity extends Activity{
	
	/**
	 * Created in initView and used for Wi-Fi state, scanning, saved-configuration lookup and
	 * connecting.
	 */
	private WifiAdmin mWifiAdmin;
	
	private WifiStateReceiver mWifiStateReceiver;
    
	/** 定义一个ArrayList用来存放查看WifiAdmin类中定义的List<ScanResult> */
	private ArrayList<WifiElement> mWifiElementList = new ArrayList<WifiElement>();

	/**
	 * At most one countdown runs at a time, because startTimer cancels the previous one before
	 * creating another.
	 */
	private TimeCount timeClock;
	
	private NetworkInfo networkInfo;
	
	private boolean successed;
	
	/**
	 * Set true by connectWifi and connectedFailed, and set false by connectedSuccess and by the
	 * back_tv_home button.
	 */
	private boolean clickConnect;
	
	private BroadcastReceiver netConnReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Connectivity changes arrive here; the page is loaded only after the user tapped connect
			// (not for the sticky state sent on registration), and only once per activity, because
			// successed becomes true after the first load that finishes without an error.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (!successed && clickConnect && info.getState().equals(NetworkInfo.State.CONNECTED)) {
					loadUrl();
					connect_btn.setClickable(true);
					connect_btn.setBackgroundResource(R.drawable.circle_pink_color);
				}
			}
		}
	};
	
	private UIApplication app;
	
	private TextView connect_btn;
	
	private LinearLayout rl_yes_wifi;
	private RelativeLayout rl_no_wifi;
	private TextView g_no_wifi;
	
	private TextView connect_time;
	
	private WebView web;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		
		app = (UIApplication) getApplication();
		
		initTitle();
		
		mWifiStateReceiver = new WifiStateReceiver();
		// Receivers run on the main thread after onCreate returns, so the views that initView
		// looks up are already set when either onReceive touches them.
		registerReceiver(mWifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(netConnReceiver , intentFilter);
		
		initView();
	}
	
	private void initTitle() {
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("连接WIFI");
		((RelativeLayout) findViewById(R.id.title_right_bt)).setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(R.id.title_left_bt)).setVisibility(View.VISIBLE);
	}
	
	private void initView() {
		mWifiAdmin = new WifiAdmin(WifiActivity.this);
		
		rl_no_wifi = (RelativeLayout) findViewById(R.id.rl_no_wifi);
		g_no_wifi = (TextView) findViewById(R.id.g_no_wifi);
		connect_btn = (TextView) findViewById(R.id.connect_btn);
		
		rl_yes_wifi = (LinearLayout) findViewById(R.id.rl_yes_wifi);
		connect_time = (TextView) findViewById(R.id.connect_time);
		
		web = (WebView) findViewById(R.id.web);
		
		// There are three cases: Wi-Fi is on and joined to the target, so the timer is shown;
		// Wi-Fi is on but elsewhere, so the hint shows whether the target is in range; Wi-Fi is
		// off, so it is switched on.
		if (mWifiAdmin.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			String ssid = getConnectedWifiSSID();
			String ip = getConnectedWifiIP();
			// getSSID wraps a readable SSID in double quotes, so the quoted form is compared here,
			// while scan results in checkWifiRange carry the bare name.
			if (Utils.notBlank(ssid) && ssid.equals("\"funcity@freewifi\"")
					&& Utils.notBlank(ip)) {
				// A stored start time is reused so the countdown resumes where it was; without
				// one, now becomes the start of a fresh hour.
				String connectTime = loadConnectTime();
				if (Utils.notBlank(connectTime)) {
					
					showTimer();
					
				} else {
					saveConnectTime(System.currentTimeMillis() + "");
					
					showTimer();
				}
				
			} else {
				boolean flag = checkWifiRange();
				if (flag) {
					g_no_wifi.setVisibility(View.GONE);
				} else {
					g_no_wifi.setVisibility(View.VISIBLE);
				}
			}
		} else {
			openWifi();
		}
	}
	
	private void showTimer() {
		
		String startTime = loadConnectTime();
		if (Utils.notBlank(startTime)) {
			
			// Stored values are only "" or a millisecond string written by this class, and the
			// blank check keeps "" away from parseLong. For a start of 1,000,000 the end is
			// 4,600,000; at now 4,596,000 the remaining 4,000 is not above 5000, so no timer
			// starts and the no-Wi-Fi panel shows.
			long endtime = Long.parseLong(startTime) + 3600 * 1000;
			long surplusTime = endtime - System.currentTimeMillis();
			if (surplusTime > 5000) {
				startTimer(surplusTime);
				
				rl_yes_wifi.setVisibility(View.VISIBLE);
				rl_no_wifi.setVisibility(View.GONE);
			} else {
				rl_yes_wifi.setVisibility(View.GONE);
				rl_no_wifi.setVisibility(View.VISIBLE);
			}
			
		} else {
			rl_yes_wifi.setVisibility(View.GONE);
			rl_no_wifi.setVisibility(View.VISIBLE);
		}
	}
	
	private void openWifi() {
		// Only the fully disabled state triggers enabling, so ENABLING or DISABLING leave things
		// as they are. The stored start is cleared so that the next connection begins a new hour.
		if (mWifiAdmin.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
			mWifiAdmin.OpenWifi();
			saveConnectTime("");
		}
	}
	
	/**
	 * Rescans and returns true as soon as any scanned SSID equals the target's bare name; an empty
	 * or null list gives false.
	 */
	private boolean checkWifiRange() {
		boolean flag = false;
		
		getAllNetWorkList();
		if (mWifiElementList != null && mWifiElementList.size() > 0) {
			for (int i = 0; i < mWifiElementList.size(); i++) {
				WifiElement w = mWifiElementList.get(i);
				
				if (Utils.notBlank(w.getSsid()) && w.getSsid().equals("funcity@freewifi")) {
					flag = true;
					break;
				}
			}
		}
		
		return flag;
	}
	
	private String getConnectedWifiSSID() {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}
	
	private String getConnectedWifiIP() {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// getIpAddress returns an int, which WifiAdmin turns into the string tested with notBlank
		// by the callers.
		return mWifiAdmin.ipIntToString(wifiInfo.getIpAddress());
	}
	
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_bt:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.back_tv_home:
			// This resets to the not-connected view and clears the stored start, so a later
			// initView or showTimer treats the session as new.
			rl_yes_wifi.setVisibility(View.GONE);
			rl_no_wifi.setVisibility(View.VISIBLE);
			saveConnectTime("");
			clickConnect = false;
			connect_btn.setClickable(true);
			connect_btn.setBackgroundResource(R.drawable.circle_pink_color);
			break;
		case R.id.connect_btn:
			connectWifi();
			break;
		default:
			break;
		}
	}
	
	private void connectWifi() {
		
		// The button stays disabled until netConnReceiver reports CONNECTED, the page load fails
		// or back_tv_home is pressed, which blocks repeated connect attempts.
		connect_btn.setClickable(false);
		connect_btn.setBackgroundResource(R.drawable.circle_gray_color);
		clickConnect = true;
		
		// When already on the target, the page loads now. Otherwise WifiAdmin connects using a
		// saved configuration if IsExsits finds one, or a new open, passwordless one, and the page
		// then loads from netConnReceiver.
		String ip = getConnectedWifiIP();
		String ssid = getConnectedWifiSSID();
		if (Utils.notBlank(ip) && Utils.notBlank(ssid) && ssid.equals("\"funcity@freewifi\"")) {
			loadUrl();
		} else {
			WifiConfiguration wifiConfiguration = mWifiAdmin.IsExsits("funcity@freewifi");
			if (wifiConfiguration == null) {
				mWifiAdmin.Connect("funcity@freewifi", null, WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
			} else {
				mWifiAdmin.Connect(wifiConfiguration);
			}
		}
		
	}
	
	private void loadUrl() {
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setBlockNetworkImage(false);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Callbacks for this load arrive later on the main thread, so the client installed just
		// below still receives them.
		web.loadUrl("http://192.168.1.2/upload/custom/weixin/lppz-goback.html");
		
		web.setWebViewClient(new WebViewClient() {
			
			// This starts true for each new client, and so for each loadUrl call; any
			// onReceivedError during the load turns it false, so onPageFinished reports failure.
			boolean isSuccess = true;
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the request instead of proceeding.
				handler.cancel();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (isSuccess) {
					connectedSuccess();
				} else {
					connectedFailed();
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				isSuccess = false;
			}
		});
	}
	
	private void connectedSuccess() {
		clickConnect = false;
		successed = true;
		rl_no_wifi.setVisibility(View.GONE);
		rl_yes_wifi.setVisibility(View.VISIBLE);
		// Stores now as the start and runs a full 3,600,000 ms countdown, which matches the
		// one-hour window in showTimer.
		saveConnectTime(System.currentTimeMillis() + "");
		startTimer(3600 * 1000);
	}
	
	private void connectedFailed() {
		// Leaving clickConnect true means the next CONNECTED broadcast triggers another load.
		clickConnect = true;
		successed = false;
		rl_no_wifi.setVisibility(View.VISIBLE);
		rl_yes_wifi.setVisibility(View.GONE);
		// A failed load lets the user tap connect again.
		connect_btn.setClickable(true);
		connect_btn.setBackgroundResource(R.drawable.circle_pink_color);
	}
	
	private void reloadUrl() {
		String ip = getConnectedWifiIP();
		String ssid = getConnectedWifiSSID();
		// Reloads only while joined to the target, and the client installed by the last loadUrl
		// handles the result.
		if (Utils.notBlank(ip) && Utils.notBlank(ssid) && ssid.equals("\"funcity@freewifi\"")) {
			web.loadUrl("http://192.168.1.2/upload/custom/weixin/lppz-goback.html");
		}
	}
	
	private void startTimer(long time) {
		
		if (timeClock != null) {
			timeClock.cancel();
			timeClock = null;
		}
		
		timeClock = new TimeCount(time, 1000);
		timeClock.start();
		
	}
	
	private String loadConnectTime() {
		// Returns "" when nothing was saved or when the value was cleared by openWifi or
		// back_tv_home.
		return getSharedPreferences("CONNECT_TIME", Context.MODE_PRIVATE).getString("connect_time", "");
	}
	
	private void saveConnectTime(String time) {
		SharedPreferences preferences = getSharedPreferences("CONNECT_TIME", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("connect_time", time);
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		editor.commit();
	}
	
	/** 监听Wifi状态广播的内部类 */
	private final class WifiStateReceiver extends BroadcastReceiver {
		
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing extra yields 0, which equals WIFI_STATE_DISABLING and so falls into a
				// no-op case.
				int statusInt = bundle.getInt(WifiManager.EXTRA_WIFI_STATE);
				switch (statusInt) {
				case WifiManager.WIFI_STATE_DISABLING:
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					// The range check runs 3000 ms after the ENABLED broadcast. If the target is
					// not found, the connect button is made unclickable as well as showing the
					// hint.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							boolean flag = checkWifiRange();
							if (flag) {
								g_no_wifi.setVisibility(View.GONE);
								connect_btn.setClickable(true);
							} else {
								g_no_wifi.setVisibility(View.VISIBLE);
								connect_btn.setClickable(false);
							}
						}
					}, 3000);
					break;
				case WifiManager.WIFI_STATE_UNKNOWN:
					break;
				default:
					break;
				}
			}
		}
	}
	
	/** 获取扫描后的网络列表 */
	private ArrayList<WifiElement> getAllNetWorkList() {
		// 每次点击扫描之前清空上一次的扫描结果
		mWifiElementList.clear();
		// Scanning is requested only while Wi-Fi is enabled; the list is read in both cases.
		if (mWifiAdmin.isWifiEanbled()) {
			// 开始扫描网络
			mWifiAdmin.startScan();
		}
		List<ScanResult> mScanResultList = mWifiAdmin.getWifiList();
		if (mScanResultList != null && mScanResultList.size() > 0) {
			for (int i = 0; i < mScanResultList.size(); i++) {
				ScanResult mScanResult = mScanResultList.get(i);
				WifiElement element = new WifiElement();
				// Only the SSID is copied from each result.
				element.setSsid(mScanResult.SSID);
				mWifiElementList.add(element);
			}
		}

		return mWifiElementList;
	}
	
	/**
	 * 计时器
	 */
	class TimeCount extends CountDownTimer {
		
		/**
		 * Reused on every tick instead of allocating a new Calendar.
		 */
		private Calendar mCalendar = Calendar.getInstance();
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			
		}
		
		@Override
		public void onTick(long miSec) {
			// miSec is the time remaining. Only its minute and second fields are shown, each
			// padded to two digits and read in the default time zone; with a whole-hour offset,
			// 125,000 ms shows 02:05.
			mCalendar.setTimeInMillis(miSec);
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
	
	private boolean checknet() {
		boolean flag = false;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept in the field as well as being tested here.
		networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			String ip = getConnectedWifiIP();
			// true only when the active network is available, its extra info equals the quoted
			// target SSID and the IP string is not blank.
			if (networkInfo.isAvailable() && Utils.notBlank(networkInfo.getExtraInfo())
					&& networkInfo.getExtraInfo().equals("\"funcity@freewifi\"")
					&& Utils.notBlank(ip)) {
				flag = true;
			}
		}
		
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown and removes both receivers registered in onCreate.
		if (timeClock != null) {
			timeClock.cancel();
			timeClock = null;
		}
		
		unregisterReceiver(mWifiStateReceiver);
		unregisterReceiver(netConnReceiver);
	}
	
}
