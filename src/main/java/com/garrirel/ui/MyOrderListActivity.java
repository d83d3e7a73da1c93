/*
 * Loads the signed-in user's orders from the service ten per page and shows them in a
 * pull-to-refresh list, with an empty-state view when there are none. onCreate requests page 1.
 * Each reply reaches myHandler, which parses it, appends the rows to modelList and advances
 * offset. It then calls initActivity for the first load, or refreshActivity when refreshFlag marks
 * a load-more or pull-to-refresh. Scrolling to the last row asks for the next page while
 * downloadMoreFlag allows it, and a pull clears the rows and starts again from page 1.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.adapter.MyOrderListAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.MyOrderListModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyOrderListActivity extends BaseActivity {

	private PullToRefreshListView lv_presentation;
	/**
	 * Rows on screen, handed to the adapter in onCreate; the code changes this list only in place
	 * (addAll, clear) and then calls notifyDataSetChanged, so it should not be reassigned.
	 */
	private List<MyOrderListModel> modelList;
	
	private UIApplication app;
	private LinearLayout no;
	private MyOrderListAdapter adapter;
		
	/**
	 * One-based number of the next page to request; it rises only when a non-empty page arrives,
	 * so a failed or empty reply leaves it on the same page.
	 */
	private int offset = 1;
	/**
	 * Page size sent with every request.
	 */
	private int maxResults = 10;
	/**
	 * Gates loading on scroll to the bottom. It is set true while offset is below
	 * HttpMsg.totalPage when a page arrives, or when a page failed. For example, with totalPage 3, page 1 arriving at
	 * offset 1 sets it true and offset becomes 2.
	 */
	private boolean downloadMoreFlag = false;
	/**
	 * True while a load-more or pull-to-refresh request is waiting for its reply; it sends that
	 * reply to refreshActivity instead of initActivity, and refreshActivity sets it back to false.
	 */
	private boolean refreshFlag = false;
	/**
	 * Filled once from the first non-empty page with one row per store (see getNewList) and passed
	 * to MyOrderHuntActivity.
	 */
	private List<MyOrderListModel> huntlist = new ArrayList<MyOrderListModel>();
	/**
	 * Becomes 1 once huntlist is filled and is never reset, so later pages and pull-to-refresh add
	 * nothing to huntlist.
	 */
	private int count =0;
	private String store_name;
	
	private TextView nodata_msg;

	/**
	 * Built during construction on the main thread, so replies are handled there and share offset
	 * and the flags with the list listeners, which also run on that thread.
	 */
	@SuppressWarnings("unchecked")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				// The reply body arrives as bytes under the key "resp"; a null or empty parse
				// result takes the else branch.
				List<MyOrderListModel> list = app.getParseResponce().OrderListListResponce(msg.getData().getByteArray("resp"));
				
				if (list != null && list.size() > 0) {
					// Paging stops once the last page has arrived: with totalPage 3, pages 1 and 2
					// arrive at offsets 1 and 2 and leave the flag true; page 3 arrives at offset
					// 3, which is not below 3, so the flag is cleared and offset ends at 4.
					if(offset<HttpMsg.totalPage){
						downloadMoreFlag = true;
					}else{
						downloadMoreFlag = false;
						
					}
					
					// modelList takes every row here; getNewList later removes duplicates from
					// list itself after these rows are already copied, so only huntlist loses
					// them.
					modelList.addAll(list);
					offset++;
					if(count ==0){
						huntlist.addAll(getNewList(list));
						count++;
					}
				} else {
					// A false result with code "999" signs the user out: loginStatus is cleared
					// and saved along with the settings, and this screen is replaced by
					// LoginActivity.
					if (!HttpMsg.result && HttpMsg.result_code.equals("999")) {
						app.getUserModel().loginStatus = false;
						app.getUserService().saveUser();
						app.getSettingsService().saveSettings();
						startActivity(new Intent(MyOrderListActivity.this, LoginActivity.class));
						MyOrderListActivity.this.finish();
					}else {
						// An empty page ends paging; the rows shown stay, and offset stays on a valid
						// page (a pull-to-refresh has already cleared them and set it to 1).
						if(refreshFlag){
							downloadMoreFlag = false;
						}
					}
				}
			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
				// A page that failed can be asked for again by scrolling to the end.
				if (refreshFlag) {
					downloadMoreFlag = true;
				}
				Toast.makeText(MyOrderListActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}

			// Runs after every reply, the sign-out case included: the first reply goes to
			// initActivity, which attaches the adapter and the listeners, and replies to load-more
			// or pull go to refreshActivity.
			if (refreshFlag) {
				refreshActivity();
			} else {
				initActivity();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_orderlist);

		app = (UIApplication) getApplication();

		((TextView) findViewById(R.id.title_name)).setText("消费记录");
		RelativeLayout sureBtn = (RelativeLayout) findViewById(R.id.title_right_bt);
		sureBtn.setVisibility(View.VISIBLE);
		ImageView title_right_btn = (ImageView) findViewById(R.id.title_right_btn);
		title_right_btn.setImageDrawable(getResources().getDrawable(R.drawable.icon_sousuo));  
		RelativeLayout back = (RelativeLayout) findViewById(R.id.title_left_bt);
		back.setVisibility(View.VISIBLE);
		
		lv_presentation = (PullToRefreshListView) findViewById(R.id.my_order_list);
		modelList = new ArrayList<MyOrderListModel>();
		no =(LinearLayout)findViewById(R.id.no_data);
		no.setVisibility(View.GONE);

		// The adapter is attached to the list only in initActivity, and only when rows exist.
		adapter = new MyOrderListAdapter(this, R.layout.item_myintegral_listview, modelList);
		// Requests page 1; the reply drives the rest of setup through myHandler.
		sendOrderListListRequest(offset, maxResults);

	}

	// 按钮单击事件
	public void btnClick(View v) {
		Intent intent =null;
		switch (v.getId()) {
		case R.id.title_left_bt:
			finish();
			break;
		case R.id.title_right_bt:
			intent = new Intent(MyOrderListActivity.this, MyOrderHuntActivity.class);
			// ArrayList implements Serializable, so the list travels as one extra; it holds only
			// the stores of the first non-empty page.
			intent.putExtra("huntlist", (Serializable) huntlist);
	       startActivityForResult(intent, Resources.MY_ORDER_HUNT_ACTIVITY);
			break;
		}
	}
	
	// 发送滚动刷新列表请求
	private void sendOrderListListRequest(int offset, int maxResults) {
		// The URL is rebuilt from the current service_Url on every call, and the customer id comes
		// from the signed-in user model.
		String url = app.getSettingsModel().service_Url + "/smartMall/appapi/order/orderList";
		app.getRequestBuilder().sendOrderListListRequest(0, myHandler, url,app.getUserModel().custom_id,"1001", offset, maxResults, app);
	}
	
	/**
	 * Keeps the first row for each store id, in order, by removing later matches from the given
	 * list itself, which it then returns. With store ids A, B, A, C, B: i=0 removes index 2,
	 * giving A, B, C, B; i=1 removes index 3, giving A, B, C; i=2 finds nothing.
	 */
	public List<MyOrderListModel> getNewList(List<MyOrderListModel> list){
		for(int i=0;i<list.size();i++){
			// j runs down from the end, so a removal only shifts rows this i has already checked.
			for (int j= list.size()-1;j>i;j--){
				if (list.get(j).getStore_id() == list.get(i).getStore_id() ){
					list.remove(j);
				}
			}
		}
		return list;
	}

	private void initActivity() {
		// The adapter is set on the inner ListView only when rows exist; with none, no adapter is
		// set here and the no_data view shows.
		if ((modelList != null) && (modelList.size() > 0)) {
			ListView actualListView = lv_presentation.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
			no.setVisibility(View.GONE);
		} else {
			no.setVisibility(View.VISIBLE);

		}


		// 滚动到低端加载监听
		lv_presentation.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (downloadMoreFlag) {
					// Cleared until the page's reply, so that the page is asked for once.
					downloadMoreFlag = false;
					refreshFlag = true;
					// refreshFlag sends the reply to refreshActivity, which redraws the appended
					// rows and ends the refresh indicator.
					sendOrderListListRequest(offset, maxResults);
				}
			}
		});

		lv_presentation.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row comes from the list's adapter, and its order id goes to the detail
				// screen as a string.
				MyOrderListModel order = (MyOrderListModel) parent.getItemAtPosition(position);
				Intent intent = new Intent(MyOrderListActivity.this, MyOrderInfoActivity.class);
				intent.putExtra("order_id", order.getOrder_id()+"");
				startActivity(intent);
			}

		});
		// 刷新监听
		lv_presentation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			// Stamps the pull header with the current date and time in abbreviated form, then lets
			// GetDataTask clear and reload the rows after its delay.
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {


				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// 运行任务
				new GetDataTask().execute();
			}
		});
	
	}

	/**
	 * Redraws after a load-more or pull-to-refresh reply, toggles the empty-state view and stops
	 * the pull indicator, whatever the reply was.
	 */
	private void refreshActivity() {
		if (modelList != null && modelList.size() > 0) {
			adapter.notifyDataSetChanged();
			no.setVisibility(View.GONE);

		} else {
			no.setVisibility(View.VISIBLE);
		}
		// 完成刷新 (an empty or failed refresh ends the pull indicator too)
		lv_presentation.onRefreshComplete();
		
		refreshFlag = false;
	}


	// 刷新列表
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			try {
				// Waits two seconds off the main thread; the null result is not read by
				// onPostExecute.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// On the main thread the rows are cleared and redrawn before page 1 is requested
			// again; downloadMoreFlag is left as it was until the reply sets it.
			modelList.clear();
			adapter.notifyDataSetChanged();
			refreshFlag = true;
			offset = 1;

			sendOrderListListRequest(offset, maxResults);
		}
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    } 
}
