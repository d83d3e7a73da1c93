/*
 * Shows which of three third-party accounts (WeChat, QQ, Sina Weibo) are bound to the member and
 * lets the user bind or unbind each one. A button click stores the platform code in platform_type;
 * a bound platform opens RemoveBindLoginActivity, while an unbound one asks for confirmation and
 * then authorizes through ShareSDK. The ShareSDK listener posts its outcome to loginhandler, and
 * on success initData gathers the profile and sends a bind request, whose response arrives in
 * handler and switches that platform's icon and label to bound. Every later step reads
 * platform_type, so it must still hold the clicked platform when the dialog, callbacks, response
 * and unbind result arrive.
 */
package com.garrirel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.model.MemberInfoModel;
import com.garrirel.sharesdklogin.OnLoginListener;
import com.garrirel.sharesdklogin.UserInfo;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;
import com.garrirel.view.LoadingView;

import java.util.HashMap;

public class ThirdPartyLoginPlatformActivity extends Activity implements Handler.Callback {

	private UserInfo userInfo = new UserInfo();;
	private ImageView wechat_img, qq_img, sina_img;
	private TextView qq_text, text_weixin, text_sina_weibo;
	/**
	 * Holds "1001" for WeChat, "1002" for QQ or "1003" for Sina Weibo, matching the mapping in
	 * showAlertDialog; it stays empty until the first platform click.
	 */
	private String platform_type = "";
	private MemberInfoModel memberinfo;
	private UIApplication app;

	/**
	 * Message codes that the PlatformActionListener posts to handleMessage.
	 */
	private static final int MSG_AUTH_CANCEL = 1;
	private static final int MSG_AUTH_ERROR = 2;
	private static final int MSG_AUTH_COMPLETE = 3;
	private OnLoginListener loginListener;
	private String platformName;
	private Platform platform;
	/**
	 * unionid is filled only for WeChat in initData and is reset to "" when the bind response
	 * arrives, so a later QQ or Weibo bind sends an empty value.
	 */
	private String gender, unionid = "";
	/**
	 * Application context saved by login(Context) and used for the toasts in handleMessage.
	 */
	private Context context;
	private Handler loginhandler;

	public void setOnLoginListener(OnLoginListener login) {
		loginListener = login;
	}

	public void setPlatform(String platform) {
		platformName = platform;
	}

	public ThirdPartyLoginPlatformActivity() {
		// Binding to the main looper with this activity as callback makes handleMessage run on the
		// main thread, whatever thread the ShareSDK listener methods are called on.
		loginhandler = new Handler(Looper.getMainLooper(), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_third_party_login_platform);
		app = (UIApplication) getApplication();
		((TextView) findViewById(R.id.title_name)).setText(R.string.account_binding);
		// This local hides the field; initActivity dereferences it without a null check, so the
		// intent must carry a "MemberInfoModel" extra.
		MemberInfoModel memberinfo = (MemberInfoModel) getIntent().getSerializableExtra("MemberInfoModel");
		initActivity(memberinfo);
	}

	private void initActivity(MemberInfoModel result) {
		qq_text = (TextView) findViewById(R.id.qq_text);
		text_weixin = (TextView) findViewById(R.id.text_weixin);
		text_sina_weibo = (TextView) findViewById(R.id.text_sina_weibo);
		wechat_img = (ImageView) findViewById(R.id.wechat_img1);
		qq_img = (ImageView) findViewById(R.id.qq_img2);
		sina_img = (ImageView) findViewById(R.id.sina_img3);

		// Each code in the bind list marks its platform as bound; for example a list holding only
		// "1002" shows QQ as bound and WeChat and Weibo as unbound. With no bind info only the
		// unbound icons are set.
		if ((result.getTpp_bind_info() != null) && result.getTpp_bind_info().size() > 0) {

			if (result.getTpp_bind_info().contains("1001")) {
				wechat_img.setImageDrawable(getResources().getDrawable(R.drawable.login_wechat1));
				text_weixin.setText(R.string.yet_bind);
			} else {
				wechat_img.setImageDrawable(getResources().getDrawable(R.drawable.login_wechat2));
				text_weixin.setText(R.string.not_bind);
			}

			if (result.getTpp_bind_info().contains("1002")) {
				qq_img.setImageDrawable(getResources().getDrawable(R.drawable.login_qq1));
				qq_text.setText(R.string.yet_bind);
			} else {
				qq_img.setImageDrawable(getResources().getDrawable(R.drawable.login_qq2));
				qq_text.setText(R.string.not_bind);
			}

			if (result.getTpp_bind_info().contains("1003")) {
				sina_img.setImageDrawable(getResources().getDrawable(R.drawable.login_sina1));
				text_sina_weibo.setText(R.string.yet_bind);
			} else {
				sina_img.setImageDrawable(getResources().getDrawable(R.drawable.login_sina2));
				text_sina_weibo.setText(R.string.not_bind);
			}
		} else {
			wechat_img.setImageDrawable(getResources().getDrawable(R.drawable.login_wechat2));
			qq_img.setImageDrawable(getResources().getDrawable(R.drawable.login_qq2));
			sina_img.setImageDrawable(getResources().getDrawable(R.drawable.login_sina2));
		}
	}

