/*
 * Shows one parking payment record, fetched by the id the list screen passes under "record_id".
 * onCreate sets up the title bar, then sends the detail request with that id and the user's
 * custom_id. handler parses the reply and, only on success, fills the text views through the
 * overload initActivity(model). A failed parse or a false result leaves the views unfilled and
 * shows no message; a transport error shows a toast.
 */
package com.garrirel.ui;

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
import com.garrirel.model.ParhingRecordInfoModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Utils;

/**
 * 停车缴费详情
 * **/
public class ParkingRecordInfoActivity extends BaseActivity{
	
	private UIApplication app;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_parking_record_info);
		
		app = (UIApplication) this.getApplication();
		initActivity();
		// Read after the title bar is set. A missing extra gives null, and that null is passed
		// unchanged to the request.
		String record_id = getIntent().getStringExtra("record_id");
		sendorderInfoRequest(record_id);
	}

	private void initActivity(){
		TextView title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText("停车缴费详情");
		
		RelativeLayout right_rl = (RelativeLayout)findViewById(R.id.title_right_bt);
		right_rl.setVisibility(View.INVISIBLE);
		
		RelativeLayout left_rl = (RelativeLayout)findViewById(R.id.title_left_bt);
		left_rl.setVisibility(View.VISIBLE);
	}
	private void sendorderInfoRequest(String record_id){
		String methodUrl = app.getSettingsModel().service_Url+"/smartMall/appapi/carfee/carParkingRecordInfo";
		app.getRequestBuilder().sendCarParkingRecordInfoRequest(0, handler, methodUrl, record_id, app.getUserModel().custom_id, app);
	}

	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == HttpEngine.HTTP_RECEIVE_OBJECT){
				ParhingRecordInfoModel result = app.getParseResponce().CarParkingRecordInfoResponce(msg.getData().getByteArray("resp"));
				// HttpMsg.result is read after the parse call as the success flag of this reply.
				if(result != null && HttpMsg.result){
					initActivity(result);
				}
			}else if(msg.what == HttpEngine.HTTP_RECEIVE_ERROR){
				Toast.makeText(ParkingRecordInfoActivity.this,R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Overload of the no-argument initActivity. Each label is prefixed to its value. Views are
	 * picked by id, and the ids don't always match their content: tv_pay_timeinfo gets the member
	 * discount and tv_parking_timeinfo gets the points deduction.
	 */
	private void initActivity(ParhingRecordInfoModel model) {
		TextView tv_order_amout = (TextView) findViewById(R.id.order_pay_amount);
		tv_order_amout.setText("\u00A5 "+model.getParking_fee());
		
		TextView tv_car_name = (TextView) findViewById(R.id.tv_car_name);
		tv_car_name.setText(model.getPlate_no());
		
		TextView tv_starecar_time = (TextView) findViewById(R.id.tv_starecar_time);
		// The pay time is turned into a string and formatted by Utils.timeStamp2Date.
		tv_starecar_time.setText("支付时间      "+Utils.timeStamp2Date(""+model.getPay_time()));
		
		TextView tv_creation_time = (TextView) findViewById(R.id.tv_pay_timeinfo);
		tv_creation_time.setText("会员优惠      "+model.getMember_discount());
		
		TextView tv_parking_timeinfo = (TextView) findViewById(R.id.tv_parking_timeinfo);
		Utils.getDistanceTime2(""+model.getPay_time(), ""+model.getStart_time());
		tv_parking_timeinfo.setText("积分抵扣      "+model.getIntegral_deduction());
		
		TextView tv_pay_record_no = (TextView) findViewById(R.id.tv_pay_record_no);
		tv_pay_record_no.setText("微信支付       "+model.getPay_amount());
		
	}
	
	public void btnClick(View view){
		switch (view.getId()) {
			case R.id.title_left_bt:
				ParkingRecordInfoActivity.this.finish();
				break;
			default:
				break;
			}
		}
}
