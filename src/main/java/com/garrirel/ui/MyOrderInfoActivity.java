/*
 * Shows one order's details, fetched by the order_id passed in the launching intent. When the
 * order carries a nonzero points value, it also draws a QR code of the order number. onCreate sets
 * up the title bar and then sends the orderInfo request. The handler fills the views from the
 * parsed reply or shows the not-data panel.
 */
package com.garrirel.ui;

import android.graphics.Bitmap;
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
import com.garrirel.model.MyOrderListModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Utils;
import com.garrirel.zxing.BitmapUtil;

public class MyOrderInfoActivity extends BaseActivity {
	
	private UIApplication app;
	private ImageView iv_qr_image;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_orderinfo);
		
		app = (UIApplication) getApplication();
		
		initActivity();
		
		// iv_qr_image is found before the request is sent, because create2QR writes to it when the
		// reply is handled.
		iv_qr_image = (ImageView)findViewById(R.id.iv_qr_image);
		
		// Read as a string, matching MyOrderHuntActivity, which stores the id under this key as a
		// string.
		String order_id = getIntent().getStringExtra("order_id");
		sendorderInfoRequest(order_id);
	}

	private void initActivity() {
		((TextView)findViewById(R.id.title_name)).setText("消费详情");
		((RelativeLayout)findViewById(R.id.title_right_bt)).setVisibility(View.INVISIBLE);
		((RelativeLayout)findViewById(R.id.title_left_bt)).setVisibility(View.VISIBLE);	
	}
	
	public void btnClick(View v){
		switch (v.getId()) {
		
		case R.id.title_left_bt:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void sendorderInfoRequest(String order_id) {
		String methodUrl = app.getSettingsModel().service_Url+"/smartMall/appapi/order/orderInfo";
		// Unlike the list screens, no loading indicator is shown for this request.
		app.getRequestBuilder().sendOrderInfoRequest(0, handler, methodUrl, order_id,app.getUserModel().custom_id , app);
	}
	
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what==HttpEngine.HTTP_RECEIVE_OBJECT){
				
				MyOrderListModel result = app.getParseResponce().orderInfoResponce(msg.getData().getByteArray("resp"));
				
				// The details are filled only with both a parsed model and the HttpMsg.result
				// flag; otherwise the not-data panel is shown.
				if (result!= null && HttpMsg.result) {
					
					initActivity(result);
				
				}else {
					//提示暂无数据
					((LinearLayout)findViewById(R.id.not_data)).setVisibility(View.VISIBLE);
				}
			}else if(msg.what==HttpEngine.HTTP_RECEIVE_ERROR){
				Toast.makeText(MyOrderInfoActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}
			
		}
	};

	/**
	 * Fills each detail view from the parsed order; getPaid_amount must be non-null, because
	 * floatValue is called on it.
	 */
	private void initActivity(MyOrderListModel result) {
		TextView order_paid_amount = (TextView)findViewById(R.id.order_paid_amount);
		order_paid_amount.setText(""+Utils.DecimalFormat2(result.getPaid_amount().floatValue()));
		TextView tv_merchant_name = (TextView)findViewById(R.id.tv_merchant_name);
		tv_merchant_name.setText(result.getStore_name());
		TextView tv_docket_number  = (TextView)findViewById(R.id.tv_docket_number);
		tv_docket_number.setText("订单编码   "+result.getOrder_no());
		TextView status_order = (TextView)findViewById(R.id.status_order);
		status_order.setText(result.getOrder_status());
		TextView tv_creation_time = (TextView)findViewById(R.id.tv_creation_time);
		String tiem = Utils.timeStamp2Date(""+result.getCreate_time());
		tv_creation_time.setText("创建时间    "+tiem);
		TextView tv_integral_mu = (TextView)findViewById(R.id.tv_integral_mu);
		tv_integral_mu.setText(result.getIntegral()+"分");
		TextView txt_tips = (TextView)findViewById(R.id.txt_tips);
		//判斷積分是否為0
		if(Float.parseFloat(result.getIntegral())!=0){
			//将订单编码转换为二维码
			create2QR(result.getOrder_no());
			txt_tips.setVisibility(View.VISIBLE);
		}else{
			txt_tips.setVisibility(View.GONE);
		}
	
	}
	
	/**
	 * 将内容转换为二维码并显示
	 * @param res 二维码内容
	 */
	public void create2QR(String res) {
		Bitmap qrCode = BitmapUtil.createQRCode(res);
		// When no bitmap is produced, the image view keeps whatever it showed before.
		if (qrCode != null) {
			iv_qr_image.setImageBitmap(qrCode);
		}
	}

}