	public void btnClick(View view) {

		switch (view.getId()) {
		case R.id.title_left_bt:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.login_wechat:
			platform_type = "1001";
			// The label text is the bound state: it is compared with the yet_bind string, so the
			// label updates made in handler and onActivityResult decide what the next click does.
			if (text_weixin.getText().equals(getString(R.string.yet_bind))) {
				Intent intent = new Intent(this, RemoveBindLoginActivity.class);
				intent.putExtra("type", "1001");
				startActivityForResult(intent, Resources.REMOVE_BIND_LOGIN_ACTIVITY);
			} else {
				// Only WeChat checks that its client is installed before offering to bind.
				if (Utils.isWeixinAvilible(this)) {
					showAlertDialog("微信");
				} else {
					Toast.makeText(this, "您还没有安装微信，请先安装微信客户端", Toast.LENGTH_SHORT).show();
				}

			}
			break;

		case R.id.login_qq:
			platform_type = "1002";
			if (qq_text.getText().equals(getString(R.string.yet_bind))) {
				Intent intent = new Intent(this, RemoveBindLoginActivity.class);
				intent.putExtra("type", "1002");
				startActivityForResult(intent, Resources.REMOVE_BIND_LOGIN_ACTIVITY);
			} else {
				showAlertDialog("QQ");
			}
			break;

		case R.id.login_sina:
			platform_type = "1003";
			if (text_sina_weibo.getText().equals(getString(R.string.yet_bind))) {
				Intent intent = new Intent(this, RemoveBindLoginActivity.class);
				intent.putExtra("type", "1003");
				startActivityForResult(intent, Resources.REMOVE_BIND_LOGIN_ACTIVITY);
			} else {
				showAlertDialog("新浪微博");
			}

			break;
		}

	}

