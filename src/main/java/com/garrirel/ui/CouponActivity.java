/*
 * Lists promotions page by page, asking for 10 rows per page with the fixed type code "1003" and
 * using `offset` as the page number. `myHandler` appends each page's rows and compares `offset`
 * with `HttpMsg.totalPage` to decide whether scrolling to the end may fetch another page. The
 * first reply goes through `initActivity`. It shows either the list or the `no_data` placeholder
 * and installs the pull-down, paging and tap listeners. Later replies go through
 * `refreshActivity`. A pull-down empties the list and restarts at page 1. A tap opens the
 * promotion's detail page in `WebViewActivity`, passing the store name and logo along.
 */
package com.garrirel.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.adapter.CouponAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.CouponItemModel;
import com.garrirel.smartymall.R;
import com.garrirel.view.SwipeBackLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠
 * 
 *
 */
public class CouponActivity extends BaseActivity {

	private PullToRefreshListView lv_presentation;
	private List<CouponItemModel> couList;
	private CouponAdapter adapter;
	private UIApplication app;
	/**
	 * Page number of the next request: it starts at 1, goes up after each non-empty page and is
	 * reset to 1 by a pull-down.
	 */
	private int offset = 1;
	/**
	 * Rows per page; it is passed as the page size.
	 */
	private int maxResults = 10;
	/**
	 * True when the last reply showed more pages; end-of-list paging is allowed only then.
	 */
	private boolean downloadMoreFlag = false;
	/**
	 * True while a pull-down or next-page request is pending, so its reply is handled by
	 * `refreshActivity`.
	 */
	private boolean refreshFlag = false;
	private LinearLayout no_data;
	private TextView nodata_msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must precede `setContentView`, because Android refuses window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupon);
		app = (UIApplication) getApplication();
		
		
		SwipeBackLayout swipeBackLayoutTwo = (SwipeBackLayout) findViewById(R.id.swipe_layout_two);
		swipeBackLayoutTwo.setCallBack(new SwipeBackLayout.CallBack() {
            @Override
            public void onFinish() {
                finish();
            }
        });
		
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("优惠");
		RelativeLayout title_right_bt = (RelativeLayout) findViewById(R.id.title_right_bt);
		title_right_bt.setVisibility(View.INVISIBLE);
		RelativeLayout title_left_bt = (RelativeLayout) findViewById(R.id.title_left_bt);
		title_left_bt.setVisibility(View.VISIBLE);
		
		
		
		
		no_data = (LinearLayout) findViewById(R.id.no_data);	
		// Kept hidden until the first reply decides between the list and the placeholder.
		no_data.setVisibility(View.GONE);
		lv_presentation = (PullToRefreshListView)findViewById(R.id.coupon_activity_list);	
		couList = new ArrayList<CouponItemModel>();
		// The adapter works over `couList` itself, so the handler only adds to that list and then
		// notifies.
		adapter = new CouponAdapter(this, R.layout.item_coupon_listview, couList);
		// Sent with `refreshFlag` false, so its reply runs `initActivity`.
		sendPromotionListRequest(offset, maxResults);
    }
	
	public void btnClick(View v) {

		switch (v.getId()) {
		case R.id.title_left_bt:
			finish();
			break;
		
		}
	}

	/**
	 * 优惠活动列表接口
	 * @param pageno
	 * @param pagtsize
	 */
	private void sendPromotionListRequest(int pageno, int pagtsize) {
		String methodUrl = app.getSettingsModel().service_Url +"/smartMall/appapi/promotion/promotionList";
		// Type code "1003" is sent with every request and also appears in the detail address built
		// on tap.
		app.getRequestBuilder().sendCouponListRequest(0, myHandler, methodUrl, "1003",pageno,pagtsize, app);
	}


	private void initActivity() {
		// Empty first page: the placeholder replaces the list. The listeners below are still
		// installed.
		if (couList != null && couList.size() > 0) {
			ListView actualListView = lv_presentation.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
			lv_presentation.setVisibility(View.VISIBLE);
			no_data.setVisibility(View.GONE);
		}else{
			no_data.setVisibility(View.VISIBLE);
			lv_presentation.setVisibility(View.GONE);
		}

		lv_presentation.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(downloadMoreFlag){
					// Cleared until the page's reply, so that the page is asked for once.
					downloadMoreFlag = false;
					refreshFlag=true;
					sendPromotionListRequest(offset, maxResults);
				}
				
			}
		});
		lv_presentation.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Puts the current date and time, abbreviated, in the pull header.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTask().execute();
			}
		});

		lv_presentation.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position,  
                    long id) {  
            	CouponItemModel promotion = (CouponItemModel) parent
						.getItemAtPosition(position);
            	
            	
            	Intent intent = new Intent(CouponActivity.this, WebViewActivity.class);
            	// The detail address combines the member base address, the fixed type code and the
            	// promotion id.
            	intent.putExtra("url", app.getSettingsModel().member_Url+"/smartMall/promotion/promotionInfo"+"?orgType=1003&id="+promotion.getProm_id());
            	intent.putExtra("store_name",promotion.getStore_name());
            	intent.putExtra("logo",promotion.getLogo());
            	startActivityForResult(intent, 8);
            }  
  
        });  
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				// The reply bytes are carried under "resp" and parsed into promotion rows.
				List<CouponItemModel> presentList = app.getParseResponce()
						.HomePageBannerResponce(msg.getData().getByteArray("resp"));
				if (presentList != null && presentList.size() > 0) {
					// Worked example: with `HttpMsg.totalPage` at 2, the page 1 reply finds 1 >= 2
					// false and allows paging, and `offset` becomes 2. The page 2 reply finds 2 >=
					// 2 true and stops paging, and `offset` becomes 3.
					if(offset >= HttpMsg.totalPage){
						downloadMoreFlag = false;
					}else{
						downloadMoreFlag = true;
					}
					offset++;
					couList.addAll(presentList);
				}else if(refreshFlag){
					// An empty page ends paging; the rows shown stay (a pull-down has already
					// emptied the list and set offset to 1).
					downloadMoreFlag = false;
				}
			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
				// A page that failed can be asked for again by scrolling to the end.
				if(refreshFlag){
					downloadMoreFlag = true;
				}
				// The message is shown for every failed request, whichever path sent it.
				Toast.makeText(CouponActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}
			// The first reply goes through `initActivity`, which binds the adapter and installs
			// the listeners. Later replies go through `refreshActivity`.
			if(refreshFlag){
				refreshActivity();
			}else{
				initActivity();
			}			
		}
	};
	
	private void refreshActivity() {
		// An empty result switches to the placeholder; either way the pull indicator stops.
		if (couList != null && couList.size() > 0) {
			adapter.notifyDataSetChanged();
			no_data.setVisibility(View.GONE);
			lv_presentation.setVisibility(View.VISIBLE);
			
		}else{
			no_data.setVisibility(View.VISIBLE);
			lv_presentation.setVisibility(View.GONE);
		}
		// Stops the pull indicator, which otherwise stays visible after a pull-down.
		lv_presentation.onRefreshComplete();
		// Cleared so that a later reply runs this path only if another request sets the flag.
		refreshFlag = false;
	}

	
	


	/**
	 * On pull-down it waits 2 s, then on the UI thread empties the list, restarts at page 1 and
	 * requests again. The response is handled by myHandler.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Simulates a background job.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			couList.clear();
			// The list empties on screen before the page 1 reply arrives.
			adapter.notifyDataSetChanged();
			// Makes the page 1 reply go through `refreshActivity`, which shows the placeholder if
			// that page is empty.
			refreshFlag = true;
			offset = 1;
			sendPromotionListRequest(offset, maxResults);
		}
		
		
	}
}
