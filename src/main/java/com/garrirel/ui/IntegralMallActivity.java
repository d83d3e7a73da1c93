/*
 * Shows a paged list of gifts that can be bought with points and lets a logged-in user exchange
 * one after a confirmation dialog. Each send method sets sendonType just before calling the
 * application's request builder, and myHandler reads that one field to decide whether a reply is a
 * gift-list page or an exchange result. So any reply is parsed as the kind of request sent last.
 * After each reply, refreshFlag picks the next step: initActivity on a first load or after an
 * exchange, refreshActivity after paging or pull-to-refresh. The point balance is reloaded
 * separately through the second handler whenever another screen returns while the user is logged
 * in.
 */
package com.garrirel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.garrirel.adapter.IntegralMallAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.GiftListModel;
import com.garrirel.model.MemberInfoModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.view.LoadingView;
import com.garrirel.view.SwipeBackLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 	礼品兑换
 */
public class IntegralMallActivity extends BaseActivity
{
	private UIApplication 	app;

	private PullToRefreshListView lv_presentation;
	private IntegralMallAdapter adapter;
	private List<GiftListModel> modelList;
	/**
	 * One-based number of the next list page to request. It rises by one after each non-empty
	 * page, and pull-to-refresh resets it to 1.
	 */
	private int offset = 1;
	/**
	 * Page size sent with every list request.
	 */
	private int maxResults = 10;
	/**
	 * Set to true when the last page received has offset below HttpMsg.totalPage, or when a page
	 * failed; reaching the last item requests the next page only while this is true.
	 */
	private boolean downloadMoreFlag= false;
	/**
	 * While false, the next reply of any kind goes through initActivity. Paging and
	 * pull-to-refresh set it to true so their reply goes through refreshActivity, which sets it
	 * back to false.
	 */
	private boolean refreshFlag= false;
	private TextView my_integral_txt;
	/**
	 * Empty-data view, shown whenever modelList has no gifts after a reply.
	 */
	private LinearLayout no;
	/**
	 * Copied, together with couponCode, from the gift chosen for exchange, and handed on to
	 * MyGiftInfoActivity by the receive button.
	 */
	private String channelCode;
	private String couponCode;
	/**
	 * 记录当前请求类型
	 */
	private String sendonType;
	/**
	 * Set from the exchange reply. Only the part before the first '#' is passed on.
	 */
	private String ticketno;
	private LinearLayout gift_exchange_successfu;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_integral_mall);
		app = (UIApplication) getApplication();
		//实现左滑返回
		SwipeBackLayout mSwipeBackLayout = (SwipeBackLayout) this.findViewById(R.id.swipe_layout_two);
		mSwipeBackLayout.setCallBack(new SwipeBackLayout.CallBack()
		{
			@Override public void onFinish() {
				finish();
			}
		});
		//标题设置
		((TextView) findViewById(R.id.title_name)).setText("积分商城");
		((RelativeLayout) findViewById(R.id.title_right_bt)).setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(R.id.title_left_bt)).setVisibility(View.VISIBLE);
		lv_presentation = (PullToRefreshListView) findViewById(R.id.integral_list);
		modelList = new ArrayList<GiftListModel>();

		//我的积分
		my_integral_txt = (TextView) findViewById( R.id.my_integral_txt );
		if (!app.getUserModel().loginStatus) {
			my_integral_txt.setText("登录后即可查看积分");
		} else {
			//可以换取礼品的积分
			my_integral_txt.setText(app.getUserModel().balance);
		}
		no = (LinearLayout) findViewById(R.id.no_data);
		no.setVisibility(View.GONE);
		// The adapter wraps the same modelList that myHandler appends pages to, so
		// notifyDataSetChanged shows newly added gifts. It is attached to the list view only in
		// initActivity, and only when there is data.
		adapter = new IntegralMallAdapter(this, R.layout.item_myintegral_listview, modelList);
		// Because refreshFlag is still false, the reply to this first page goes through
		// initActivity.
		sendIntegralMallRequest(offset, maxResults);
		//成功画面
		gift_exchange_successfu = (LinearLayout) findViewById(R.id.gift_exchange_successfu);
	}

	//各种按键事件
	public void btnClick(View view)
	{
		switch (view.getId()) {
			case R.id.title_left_bt:
				finish();
				break;
			// Receive button on the success panel. It relies on ticketno from a successful
			// exchange reply. For example, "A1#B2" passes "A1", and a value without '#' passes
			// whole.
			case R.id.tv_mmediately_get:
			{
				//立即领取
				Intent intent = new Intent( this,MyGiftInfoActivity.class );
				//couponCode
				intent.putExtra( "couponCode",couponCode );
				//channelCode
				intent.putExtra( "channelCode",channelCode );
				//ticketno
				intent.putExtra( "ticketno",ticketno.split( "#" )[0] );
				// Coming back hides the success panel in onActivityResult.
				startActivityForResult( intent,Resources.MY_GIFT_INFO_ACTIVITY );
				break;
			}
			// Hides the success panel and reloads the balance, which may have dropped after the
			// exchange.
			case R.id.go_exchange_btn:

				sendMemberInfoRequest();
				gift_exchange_successfu.setVisibility(View.GONE);

				break;
			case R.id.tv_exchange_btn:
			{

				// The button's tag must hold the GiftListModel of its row.
				final GiftListModel gift  = (GiftListModel)view.getTag();
				if (!app.getUserModel().loginStatus) {
					this.intent = new Intent(this, LoginActivity.class);
					// The result is handled generically by reloading the balance
					// when login succeeded.
					startActivityForResult(this.intent, Resources.LOGIN_REQUESTCODE);
				}else{
					//判断是否已经兑完
					if (gift.getStock() == 0) {
						productMsgs("礼品已兑换完");
					} else {
						// Concatenating with "" turns the codes into strings. A null code becomes
						// the text "null".
						couponCode = "" + gift.getCouponCode();
						channelCode = "" + gift.getChannelCode();
						//点击立即兑奖按钮
						showdialog(gift);

					}

				}

				break;
			}

			// Tapping the login area does something only while logged out.
			case R.id.ly_logo_loginstatus:
				if (!app.getUserModel().loginStatus) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, Resources.LOGIN_REQUESTCODE);
				}

				break;
			default:
				break;
		}
	}



	/**
	 * 领取
	 * @param goods_id
	 */
	private void sendgiftExchangeRequest(String goods_id, String channalCode) {
		// The loading overlay started here is stopped by myHandler on whatever reply arrives.
		LoadingView.startLoading(this, Resources.LOADING4);
		sendonType = "giftExchange";
		String url = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon/pick";
		app.getRequestBuilder().sendvalidExchangelRequest(0, myHandler, url, app.getUserModel().custom_id,
				goods_id, channalCode,app);

	}
	/**
	 * 礼品列表请求
	 * @param offset
	 * @param maxResults
	 */
	private void sendIntegralMallRequest(int offset, int maxResults) {
		// No loading overlay is started for list pages, although myHandler still calls
		// stopLoading.
		sendonType = "giftList";
		String url = app.getSettingsModel().service_Url + "/cep/appapi/merchant/coupon/gifts";
		app.getRequestBuilder().sendIntegralMallRequest(0, myHandler, url,offset,maxResults, app);
	}

	/**
	 * 初始化画面
	 */
	private void initActivity() {
		// Called after each reply while refreshFlag is false, so the adapter and all three
		// listeners are set again each time.
		if (modelList != null && modelList.size() > 0) {
			ListView actualListView = lv_presentation.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
			no.setVisibility(View.GONE);
		} else {
			no.setVisibility(View.VISIBLE);
		}

		lv_presentation.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				try {
					// Blocks the UI thread for 50 ms before checking whether another page may be
					// requested.
					Thread.sleep( 50 );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (downloadMoreFlag) {
					refreshFlag
							= true;
					// Cleared until the page's reply, so that the page is asked for once.
					downloadMoreFlag = false;
					sendIntegralMallRequest(offset, maxResults);
				}
			}
		});

		lv_presentation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// After a 2-second pause on a worker thread, it clears the list and requests page 1
				// again.
				new GetDataTask().execute();

			}
		});

		lv_presentation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/* 跳转礼品详情页面*/
				GiftListModel gift = (GiftListModel) parent.getItemAtPosition(position);
				// The detail screen loads the gift by these two codes.
				Intent intent = new Intent(IntegralMallActivity.this, IntegralMallInfoActivity.class);
					//couponCode
					intent.putExtra( "couponCode",gift.getCouponCode() );
					//channelCode
					intent.putExtra( "channelCode",gift.getChannelCode() );
				// RESULT_OK from the detail screen hides this screen's success panel.
				startActivityForResult( intent,Resources.INTEGRAL_MALL_INFO_ACTIVITY );
			}
		});
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]>
	{
		@Override
		protected String[] doInBackground(Void... params)
		{
			try {
				Thread.sleep( 2000 );
			} catch (InterruptedException e) {}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			// Clearing first makes page 1 replace the shown gifts rather than be appended to them.
			// Setting refreshFlag routes the reply to refreshActivity.
			modelList.clear();
			adapter.notifyDataSetChanged();
			refreshFlag	= true;
			offset = 1;
			sendIntegralMallRequest(offset, maxResults);
		}
	}

	/**
	 * 刷新画面
	 */
	private void refreshActivity()
	{
		// With no data, only the empty view is shown. The adapter is not attached here.
		if (modelList != null && modelList.size() > 0) {
			adapter.notifyDataSetChanged();
			no.setVisibility(View.GONE);
		} else {
			no.setVisibility(View.VISIBLE);
		}
		// An empty or failed refresh ends the pull indicator too.
		lv_presentation.onRefreshComplete();
		// After this, the next reply, including an exchange result, goes through initActivity.
		refreshFlag = false;
	}

	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Stops the overlay for every reply, including list pages that never started one.
			LoadingView.stopLoading();
			/*处理礼品列表和兑换请求的返回*/
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT)
			{
				// Replies of this type are ignored.
				if (sendonType.equals("validExchange")) {
				} else if (sendonType.equals("giftExchange")) {
					// Parsing fills the shared HttpMsg status fields as well as returning the
					// ticket number.
					ticketno = app.getParseResponce().IntegralResponce(msg.getData().getByteArray("resp"));
					if (!HttpMsg.result) {
						productMsgs(HttpMsg.result_msg);
						gift_exchange_successfu.setVisibility(View.GONE);
					} else {
						gift_exchange_successfu.setVisibility(View.VISIBLE);
					}
				} else {
					// Any other type, which here means "giftList", is parsed as one page of gifts.
					List<GiftListModel> list = app.getParseResponce().GiftListResponce(msg.getData().getByteArray("resp"));
					//当获取到数据列表的时候
					if (list != null && list.size() > 0) {
						// The test uses offset before it is incremented. With totalPage 3, pages 1
						// and 2 leave paging on and page 3 turns it off (3 < 3 is false).
						if (offset < HttpMsg.totalPage) {
							downloadMoreFlag = true;
						} else {
							downloadMoreFlag = false;
						}
						modelList.addAll(list);
						offset++;
					} else if (refreshFlag) {
						// An empty page ends paging; the gifts shown stay, and offset stays on
						// a valid page (a pull-to-refresh has already set it to 1).
						downloadMoreFlag = false;
					}

				}
			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
				if (refreshFlag) {
					// A page that failed can be asked for again by scrolling to the end.
					downloadMoreFlag = true;
				}
				Toast.makeText(IntegralMallActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}

			// Runs after every message, including exchange results and errors.
			if (refreshFlag) {
				refreshActivity();
			} else {
				initActivity();
			}
		}
	};

	private void showdialog(final GiftListModel gift)
	{
		// Confirming sends an exchange for this gift's codes. Cancelling only dismisses the
		// dialog.
		Dialog alertDialog = new AlertDialog.Builder(IntegralMallActivity.this).setTitle("提示")
				.setMessage("您正在使用" + gift.getPayAmount() + "积分兑换" + gift.getCouponName() + "商品，您是否要兑换")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						sendgiftExchangeRequest(gift.getCouponCode(), gift.getChannelCode());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).create();
		alertDialog.show();
	}

	private void productMsgs(String msg)
	{
		// A modal dialog that cannot be cancelled and has one button that only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.simpledialog_title)).setMessage(msg).setCancelable(false)
				.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 从礼品详情或礼品领取返回的情况
		if (requestCode == Resources.INTEGRAL_MALL_INFO_ACTIVITY && resultCode == RESULT_OK) {
			gift_exchange_successfu.setVisibility(View.GONE);
		} else if (requestCode == Resources.MY_GIFT_INFO_ACTIVITY) {
			gift_exchange_successfu.setVisibility(View.GONE);
		}
		// Reloads the balance after any screen returns while logged in, which also covers a
		// successful login.
		if (app.getUserModel().loginStatus) {
			sendMemberInfoRequest();
		}
	}

	//会员信息请求
	private void sendMemberInfoRequest() {
		// Uses a different service path and replies to the separate handler, so it does not touch
		// sendonType or the list state.
		String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/custom/member/memberInfo";
		app.getRequestBuilder().sendMemberInfoRequest(0, handler, methodUrl, app.getUserModel().custom_id,
				app);
	}


	/**
	 * 我的积分
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT)
			{
				MemberInfoModel  result = app.getParseResponce().MemberInfoResponce(msg.getData().getByteArray("resp"));
				if (result != null && !result.equals( "" ))
				{
					// A non-null parsed model replaces the shown balance.
					my_integral_txt.setText( result.getBalance() );
				}
				else
				{
					// The server's refusal (result code "998") shows its message. The toast is
					// shown for every failure.
					if(HttpMsg.result_code.equals("998")){
						productMsgs(HttpMsg.result_msg);
					}
					Toast.makeText(IntegralMallActivity.this, R.string.msg_communication_exceptional,
							Toast.LENGTH_LONG).show();
				}
			}
			else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR)
			{
				Toast.makeText(IntegralMallActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}
		}
	};

}
