package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK, a billing service that cannot be had here. It accepts any app id.
 * A pay request is answered as WeChat answers: by starting the app's own
 * {package}.wxapi.WXPayEntryActivity, whose handleIntent passes the answer to its onResp. There is
 * no wallet behind it, so the answer is "failed" unless a test's own call to answerNextPay sets
 * another answer for the next request. WeChat's notice to the mall server that a bill is paid is
 * the server's own stand-in call (/stand-in/wx/notify).
 */
public class WXAPIFactory {

	private static final String COMMAND = "standin.pay.command";
	private static final String ERR_CODE = "standin.pay.err_code";
	private static final String ERR_STR = "standin.pay.err_text";
	private static final String PREPAY_ID = "standin.pay.prepay_id";

	private static Integer nextAnswer;

	/** For tests: the errCode (BaseResp.ErrCode) the next pay request is answered with. */
	public static void answerNextPay(int errCode) {
		nextAnswer = errCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			// Always true, unlike the real SDK, which can refuse registration.
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				// Only pay requests get an answer here; WeChat also takes share and sign-in
				// requests.
				if (!(req instanceof PayReq)) {
					return false;
				}
				int errCode = nextAnswer == null ? BaseResp.ErrCode.ERR_COMM : nextAnswer;
				nextAnswer = null;
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
				intent.putExtra(ERR_CODE, errCode);
				intent.putExtra(ERR_STR, errCode == BaseResp.ErrCode.ERR_COMM ? "微信支付不可用" : "");
				intent.putExtra(PREPAY_ID, ((PayReq) req).prepayId);
				context.getApplicationContext().startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				resp.errStr = intent.getStringExtra(ERR_STR);
				resp.prepayId = intent.getStringExtra(PREPAY_ID);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
