/*
 * Runs phone-number login with an SMS code, and third-party login through ShareSDK, then stores
 * the member id and login state in the application's user model and settings and finishes with
 * RESULT_OK. On create it first sends a register request, whose reply the application parses.
 * Phone login goes from btnClick to sendonCodeRequest or sendLoginRequest; both replies come to
 * handler, which branches on the shared sendonType field set just before each request. Third-party
 * login goes through login, the platform listener, handleMessage on the main looper, initData and
 * sendTppQuickLoginRequest. A "0" reply there switches the screen to bind-mobile mode, so the next
 * phone login ends in sendtppBindMemberRequest.
 */
package com.garrirel.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.sharesdklogin.OnLoginListener;
import com.garrirel.sharesdklogin.UserInfo;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.utils.Utils;
import com.garrirel.view.LoadingView;

import java.util.HashMap;

/**
 * Implements Handler.Callback so that loginhandler can hand ShareSDK authorization results to
 * handleMessage.
 */
public class LoginActivity extends Activity implements Handler.Callback{
	private UIApplication app;
	private EditText  usermobile,password;
	private TextView  get_code,login_btn,title_name;
	private String mobile,code;
	/**
	 * sendonType tells handler how to parse a reply: "mobile" for the code request,
	 * "tppBindMember" for binding, and anything else for phone login; gender ends up as "1" or "2"
	 * after initData.
	 */
	private String gender,sendonType;
	/**
	 * Countdown that keeps get_code disabled after a code has been sent; it is started only when
	 * the code request succeeds.
	 */
	private TimeCount time;
	private LinearLayout ly_login_yes;
	private RelativeLayout tpp_quick_login;
	private OnLoginListener loginListener;
	private Context context;
	/**
	 * Message codes that the platform listener posts to loginhandler and that handleMessage
	 * switches on.
	 */
	private static final int MSG_AUTH_CANCEL = 1;
	private static final int MSG_AUTH_ERROR = 2;
	private static final int MSG_AUTH_COMPLETE = 3;
	private Platform platform;
	/**
	 * platform_type is the code sent to the server: btnClick sets "1001" for WeChat, "1002" for QQ
	 * and "1003" for Sina Weibo before calling login.
	 */
	private String platformName, platform_type;
	/**
	 * Filled only for WeChat in initData, sent with the bind request, and cleared after a
	 * successful quick login.
	 */
	private String unionid = "";
	/**
	 * Bound to the main looper, so listener callbacks reach handleMessage on the UI thread
	 * whatever thread they run on.
	 */
	private Handler loginhandler = new Handler(Looper.getMainLooper(), this);
	
	public void setOnLoginListener(OnLoginListener login) {
		loginListener = login;
	}

	public void setPlatform(String platform) {
		this.platformName = platform;
	}	
	/**
	 * 注册回调Handler
	 */
	private Handler tokenhandler = new Handler(){
		 // The register reply bytes are taken from the "resp" entry and handed to the
		 // application's parser; on failure only a toast is shown.
		 public void handleMessage(Message msg){
		        super.handleMessage(msg);
		        if(msg.what == HttpEngine.HTTP_RECEIVE_OBJECT){
		        	app.getParseResponce().RegisterResponce(msg.getData().getByteArray("resp"));
		        }
		        else if(msg.what == HttpEngine.HTTP_RECEIVE_ERROR){
		        	Toast.makeText(LoginActivity.this, getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
		        }
		   }
	};

	/**
	 * 注册
	 */
	private void sendGettokenRequest() {
		// The device's Android id serves as the client code for registering.
		String client_code = Utils.getAndroidId(this);
		String methodUrl = app.getSettingsModel().service_Url + "/appapi/authorize/register?app_code=YOUR_APP_CODE";
		app.getRequestBuilder().sendRegisterRequest(0, tokenhandler, methodUrl, client_code);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		app =(UIApplication) getApplication();
		initActivity();
		// Registration is requested every time this screen is created, before any login can be
		// tried.
		sendGettokenRequest();
	}

	/**
	 * 初始化
	 */
	private void initActivity() {
		// 60000 ms in total with one tick every 1000 ms, so the button stays disabled for about a
		// minute.
		time = new TimeCount(60000, 1000);
		get_code = (TextView) findViewById(R.id.get_code_btn);
		login_btn = (TextView) findViewById(R.id.login_btn);
		login_btn.setText(getString(R.string.btn_login));
		tpp_quick_login = (RelativeLayout) findViewById(R.id.tpp_quick_login);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.btn_login));
		ly_login_yes = (LinearLayout) findViewById(R.id.ly_login_yes);
		final LinearLayout securitycode_layout = (LinearLayout) findViewById(R.id.securitycode_layout);
		usermobile = (EditText) findViewById(R.id.usermobile_txt);
		final LinearLayout pwd_layout = (LinearLayout) findViewById(R.id.code_layout);
		password = (EditText) findViewById(R.id.coode_txt);
		
