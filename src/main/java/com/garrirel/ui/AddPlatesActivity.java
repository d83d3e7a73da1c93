/*
 * Binds a plate number to the member. btnClick trims and upper-cases the input and rejects a blank
 * one. bindingCarNo then shows a loading view and sends the bind request with type "0". myHandler
 * gets the reply. On success it returns RESULT_OK to the caller and closes; otherwise it shows the
 * server's message or a communication error and stays open.
 */
package com.garrirel.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;
import com.garrirel.view.LoadingView;

/**
 * 绑定车牌
 */
public class AddPlatesActivity extends BaseActivity {

	private UIApplication app;
	private EditText et_plate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_plates);
		app = (UIApplication) getApplication();
		((TextView) findViewById(R.id.title_name)).setText("绑定车牌");
		((RelativeLayout) findViewById(R.id.title_right_bt)).setVisibility(View.INVISIBLE);
		et_plate = (EditText) findViewById(R.id.et_plate);
	}

	//绑定车牌，type "0" 绑定（"1" 为解绑）
	private void bindingCarNo(String carNo) {
		// The loading view started here is stopped by myHandler, whatever message arrives.
		LoadingView.startLoading(this, Resources.LOADING4);
		String methodUrl = app.getSettingsModel().service_Url
				+ "/smartMall/appapi/carfee/bindingCarNo";
		app.getRequestBuilder().sendappBindingCarNoCarRequest(0, myHandler, methodUrl, carNo, "0", app);
	}

	/**
	 * A Handler built without a Looper is tied to the thread that creates the activity, so
	 * handleMessage runs on the main thread and may touch views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingView.stopLoading();
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				// The bind reply is checked with the login parser. On false, the message to show
				// is read from HttpMsg.result_msg.
				Boolean result = app.getParseResponce().parseLoginResponce(msg.getData().getByteArray("resp"));
				if (result) {
					// RESULT_OK tells the screen that started this one that a plate was added.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(AddPlatesActivity.this, HttpMsg.result_msg, Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
				Toast.makeText(AddPlatesActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}
		}
	};

	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_bt:
			finish();
			break;
		case R.id.tv_binding:
			// For example, " ab123 " becomes "AB123" before the blank check and the request.
			String carNo = et_plate.getText().toString().trim().toUpperCase();
			if (!Utils.notBlank(carNo)) {
				Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
				return;
			}
			bindingCarNo(carNo);
			break;
		default:
			break;
		}
	}
}
