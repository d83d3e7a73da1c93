/*
 * Shows the signed-in user's bound car and its current parking fee through a chain of server
 * requests whose replies all arrive in one Handler. Start-up asks for the bound plates. With none,
 * the add-plate screen opens for a result; otherwise the first plate is kept in plate_no and its
 * fee bill is requested, and a successful bill leads to a record check. The sendType field records
 * which request went out last, and the handler uses it to pick how each reply is parsed. A
 * returned parking record hands over to the order payment screen and closes this one; otherwise
 * the fee panel is drawn from the saved bill.
 */
package com.garrirel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.CarFeeInfoModel;
import com.garrirel.model.ParhingRecordInfoModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.AppManager;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;
import com.garrirel.view.LoadingView;

import java.util.List;

/**
 *  我的车辆
 */
public class MyCarActivity extends BaseActivity {

	private UIApplication app;
	private TextView car_plate;
	private LinearLayout no_parking;
	private LinearLayout yes_parking;
	/**
	 * Bill from the last successful fee reply, kept until the record-check reply arrives and draws
	 * the panel from it.
	 */
	private CarFeeInfoModel carmodel;
	/**
	 * Set from the first entry of the plate list and reused by the refresh, pay and unbind
	 * actions.
	 */
	private String plate_no;     //车牌号
	
	/**
	 * Each request method writes its own tag here before sending, and handleMessage compares it
	 * with "carsInfo", "carFeeInfo", "bindingCarNo" and "sendJudgeRecord" to choose a parser, so
	 * every reply is read as the answer to the most recently sent request.
	 */
	private String sendType;  //发送的状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// remove title bar
		setContentView(R.layout.activity_binding_plates);
		
		AppManager.getAppManager().addActivity(MyCarActivity.this);

		app = (UIApplication) getApplication();
		
