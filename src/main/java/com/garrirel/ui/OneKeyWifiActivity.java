/*
 * Joins one Wi-Fi network named in app metadata, then loads a page from a URL also taken from
 * metadata, and opens WifiConnectSuccessedActivity once that page finishes with no reported error.
 * onCreate reads both values and registers WifiStateReceiver. It then goes straight to the success
 * screen, scans for the network, or turns Wi-Fi on. When the receiver sees Wi-Fi enabled, it runs
 * the same scan three seconds later. The connect button starts loadUrl, and the success screen's
 * result decides whether this activity closes or resets the saved connection state.
 */
package com.garrirel.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrirel.UIApplication;
import com.garrirel.model.WifiElement;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;
import com.garrirel.utils.WifiAdmin;
import com.garrirel.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class OneKeyWifiActivity extends Activity{
	private UIApplication app;
	
	private TextView connect_btn;
	private TextView g_no_wifi;
	private WebView web;
	private boolean isLoaded;

	private WifiStateReceiver mWifiStateReceiver;
	private WifiAdmin mWifiAdmin;
	private String wifiName;
	private String wifiUrl;
	
	/**
	 * Refilled by getAllNetWorkList on each check, holding only SSIDs.
	 */
	private ArrayList<WifiElement> mWifiElementList = new ArrayList<WifiElement>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		setContentView(R.layout.page_connect_wifi);
		
		app =(UIApplication) getApplication();
		
		initTitle();
		
		initActivity();
	}
	
	private void initTitle(){
		((TextView)findViewById(R.id.title_name)).setText("连接WIFI");
		
		((RelativeLayout)findViewById(R.id.title_right_bt)).setVisibility(View.INVISIBLE);
		((RelativeLayout)findViewById(R.id.title_left_bt)).setVisibility(View.VISIBLE);
	}
	
	private void initActivity(){
		Log.e("wifiName",""+wifiName);
		// A blank or missing metadata value becomes an empty string, for the name and the URL
		// alike.
		String wifi_name=app.getMetaDataValueFromAppByKey("wifi_name");
		if( Utils.notBlank(wifi_name)){
			wifiName = wifi_name;
		}else{
			wifiName ="";
		}
		String wifi_url=app.getMetaDataValueFromAppByKey("wifi_url");
		if( Utils.notBlank(wifi_url)){
			wifiUrl = wifi_url;
		}else{
			wifiUrl ="";
		}
		
		mWifiAdmin =new WifiAdmin(this);
		mWifiStateReceiver = new WifiStateReceiver();
		// WIFI_STATE_CHANGED_ACTION is sticky, so registering also delivers the current state to
		// the receiver; with Wi-Fi already on, this schedules another checkWifiRange three seconds
		// later. The receiver is unregistered in onDestroy.
		registerReceiver(mWifiStateReceiver,new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		g_no_wifi =(TextView)findViewById(R.id.g_no_wifi);
		connect_btn =(TextView)findViewById(R.id.connect_btn1);
		web =(WebView)findViewById(R.id.wifi_web);
		
		app.getSettingsService().loadSettings();
		String flag =app.getSettingsModel().wifiConnectFlag;
		long thisTime =System.currentTimeMillis();
		long oTime =  thisTime-app.getSettingsModel().wifiConnectedTime;
		// One hour in milliseconds (3,600,000). A flag of "1" with a connection time 30 minutes
		// old gives oTime 1,800,000, under the limit, so the success screen opens without a scan
		// or page load.
		int interval = 60*60*1000;
		if(mWifiAdmin.getWifiState()==WifiManager.WIFI_STATE_ENABLED){
			if(Utils.notBlank(flag)&&flag.equals("1")&& oTime<interval){
				connectSuccessed();
			}else{
				checkWifiRange();
			};
		}else{
			// Only a fully disabled state calls OpenWifi; the scan then waits for the receiver to
			// see Wi-Fi enabled.
			openWifi();
		}
	}

	private void checkWifiRange(){
		// getAllNetWorkList refills mWifiElementList from the latest scan.
		getAllNetWorkList();
		boolean isNoNull =false;
		if(mWifiElementList!=null && mWifiElementList.size()>0){
			for(int i=0;i<mWifiElementList.size();i++){
				WifiElement element =mWifiElementList.get(i);
				// SSIDs must match exactly, case included, and the first match ends the search.
				if(Utils.notBlank(element.getSsid()) && element.getSsid().equals(wifiName)){
					isNoNull =true;
					break;
				}
			}
		}
		if(isNoNull){
			g_no_wifi.setVisibility(View.GONE);
			connect_btn.setClickable(true);
			connect_btn.setBackgroundResource(R.drawable.circle_pink_color);
			
			// A saved configuration for the name is reused; otherwise the network is joined with
			// no password.
			WifiConfiguration wifiConfiguration = mWifiAdmin.IsExsits(wifiName);
			if(wifiConfiguration==null){
				mWifiAdmin.Connect(wifiName,null, WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
			}else{
				mWifiAdmin.Connect(wifiConfiguration);
			};
		}else{
			g_no_wifi.setVisibility(View.VISIBLE);
			connect_btn.setClickable(false);
			connect_btn.setBackgroundResource(R.drawable.circle_gray_color);
		}
	}
	
	private void openWifi(){
		if(mWifiAdmin.getWifiState()==WifiManager.WIFI_STATE_DISABLED){
			mWifiAdmin.OpenWifi();
		}
	}
	
	//按钮单击事件
	public void btnClick(View v) {
		switch(v.getId()){
			case R.id.connect_btn1:
				// Disabled and greyed until a load succeeds, so a second tap cannot start another
				// load.
				connect_btn.setClickable(false);
				connect_btn.setBackgroundResource(R.drawable.circle_gray_color);
				
				loadUrl();
			break;
			case R.id.title_left_bt:
				back();
			break;
		}
	}
	
	private void loadUrl(){
		LoadingView.startLoading(this, Resources.LOADING4);
		LoadingView.setMessage("连接中。。。");
		
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setBlockNetworkImage(false);
		// No cache, so each load goes to the network rather than reusing a stored page.
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.setWebViewClient(new WebViewClient() {
        	// Cleared by onReceivedError, and set again before a reload, so each load is judged
        	// on its own errors.
        	boolean isSuccess =true;
        	@Override
        	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        	    // Any SSL error cancels that load instead of proceeding.
        	    handler.cancel();
        	} 
        	
        	@Override
            public void onPageFinished(WebView view, String url) {           
                super.onPageFinished(view, url);
                // On success the connection time is saved before the success screen opens;
                // initActivity's one-hour check reads this time.
                if(isSuccess){
                	LoadingView.stopLoading();
                	connect_btn.setClickable(true);
                	connect_btn.setBackgroundResource(R.drawable.circle_pink_color);
                	
                	app.getSettingsModel().wifiConnectedTime =System.currentTimeMillis();
    				app.getSettingsService().saveSettings();
    				
    				connectSuccessed();
                }else{
                	// After an error the page is reloaded and the loading view stays up, so
                	// retries go on until a load finishes with no error reported.
                	isSuccess =true;
                	web.reload();
                }
            }
        	
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		isSuccess =false;
            }
        });
        web.loadUrl(wifiUrl);
	}
	
	private void connectSuccessed(){
		Intent intent = new Intent(OneKeyWifiActivity.this,WifiConnectSuccessedActivity.class);
		startActivityForResult(intent, Resources.CONNECT_WIFI_SUCCESSED);
	}
	
	private void back(){
		// Returns RESULT_CANCELED to the caller; used by the title back button and when the
		// success screen is cancelled.
		this.setResult(RESULT_CANCELED);
		this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		 // Cancelling the success screen closes this one too. Any other result sets the flag to
		 // "0" and the time to -1, so initActivity's one-hour shortcut is not taken next time.
		 if(requestCode==Resources.CONNECT_WIFI_SUCCESSED){
			if(resultCode==Activity.RESULT_CANCELED){
				back();
			}else{
				app.getSettingsModel().wifiConnectFlag ="0";
				app.getSettingsModel().wifiConnectedTime =-1;
				app.getSettingsService().saveSettings();
				g_no_wifi.setVisibility(View.GONE);
			}
		}
	}
	
	/** 
	 * 获取所有广播名称列表
	 */
	private ArrayList<WifiElement> getAllNetWorkList(){
		// Cleared first, so no old names remain when the scan list is empty or null.
		mWifiElementList.clear();
		if (mWifiAdmin.isWifiEanbled()){
			mWifiAdmin.startScan();
		}
		// Only the SSID of each result is kept, and the method returns the same member list it
		// fills.
		List<ScanResult> mScanResultList = mWifiAdmin.getWifiList();
		if(mScanResultList!=null && mScanResultList.size()>0){
			for(int i=0; i<mScanResultList.size(); i++){
				ScanResult mScanResult = mScanResultList.get(i);
				
				WifiElement element = new WifiElement();
				element.setSsid(mScanResult.SSID);
				
				mWifiElementList.add(element);
			}
		}
		return mWifiElementList;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		unregisterReceiver(mWifiStateReceiver);
	}
	
	private final class WifiStateReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			// The state is read from the extras, and only the ENABLED state acts.
			Bundle bundle = intent.getExtras();
	        if (bundle != null){
	            int statusInt = bundle.getInt(WifiManager.EXTRA_WIFI_STATE);
	            switch (statusInt) {
	                case WifiManager.WIFI_STATE_ENABLED:
	                	// Registered receivers run on the main thread by default, so this handler
	                	// runs checkWifiRange there 3000 ms later.
	                	Handler mHandler =new Handler();
	                    mHandler.postDelayed(new Runnable(){
	    					public void run() {
	    						checkWifiRange();
	    					}
	    			}, 3000);
	    			break;
	    		case WifiManager.WIFI_STATE_ENABLING:
	    			break;
				}
	       } 
		}
	}  
}
