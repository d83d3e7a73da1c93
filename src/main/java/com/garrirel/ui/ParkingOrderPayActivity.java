/*
 * Shows the fee breakdown of one parking record and starts a WeChat payment for it. onCreate reads
 * the record from the intent and asks the server for the car's current fee info. myHandler
 * receives that reply on the main thread; on success, initActivity fills the views and chooses
 * which pay button is shown. A click on immediate_pay then either hands the plate to
 * ParkingPayActivity or posts a prepay request, whose reply paymentInfoHandler turns into a PayReq
 * for the WeChat SDK. carmodel and the button fields are set only after the first successful
 * reply, so clicks depend on that order.
 */
package com.garrirel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.CarFeeInfoModel;
import com.garrirel.model.ParhingRecordInfoModel;
import com.garrirel.model.WXpayOrderModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.AppManager;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;
import com.garrirel.view.LoadingView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

public class ParkingOrderPayActivity extends Activity {
	
	private static final String WxAppId = "YOUR_WX_APP_ID";
	
	private UIApplication app;
	
	private TextView wechat_pay;
	private TextView confirm_the_payment;
	
	private IWXAPI api;
	
	/**
	 * Fee info the server returned for the record's plate. It is null until myHandler parses a
	 * reply, and initActivity, btnClick and sendWxPaymentRequest all read it.
	 */
	private CarFeeInfoModel carmodel;
	
