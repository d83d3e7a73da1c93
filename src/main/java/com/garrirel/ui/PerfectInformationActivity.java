/*
 * Collects a real name and a sex from the user and registers them as a member for the mobile
 * number already held in the user model. Changing the radio buttons sets the sex code, and the
 * finish button checks both inputs before sending the request. On a successful reply,
 * qrcodeHandler marks the user logged in with the returned id, saves user and settings, and
 * returns RESULT_OK. A failed result shows the server message in a dialog. Swiping back or
 * pressing the title back button returns RESULT_CANCELED.
 */
package com.garrirel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.smartymall.R;
import com.garrirel.view.SwipeBackLayout;

/**
 * 要求用户完善姓名和性别信息
 * **/
public class PerfectInformationActivity extends BaseActivity{

	private UIApplication app;
	private RadioGroup group;
	private RadioButton manRb,womanRb;
	/**
	 * Sex code sent to the server: "1" for the male button and "2" for the female button. It stays
	 * null until a button is checked, and while null it blocks submission.
	 */
	private String sex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_perfect_information);
		
		app = (UIApplication) this.getApplication();
		SwipeBackLayout swipeBackLayoutTwo = (SwipeBackLayout) findViewById(R.id.swipe_layout_two);
		// Swipe-back finishes the same way as the back button, so the caller sees RESULT_CANCELED
		// either way.
		swipeBackLayoutTwo.setCallBack(new SwipeBackLayout.CallBack() {
			@Override
			public void onFinish() {
				PerfectInformationActivity.this.setResult(RESULT_CANCELED);
				PerfectInformationActivity.this.finish();
			}
		});
		initActivity();
	}

	private void initActivity(){
		TextView title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText("完善个人信息");
		
		RelativeLayout right_rl = (RelativeLayout)findViewById(R.id.title_right_bt);
		right_rl.setVisibility(View.INVISIBLE);
		
		RelativeLayout left_rl = (RelativeLayout)findViewById(R.id.title_left_bt);
		left_rl.setVisibility(View.VISIBLE);
		
		group = (RadioGroup) findViewById(R.id.sev_group);
		manRb = (RadioButton) findViewById(R.id.radioMale);
        womanRb = (RadioButton) findViewById(R.id.radioFemale);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                     // Any other checked id leaves sex as it was.
                     if( checkId == manRb.getId()){
                          sex = "1";
                     }else if(checkId == womanRb.getId()){
                    	sex ="2";
                    }
               };
         });
	}
	
	public void btnClick(View view){
		switch (view.getId()) {
			case R.id.accomplish_btn:
				EditText user_name_txt = (EditText)findViewById(R.id.user_name_txt);
				String user_name = user_name_txt.getText().toString();
				// Only the empty string is rejected. The text is not trimmed, so a name made only
				// of spaces passes.
				if(user_name == null || user_name.equals("")){
					Toast.makeText(PerfectInformationActivity.this, R.string.import_name, Toast.LENGTH_LONG).show();
					return;
				}
				if(sex == null){
					Toast.makeText(PerfectInformationActivity.this, R.string.import_sex, Toast.LENGTH_LONG).show();
					return;
				}
				// The mobile number is taken from the user model, not from this form.
				sendRegisterRequest(user_name,sex, app.getUserModel().mobile);
				break;
			case R.id.title_left_bt:
				PerfectInformationActivity.this.setResult(RESULT_CANCELED);
				PerfectInformationActivity.this.finish();
				break;
			default:
				break;
			}
		}

	private void sendRegisterRequest(String real_name,String sex,String mobile){
		String url = app.getSettingsModel().service_Url + "/smartMall/appapi/custom/member/register";
		app.getRequestBuilder().sendMemberRegisterRequest(qrcodeHandler, url, real_name,sex, mobile, app);
	}
	private Handler qrcodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				// On success loginResponce returns the member id, which becomes custom_id below.
				String result = app.getParseResponce().loginResponce(msg.getData().getByteArray("resp"));
				if (result != null && HttpMsg.result) {
					// Marks the profile as complete in the shared static HttpMsg state before the
					// user is saved.
					HttpMsg.isperfect = "1";
					app.getUserModel().loginStatus = true;	
					app.getUserModel().custom_id = result;
					//保存用户登录
					app.getUserService().saveUser();
					app.getSettingsService().saveSettings();
					setResult(RESULT_OK);
					PerfectInformationActivity.this.finish();
				}else {
					PerfectInformationActivity.this.productMsgs(HttpMsg.result_msg);
				}
			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
				Toast.makeText(PerfectInformationActivity.this, R.string.msg_communication_failed,Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Modal dialog for a server message. Back and outside touches cannot cancel it, and the
	 * confirm button only dismisses it.
	 */
	private void productMsgs(String msg){

		new AlertDialog.Builder(PerfectInformationActivity.this)
		.setTitle(getString(R.string.simpledialog_title))
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog,int which) {
				 }
			 }).show();
	}
}
