/*
 * Shows the current parking fee for a plate, lets the user apply points as a deduction, and starts
 * a WeChat payment. onCreate asks the server for fee info. myHandler parses the reply, and on
 * success initActivity fills the views, saves the free minutes and computes money as should minus
 * promotion; it also wires a switch that recomputes the shown payable amount. btnClick sends the
 * shown amount and the fee parts to the prepay endpoint. paymentInfoHandler then launches the
 * WeChat SDK, opens WXPayEntryActivity when the server replies with the no-payment message, or
 * shows the server's text.
 */
package com.garrirel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.CarFeeInfoModel;
import com.garrirel.model.WXpayOrderModel;
import com.garrirel.smartymall.R;
import com.garrirel.smartymall.wxapi.WXPayEntryActivity;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;
import com.garrirel.view.LoadingView;
import com.garrirel.view.SwitchButton;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

/**
 * 停车缴费
 */
public class ParkingPayActivity extends BaseActivity{
	
	private static final String WxAppId = "YOUR_WX_APP_ID";
	
	/**
	 * Plate read from the "plate_no" extra; it is used for the fee lookup and again in the prepay
	 * request.
	 */
	private String plate_no;
	
	private UIApplication app;
	
	private TextView wechat_pay;
	private TextView confirm_the_payment;
	private TextView amount_to_coupon;
	private TextView money_pay;

	/**
	 * Promotion amount alone, kept so the switch can show the offer total with or without the
	 * points deduction added.
	 */
	private double amount_coupon;
	/**
	 * Should minus promotion, without points. The switch derives the lower figure from it each
	 * time and never changes it.
	 */
	private double money;
	private SwitchButton swbtn;

	private IWXAPI api;
	
