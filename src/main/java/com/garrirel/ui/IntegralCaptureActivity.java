/*
 * Turns a scanned code into a points order. The code from the launching Intent's "scanResult"
 * extra is sent to the save-order endpoint as soon as the screen is created, and infohandler shows
 * the outcome. On success the parsed reply fills in the points and the thanks text. On a refusal,
 * a dialog with the server message closes the screen when confirmed. On a network error only a
 * toast is shown.
 */
package com.garrirel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.smartymall.R;

public class IntegralCaptureActivity extends BaseActivity {
	private UIApplication app;
	private LinearLayout no_data;
	/**
	 * Shown only when the server refuses the order; hidden on creation and on success.
	 */
	private TextView wh_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_integral_capture);
		app = (UIApplication) getApplication();
		no_data = (LinearLayout) findViewById(R.id.no_data);
		initActivity();
	}

	private void initActivity() {
		((TextView) findViewById(R.id.title_name)).setText("自助积分");
		((RelativeLayout) findViewById(R.id.title_right_bt)).setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(R.id.title_left_bt)).setVisibility(View.VISIBLE);
		TextView tv_l = (TextView)findViewById(R.id.tv_l);
		// setFlags replaces the paint's flags with the underline flag alone, so tv_l looks like a
		// link to the points-rules page.
		tv_l.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		wh_bg = (TextView) findViewById(R.id.wh_bg);
		wh_bg.setVisibility(View.GONE);
		// A missing extra yields null, which is still sent in the request.
		String scanResult = this.getIntent().getStringExtra("scanResult");
		sendSaveOrderRequest(scanResult);
	}
	
	/**
	 * 订单生成
	 */
	private void sendSaveOrderRequest(String code) {
	    String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/order/saveOrder";
        app.getRequestBuilder().sendSaveOrderRequest(0, infohandler, methodUrl, code, app);
	}
	public Handler infohandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				String result = app.getParseResponce().saveOrderResponce(msg.getData().getByteArray("resp"));
				// no_data is made visible for every parsed reply and hidden on a network error.
				no_data.setVisibility(View.VISIBLE);
				if (HttpMsg.result) {
					wh_bg.setVisibility(View.GONE);
					TextView tv_integral = (TextView) findViewById(R.id.tv_integral);
					TextView balance_tv = (TextView) findViewById(R.id.balance_tv);
					// The reply string must have at least three "#"-separated fields: for
					// "120#StoreA#88.00", tv_integral shows "120" and balance_tv shows
					// "感谢您在StoreA消费88.00".
					tv_integral.setText(result.split("#")[0]);
					balance_tv.setText("感谢您在"+result.split("#")[1]+"消费"+result.split("#")[2]);
				} else {
					wh_bg.setVisibility(View.VISIBLE);
					productMsgs(HttpMsg.result_msg);
				}
			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
				no_data.setVisibility(View.GONE);
				Toast.makeText(IntegralCaptureActivity.this,R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Both the title back button and the confirm button simply close the screen.
	 */
	public void btnClick(View v){
		switch(v.getId()){
			case R.id.title_left_bt:
				finish();
				break;
			case R.id.tv_confirm_integral:
				finish();
				break;
			case R.id.tv_l:
				Intent intent = new Intent(IntegralCaptureActivity.this, WebViewActivity.class);
				intent.putExtra("url", app.getSettingsModel().member_Url+"/smartMall/integrationRule/integralGetWay");
				startActivity(intent);
				break;
		}
	}
	/**
	 * The dialog can only be closed by its confirm button, which also finishes the activity.
	 */
	private void productMsgs(String msg) {
		new AlertDialog.Builder(IntegralCaptureActivity.this)
				.setTitle(getString(R.string.simpledialog_title))
				.setMessage(msg).setCancelable(false)
				.setPositiveButton(getString(R.string.btn_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
	}
}
