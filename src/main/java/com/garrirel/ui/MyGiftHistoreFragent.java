/*
 * Shows the current user's ticket order history as a list that is loaded one page at a time. It
 * uses the same paging cycle as the gift list, with a different endpoint and request code. The
 * first page is requested when the view is first built. Each successful page is appended to the
 * shared modelList and advances offset, and reaching the last row requests the next page. Failed
 * requests show no message, and taps on rows do nothing.
 */
package com.garrirel.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrirel.UIApplication;
import com.garrirel.adapter.MyGiftAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.MyGiftModel;
import com.garrirel.smartymall.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyGiftHistoreFragent extends Fragment {

	private UIApplication app;
	private PullToRefreshListView lv_presentation;// 下拉动画
	private View view;// 整个页面
	private List<MyGiftModel> modelList;
	private MyGiftAdapter adapter;
	/**
	 * The 1-based number of the next page; it only moves on after a page with items.
	 */
	private int offset = 1; // init 1
	private int maxResults = 10;
	private LinearLayout no;
	private boolean downloadMoreFlag = false;
	/**
	 * True while a load-more request is pending; it decides which method handles the reply.
	 */
	private boolean refreshFlag = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A kept view is detached from its old parent and reused, so no new request is sent and
		// the loaded pages stay.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.item_gift_listview,
					container, false);
			/* 外围数据准备 */
			app = (UIApplication) this.getActivity().getApplication();
			
			view = inflater.inflate(R.layout.item_gift_listview, container, false);
			app = (UIApplication) this.getActivity().getApplication();
			no = (LinearLayout) view.findViewById(R.id.no_data);
			no.setVisibility(View.GONE);
			
			lv_presentation = (PullToRefreshListView) view.findViewById(R.id.gift_list_view);
			modelList = new ArrayList<MyGiftModel>();
			adapter = new MyGiftAdapter(getActivity(),R.layout.item_mygiftexchange_listview, modelList);
			// Only the first page is requested here; later pages are requested from the last-row
			// listener.
			sendIntegralMallRequest(offset, maxResults);
		}
		return view;
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) { // 请求成功
				List<MyGiftModel> listMallModel = app.getParseResponce()
						.GiftResponce(msg.getData().getByteArray("resp"));
				if (listMallModel != null && listMallModel.size() > 0) {
					// offset is compared before it is increased. For example, with totalPage 2,
					// page 1 allows one more page, but page 2 does not.
					if (offset < HttpMsg.totalPage) {
						downloadMoreFlag = true;
					} else {
						downloadMoreFlag = false;
					}
					// The adapter shares this list, so the appended rows show after it is
					// notified.
					modelList.addAll(listMallModel);
					offset++;
				} else {
					// An empty reply to a "load more" request ends paging; the items shown stay.
					if (refreshFlag) {
						downloadMoreFlag = false;
					}
				}
				;

			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) { // 链接接口异常
				// A page that failed can be asked for again by scrolling to the end.
				if (refreshFlag) {
					downloadMoreFlag = true;
				}
			}
			;

			if (refreshFlag) {
				refreshActivity();
			} else {
				initActivity();
			}
		}

	};

	/**
	 * Asks ticketOrderList with code "1002" for the user's custom_id, page offset and page size;
	 * the reply comes back to myHandler.
	 */
	private void sendIntegralMallRequest(int offset, int maxResults) {
		String Url = app.getSettingsModel().service_Url + "/smartMall/appapi/order/ticketOrderList";
		app.getRequestBuilder().sendGiftRequest(0, myHandler, Url, "1002", app.getUserModel().custom_id, offset, maxResults, app);
	}

	/**
	 * 初始化页面
	 */
	private void initActivity() {
		ListView actualListView;
		// The adapter is bound only when the first page had items; otherwise the no_data layout is
		// shown.
		if (modelList != null && modelList.size() > 0) {
			actualListView = lv_presentation.getRefreshableView();
			MyGiftHistoreFragent.this.registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
			no.setVisibility(View.GONE);
		} else {
			no.setVisibility(View.VISIBLE);
		}
		// 下拉动画
		lv_presentation.setPullToRefreshEnabled(false);
		// Pull-to-refresh is turned off, so reaching the last row is the only trigger for another
		// page.
		lv_presentation
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (downloadMoreFlag) {
							// Cleared until the page's reply, so that the page is asked for once.
							downloadMoreFlag = false;
							refreshFlag = true;
							sendIntegralMallRequest(offset, maxResults);
						}
					}
				});
		lv_presentation
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
	}

	/**
	 * 刷新后UI界面更新
	 */
	private void refreshActivity() {
		// This runs only after a load-more request, which needs a non-empty first page, so the
		// adapter is already bound.
		if (modelList != null && modelList.size() > 0) {
			adapter.notifyDataSetChanged();
			no.setVisibility(View.GONE);
		} else {
			no.setVisibility(View.VISIBLE);
		}
		refreshFlag = false;
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// The switch has only a default case, so every click is ignored.
			switch (v.getId()) {
			default:
				break;
			}
		}
	}

}