	private CarFeeInfoModel carmodel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_parking_pay);
		app = (UIApplication) getApplication();
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.parking_record));
		RelativeLayout title_right_bt = (RelativeLayout) findViewById(R.id.title_right_bt);
		title_right_bt.setVisibility(View.INVISIBLE);
		RelativeLayout titile_left_bt = (RelativeLayout) findViewById(R.id.title_left_bt);
		titile_left_bt.setVisibility(View.VISIBLE);
		plate_no = getIntent().getStringExtra("plate_no");
		carFeeInfo(plate_no);
		api = WXAPIFactory.createWXAPI(this, WxAppId);
		api.registerApp(WxAppId);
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
			
			LoadingView.stopLoading();
				
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				
				carmodel = app.getParseResponce().feeExistCarResponce(msg.getData().getByteArray("resp"));
				
				if (carmodel != null && carmodel.isSuccess() == true) {
					
					initActivity();
		
				} 
				
	         } else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
	        	 
				Toast.makeText(ParkingPayActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 加载数据给控件
	 */
	private void initActivity() {
		
		wechat_pay = (TextView) findViewById(R.id.wechat_pay);
		confirm_the_payment = (TextView) findViewById(R.id.confirm_the_payment);
		
		//保存免费时长
		app.getUserModel().advancedFreeMintute = carmodel.getAdvancedFreeMintute()+"";
		app.getUserService().saveUser();
		app.getSettingsService().saveSettings();

		//优惠信息
		LinearLayout coupon_ly_info = (LinearLayout) findViewById(R.id.coupon_ly_info);
		// The whole offers block is hidden only when there is neither a promotion nor a points
		// balance; the coupon row and the points row are each hidden on their own below.
		if (carmodel.getMember_promotion() <= 0 && carmodel.getUsable_balance() == 0) {
			coupon_ly_info.setVisibility(View.GONE);
		}
		
		//优惠券
		RelativeLayout rl_toupon_info = (RelativeLayout) findViewById(R.id.rl_toupon_info);
		if (carmodel.getMember_promotion() <= 0) {
			rl_toupon_info.setVisibility(View.GONE);
		}
		TextView member_promotion = (TextView) findViewById(R.id.member_promotion);
		member_promotion.setText(carmodel.getMember_promotion()+"元");
				
		//积分
		RelativeLayout rl_sw_btn = (RelativeLayout) findViewById(R.id.rl_sw_btn);
		if (carmodel.getUsable_balance() == 0) {
			rl_sw_btn.setVisibility(View.GONE);
		} else {
			TextView usable_deduction = (TextView) findViewById(R.id.usable_deduction);
			usable_deduction.setText("可用"+carmodel.getUsable_balance()+"积分抵"+" ¥"+carmodel.getUsable_deduction());
		}
		
		//应支付停车费
		TextView parking_money = (TextView) findViewById(R.id.parking_money);
		parking_money.setText(carmodel.getShould()+"");
		
		//支付车牌号
		TextView tv_plate = (TextView) findViewById(R.id.tv_plate);
		tv_plate.setText(carmodel.getPlate());
		
		//支付开始时间
		TextView pay_tvstarta_time = (TextView) findViewById(R.id.pay_tvstarta_time);
		pay_tvstarta_time.setText(carmodel.getStartTime());
		
		//停车时长
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		String time = Utils.getDistanceTime2(carmodel.getStartTime(), carmodel.getEndTime());
		// Expects hours and minutes joined by "#" with hours first; index 1 is read, so the result
		// must contain the separator.
		tv_time.setText(time.split("#")[0] + "小时" + time.split("#")[1] + "分");
		
		//总价
		TextView amount_to = (TextView) findViewById(R.id.amount_to);
		amount_to.setText("总计 ¥" + carmodel.getShould());
		
		//优惠
		amount_to_coupon  = (TextView) findViewById(R.id.amount_to_coupon);
		amount_coupon = carmodel.getMember_promotion();
		amount_to_coupon.setText("优惠 ¥" + amount_coupon);
		
		//实际支付
		money_pay = (TextView) findViewById(R.id.money_pay);
		// The integral deduction is left out here and applied only by the switch. For example,
		// should 20 and promotion 5 give 15.0; the subtraction is made in exact decimals.
		money = BigDecimal.valueOf(carmodel.getShould()).subtract(BigDecimal.valueOf(carmodel.getMember_promotion())).doubleValue();
		money_pay.setText(money+"");
		
		// A zero or negative amount hides WeChat pay and shows the confirm button instead.
		if (money <= 0) {
			wechat_pay.setVisibility(View.GONE);
			confirm_the_payment.setVisibility(View.VISIBLE);
		} else {
			wechat_pay.setVisibility(View.VISIBLE);
			confirm_the_payment.setVisibility(View.GONE);
		}
		
		//积分抵扣开关
        swbtn = (SwitchButton) findViewById(R.id.sb_login_switch);
        swbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// For example, money 15 with usable_deduction 4 shows 11.0 and an offer of 5 +
					// 4 = 9.0. A deduction of 20 gives -5, which is shown as "0.00" and switches
					// to the confirm button.
					double pay = BigDecimal.valueOf(money).subtract(BigDecimal.valueOf(carmodel.getUsable_deduction())).doubleValue();
					if(pay<= 0){
						money_pay.setText("0.00");
						wechat_pay.setVisibility(View.GONE);
						confirm_the_payment.setVisibility(View.VISIBLE);
					}else{
						money_pay.setText(pay+"");
						wechat_pay.setVisibility(View.VISIBLE);
						confirm_the_payment.setVisibility(View.GONE);
					}
					amount_to_coupon.setText("优惠 ¥" + (amount_coupon + carmodel.getUsable_deduction()));
				}else{
					// Unchecking restores the amounts and buttons from initActivity without asking
					// the server.
					money_pay.setText(money+"");
					amount_to_coupon.setText("优惠 ¥" + amount_coupon);
					if(money<= 0){
						wechat_pay.setVisibility(View.GONE);
						confirm_the_payment.setVisibility(View.VISIBLE);
					}else{
						wechat_pay.setVisibility(View.VISIBLE);
						confirm_the_payment.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	/**
	 * 绑定点击事件	
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.immediate_pay:
			// swbtn and money_pay are set only in initActivity, so a click before a successful fee
			// reply does nothing.
			if(swbtn == null)
				return;
			// The amount sent is the text in money_pay, so it follows the switch state, including
			// "0.00" when points cover the whole fee.
			String money = money_pay.getText().toString();
			String parkingFee = carmodel.getShould()+"";
			String memberDiscount = carmodel.getMember_promotion()+"";
			// The full usable deduction is always sent; deductionEnabled tells the server whether
			// the switch was on.
			String integralDeduction = carmodel.getUsable_deduction()+"";
			String usableIntegral = carmodel.getUsable_balance()+"";
			String deductionEnabled = "0";
			
			if(swbtn.isChecked())
				deductionEnabled = "1";
				
			// The loading view starts here rather than in sendWxPaymentRequest; paymentInfoHandler
			// stops it.
			LoadingView.startLoading(this, Resources.LOADING4);
			sendWxPaymentRequest(money, parkingFee, memberDiscount,
					integralDeduction, usableIntegral, deductionEnabled);
			break;
		case R.id.title_left_bt:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void sendWxPaymentRequest (String money, String parkingFee, 
			String memberDiscount, String     integralDeduction, String     usableIntegral, String     deductionEnabled) {
		String url = app.getSettingsModel().service_Url
				+ "/smartMall/appapi/carfee/wx/prepay";
		// Bill id and times come from carmodel, which the swbtn check in btnClick guarantees is
		// present.
		app.getRequestBuilder().sendPaymentRequest(paymentInfoHandler,url,  money,parkingFee, memberDiscount,integralDeduction, usableIntegral, deductionEnabled, plate_no,carmodel.getBillID()+"",carmodel.getStartTime()+"",carmodel.getEndTime()+"",app);	
	}

	private Handler paymentInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			LoadingView.stopLoading();
			
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				
				WXpayOrderModel result = app.getParseResponce()
						.parseWXSubmitOrderResponce(msg.getData().getByteArray("resp"));
				
				// Success is the static HttpMsg.result set by the parse call; on success the SDK
				// receives the server's signed fields and this screen closes.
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
					
					api.sendReq(req);
					finish();
					
				} else if(HttpMsg.result_msg.equals("无需支付")) {
					
					Intent intent = new Intent(ParkingPayActivity.this, WXPayEntryActivity.class);  
					startActivity(intent);
					finish();
				} else {
					
					productMsgs(HttpMsg.result_msg);
					
				}
			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
				
				Toast.makeText(ParkingPayActivity.this, R.string.msg_communication_failed, Toast.LENGTH_SHORT).show();
				
			}
		}
	};
	
	/**
	 * msg is final so the button listener can compare it.
	 */
	private void productMsgs(final String msg) {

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
								
								// Only this exact message makes the confirm button set RESULT_OK
								// and close the screen; any other message is just dismissed.
								if(msg.equals("无需支付")){
									
									setResult(RESULT_OK);    
									finish(); 
								}
						}
						});
		Dialog dialog = alert.create();
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result, whatever its request or result code, opens the message dialog with
		// this fixed text.
		productMsgs("33333");
	}
}