	/**
	 * Parking record the caller passes in; its fee, discount and deduction drive both the amounts
	 * shown and the amount paid.
	 */
	private ParhingRecordInfoModel model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_parking_orderpay);
		AppManager.getAppManager().addActivity(this);
		app = (UIApplication) getApplication();
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.parking_record));
		RelativeLayout title_right_bt = (RelativeLayout) findViewById(R.id.title_right_bt);
		title_right_bt.setVisibility(View.INVISIBLE);
		RelativeLayout titile_left_bt = (RelativeLayout) findViewById(R.id.title_left_bt);	
		titile_left_bt.setVisibility(View.VISIBLE);
		// The SDK handle is created and registered here so that paymentInfoHandler can later call
		// api.sendReq on it.
		api = WXAPIFactory.createWXAPI(this, WxAppId);
		api.registerApp(WxAppId);
		// The caller must supply this extra, since its plate is read on the next line to start the
		// fee lookup.
		model = (ParhingRecordInfoModel) getIntent().getSerializableExtra("ParhingRecordInfoModel");
		carFeeInfo(model.getPlate_no());
	}
	
	/**
	 * 获取车辆详细信息
	 */
	private void carFeeInfo(String carNo) {
		LoadingView.startLoading(this, Resources.LOADING4);
		String methodUrl = app.getSettingsModel().service_Url
				+ "/smartMall/appapi/carfee/carFeeInfo";
		app.getRequestBuilder().sendCarFeeInfoRequest(
				0, myHandler, methodUrl, carNo, app);
	}
	
	
	// handler 回调信息  
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			// The loading view is stopped first, so it closes on every outcome, including a reply
			// that parses to null or reports no success.
			LoadingView.stopLoading();
				
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				
				carmodel = app.getParseResponce().feeExistCarResponce(msg.getData().getByteArray("resp"));
				
				// On an unsuccessful reply the views stay unfilled and wechat_pay stays null, so
				// btnClick ignores immediate_pay.
				if (carmodel != null && carmodel.isSuccess() == true) {
					
					initActivity();
		
				} 
				
	         } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
	        	 
				Toast.makeText(ParkingOrderPayActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 加载数据给控件
	 */
	private void initActivity() {
		
		// 设置车牌号
		TextView tv_plate = (TextView) findViewById(R.id.o_tv_plate);
		tv_plate.setText(model.getPlate_no());
		
		// 设置停车费用
		TextView o_tv_pay_dddd = (TextView) findViewById(R.id.o_tv_pay_dddd);
		o_tv_pay_dddd.setText("¥ " + model.getParking_fee());
		
		// 设置优惠券
		TextView tv_coupon_o = (TextView) findViewById(R.id.tv_coupon_o);
		if (Utils.notBlank(model.getMember_discount() + "")) {
			tv_coupon_o.setText("¥ " + model.getMember_discount());
		} else {
			tv_coupon_o.setText("¥ " + 0);
		}
		
		// 设置积分
		TextView tv_integral_o = (TextView) findViewById(R.id.tv_integral_o);
		if (Utils.notBlank(model.getIntegral_deduction() + "")) {
			tv_integral_o.setText("¥ " + model.getIntegral_deduction());
		} else {
			tv_integral_o.setText("¥ " + 0);
		}
		
		// 设置实际支付
		TextView tv_pay_o = (TextView) findViewById(R.id.tv_pay_o);
		// For example, fee 10, discount 2 and deduction 3 show ¥ 5.0.
		tv_pay_o.setText("¥ " + amountToPay());
		
		// 支付按钮样式
		TextView wechat_pay_no = (TextView) findViewById(R.id.wechat_pay_no);
		wechat_pay = (TextView) findViewById(R.id.wechat_pay_o);
		confirm_the_payment = (TextView) findViewById(R.id.confirm_the_payment_o);
		// Here the record's fee is below what the server now says is due. In that case the
		// no-WeChat label and the confirm button show and wechat_pay is hidden, which btnClick
		// reads as the signal to open ParkingPayActivity. For example, fee 8 against should 10
		// takes this path, while fee 10 against should 10 allows WeChat pay on this screen.
		if (model.getParking_fee() < carmodel.getShould()) {
			wechat_pay_no.setVisibility(View.VISIBLE);
			wechat_pay.setVisibility(View.GONE);
			confirm_the_payment.setVisibility(View.VISIBLE);
		} else {
			wechat_pay_no.setVisibility(View.GONE);
			wechat_pay.setVisibility(View.VISIBLE);
			confirm_the_payment.setVisibility(View.GONE);
		}
	}
	
	/** The amount to pay: fee minus discount minus deduction, in exact decimals. */
	private double amountToPay() {
		// BigDecimal.valueOf works from the double's string form, so 0.3 minus 0.1 gives 0.2
		// instead of 0.19999999999999998. A negative difference is returned unchanged.
		return BigDecimal.valueOf(model.getParking_fee()).subtract(BigDecimal.valueOf(model.getMember_discount()))
				.subtract(BigDecimal.valueOf(model.getIntegral_deduction())).doubleValue();
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.immediate_pay:
			// The visibility set by initActivity picks the path. wechat_pay stays null until
			// initActivity has run, so a click before the fee info arrives does nothing.
			if (wechat_pay == null)
				return;
			// GONE means initActivity found the record's fee below the server's figure. The plate
			// is forwarded, and this screen closes so Back does not return to it.
			if (wechat_pay.getVisibility() == View.GONE) {
				Intent intent = new Intent(this,ParkingPayActivity.class);
				intent.putExtra("plate_no", model.getPlate_no());
				startActivity(intent);
				finish();
			} else {
				// 微信支付
				String money = amountToPay() + "";
				String parkingFee = money;
				String memberDiscount = model.getMember_discount() + "";
				String integralDeduction = model.getIntegral_deduction() + "";
				String integral = carmodel.getUsable_balance()+"";
				// The flag becomes "1" only when the record carries a positive integral deduction.
				String integralUse = "0";
				
				if (model.getIntegral_deduction() > 0) {
					integralUse = "1";
				}
				
				// 微信支付
				sendWxPaymentRequest(money, parkingFee, memberDiscount,
						integralDeduction, integral, integralUse);
			}
			break;
		case R.id.title_left_bt:
			finish();
			break;
		}
	}
	
	private void sendWxPaymentRequest (String money, String parkingFee, 
			String memberDiscount, String     integralDeduction, String     usableIntegral, String     deductionEnabled) {
		// paymentInfoHandler stops this loading view on both a reply and an error.
		LoadingView.startLoading(this, Resources.LOADING4);
		String url = app.getSettingsModel().service_Url
				+ "/smartMall/appapi/carfee/wx/prepay";
		// Bill id and the start and end times come from carmodel, so this needs the fee reply
		// first; btnClick ensures that through its wechat_pay null check.
		app.getRequestBuilder().sendPaymentRequest(paymentInfoHandler,url,  money,parkingFee, memberDiscount,integralDeduction, usableIntegral, deductionEnabled, model.getPlate_no(),carmodel.getBillID()+"",carmodel.getStartTime()+"",carmodel.getEndTime()+"",app);	
	}

	private Handler paymentInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			LoadingView.stopLoading();
			
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				
				WXpayOrderModel result = app.getParseResponce()
						.parseWXSubmitOrderResponce(msg.getData().getByteArray("resp"));
				
				// Success is read from the static HttpMsg.result that the parse call sets, not
				// from a field of result.
				if (HttpMsg.result) {
					// 用返回的支付签名信息调起微信SDK支付
					PayReq req = new PayReq();
					req.appId = result.getAppid();
					req.partnerId = result.getPartnerid();
					req.prepayId = result.getPrepayid();
					req.packageValue = result.getPackage();
					req.nonceStr = result.getNoncestr();
					req.timeStamp = result.getTimestamp();
					req.sign = result.getSign();
					
					// The screen closes right after the request is handed to WeChat; the payment
					// outcome is not handled in this class.
					api.sendReq(req);
					finish();
				} else {
					// The server's failure text is shown in a modal dialog whose single button
					// only dismisses it.
					productMsgs(HttpMsg.result_msg);
				}
				
			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
				
				Toast.makeText(ParkingOrderPayActivity.this, R.string.msg_communication_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void productMsgs(String msg) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this)
				.setTitle(
						getString(R.string.simpledialog_title))
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(
						getString(R.string.btn_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
		Dialog dialog = alert.create();
		dialog.show();
	}
}
