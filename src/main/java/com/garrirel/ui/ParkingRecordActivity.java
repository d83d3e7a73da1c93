/*
 * Shows the user's parking payment records as a paged pull-to-refresh list and opens a record's
 * details when one is tapped. onCreate builds the views and asks for the first page. myHandler
 * receives each reply, appends its rows to modelList, which the adapter shares, and advances
 * pageNo. refreshFlag tells the handler whether a reply answers the first load, which goes to
 * initActivity to attach the adapter and listeners, or a load-more, which goes to refreshActivity.
 * downloadMoreFlag gates the last-item listener, so the next page is asked for only when more
 * pages remain and no request is pending.
 */
package com.garrirel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.adapter.ParkingRecordAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.ParhingRecordListModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 停车缴费记录列表
 * **/
public class ParkingRecordActivity extends BaseActivity {

	private PullToRefreshListView my_parking_record_list;
	private ParkingRecordAdapter adapter;
	private UIApplication app;
	/**
	 * Backing list handed to the adapter by reference. Replies append to it, so the adapter must
	 * be notified after each change for new rows to appear.
	 */
	private List<ParhingRecordListModel> modelList;
	private LinearLayout no;
	
	/**
	 * Number of the next page to request. It starts at 1 and rises by one only after a non-empty
	 * page arrives.
	 */
	private int pageNo = 1;
	private int maxResults = 10;
	private boolean downloadMoreFlag = false;
	private boolean refreshFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.parking_record_activity);
		app = (UIApplication) this.getApplication();
		initView();
	}

	private void initView() {
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(this.getString(R.string.parking_record));

		RelativeLayout title_right = (RelativeLayout) findViewById(R.id.title_right_bt);
		title_right.setVisibility(View.INVISIBLE);
		RelativeLayout title_left = (RelativeLayout) findViewById(R.id.title_left_bt);
		title_left.setVisibility(View.VISIBLE);

		my_parking_record_list = (PullToRefreshListView) findViewById(R.id.my_parking_record_list);
		modelList = new ArrayList<ParhingRecordListModel>();
		no = (LinearLayout)findViewById(R.id.no_data);
		no.setVisibility(View.GONE);

		// The adapter is created here but is attached to the list view only in initActivity, once
		// the first reply has rows.
		adapter = new ParkingRecordAdapter(this, R.layout.item_myintegral_listview, modelList);
		sendCarParkingRecordsRequest(pageNo,maxResults);
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_bt:
			ParkingRecordActivity.this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The page number is passed as offset. The loading view started here is stopped at the top of
	 * myHandler for every kind of reply.
	 */
	private void sendCarParkingRecordsRequest(int offset,int maxResults){
		LoadingView.startLoading(this, Resources.LOADING4);
		String url = app.getSettingsModel().service_Url + "/smartMall/appapi/carfee/carParkingRecords";
		app.getRequestBuilder().sendCarParkingRecordsRequest(0, myHandler, url, offset, maxResults, app);
	}
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingView.stopLoading();
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				List<ParhingRecordListModel> list = app.getParseResponce().carParkingRecordsResponce(msg.getData().getByteArray("resp"));
				if (list != null && list.size()>0) {
					// pageNo is compared before the increment below. With totalPage 3, pages 1 and
					// 2 leave more to load (1<3, 2<3), and page 3 ends paging because 3<3 is
					// false.
					if (pageNo<HttpMsg.totalPage) {
						downloadMoreFlag = true;
					}else{
						downloadMoreFlag = false;
					}
					// Rows are appended, never replaced, so each page lands below the rows already
					// shown.
					modelList.addAll(list);
					pageNo++;
				} else if (HttpMsg.result == false && HttpMsg.result_code.equals("999")) {
					// 会话失效，转入登录页
					app.getUserModel().loginStatus = false;
					// The cleared login state is saved before the login screen opens, and this
					// screen is finished so that going back does not return to it.
					app.getUserService().saveUser();
					app.getSettingsService().saveSettings();
					Intent baseIntent = new Intent(ParkingRecordActivity.this,LoginActivity.class);
					ParkingRecordActivity.this.startActivity(baseIntent);
					ParkingRecordActivity.this.finish();
				} else {
					// An empty page during load-more ends paging and keeps the rows already shown.
					if (refreshFlag) {
						downloadMoreFlag = false;
					}
				}

			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
				// A page that failed can be asked for again by scrolling to the end.
				if (refreshFlag) {
					downloadMoreFlag = true;
				}
				Toast.makeText(ParkingRecordActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}
			// This dispatch runs for every reply, success or error. The first load therefore
			// always wires the listeners, even when it failed and the no-data view is shown.
			if (refreshFlag) {
				refreshActivity();
			}else {
				initActivity();
			}
		}
	};

	/**
	 * Runs for the first reply only. With rows it attaches the adapter to the inner ListView; with
	 * none it only shows the no-data layout. The listeners are set in both cases.
	 */
	private void initActivity() {
		if(modelList != null && modelList.size()>0){
			ListView actualListView = my_parking_record_list.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
			no.setVisibility(View.GONE);
		}else {

			no.setVisibility(View.VISIBLE);
		}
		my_parking_record_list
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						try {
							// Pauses 50 ms before the flag is checked.
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (downloadMoreFlag) {
							// Cleared until the page's reply, so that the page is asked for once.
							downloadMoreFlag = false;
							refreshFlag = true;
							sendCarParkingRecordsRequest(pageNo,maxResults);
						}
					}
				});
		my_parking_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked record's id is sent as a string under "record_id", the key that
				// ParkingRecordInfoActivity reads.
				ParhingRecordListModel record = (ParhingRecordListModel) parent.getItemAtPosition(position);
				Intent intent = new Intent(ParkingRecordActivity.this, ParkingRecordInfoActivity.class);
				intent.putExtra("record_id", record.getRecord_id()+"");
				startActivity(intent);
			}
		});
	}
	/**
	 * Runs after a load-more reply. It refreshes the adapter with the appended rows, ends the
	 * refresh indicator, and clears refreshFlag until the next load-more sets it again.
	 */
	private void refreshActivity() {
		if(modelList != null && modelList.size()>0){
			adapter.notifyDataSetChanged();
			my_parking_record_list.onRefreshComplete();
			no.setVisibility(View.GONE);
		}else {
			no.setVisibility(View.VISIBLE);
		}
		refreshFlag = false;
	}
}