	/**
	 * The type argument only fills the dialog title; the platform to authorize is chosen from
	 * platform_type when the user confirms.
	 */
	private void showAlertDialog(String type) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ThirdPartyLoginPlatformActivity.this);
		alertDialog.setTitle("绑定" + type + "账号").setMessage("绑定成功后，可快捷登录会员")
				.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Codes map to ShareSDK platform names; any code other than "1001" or
						// "1002" falls through to SinaWeibo.
						if (platform_type.equals("1001")) {
							login("Wechat");
						} else if (platform_type.equals("1002")) {
							login("QQ");
						} else {
							login("SinaWeibo");
						}
					}
				}).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setCancelable(false).show();
	}

	/**
	 * Both listener methods return true, so every completed authorization goes on to initData in
	 * handleMessage.
	 */
	private void login(String platformName) {
		setPlatform(platformName);
		setOnLoginListener(new OnLoginListener() {

			@Override
			public boolean onRegister(UserInfo info) {
				return true;
			}

			@Override
			public boolean onLogin(String platform, HashMap<String, Object> res) {
				return true;
			}
		});
		login(ThirdPartyLoginPlatformActivity.this);
	}

	public void login(Context context) {

		this.context = context.getApplicationContext();
		// With no platform name, or a name ShareSDK does not know, it returns without setting a
		// listener, so no message and no toast follow.
		if (platformName == null) {
			return;
		} else {
			ShareSDK.initSDK(context);
			Platform plat = ShareSDK.getPlatform(platformName);
			if (plat == null) {
				return;
			} else {
				// An already valid authorization is removed first, so the user authorizes afresh.
				if (plat.isAuthValid()) {
					plat.removeAccount(true);
				}
				plat.SSOSetting(false);
				plat.setPlatformActionListener(new PlatformActionListener() {
					public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
						Log.e("+++++++++", "MSG_AUTH_COMPLETE");
						Message msg = new Message();
						msg.what = MSG_AUTH_COMPLETE;
						msg.arg2 = action;
						// The completion message carries the platform name and the result map, in
						// that order, as handleMessage unpacks them.
						msg.obj = new Object[] { plat.getName(), res };
						loginhandler.sendMessage(msg);
					}

					public void onError(Platform plat, int action, Throwable t) {
						Log.e("+++++++++", "MSG_AUTH_ERROR");
						Message msg = new Message();
						msg.what = MSG_AUTH_ERROR;
						msg.arg2 = action;
						msg.obj = t;
						loginhandler.sendMessage(msg);
						t.printStackTrace();
					}

					public void onCancel(Platform plat, int action) {
						Log.e("+++++++++", "MSG_AUTH_CANCEL");
						Message msg = new Message();
						msg.what = MSG_AUTH_CANCEL;
						msg.arg2 = action;
						msg.obj = plat;
						loginhandler.sendMessage(msg);
					}
				});
				// Asks ShareSDK for the authorized user's own profile; the outcome comes back only
				// through the listener set above.
				plat.showUser(null);
			}
		}
	}

	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case MSG_AUTH_CANCEL: {
			Toast.makeText(context, "取消", Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_ERROR: {
			Throwable t = (Throwable) msg.obj;
			String text = "caught error: " + t.getMessage();
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			t.printStackTrace();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			Object[] objs = (Object[]) msg.obj;
			String plat = (String) objs[0];
			@SuppressWarnings("unchecked")
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
			// The platform name taken from the callback replaces platformName before initData
			// looks the platform up again.
			if (loginListener != null && loginListener.onLogin(plat, res)) {
				setOnLoginListener(loginListener);
				setPlatform(plat);
				initData();
			}
		}
			break;
		}

		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}

	private void initData() {

		platform = ShareSDK.getPlatform(platformName);
		if (platform != null) {

			// Gender is sent as "1" for "m" and "2" for anything else, including an unknown or
			// null gender.
			gender = platform.getDb().getUserGender();
			if ("m".equals(gender)) {
				gender = "1";
			} else {
				gender = "2";
			}
			if (!TextUtils.isEmpty(userInfo.getUserIcon())) {
				// A stored icon URL ending in "40" has that size replaced, e.g. "abc40" becomes
				// "abc100"; other URLs are kept as they are.
				if (userInfo.getUserIcon().substring(userInfo.getUserIcon().length() - 2, userInfo.getUserIcon().length()).equals("40")) {
					userInfo.setUserIcon(userInfo.getUserIcon().substring(0, userInfo.getUserIcon().length() - 2) + "100");
				} else {
					userInfo.setUserIcon(userInfo.getUserIcon());
				}
			}

			// Only WeChat supplies a unionid, read from the Wechat platform's stored data.
			if (platform_type.equals("1001")) {

				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);

				unionid = wechat.getDb().get("unionid");
			}
			userInfo.setUserName(platform.getDb().getUserName());
			userInfo.setUserNote(platform.getDb().getUserId());

			String s = unionid + "性别：+" + gender + "+ 头像：" + platform.getDb().getUserIcon() + "+ 姓名：+" + platform.getDb().getUserName() + "+ id:+" + platform.getDb().getUserId() + platform_type;
			// The request reads the user id, name and icon from the platform's stored data, not
			// from userInfo.
			sendtppBindMemberRequest(unionid);
		}
	}

	private void sendtppBindMemberRequest(String unionid) {
		// The loading view started here is stopped by handler for every message it receives,
		// success or error.
		LoadingView.startLoading(this, Resources.LOADING4);
		String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/custom/member/tppBindMember";
		app.getRequestBuilder().sendtppBindMemberRequest(0, handler, methodUrl, platform.getDb().getUserId(), platform_type, platform.getDb().getUserName(), platform.getDb().getUserIcon(), gender, unionid, app);

	}

	/**
	 * Receives the bind-request response from the request builder this handler was passed to.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingView.stopLoading();
			switch (msg.what) {
			case HttpEngine.HTTP_RECEIVE_OBJECT:
				// 解析网络数据，更新UI
				Boolean result = app.getParseResponce().parseLoginResponce(msg.getData().getByteArray("resp"));
				unionid = "";
				// On success only the platform in platform_type switches to the bound icon and
				// label; a false parse result changes nothing on screen.
				if (result) {

					if (platform_type.equals("1001")) {
						wechat_img.setImageDrawable(getResources().getDrawable(R.drawable.login_wechat1));
						text_weixin.setText(R.string.yet_bind);
					}

					if (platform_type.equals("1002")) {
						qq_img.setImageDrawable(getResources().getDrawable(R.drawable.login_qq1));
						qq_text.setText(R.string.yet_bind);
					}

					if (platform_type.equals("1003")) {
						sina_img.setImageDrawable(getResources().getDrawable(R.drawable.login_sina1));
						text_sina_weibo.setText(R.string.yet_bind);
					}
				}

				break;
			case HttpEngine.HTTP_RECEIVE_ERROR:
				unionid = "";
				// 显示失败消息
				Toast.makeText(ThirdPartyLoginPlatformActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Shows msg in a non-cancelable dialog whose confirm button only closes it.
	 */
	private void productMsgs(String msg) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.simpledialog_title)).setMessage(msg).setCancelable(false).setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// From the unbind screen, on RESULT_OK the selected platform is shown as
		// unbound again; a cancel leaves the display unchanged.
		if (requestCode == Resources.REMOVE_BIND_LOGIN_ACTIVITY && resultCode == RESULT_OK) {

			// platform_type still holds the code of the platform whose unbind screen was opened,
			// so only that platform returns to the unbound icon and label.
			if (platform_type.equals("1001")) {
				wechat_img.setImageDrawable(getResources().getDrawable(R.drawable.login_wechat2));
				text_weixin.setText(R.string.not_bind);
			}

			if (platform_type.equals("1002")) {
				qq_img.setImageDrawable(getResources().getDrawable(R.drawable.login_qq2));
				qq_text.setText(R.string.not_bind);
			}

			if (platform_type.equals("1003")) {
				sina_img.setImageDrawable(getResources().getDrawable(R.drawable.login_sina2));
				text_sina_weibo.setText(R.string.not_bind);
			}

		}

	}
}