		((TextView) findViewById(R.id.title_name)).setText("我的车辆");
		((RelativeLayout) findViewById(R.id.title_right_bt)).setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(R.id.title_left_bt)).setVisibility(View.VISIBLE);
		no_parking = (LinearLayout) findViewById(R.id.no_parking);
		yes_parking = (LinearLayout) findViewById(R.id.yes_parking);
		car_plate = (TextView)findViewById(R.id.car_plate);
		TextView tv_parking = (TextView)findViewById(R.id.tv_parking);  //停车费规则
		// setFlags replaces the paint's flags with the underline flag alone, so the rule link is
		// drawn underlined; tapping it is handled in btnClick.
		tv_parking.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		
		// First request of the chain; its reply decides between the add-plate screen and the fee
		// query.
		appCarfeeExistCar();

	}
	
	 //判断是否绑定车牌
	private void appCarfeeExistCar(){
		sendType = "carsInfo";
		String methodUrl = app.getSettingsModel().service_Url
				+ "/smartMall/appapi/carfee/carsInfo";
		// No loading view is started for this request, though the handler stops the loading view
		// for every message it receives.
		app.getRequestBuilder().sendCarfeeExistCarRequest
		           (0, myHandler, methodUrl,app);
	}
	
	//查询车费账单
	private void carFeeInfo(String carNo){
		// Loading is stopped in myHandler when the reply or the connection error arrives.
		LoadingView.startLoading(MyCarActivity.this, Resources.LOADING4);
		sendType = "carFeeInfo";
		String methodUrl = app.getSettingsModel().service_Url
				+ "/smartMall/appapi/carfee/carFeeInfo";
		app.getRequestBuilder().sendCarFeeInfoRequest
		           (0, myHandler, methodUrl,carNo,app);
		
	}
	
	//查询该车辆当前的停车记录是否有异常交易，没有则跳转到支付界面
	private void sendJudgeRecord(String carNo){
		sendType = "sendJudgeRecord";
		String methodUrl = app.getSettingsModel().service_Url
				+ "/smartMall/appapi/carfee/judgeRecord";
		// Sent only after a fee reply reports success, with the plate found by the plate query.
		app.getRequestBuilder().sendJudgeRecord
		(0, myHandler, methodUrl,carNo,app);
	}
			
	
	/**
	 * Stores the advance free minutes in the user model as a string and calls saveSettings, then
	 * swaps the no-parking panel for the parked one and fills in the plate, amount due, payment
	 * state and parked time.
	 */
	private void initActivity(CarFeeInfoModel carmodel){
		
		app.getUserModel().advancedFreeMintute = "" + carmodel.getAdvancedFreeMintute();
		app.getSettingsService().saveSettings();
		
		no_parking.setVisibility(View.GONE);
		yes_parking.setVisibility(View.VISIBLE);
		
		TextView tv_car_plate = (TextView)findViewById(R.id.tv_car_plate);
		tv_car_plate.setText(carmodel.getPlate());
		TextView tv_freeMoney = (TextView)findViewById(R.id.tv_freeMoney);
		tv_freeMoney.setText("" + carmodel.getShould());
		TextView tv_car_pay = (TextView)findViewById(R.id.tv_car_pay);
		ImageView im_coupon_img = (ImageView)findViewById(R.id.im_coupon_img);
		
		TextView is_pay_txt = (TextView)findViewById(R.id.is_pay_txt);
        
		//是否有已缴费用
		if(carmodel.getAdvPaid() > 0){
			is_pay_txt.setVisibility(View.VISIBLE);
			// The total is the amount due plus what is already paid, so 8 due with 5 paid shows a
			// total of 13 and 5 paid.
			is_pay_txt.setText("总费用："+(carmodel.getShould()+carmodel.getAdvPaid())+"元    已缴费："+carmodel.getAdvPaid()+"元");
		}else{
			is_pay_txt.setVisibility(View.GONE);
		}
		
		// A positive amount due shows the calculating image and the pay button; zero or less shows
		// the no-payment image and hides the button, so tv_car_pay can only be tapped while
		// something is owed.
		if(carmodel.getShould() > 0){
			im_coupon_img.setImageResource(R.drawable.wdcl_jisuanz);
			tv_car_pay.setVisibility(View.VISIBLE);
		}else{
			im_coupon_img.setImageResource(R.drawable.wdcl_wuxujiaof);
			tv_car_pay.setVisibility(View.GONE);
		}
		
		// The duration string is split on '#': its first part goes to the hour view and its second
		// to the minute view, so "2#15" shows 2 and 15.
		String time = Utils.getDistanceTime2(carmodel.getStartTime(),carmodel.getEndTime());
		TextView time_tv_hour = (TextView)findViewById(R.id.time_tv_hour);
		TextView time_tv_min = (TextView)findViewById(R.id.time_tv_min);
		time_tv_hour.setText(time.split("#")[0]);
		time_tv_min.setText(time.split("#")[1]);
				
		
	}
	
	/**
	 * Shows the no-parking panel with the bound plate; the fee branch calls it when the bill fails
	 * but HttpMsg.result is true.
	 */
	private void refreshActivity(){
		
		no_parking.setVisibility(View.VISIBLE);
		yes_parking.setVisibility(View.GONE);
		car_plate.setText(plate_no);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * replies are handled on that thread.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			LoadingView.stopLoading();
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {

				if (sendType.equals("carsInfo")) {

					List<String> list = app.getParseResponce().CarfeeExistCarResponce(msg.getData().getByteArray("resp"));
					// Only the first plate is used even if several come back; a null or empty list
					// is treated as no car bound.
					if(list != null && list.size() > 0){
						plate_no = list.get(0).toString();
						carFeeInfo(plate_no);
					}else{
						Intent intent = new Intent(MyCarActivity.this,
								AddPlatesActivity.class);
						// onActivityResult finishes this screen unless the result is RESULT_OK.
						startActivityForResult(intent,Resources.ADD_PLATES_ACTIVITY);
					}
				} else if (sendType.equals("carFeeInfo")) {
					
					carmodel = app.getParseResponce().feeExistCarResponce(msg.getData().getByteArray("resp"));
					// A successful bill is not drawn yet; it is kept in carmodel and followed by
					// the record check.
					if(carmodel != null && carmodel.isSuccess()){
                          sendJudgeRecord(plate_no);
					}else{
						// A failed bill with a false HttpMsg.result leaves the screen unchanged
						// and shows no message.
						if (HttpMsg.result) {
							refreshActivity();
						} 
					}
				} else if (sendType.equals("bindingCarNo")) {
					// The unbind reply is read with the login parser. On success both panels are
					// hidden and the add-plate screen opens with ADD_PLATES_ACTIVITY.
					Boolean result = app.getParseResponce().parseLoginResponce(msg.getData().getByteArray("resp"));
					if (result) {
						no_parking.setVisibility(View.GONE);
						yes_parking.setVisibility(View.GONE);
						Intent intent = new Intent(MyCarActivity.this,AddPlatesActivity.class);
						startActivityForResult(intent,Resources.ADD_PLATES_ACTIVITY);

					} else {
						Toast.makeText(MyCarActivity.this, HttpMsg.result_msg,
								Toast.LENGTH_LONG).show();
					}
				} else if (sendType.equals("sendJudgeRecord")) {   //判断是否有异常交易
					
					ParhingRecordInfoModel carmo = app.getParseResponce().sendJudgeRecordResponce(msg.getData().getByteArray("resp"));
					
				    // When the result is true and a record came back, the record is passed as an
				    // extra to the order payment screen and this screen closes.
				    if(HttpMsg.result&&carmo!=null&&!carmo.equals("")){
						
						Intent inent = new Intent(MyCarActivity.this,ParkingOrderPayActivity.class);
						inent.putExtra("ParhingRecordInfoModel", carmo);
						startActivity(inent);
						finish();
						
				    }else{									
						// Otherwise the panel is drawn from the bill kept by the fee reply, and
						// the server message is shown as a toast.
						initActivity(carmodel);					
						Toast.makeText(MyCarActivity.this,HttpMsg.result_msg,Toast.LENGTH_LONG).show();					
				    }
			}
			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
				// 连接错误，其他信息
				Toast.makeText(MyCarActivity.this,
						R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}

		}
	};
	
    //事件
	public void btnClick(View view) {

		// Both refresh buttons repeat the fee query for plate_no, which on success runs the record
		// check again.
		switch (view.getId()) {
		case R.id.title_left_bt:
			finish();
			break;
		case R.id.tv_yescar_refresh:		//刷新账单
			carFeeInfo(plate_no);
			break;
		case R.id.tv_nocar_refresh:			//刷新账单
			carFeeInfo(plate_no);
			break;
		// Payment passes the plate to ParkingPayActivity and closes this screen.
		case R.id.tv_car_pay:           //付费
			Intent intent = new Intent(MyCarActivity.this, ParkingPayActivity.class);
			intent.putExtra("plate_no", plate_no);
			startActivity(intent);
			finish();
			break;
		case R.id.ly_clear:
			showdialog();                 //解绑车辆信息
			break;
		case R.id.tv_parking:
			// The rule page is built on member_Url rather than service_Url and opens in the in-app
			// WebView.
			Intent watchIntent = new Intent(MyCarActivity.this, WebViewActivity.class);
			watchIntent.putExtra("url", app.getSettingsModel().member_Url + "/smartMall/carFeeRule/carParkingRule");
			startActivity(watchIntent);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Asks for confirmation before unbinding. Only the positive button sends the request, and
	 * AlertDialog closes the dialog after either button.
	 */
	private void showdialog(){
		Dialog alertDialog = new AlertDialog.Builder(MyCarActivity.this).
				setTitle("提示").
				setMessage("您确定要解绑车辆信息吗?").
				setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
								@Override
								public void onClick(DialogInterface dialog, int which) {
									appBindingCarNoCar(plate_no);
								}
							}).
				setNegativeButton("取消",new DialogInterface.OnClickListener() {
				
								@Override
								public void onClick(DialogInterface dialog, int which) {	
									
								}
							}).
				create();             //创建对话框
	
		alertDialog.show();
	} 
	
	private void appBindingCarNoCar(String carNo) {

		sendType = "bindingCarNo";
		String methodUrl = app.getSettingsModel().service_Url
				+ "/smartMall/appapi/carfee/bindingCarNo";
		// The plate and a literal "1" are passed to the request builder as given; the tag routes
		// the reply to the unbind branch.
		app.getRequestBuilder().sendappBindingCarNoCarRequest(0, myHandler,methodUrl, carNo,"1",app);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Coming back from the add-plate screen with RESULT_OK restarts the chain from the plate
		// query. Request code 12 also restarts it, whatever the result code.
		if(requestCode==Resources.ADD_PLATES_ACTIVITY){
			if(resultCode==RESULT_OK){		   
				appCarfeeExistCar();
			}else{
				finish();
			}
		}else if(requestCode==12){
			   appCarfeeExistCar();
		       
		    }
	}

}
