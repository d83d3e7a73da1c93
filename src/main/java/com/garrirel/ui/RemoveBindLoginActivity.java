/*
 * Lets the user remove one third-party login binding, chosen by the "type" extra. onCreate sets
 * the title, text and image for that type, then asks the server for an app token using the
 * device's Android ID. The unbind button opens a confirmation dialog, and confirming sends the
 * unbind request with the type code. handler returns RESULT_OK only when the parsed reply is true.
 * The back button returns RESULT_CANCELED.
 */
package com.garrirel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Utils;

public class RemoveBindLoginActivity extends Activity{
	
	private UIApplication app;
	private TextView text_remove_bind;
	private ImageView bind_image;
	/**
	 * Binding type code from the intent. "1001" and "1002" each have their own strings and image,
	 * and any other value uses the third set. It must be non-null, because equals is called on it.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐去标题栏
		setContentView(R.layout.actvity_removebind_login);
		app = (UIApplication) getApplication();
		type = getIntent().getStringExtra("type");
		initActivity();
		sendGettokenRequest();//获取token
	}
	
	/**
	 * 获取appTOKEN
	 * */
	private void sendGettokenRequest(){
		String client_code = Utils.getAndroidId(this);
		String methodUrl = app.getSettingsModel().service_Url +"/appapi/authorize/register?app_code=YOUR_APP_CODE";
		// The token reply is parsed by RegisterResponce and its return value is ignored. A
		// transport error on this request is ignored too.
		app.getRequestBuilder().sendRegisterRequest(0, shandler, methodUrl, client_code);
	}
	
	private Handler shandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				app.getParseResponce().RegisterResponce(msg.getData().getByteArray("resp"));
			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
			}
		}
	};
	
	private void initActivity(){

		TextView title_name = (TextView)findViewById(R.id.title_name);
		text_remove_bind = (TextView)findViewById(R.id.text_remove_bind);
		bind_image = (ImageView)findViewById(R.id.bind_image);
		if(type.equals("1001")){
			title_name.setText("解绑微信登录");
			text_remove_bind.setText("解除绑定后可重新绑定其他微信账号");
			bind_image.setImageDrawable(getResources().getDrawable(R.drawable.wechat_up_bind));
		}else if(type.equals("1002")){
			title_name.setText("解绑QQ登录");
			text_remove_bind.setText("解除绑定后可重新绑定其他QQ账号");
			bind_image.setImageDrawable(getResources().getDrawable(R.drawable.qq_up_bind));
		}else{
			title_name.setText("解绑新浪微博登录");
			text_remove_bind.setText("解除绑定后可重新绑定其他新浪微博账号");
			bind_image.setImageDrawable(getResources().getDrawable(R.drawable.sina_up_bind));
		}
	}
	
	public void btnClick(View view){
		switch (view.getId()) {
			case R.id.remove_login_btn:
				// Uses the same type check as initActivity, so the dialog names the same service
				// as the title.
				if(type.equals("1001")){
					showAlertDialog("微信");
				}else if(type.equals("1002")){
					showAlertDialog("QQ");
				}else{
					showAlertDialog("新浪微博");
				}
				break;
			case R.id.title_left_bt:
				this.setResult(RESULT_CANCELED);	
				this.finish();
				break;
			default:
				break;
			}
		}
	
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == HttpEngine.HTTP_RECEIVE_OBJECT){
				Boolean resultCode = app.getParseResponce().parseLoginResponce(msg.getData().getByteArray("resp"));
				// A false result neither finishes the screen nor shows a message, so the user
				// stays here and can try again.
				if(resultCode){
					RemoveBindLoginActivity.this.setResult(RESULT_OK);
					RemoveBindLoginActivity.this.finish();
				}
			}else if(msg.what == HttpEngine.HTTP_RECEIVE_ERROR){
				Toast.makeText(RemoveBindLoginActivity.this,R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * The parameter holds the display name and shadows the field. The request sends the field's
	 * code, not this name.
	 */
	private void showAlertDialog(String type){
		new AlertDialog.Builder(this)
		.setTitle( "是否解绑"+type+"账号登录？")
		.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				sendtppUnBindMemberRequest();		
			}
		})
		.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setCancelable(false).show();
	}
	
	private void sendtppUnBindMemberRequest(){
		String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/custom/member/tppUnBindMember";
		app.getRequestBuilder().sendtppUnBindMemberRequest(0, handler, methodUrl, type, app);
	}
}
