/*
 * Shows the current user's gift tickets as a list that grows one page at a time as the user
 * scrolls to its end. onCreateView inflates the layout once, keeps it for later re-creation, and
 * sends the request for the first page. myHandler parses each reply, appends the items to
 * modelList, which the adapter also displays, and advances offset. The first reply sets up the
 * list and its listeners; replies to later pages only redraw it. Tapping a row opens
 * MyGiftInfoActivity for that ticket.
 */
package com.garrirel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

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

public class MyGiftFragment extends Fragment {

	/**
	 * Set only when the view is first built; myHandler and every request read it from then on.
	 */
	private UIApplication app;
	private PullToRefreshListView lv_presentation;// 下拉动画
	private View view;// 整个页面
	private List<MyGiftModel> modelList;
	private MyGiftAdapter adapter;
	/**
	 * The 1-based number of the next page to ask for; it only moves on after a page with items, so
	 * page 1 is followed by 2, then 3.
	 */
	private int offset = 1; // init 1
	private int maxResults = 10;  
	private LinearLayout no;
	/**
	 * While true, reaching the last row may request the next page.
	 */
	private boolean downloadMoreFlag = false;
	/**
	 * True while a "load more" request is pending; it routes the reply to refreshActivity instead
	 * of initActivity.
	 */
	private boolean refreshFlag = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A kept view must be removed from its old parent before it is returned again. No request
		// is sent here, so the loaded pages and offset survive.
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
			lv_presentation = (PullToRefreshListView) view
					.findViewById(R.id.gift_list_view);
			no = (LinearLayout) view.findViewById(R.id.no_data);
			no.setVisibility(View.GONE);
			modelList = new ArrayList<MyGiftModel>();
			adapter = new MyGiftAdapter(getActivity(),
					R.layout.item_mygiftexchange_listview, modelList);
			sendIntegralMallRequest(offset, maxResults);
		}
		return view;
	}

	/**
	 * Every reply that arrives while the fragment is attached, success or not, ends in
	 * refreshActivity when a "load more" request is pending, and otherwise in initActivity. The
	 * adapter is bound to the list only once the first page has items.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The user has left: the fragment is detached.
			if (getActivity() == null) {
				return;
			}
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) { // 请求成功
				List<MyGiftModel> listMallModel = app.getParseResponce()
						.GiftResponce(msg.getData().getByteArray("resp"));
				if (listMallModel != null && listMallModel.size() > 0) {
					// offset still holds the page just received. With totalPage 3, page 1 allows
					// more, but page 3 ends paging.
					if (offset < HttpMsg.totalPage) {
						downloadMoreFlag = true;
					} else {
						downloadMoreFlag = false;
					}
					// The adapter shows this same list, so new items appear once it is notified.
					modelList.addAll(listMallModel);
					offset++;
				} else {
					if (refreshFlag) {
						// An empty reply to a "load more" request ends paging; the items shown
						// stay.
						downloadMoreFlag = false;
					}
				}
				;

			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) { // 链接接口异常
				// A page that failed can be asked for again by scrolling to the end.
				if (refreshFlag) {
					downloadMoreFlag = true;
				}
				// Shown for a failed first page as well as a failed later page.
				Toast.makeText(getActivity(), R.string.msg_communication_failed,
						Toast.LENGTH_LONG).show();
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
	 * The parameters hide the fields of the same name. The call sends code "1001", the user's
	 * custom_id, the page and its size, and the reply comes back to myHandler.
	 */
	private void sendIntegralMallRequest(int offset, int maxResults) {
		String Url = app.getSettingsModel().service_Url
				+ "/smartMall/appapi/order/ticketList";
		app.getRequestBuilder().sendGiftRequest(0, myHandler, Url, "1001",
				app.getUserModel().custom_id, offset, maxResults, app);
	}
	

	/**
	 * Handles the reply to the first request. The adapter is bound only if that page had items;
	 * otherwise the no_data layout is shown.
	 */
	private void initActivity() {
		ListView actualListView;
		if (modelList != null && modelList.size() > 0) {
			actualListView = lv_presentation.getRefreshableView();
			MyGiftFragment.this.registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
			no.setVisibility(View.GONE);
		} else {
			no.setVisibility(View.VISIBLE);
		}
		// 下拉动画
		lv_presentation.setPullToRefreshEnabled(false);
		// Pull gestures are turned off above, so scrolling to the last row is the only way to load
		// another page.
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
						MyGiftModel obj = (MyGiftModel) parent
								.getItemAtPosition(position);
						// 跳转到详情界面
						Intent intent = new Intent(getActivity(),
								MyGiftInfoActivity.class);
						// Rows send both the goods id and the ticket number; ClickListener sends
						// only the goods id.
						intent.putExtra("goods_id", obj.getGoods_id());
						intent.putExtra("ticketno", obj.getTicketno());
						getActivity().startActivity(intent);
					}
				});
	}

	// 刷新后UI界面更新
	private void refreshActivity() {
		// Load-more needs a non-empty first page, so the adapter is already bound by the time this
		// runs.
		if (modelList != null && modelList.size() > 0) {
			adapter.notifyDataSetChanged();
			no.setVisibility(View.GONE);
		} else {
			no.setVisibility(View.VISIBLE);
		}
		// The next reply then goes to initActivity unless another load-more request sets this
		// again.
		refreshFlag = false;
	}

	/**
	 * Reads the row's model from the tapped view's tag.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tv_gift_btn:
				MyGiftModel obj = (MyGiftModel) v.getTag();
				Intent intent = new Intent(getActivity(),
						MyGiftInfoActivity.class);
				intent.putExtra("goods_id", obj.getGoods_id());
				getActivity().startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

}