		// The two focus listeners only swap the frame drawable, pink while focused and gray
		// otherwise.
		usermobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					securitycode_layout.setBackgroundResource(R.drawable.circle_pink_white_color);
				} else {
					securitycode_layout.setBackgroundResource(R.drawable.circle_gray_white_color);
				}
			}
		});
		
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pwd_layout.setBackgroundResource(R.drawable.circle_pink_white_color);
				} else {
					pwd_layout.setBackgroundResource(R.drawable.circle_gray_white_color);
				}
			}
		});		
		// Prefills the last saved mobile number, if one exists.
		if(app.getUserModel().mobile != null && !app.getUserModel().mobile.equals("")){
			usermobile.setText(app.getUserModel().mobile);
		}
	}

	/**
	 * 控件点击事件
	 * @param v
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.get_code_btn:
			mobile = usermobile.getText().toString();
			// An empty or invalid number stops here with a toast, and no request is sent.
			if(mobile==null||mobile.equals("")||!Utils.isValidPhone(mobile)){
				Toast.makeText(this, R.string.txt_write_check_number, Toast.LENGTH_SHORT).show();
				return;
			}
			sendonCodeRequest(mobile);
			break;
		case R.id.login_btn:
			mobile = usermobile.getText().toString().trim();
			code=password.getText().toString();
			// Login needs both a valid number and a non-empty code before any request goes out.
			if(mobile==null||mobile.equals("")||!Utils.isValidPhone(mobile)){
				Toast.makeText(this, R.string.txt_write_check_number, Toast.LENGTH_SHORT).show();
				return;
			}
			if(code==null||code.equals("")){
				Toast.makeText(this, R.string.import_note_code, Toast.LENGTH_SHORT).show();
				return;
			}
			sendLoginRequest(mobile,code);
			break;
		case R.id.ly_login_yes:
			// 会员手册
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url","https://member.example/smartMall/integrationRule/memberManual");
			startActivity(intent);
			break;
		case R.id.title_left_bt:
			finish();
			break;
		case R.id.sina_login:
			platform_type = "1003";
			login("SinaWeibo");
			break;
		case R.id.qq_login:
			platform_type = "1002";
			login("QQ");
			break;
		case R.id.wechat_login:
			platform_type = "1001";
			// WeChat login starts only when the WeChat client is installed; otherwise a toast asks
			// the user to install it.
			if (Utils.isWeixinAvilible(this)) {
				login("Wechat");
			} else {
				Toast.makeText(this, "您还没有安装微信，请先安装微信客户端", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送验证码
	 * @param phonnum:电话号码
	 */
	private void sendonCodeRequest(String phonnum) {
		// Setting "mobile" makes handler read the reply as a code request rather than a login.
		sendonType = "mobile";
		String url=app.getSettingsModel().service_Url+"/smartMall/appapi/custom/sendLoginCaptcha";
		app.getRequestBuilder().sendMobilecodeRequest(0, handler, url, phonnum,app);
	}

	/**
	 * 手机号登录
	 * @param phone:电话号码
	 * @param code:验证码
	 */
	private void sendLoginRequest(String phone,String code) {
		// Loading is shown here, and handler hides it when any reply arrives.
		LoadingView.startLoading(LoginActivity.this, Resources.LOADING4);
		// An empty sendonType sends the reply to handler's final branch, which parses it as a
		// login result.
		sendonType = "";
		String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/custom/member/login";
		app.getRequestBuilder().sendLoginRequest(0, handler, methodUrl, phone, code,app);
	}
	/*
	 * 第三方账号绑定会员
	 */
	private void sendtppBindMemberRequest() {
		LoadingView.startLoading(LoginActivity.this, Resources.LOADING4);
		sendonType = "tppBindMember";
		String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/custom/member/tppBindMember";
		// Uses the id, name and icon held in the platform's database, plus gender and unionid from
		// initData, so platform must have been set by initData first.
		app.getRequestBuilder().sendtppBindMemberRequest(0, handler, methodUrl,  platform.getDb().getUserId(), platform_type, platform.getDb().getUserName(), platform.getDb().getUserIcon(), gender, unionid, app);
	}
	/**
	 *移动分析服务登录数据管理
	 *保存应用数据
	 * @param result
	 */
	private void loginSuccess(String result) {
		// Records the number with the analytics service, saves mobile and the returned member id,
		// then branches: "0" counts as a new member and opens the profile screen; otherwise bind
		// mode sends the bind request, and plain login marks the user logged in and finishes.
		MANService manService = MANServiceProvider.getService();
		manService.getMANAnalytics().updateUserAccount("usernick",mobile);
		app.getUserModel().mobile = mobile;
		app.getUserModel().custom_id = result;
		app.getUserService().saveUser();
		app.getSettingsService().saveSettings();
		if(result.equals("0")){
			manService.getMANAnalytics().userRegister(mobile);
			Intent intent = new Intent(this, PerfectInformationActivity.class);
			// 开启Activity并请求数据
			startActivityForResult(intent, Resources.PERFECT_INFORMATION_ACTIVITY);
		}else{
			// The button text serves as the mode flag; tppQuickLoginhandler changes it to
			// bind_mobile when the third-party account has no member.
			if(login_btn.getText().equals(getString(R.string.bind_mobile))){
				sendtppBindMemberRequest();
			}else{
				app.getUserModel().loginStatus =true;
				app.getUserService().saveUser();
				app.getSettingsService().saveSettings();
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/*
	 * 验证码倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 总时长,计时的时间间隔
		}

		@Override
		public void onFinish() {// 当计时完毕的时候调用
			get_code.setBackgroundResource(R.drawable.circle_green_color);
			get_code.setText("获取验证码");
			get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			get_code.setBackgroundResource(R.drawable.circle_gray_color);
			get_code.setClickable(false);
			// Integer division of the time left: 45300 ms shows "(45s)".
			get_code.setText("(" + millisUntilFinished / 1000 + "s)");
		}
	}
	
	/**
	 * 登录回调Handler
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Loading is hidden for every reply, including code requests that never showed it.
			LoadingView.stopLoading();
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				if (sendonType.equals("mobile")) {
					// The code request succeeds when the parser returns true, which starts the
					// countdown. On failure, result code "1" re-registers without resending the
					// code, "998" shows result_msg in a dialog, and other codes do nothing.
					Boolean resultCode = app.getParseResponce().parseLoginResponce(msg.getData().getByteArray("resp"));
					if (!resultCode) {
						if(HttpMsg.result_code.equals("1")){
							sendGettokenRequest();
						}else if(HttpMsg.result_code.equals("998")){
							productMsgs(HttpMsg.result_msg);
						}
					}else{
						time.start();
					}
				} else if (sendonType.equals("tppBindMember")) {
					// Only a successful bind is acted on; a failed bind leaves the screen as it
					// is.
					Boolean resultCode = app.getParseResponce().parseLoginResponce(msg.getData().getByteArray("resp"));
					if (resultCode) {
						app.getUserModel().loginStatus =true;
						app.getUserService().saveUser();
						app.getSettingsService().saveSettings();
						setResult(RESULT_OK);
						finish();
					}
				} else {
					String result = app.getParseResponce().loginResponce(msg.getData().getByteArray("resp"));
					// A null member id or a false HttpMsg.result counts as failure and is handled
					// like the code request's failure.
					if (result==null||!HttpMsg.result) {
						if(HttpMsg.result_code.equals("1")){
							sendGettokenRequest();
						}else if(HttpMsg.result_code.equals("998")){
							productMsgs(HttpMsg.result_msg);
						}
					} else {
						loginSuccess(result);
					}
				}
			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
			}
		}
	};
	/**
	 * The listener accepts every login, so each completed authorization continues into initData.
	 */
	private void login(String platformName) {
		OnLoginListener login = new OnLoginListener() {
			@Override
			public boolean onRegister(UserInfo info) {
				return true;
			}

			@Override
			public boolean onLogin(String platform,
					HashMap<String, Object> res) {
				return true;
			}
		};
		setPlatform(platformName);
		setOnLoginListener(login);
		login(this);
	}

	/**
	 * 登录
	 */
	public void login(Context context) {
		// Only the application context is kept; handleMessage uses it for its toasts.
		this.context = context.getApplicationContext();
		if (platformName != null) {
			ShareSDK.initSDK(context);
			Platform plat = ShareSDK.getPlatform(platformName);
			if (plat != null) {
				// Any stored authorization is removed, so the user has to authorize again each
				// time.
				if (plat.isAuthValid()) {
					plat.removeAccount(true);
				}
				plat.SSOSetting(false);
				plat.setPlatformActionListener(new PlatformActionListener() {

					public void onError(Platform plat, int action,
							Throwable t) {
						Log.e("+++++++++", "MSG_AUTH_ERROR");
						// Each callback packs its outcome the same way: the message code in what,
						// the action in arg2 and the payload in obj, posted to loginhandler.
						Message msg = new Message();
						msg.what = MSG_AUTH_ERROR;
						msg.arg2 = action;
						msg.obj = t;
						loginhandler.sendMessage(msg);
						t.printStackTrace();
					}

					public void onComplete(Platform plat, int action,
							HashMap<String, Object> res) {
						Log.e("+++++++++", "MSG_AUTH_COMPLETE");
						Message msg = new Message();
						msg.what = MSG_AUTH_COMPLETE;
						msg.arg2 = action;
						// The platform name and response map travel as a two-element array, which
						// handleMessage unpacks in that order.
						msg.obj = new Object[] { plat.getName(), res };
						loginhandler.sendMessage(msg);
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
				// Starts authorization and the user-info request; results arrive only through the
				// listener above.
				plat.showUser(null);

			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text;
		switch (msg.what) {
		case MSG_AUTH_CANCEL: {
			// 取消
			Toast.makeText(context, "取消", Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_ERROR: {
			// 失败
			Throwable t = (Throwable) msg.obj;
			text = "caught error: " + t.getMessage();
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			productMsgs(text);
			t.printStackTrace();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			// 成功
			Object[] objs = (Object[]) msg.obj;
			String plat = (String) objs[0];
			@SuppressWarnings("unchecked")
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
			if (loginListener != null
					&& loginListener.onLogin(plat, res)) {
				this.setOnLoginListener(loginListener);
				this.setPlatform(plat);
				initData();
			}
		}
			break;
		}
		return false;
	}
	private UserInfo userInfo = new UserInfo();
	@SuppressLint("NewApi")
	@SuppressWarnings("unchecked")
	private void initData() {
		// platformName was set by setPlatform before authorization began.
		platform = ShareSDK.getPlatform(platformName);
		if (platform != null) {
			gender = platform.getDb().getUserGender();
			// Only "m" maps to "1"; any other value, null included, maps to "2".
			if ("m".equals(gender)) {
				gender = "1";
			} else
				gender = "2";
				if(!TextUtils.isEmpty(userInfo. getUserIcon())){
					// An icon address ending in "40" gets those two characters replaced by "100",
					// so ".../40" becomes ".../100".
					if(userInfo. getUserIcon().substring(userInfo. getUserIcon().length()-2, userInfo. getUserIcon().length()).equals("40")){
						userInfo. setUserIcon(userInfo. getUserIcon().substring(0,userInfo. getUserIcon().length()-2)+"100");
					}else{
						userInfo. setUserIcon(userInfo. getUserIcon());
				}
			}	
			if(platform_type.equals("1001")){
				// For WeChat the unionid is read from the WeChat platform's own database.
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				unionid =  wechat.getDb().get("unionid");
			}
			userInfo.setUserName(platform.getDb().getUserName());
			userInfo.setUserNote(platform.getDb().getUserId());
			String s=unionid+"性别："+"+"+gender+"+ "+"头像："+platform.getDb().getUserIcon()+"+ "+"姓名："+"+"+platform.getDb().getUserName() +"+ "+"id:"+"+" +platform.getDb().getUserId()+platform_type;
			// Quick login is keyed by the platform's user id together with platform_type.
			sendTppQuickLoginRequest(platform.getDb().getUserId());
		}
	}
	/*
	 *  第三方登录
	 */
	private void sendTppQuickLoginRequest(String open_id) {
		LoadingView.startLoading(this, Resources.LOADING4);
		String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/custom/member/tppQuickLogin";
		app.getRequestBuilder().sendTppQuickLoginRequest(0, tppQuickLoginhandler, methodUrl, open_id,  platform_type, app);
	}
	/**
	 * 登录回调Handler
	 */
	@SuppressLint("HandlerLeak")
	public Handler tppQuickLoginhandler = new Handler() {
		// On failure, code "1" re-registers and any other code shows result_msg. A "0" result
		// means the third-party account has no member yet, so the screen switches to bind-mobile
		// mode. Any other result is the member id: it is saved and the user is marked logged in.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingView.stopLoading();
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				String result = app.getParseResponce().loginResponce(msg.getData().getByteArray("resp"));
				if (result==null||!HttpMsg.result) {
					if(HttpMsg.result_code.equals("1")){
						sendGettokenRequest();
					}else{
						productMsgs(HttpMsg.result_msg);
					}
				} else {
						if(result.equals("0")){
							// This text is the flag that loginSuccess and onActivityResult test in
							// order to send the bind request.
							login_btn.setText(getString(R.string.bind_mobile));
							tpp_quick_login.setVisibility(View.GONE);
							title_name.setText(R.string.bind_member_mobile);
							ly_login_yes.setVisibility(View.GONE);
						}else{
							unionid="";
							app.getUserModel().custom_id = result;
							app.getUserModel().loginStatus =true;
							app.getUserService().saveUser();
							app.getSettingsService().saveSettings();
							setResult(RESULT_OK);
							finish();
						}
				}
			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
			}
		}
	};
	private void productMsgs(String msg) {
		// Modal dialog that cannot be cancelled; its single confirm button only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 提示
		builder.setTitle(getString(R.string.simpledialog_title)).setMessage(msg).setCancelable(false)
				.setPositiveButton(getString(R.string.btn_confirm),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
							}
						});
		AlertDialog dl = builder.create();
		dl.show();
	}
	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The profile completion is started from loginSuccess for a new member.
		// Only RESULT_OK moves on to either the bind or finish.
		if (requestCode == Resources.PERFECT_INFORMATION_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				if(login_btn.getText().equals(getString(R.string.bind_mobile))){
					sendtppBindMemberRequest();
				}else{
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}
}
