/*
 * Shows the signed-in user's points balance and a paged list of points history records, loaded ten
 * at a time from the integralList endpoint. onCreate sends the first page request. Each reply
 * reaches myHandler, which appends the parsed records to modelList and advances offset. The first
 * reply goes to initActivity, which binds the adapter and installs the scroll-to-end listener.
 * Later replies are marked by refreshFlag and go to refreshActivity, which only notifies the
 * adapter, while downloadMoreFlag decides whether reaching the end fetches another page.
 */
package com.garrirel.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.adapter.MyIntegralAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.MyIntegralModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.view.LoadingView;
import com.garrirel.view.SwipeBackLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyIntegralActivity extends BaseActivity {
	
	private UIApplication app;
	private PullToRefreshListView lv_presentation;
	private List<MyIntegralModel> modelList;
	private MyIntegralAdapter adapter;
	/**
	 * Page number sent with the next request, starting at 1; it goes up by one after each
	 * non-empty page.
	 */
	private int offset=1;
	private int maxResults=10;
	/**
	 * True only while another page may be fetched by scrolling to the end; it is set again from
	 * each reply.
	 */
	private boolean downloadMoreFlag = false;
	/**
	 * False until a load-more request is sent; it decides whether myHandler ends in initActivity
	 * or refreshActivity, and refreshActivity clears it again.
	 */
	private boolean refreshFlag = false;
	private LinearLayout no;
	private TextView nodata_msg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_integral_listcoupon);
		
		app = (UIApplication) getApplication();
		SwipeBackLayout swipeBackLayoutTwo = (SwipeBackLayout) findViewById(R.id.swipe_layout_two);
		swipeBackLayoutTwo.setCallBack(new SwipeBackLayout.CallBack() {
			
			@Override
			public void onFinish() {
				finish();
			}
		});
		((TextView)findViewById(R.id.title_name)).setText("我的积分");
		((RelativeLayout)findViewById(R.id.title_right_bt)).setVisibility(View.INVISIBLE);
		((RelativeLayout)findViewById(R.id.title_left_bt)).setVisibility(View.VISIBLE);

		lv_presentation = (PullToRefreshListView)findViewById(R.id.coupon_list);
		modelList = new ArrayList<MyIntegralModel>();
		// The adapter wraps modelList itself, so new pages reach the screen by appending to that
		// list and calling notifyDataSetChanged.
		adapter = new MyIntegralAdapter(MyIntegralActivity.this, R.layout.item_myintegral_listview,modelList);
		
		// The reply arrives through myHandler; offset is 1 and refreshFlag is false here, so it is
		// handled as the first load.
		sendUserWealthHistoryListRequest(offset,maxResults);
		//给积分tv赋值
		TextView integral_tv = (TextView)findViewById(R.id.integral_tv);
		// The balance comes from the cached user model, not from the history reply.
		integral_tv.setText(app.getUserModel().balance);
		no = (LinearLayout)findViewById(R.id.no_data);
		no.setVisibility(View.GONE);
		TextView tv_btn_integral = (TextView)findViewById(R.id.tv_my_btn_integral);
		// Underlines the text that btnClick uses to open the web page at member_Url plus the
		// integralGetWay path.
		tv_btn_integral.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
	}
	
	public void btnClick(View v){
		switch (v.getId()) {
		case R.id.title_left_bt:
			finish();
			break;
		case R.id.tv_my_btn_integral:
			Intent intent = new Intent(this,WebViewActivity.class);
			// WebViewActivity receives the page address under the extra key url.
			intent.putExtra("url", app.getSettingsModel().member_Url+"/smartMall/integrationRule/integralGetWay");
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 获取用户积分
	 * @param offset 偏移量
	 * @param maxResults 最大结果集
	 */
	private void sendUserWealthHistoryListRequest(int offset,int maxResults) {
		// The loading indicator stays up until myHandler calls stopLoading, which it does first
		// for both success and error replies.
		LoadingView.startLoading(this, Resources.LOADING4);
		String url = app.getSettingsModel().service_Url+"/smartMall/appapi/account/integralList";
		app.getRequestBuilder().sendIntegralListRequest(0, myHandler, url, app.getUserModel().custom_id,offset,maxResults, app);
	}
	
	/**
	 * Handles the first reply. When records came back it binds the adapter to the inner ListView;
	 * otherwise it shows the no-data panel. In both cases it installs the scroll-to-end listener.
	 */
	private void initActivity(){
		
		if(modelList!=null && modelList.size()>0){
			
			ListView actualListView = lv_presentation.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);

			no.setVisibility(View.GONE);
			
		}else{
			no.setVisibility(View.VISIBLE);
			
		}
		//listViewt滑到底部
		lv_presentation.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				
				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				// More pages are fetched only while the last reply showed offset below
				// HttpMsg.totalPage (or the last page failed); setting refreshFlag routes the reply to refreshActivity,
				// which appends instead of rebinding the adapter.
				if(downloadMoreFlag){
					// Cleared until the page's reply, so that the page is asked for once.
					downloadMoreFlag = false;
					refreshFlag = true;
					sendUserWealthHistoryListRequest(offset,maxResults);
				}
			}
		});

		
	}
	
	/**
	 * Handles a load-more reply. The new rows are already in modelList, so notifying the adapter
	 * and ending the pull-to-refresh state is enough. refreshFlag is cleared so that the next
	 * scroll-triggered request sets it again.
	 */
	private void refreshActivity(){
		if(modelList!=null && modelList.size()>0){
			adapter.notifyDataSetChanged();
			lv_presentation.onRefreshComplete();
			
			no.setVisibility(View.GONE);
			
		}else{
			//暂无数据
			no.setVisibility(View.VISIBLE);
			
		}
		refreshFlag = false;
	}
	
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingView.stopLoading();
			if(msg.what==HttpEngine.HTTP_RECEIVE_OBJECT){
				// Parses the raw response bytes stored under the key resp; HttpMsg holds the
				// reply's result, code and totalPage as static state read below.
				List<MyIntegralModel> list = app.getParseResponce().IntegralListResponce(msg.getData().getByteArray("resp"));
				
				if(list!=null && list.size()>0){
					// offset is still the number of the page just received. Example: with
					// totalPage 3, page 1 gives 1 < 3, which sets the flag and moves offset to 2;
					// page 3 gives 3 < 3 false, so paging stops.
					if(offset<HttpMsg.totalPage){
						downloadMoreFlag = true;
					}else{
						downloadMoreFlag = false;
					}
					modelList.addAll(list);
					offset ++;
					
				}else{
					
					// An empty reply with result false and code 999 logs the user out. loginStatus
					// is cleared and saved with the settings before LoginActivity opens and this
					// screen closes.
					if(!HttpMsg.result && HttpMsg.result_code.equals("999")){
						app.getUserModel().loginStatus = false;
						app.getUserService().saveUser();
						app.getSettingsService().saveSettings();
						
						Intent intent = new Intent(MyIntegralActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
						
					}else if(!HttpMsg.result && HttpMsg.result_code.equals("1")){
						
						// Code 1 calls getToken; no page is appended and offset stays unchanged.
						getToken();
					}else{
						// An empty page during a load-more ends paging; the rows shown stay.
						if(refreshFlag){
							downloadMoreFlag = false;
						}
					}
					
				}
				
			}else if(msg.what==HttpEngine.HTTP_RECEIVE_ERROR){
				// A page that failed can be asked for again by scrolling to the end.
				if(refreshFlag){
					downloadMoreFlag = true;
				}
				Toast.makeText(MyIntegralActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}
			
			// Routing runs after every reply, success or error, so the first reply always ends in
			// initActivity, even when it failed.
			if(refreshFlag){
				refreshActivity();
				
			}else{
				initActivity();
			}
			
			
		}
	};
}
