/*
 * Shows the member card of the logged-in user. Each onResume either clears the card views for a
 * logged-out user or asks the server for member info. The handler parses the reply and fills in
 * the card image, number and balance. It also keeps the parsed model in result and the level in
 * myRestrict, which later button clicks read. Some reply codes log the user out and open the login
 * screen, and a successful return from that screen sends a fresh request.
 */
package com.garrirel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.MemberInfoModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;

public class MemberCardActivity extends BaseActivity {
	private Intent intent;
	/**
	 * Counts back-key presses seen by onKeyDown; the second press finishes the activity.
	 */
	private int count;
	/**
	 * Last parsed member info; it stays null until a reply is parsed, which is why btnClick checks
	 * it before opening the QR code screen.
	 */
	private MemberInfoModel result;
	private UIApplication app;

	/**
	 * Member level from the last parsed reply, handed to the coupon screen; it is 0 until a reply
	 * arrives.
	 */
	private int myRestrict;

	@BindView(R.id.memeber_card_img)
	ImageView memeber_card_img;
	@BindView(R.id.set_tv_guide_user_name)
	TextView set_tv_guide_user_name;
	@BindView(R.id.tv_integral_ll)
	TextView tv_integral_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_member_card);
		// Binding must follow setContentView so the annotated fields find their views in the
		// inflated layout.
		ButterKnife.bind(this);
		app = (UIApplication) getApplication();

		TextView title_name = (TextView) this.findViewById(R.id.title_name);
		title_name.setText(R.string.my_menber_card);
		RelativeLayout sure_btn = (RelativeLayout) this
				.findViewById(R.id.title_right_bt);
		sure_btn.setVisibility(View.INVISIBLE);
		RelativeLayout back = (RelativeLayout) this
				.findViewById(R.id.title_left_bt);
		back.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so login state is checked again each time; a
		// logged-out user sees the default picture and empty texts.
		if (!app.getUserModel().loginStatus) {
			memeber_card_img.setImageResource(R.drawable.bg_pic_youhui);
			set_tv_guide_user_name.setText("");
			tv_integral_ll.setText("");
		} else {
			sendMemberInfoRequest();
		}
	}

	private void noLogin() {
		intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, Resources.LOGIN_REQUESTCODE);
	}

	private void sendMemberInfoRequest() {
		// The address is the configured service base plus a fixed path; the reply arrives later
		// through handler rather than as a return value.
		String methodUrl = app.getSettingsModel().service_Url
				+ "/smartMall/appapi/custom/member/memberInfo";
		app.getRequestBuilder().sendMemberInfoRequest(0, handler, methodUrl,
				app.getUserModel().custom_id, app);
	}

	private void initActivity(MemberInfoModel result) {
		// A literal "null" string counts as missing, so a code of "null" shows the placeholder
		// text instead of "NO:null".
		if (result.getMember_code() != null
				&& !result.getMember_code().equals("null")) {
			set_tv_guide_user_name.setText("NO:" + result.getMember_code());
		} else {
			set_tv_guide_user_name.setText("暂无会员卡号");
		}
		myRestrict = result.getMember_level();
		// Levels 1 to 4 each pick a card picture and any other value, such as 0, falls back to the
		// default picture; only level 4 also changes the number's text color.
		if (result.getMember_level() == 1) {
			memeber_card_img.setImageResource(R.drawable.huiyuanka_huiyuan);
		} else if (result.getMember_level() == 2) {
			memeber_card_img.setImageResource(R.drawable.huiyuanka_putong);
		} else if (result.getMember_level() == 3) {
			memeber_card_img.setImageResource(R.drawable.huiyuanka_jinka);
		} else if (result.getMember_level() == 4) {
			memeber_card_img.setImageResource(R.drawable.huiyuanka_baijinka);
			set_tv_guide_user_name.setTextColor(getResources().getColor(
					R.color.bg_ce));
		} else {
			memeber_card_img.setImageResource(R.drawable.bg_pic_youhui);
		}
		tv_integral_ll.setText(result.getBalance());

		// Copies type name, member name and balance into the shared user model and saves user and
		// settings, so other screens read the new values.
		app.getUserModel().type_name = result.getType_name();
		app.getUserModel().member_name = result.getMember_name();
		app.getUserModel().balance = result.getBalance();

		app.getUserService().saveUser();
		app.getSettingsService().saveSettings();
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check_quickmark:// 我的二维码
			// The QR code screen needs a login, a parsed reply and a non-blank member code;
			// failing any of these opens the login screen.
			if (!app.getUserModel().loginStatus || result == null
					|| !Utils.notBlank(result.getMember_code())) {
				noLogin();
				break;
			}
			intent = new Intent(this, MyQuickmarkActivity.class);
			intent.putExtra("code", result.getMember_code());
			startActivityForResult(intent, Resources.MY_QUICKMARK_ACTIVITY);
			break;
		case R.id.member_my_integral:// 我的积分
			if (!app.getUserModel().loginStatus) {
				noLogin();
				break;
			}
			intent = new Intent(this, MyIntegralActivity.class);
			startActivity(intent);
			break;
		case R.id.get_coupon:// 我的优惠券
			if (!app.getUserModel().loginStatus) {
				noLogin();
				break;
			}
			intent = new Intent(this, GetCouponActivity.class);
			intent.putExtra("myRestrict", myRestrict);
			startActivity(intent);
			break;
		case R.id.integral_mall:// 积分商城
			// The points mall and the two web pages open without a login check.
			intent = new Intent(this, IntegralMallActivity.class);
			startActivityForResult(intent, Resources.INTEGRAL_MALL_ACTIVITY);
			break;
		case R.id.tv_mamber:// 会员权益
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", app.getSettingsModel().member_Url
					+ "/smartMall/integrationRule/memberInterests");
			startActivity(intent);
			break;
		case R.id.tv_member_card:// 《会员卡协议》
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", app.getSettingsModel().member_Url
					+ "/smartMall/integrationRule/memberManual");
			startActivity(intent);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only a successful login (LOGIN_REQUESTCODE) reloads member data; MY_QUICKMARK_ACTIVITY and
		// INTEGRAL_MALL_ACTIVITY are ignored.
		case Resources.LOGIN_REQUESTCODE:
			if (resultCode == RESULT_OK) {
				sendMemberInfoRequest();
			}
			break;
		}
	}

	private void productMsgs(String msg) {
		// Not cancelable, so the user must press the confirm button, whose listener only lets the
		// dialog close.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.simpledialog_title)).setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Created in the activity's field initializer, so it uses the looper of the thread that builds
	 * the activity, and its callbacks may touch views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				// The parser reads the response bytes stored under "resp"; when it yields nothing,
				// the static HttpMsg fields it set decide the next step.
				result = app.getParseResponce().MemberInfoResponce(
						msg.getData().getByteArray("resp"));
				if (result != null && !result.equals("")) {
					initActivity(result);
				} else if (HttpMsg.result_code.equals("998")) {
					productMsgs(HttpMsg.result_msg);
				} else if (HttpMsg.result == false
						&& HttpMsg.result_code.equals("999")) { // 状态超时或异常
					// Marks the user logged out and saves that state before the login screen
					// opens, so onResume shows the logged-out card.
					app.getUserModel().loginStatus = false;
					app.getUserService().saveUser();
					app.getSettingsService().saveSettings();
					noLogin();
				} else if (HttpMsg.result == false
						&& HttpMsg.result_code.equals("1")) {
					getToken();
				}
			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
			}
		}
	};

	/** 设置点击两次返回键退出应用 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press only shows a toast; the second calls finish. Returning true
			// stops the default back handling.
			count += 1;
			if (count == 2)
				finish();
			else
				Toast.makeText(MemberCardActivity.this,
						R.string.msg_confirm_logout, Toast.LENGTH_LONG).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
