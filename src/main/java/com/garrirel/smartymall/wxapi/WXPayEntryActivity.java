/*
 * Shows the outcome of a payment. onCreate passes the launching intent to the WeChat SDK's IWXAPI.
 * If the SDK does not handle that intent, the screen shows success at once. For an intent it does
 * handle, the SDK calls onResp, and only pay responses reach showResult, which maps success, user
 * cancel and every other code to three result texts. onNewIntent repeats this for an intent
 * delivered to the running activity.
 */
package com.garrirel.smartymall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Utils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付结果. WeChat starts it with the payment's answer; ParkingPayActivity starts it without one
 * when nothing is due, which counts as paid.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String WxAppId = "YOUR_WX_APP_ID";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_result);
		((TextView) findViewById(R.id.title_name)).setText("支付结果");
		((RelativeLayout) findViewById(R.id.title_right_bt)).setVisibility(View.INVISIBLE);
		api = WXAPIFactory.createWXAPI(this, WxAppId);
		// Only a false return takes the success path. When the SDK accepts the intent, the screen
		// waits for onResp to fill in the texts.
		if (!api.handleIntent(getIntent(), this)) {
			showResult(BaseResp.ErrCode.ERR_OK, null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see this one rather than the
		// intent the activity was created with.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of any other type leave the screen as it is.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			showResult(resp.errCode, resp.errStr);
		}
	}

	private void showResult(int errCode, String errStr) {
		TextView tv_pay_result = (TextView) findViewById(R.id.tv_pay_result);
		TextView tv_pay_tips = (TextView) findViewById(R.id.tv_pay_tips);
		if (errCode == BaseResp.ErrCode.ERR_OK) {
			tv_pay_result.setText("支付成功");
			// For example, a stored "15" gives "请在15分钟内离场". A null or blank value leaves the tip
			// empty.
			String minutes = ((UIApplication) getApplication()).getUserModel().advancedFreeMintute;
			tv_pay_tips.setText(Utils.notBlank(minutes) ? "请在" + minutes + "分钟内离场" : "");
		} else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			tv_pay_result.setText("支付已取消");
			tv_pay_tips.setText("可在我的车辆中重新缴费");
		} else {
			tv_pay_result.setText("支付失败");
			// Falls back to a generic retry text when the SDK gives no error string.
			tv_pay_tips.setText(Utils.notBlank(errStr) ? errStr : "请稍后重新缴费");
		}
	}

	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_bt:
		// Both the back button and the done button just close the screen.
		case R.id.tv_pay_done:
			finish();
			break;
		default:
			break;
		}
	}
}
