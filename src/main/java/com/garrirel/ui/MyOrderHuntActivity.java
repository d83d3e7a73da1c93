/*
 * Searches the user's orders by store name and shows the matches in a paged pull-to-refresh list.
 * The launching intent passes a grid of store records whose names can be tapped; the keyboard's
 * search action and the search button search for the typed name instead. Every search goes through
 * sethuntOrderList, which clears the old results and asks for page 1. myHandler appends each page
 * and routes the reply to initHuntActivity until results first appear, then to refreshActivity.
 * Focusing the search box swaps the results list back out for the store grid.
 */
package com.garrirel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.adapter.MyOrderHuntListAdapter;
import com.garrirel.adapter.MyOrderListAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.MyOrderListModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.view.IGridView;
import com.garrirel.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单搜索
 *
 */
public class MyOrderHuntActivity extends Activity {

	private UIApplication app;
	private PullToRefreshListView lv_presentation;
	private EditText search_txt;
	/**
	 * Search results shown in lv_presentation; the adapter wraps this list, so it is filled and
	 * cleared in place.
	 */
	private List<MyOrderListModel> modelList;
	private MyOrderListAdapter adapter;
	/**
	 * Page number for the next request; each new search resets it to 1, and it goes up after each
	 * non-empty page.
	 */
	private int offset=1;
	private int maxResults=10;
	private boolean downloadMoreFlag = false;
	/**
	 * Becomes true once a search first returns rows, and nothing in this class sets it back, so
	 * from then on every reply is handled by refreshActivity.
	 */
	private boolean refreshFlag = false;
	/**
	 * Store records for the grid, taken from the intent extra huntlist; that extra replaces the
	 * empty list created just before and may be null.
	 */
	private List<MyOrderListModel> recordmodelList;
	private IGridView hunt_order_storename;
	private MyOrderHuntListAdapter mallAdapter;
	/**
	 * Name of the current search, reused when reaching the end of the list asks for the next page.
	 */
	private String store_name = "";
	private LinearLayout hunt_order_storename_data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_hunt);
		
		app = (UIApplication) getApplication();
		hunt_order_storename = (IGridView)findViewById(R.id.hunt_order_storename);
		recordmodelList = new ArrayList<MyOrderListModel>();
		recordmodelList = (List<MyOrderListModel>) getIntent().getSerializableExtra("huntlist");
		lv_presentation = (PullToRefreshListView)findViewById(R.id.my_order_hunt_list);
		modelList = new ArrayList<MyOrderListModel>();
		hunt_order_storename_data = (LinearLayout)findViewById(R.id.hunt_order_storename_data);
		adapter = new MyOrderListAdapter(MyOrderHuntActivity.this, R.layout.item_myintegral_listview,modelList);
		
		initView();
		initActivity();
	}


	private void initActivity() {
		// The grid gets its adapter only when records were passed in; with none it stays empty but
		// still gets its click listener.
		mallAdapter = new MyOrderHuntListAdapter(MyOrderHuntActivity.this, R.layout.item_myintegral_listview,recordmodelList);
		if(recordmodelList!=null&& recordmodelList.size()>0){
			hunt_order_storename.setAdapter(mallAdapter);
		}
		hunt_order_storename.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//获取店铺 搜索订单
				MyOrderListModel order = (MyOrderListModel) parent.getItemAtPosition(position);
				// Only the tapped record's store name is used; the search then runs just as if
				// that name had been typed.
				store_name = order.getStore_name();
				sethuntOrderList(store_name);
			}
		});
		
	}
	
	private void initView(){
		search_txt = (EditText) findViewById(R.id.ett_search);
		search_txt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//隐藏 键盘
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			        if (imm.isActive()) {
			            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			        }
			         store_name = search_txt.getText().toString();
					if (!TextUtils.isEmpty(store_name)) {
						sethuntOrderList(store_name);
					} else {
						Toast.makeText(MyOrderHuntActivity.this, "搜索关键字不能为空", Toast.LENGTH_SHORT).show();
					}
					// Returning true consumes the search action; any other action returns false,
					// so its default handling runs.
					return true;
				}
				return false;
				
			}

			
		});
		search_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Any focus on the search box brings back the store grid and hides the results
				// until the next search returns rows.
				if(hasFocus==true){
					hunt_order_storename_data.setVisibility(View.VISIBLE);
					lv_presentation.setVisibility(View.GONE);
				}
			}
		});
		
	}
	
	public void btnClick(View v){
		switch (v.getId()) {
		case R.id.tv_order_hunt:
			//搜索订单
			 store_name = search_txt.getText().toString();
			if (!TextUtils.isEmpty(store_name)) {
				sethuntOrderList(store_name);
			} else {
				Toast.makeText(MyOrderHuntActivity.this, "搜索关键字不能为空", Toast.LENGTH_SHORT).show();
			}
			 
			break;
		//取消
		case R.id.btn_hunt_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts a new search. It empties the old results and resets offset to 1 before the request,
	 * then writes the name into the box so that a tapped store shows as the query. Clearing focus
	 * lets a later tap on the box fire the focus listener and show the grid again.
	 */
	private void sethuntOrderList(String store_name) {
		if(modelList!=null && modelList.size()>0){
			
			modelList.clear();
		}
		offset = 1;
		sendHuntOrderListListRequest(offset,maxResults,store_name);
		search_txt.setText(store_name);
		search_txt.clearFocus();
	}


	/**
	 * 按店铺名称搜索订单
	 * @param offset 偏移量
	 * @param maxResults 最大结果集
	 */
	private void sendHuntOrderListListRequest(int offset,int maxResults,String store_name) {
		// The loading indicator is removed at the start of myHandler for every reply.
		LoadingView.startLoading(this, Resources.LOADING4);
		String url = app.getSettingsModel().service_Url+"/smartMall/appapi/order/orderList";
		app.getRequestBuilder().sendHuntOrderListListRequest(0, myHandler, url, app.getUserModel().custom_id,
						"1001",offset, maxResults,store_name, app);
	}
	
	/**
	 * Handles replies until results first appear. With rows it shows the list, binds the adapter
	 * and sets refreshFlag. The end-of-list and item-click listeners are installed on each call,
	 * whether or not rows came back.
	 */
	private void initHuntActivity(){
		//首次加载
		if(modelList!=null && modelList.size()>0){
			hunt_order_storename_data.setVisibility(View.GONE);
			lv_presentation.setVisibility(View.VISIBLE);
			
			lv_presentation.setAdapter(adapter);
			refreshFlag = true;		
			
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
				
				if(downloadMoreFlag){
					// Cleared until the page's reply, so that the page is asked for once.
					downloadMoreFlag = false;
					refreshFlag = true;
					sendHuntOrderListListRequest(offset,maxResults,store_name);
				}
			}
		});
		
		lv_presentation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//订单信息
				MyOrderListModel order = (MyOrderListModel) parent.getItemAtPosition(position);
				Intent intent = new Intent(MyOrderHuntActivity.this,MyOrderInfoActivity.class);
				// The order id is passed as a string under order_id, which MyOrderInfoActivity
				// reads with getStringExtra.
				intent.putExtra("order_id",""+order.getOrder_id());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * With rows it shows the list and notifies the adapter; with no rows it leaves the screen
	 * unchanged.
	 */
	private void refreshActivity(){
		if(modelList!=null && modelList.size()>0){
			hunt_order_storename_data.setVisibility(View.GONE);
			lv_presentation.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			lv_presentation.onRefreshComplete();
		}		
	}
	
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingView.stopLoading();
			if(msg.what==HttpEngine.HTTP_RECEIVE_OBJECT){
				List<MyOrderListModel> list = app.getParseResponce().OrderListListResponce(msg.getData().getByteArray("resp"));
				
				if(list!=null && list.size()>0){
					
					// offset is the page just received. With totalPage 2, page 1 allows one more
					// fetch and page 2 ends paging.
					if(offset<HttpMsg.totalPage){
						downloadMoreFlag = true;
					}else{
						downloadMoreFlag = false;
					}
					modelList.addAll(list);
					offset ++;
					
				}else{
					
					// An empty page after results have been shown clears the list and resets
					// offset to 1 before refreshActivity runs.
					if(refreshFlag){
						modelList.clear();
						offset = 1;
					}
					
				}
				
			}else if(msg.what==HttpEngine.HTTP_RECEIVE_ERROR){
				// A page that failed can be asked for again by scrolling to the end.
				if(refreshFlag){
					downloadMoreFlag = true;
				}
				Toast.makeText(MyOrderHuntActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}
			
			if(refreshFlag){
				refreshActivity();
				
			}else{
				initHuntActivity();
			}
		}
		
	};

}
