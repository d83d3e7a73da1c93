/*
 * Shows the member's own page: login state, name, card type, avatar, third-party binding icons and
 * the image cache size. onResume picks the path: logged out shows the logged-out views, logged in
 * calls sendMemberInfoRequest, whose reply reaches handler, fills the views, stores it in result
 * and saves name and balance in the user model. Changing the avatar is a chain of
 * startActivityForResult steps (popup, camera or gallery, crop, Base64 upload), and avatarshandler
 * reloads member info after a successful upload. Protected entries send a logged-out user to
 * LoginActivity, and onActivityResult restores the views and reloads when login returns RESULT_OK.
 */
package com.garrirel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.MemberInfoModel;
import com.garrirel.smartymall.R;
import com.garrirel.utils.DataCleanManager;
import com.garrirel.utils.Resources;
import com.garrirel.view.CircleTransform;
import com.garrirel.view.PhotographPopWindow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MyActivity extends BaseActivity
{
	/**
	 * Logout entry, visible only while the page shows a logged-in member.
	 */
	private TextView exit_the_currently_logged;

	private PhotographPopWindow menuWindow;

	private TextView set_tv_guid_user_shopname;

	private TextView set_tv_guide_user_name;

	private Intent intent;

	private ImageView img_photo;

	/**
	 * Request codes 0, 333 and 222 tell the gallery, camera and crop steps apart in
	 * onActivityResult.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;

	private static final int CAMERA_REQUEST_CODE = 333;

	private static final int RESULT_REQUEST_CODE = 222;

	/**
	 * Camera output file at the external storage root; the camera branch of onActivityResult
	 * rebuilds this same path to read the photo back.
	 */
	private static final String IMAGE_NAMEAA = "headPicimage.jpg";

	/**
	 * Counts back presses for onKeyDown; it is never reset, so the second press at any later time
	 * finishes the activity.
	 */
	private int count;

	private UIApplication app;

	private TextView cache_size_txt;

	private TextView no_sh;

	private LinearLayout ly_isperfect;

	/**
	 * Last member model parsed by handler; null before the first reply and again after a reply
	 * that fails to parse, and share_login refuses to open while it is null.
	 */
	private MemberInfoModel result;

	private ImageView wechat_img;

	private ImageView qq_img;

	private ImageView sina_img;

	PullToRefreshScrollView mPullRefreshScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my);
		app = (UIApplication) getApplication();
		this.exit_the_currently_logged = (TextView) findViewById(R.id.exit_the_currently_logged);
		this.set_tv_guid_user_shopname = (TextView) findViewById(R.id.set_tv_guid_user_shopname);
		this.set_tv_guide_user_name = (TextView) findViewById(R.id.guide_user_name);
		this.no_sh = (TextView) findViewById(R.id.no_sh);
		this.ly_isperfect = (LinearLayout) findViewById(R.id.ly_isperfect);
		// The prompt panel starts hidden; only handler shows it, when HttpMsg.isperfect is "1".
		ly_isperfect.setVisibility(View.GONE);
		this.img_photo = (ImageView) findViewById(R.id.photo_img);
		this.cache_size_txt = (TextView) findViewById(R.id.cache_size_txt);
		wechat_img = (ImageView) findViewById(R.id.wechat_img);
		qq_img = (ImageView) findViewById(R.id.qq_img);
		sina_img = (ImageView) findViewById(R.id.sina_img);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Only a pull down from the top triggers a refresh.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// GetDataTask waits in the background, then reloads member info and ends the
				// refresh indicator.
				new GetDataTask().execute();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A logged-in user goes straight to a member info request; initActivity, with its cache
		// size update, runs from here only when logged out.
		if (!app.getUserModel().isLoginStatus())
		{
			initActivity();
		}
		else
		{
			sendMemberInfoRequest();
		}
	}

	private void initActivity()
	{
		if (!app.getUserModel().isLoginStatus())
		{
			this.no_sh.setVisibility(View.VISIBLE);
			this.img_photo.setImageDrawable(getResources().getDrawable(R.drawable.wode_touxiang));
			this.exit_the_currently_logged.setVisibility(View.GONE);
			this.set_tv_guid_user_shopname.setVisibility(View.GONE);
			this.set_tv_guide_user_name.setVisibility(View.GONE);
		}
		else
		{
			this.exit_the_currently_logged.setVisibility(View.VISIBLE);
			this.set_tv_guid_user_shopname.setVisibility(View.VISIBLE);
			this.set_tv_guide_user_name.setVisibility(View.VISIBLE);
			this.no_sh.setVisibility(View.GONE);
			sendMemberInfoRequest();
		}
		// Stays empty if getTotalCacheSize throws, so the label then shows an empty string.
		String cacheSize = "";
		try
		{
			cacheSize = DataCleanManager.getTotalCacheSize(MyActivity.this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The exact text "0.0Byte" is shown as "0KB"; any other size string is displayed
		// unchanged.
		if (cacheSize.equals("0.0Byte"))
		{
			cache_size_txt.setText("0KB");
		}
		else
		{
			cache_size_txt.setText(cacheSize);
		}
	}

	/**
	 * Receives the logout reply; the local logout in btnClick does not wait for it and has already
	 * changed the views.
	 */
	private Handler logouthandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT)
			{
				Boolean result = app.getParseResponce().parseLoginResponce(msg.getData().getByteArray("resp"));
				if (result)
				{

				}
			}
			else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR)
			{

			}
		}
	};

	/***
	 * 处理页面按钮点击
	 */
	public void btnClick(View v)
	{
		switch (v.getId())
		{
			// Both tv_chek and tv_close dismiss the ly_isperfect prompt; only tv_chek also
			// broadcasts an intent whose goto extra names MemberCardActivity.
			case R.id.tv_chek:
				ly_isperfect.setVisibility(View.GONE);
				Intent intent = new Intent("beelade");
				intent.putExtra("goto", "MemberCardActivity");
				sendBroadcast(intent);
				break;
			case R.id.tv_close:
				ly_isperfect.setVisibility(View.GONE);
				break;
			case R.id.exit_the_currently_logged:
				// The request is sent first, then login is cleared and saved locally; all three
				// binding icons go back to their unlit drawables, and result keeps the old model,
				// but share_login checks loginStatus before it.
				sendlogout();
				app.getUserModel().loginStatus = false;
				app.getUserService().saveUser();
				app.getSettingsService().saveSettings();
				this.no_sh.setVisibility(View.VISIBLE);
				this.img_photo.setImageDrawable(getResources().getDrawable(R.drawable.wode_touxiang));
				this.exit_the_currently_logged.setVisibility(View.GONE);
				this.set_tv_guid_user_shopname.setVisibility(View.GONE);
				this.set_tv_guide_user_name.setVisibility(View.GONE);
				wechat_img.setImageDrawable(getResources().getDrawable(R.drawable.login_wechat2));
				qq_img.setImageDrawable(getResources().getDrawable(R.drawable.login_qq2));
				sina_img.setImageDrawable(getResources().getDrawable(R.drawable.login_sina2));
				break;
			case R.id.rl_myorderlist:
				// This check repeats for every protected entry below: a logged-out user goes to
				// noLogin instead of the screen.
				if (!this.app.getUserModel().isLoginStatus())
				{
					noLogin();
				}
				else
				{
					this.intent = new Intent(MyActivity.this, MyOrderListActivity.class);
					startActivity(this.intent);
				}
				break;
			// Also requires a loaded member model, because it is passed as an extra. The platform
			// screen returns with THIRD_PARTY_LOGIN_PLATFORM_ACTIVITY, which reloads member info.
			case R.id.share_login:
				if (!this.app.getUserModel().loginStatus || this.result == null)
				{
					noLogin();
				}
				else
				{
					Intent intent1 = new Intent(MyActivity.this, ThirdPartyLoginPlatformActivity.class);
					intent1.putExtra("MemberInfoModel", this.result);
					startActivityForResult(intent1, Resources.THIRD_PARTY_LOGIN_PLATFORM_ACTIVITY);
				}
				break;
			case R.id.photo_img:
				if (!app.getUserModel().loginStatus)
				{
					noLogin();
				}
				else
				{
					setPhotograph();
				}
				break;
			case R.id.my_integral:
				if (!this.app.getUserModel().isLoginStatus())
				{
					noLogin();
				}
				else
				{
					// Any return from the integral screen reloads member info,
					// whatever the result code.
					this.intent = new Intent(MyActivity.this, MyIntegralActivity.class);
					startActivityForResult(this.intent, Resources.MY_INTEGRAL_ACTIVITY);
				}
				break;
			case R.id.my_coupon:
				if (!this.app.getUserModel().isLoginStatus())
				{
					noLogin();
				}
				else
				{
					this.intent = new Intent(MyActivity.this, MyCouponActivity.class);
					startActivity(this.intent);
				}
				break;
			case R.id.rl_parking_record:
				if (!this.app.getUserModel().isLoginStatus())
				{
					noLogin();
				}
				else
				{
					this.intent = new Intent(MyActivity.this, ParkingRecordActivity.class);
					startActivity(this.intent);
				}
				break;
			case R.id.rl_feed_back:
				if (!this.app.getUserModel().isLoginStatus())
				{
					noLogin();
				}
				else
				{
					this.intent = new Intent(MyActivity.this, FeedbackActivity.class);
					startActivity(this.intent);
				}
				break;
			case R.id.lnl_clear_cache:
				// The dialog cannot be dismissed by back or outside touch; only the positive
				// button runs clear_cache, the negative one does nothing.
				new AlertDialog.Builder(this).setTitle(getString(R.string.simpledialog_title)).setMessage(getString(R.string.clear_cache)).setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						clear_cache();
					}
				}).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).setCancelable(false).show();
				break;
			case R.id.lnl_about:
				// About opens whether or not the user is logged in.
				this.intent = new Intent(MyActivity.this, AboutActivity.class);
				startActivity(this.intent);
				break;
			case R.id.no_sh:
				noLogin();
				break;
			default:
				break;
		}
	}

	private void sendlogout()
	{
		String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/custom/member/logout";
		// The logout reply is delivered to logouthandler.
		this.app.getRequestBuilder().sendcouponGetrestrictRequest(0, logouthandler, methodUrl, app);
	}

	private void noLogin()
	{
		this.intent = new Intent(MyActivity.this, LoginActivity.class);
		// Opened for a result so that a RESULT_OK return from login makes onActivityResult show
		// the logged-in views and request member info.
		startActivityForResult(this.intent, Resources.LOGIN_REQUESTCODE);
	}

	private void clear_cache()
	{
		// Glide clears its memory cache on the main thread but needs a background thread for the
		// disk cache, hence the split.
		Glide.get(this).clearMemory();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Glide.get(MyActivity.this).clearDiskCache();
			}
		}).start();
		// The label reads "0KB" right away, before the disk clearing thread has finished.
		cache_size_txt.setText("0KB");
	}

	private void setPhotograph()
	{
		// A new popup is created on each tap; itemsOnClick closes it before starting the camera or
		// gallery.
		menuWindow = new PhotographPopWindow(MyActivity.this, itemsOnClick);
		menuWindow.showAtLocation((View) findViewById(R.id.photo_img), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		menuWindow.setStartAnim();
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			menuWindow.close();
			switch (v.getId())
			{
				case R.id.btn_take_photo:
					uploadPicByCamre();
					break;
				case R.id.btn_pick_photo:
					uploadPicByPoto();
					break;
				default:
					break;
			}
		}
	};

	protected void uploadPicByPoto()
	{
		// Only pickIntent is started; its reply carries the chosen image URI, which
		// onActivityResult passes to startPhotoZoom.
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent intentFromGallery = new Intent();
		// 设置文件类型
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(pickIntent, IMAGE_REQUEST_CODE);
	}

	private void uploadPicByCamre()
	{
		// 跳转系统照相机
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to the fixed file, so the reply Intent is not read for
		// the image.
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_NAMEAA)));
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Login counts only on RESULT_OK; integral and third-party returns reload whatever the
		// result code; the photo steps go on for any code except RESULT_CANCELED.
		if (requestCode == Resources.LOGIN_REQUESTCODE && resultCode == RESULT_OK)
		{
			this.exit_the_currently_logged.setVisibility(View.VISIBLE);
			this.set_tv_guid_user_shopname.setVisibility(View.VISIBLE);
			this.set_tv_guide_user_name.setVisibility(View.VISIBLE);
			this.no_sh.setVisibility(View.GONE);
			sendMemberInfoRequest();
		}
		else if (requestCode == Resources.MY_INTEGRAL_ACTIVITY)
		{
			sendMemberInfoRequest();
		}
		else if (requestCode == IMAGE_REQUEST_CODE && resultCode != RESULT_CANCELED)
		{
			// Assumes the gallery reply carries an Intent with a data URI whenever it was not
			// cancelled.
			Uri uri = data.getData();
			startPhotoZoom(uri);
		}
		else if (requestCode == CAMERA_REQUEST_CODE && resultCode != RESULT_CANCELED)
		{
			// Same path the camera was told to write to in uploadPicByCamre.
			File temp = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_NAMEAA);
			Uri uri = Uri.fromFile(temp);
			startPhotoZoom(uri);
		}
		else if (requestCode == RESULT_REQUEST_CODE && resultCode != RESULT_CANCELED)
		{
			// The crop result carries the bitmap itself, read by getImageToView.
			getImageToView(data);
		}
		else if (requestCode == Resources.THIRD_PARTY_LOGIN_PLATFORM_ACTIVITY)
		{
			sendMemberInfoRequest();
		}
	}

	/***
	 * 剪切图像
	 */
	public void startPhotoZoom(Uri uri)
	{
		// Asks for a 1:1 crop scaled to 360 by 360, and return-data true puts the bitmap into the
		// "data" extra that getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 360);
		intent.putExtra("outputY", 360);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 上传裁剪之后的图片数据
	 */
	private void getImageToView(Intent data)
	{
		Bundle extras = data.getExtras();
		// Some crop apps return the picture's address only, with no inline bitmap: nothing to upload.
		if (extras != null && extras.getParcelable("data") != null)
		{
			Bitmap photo = extras.getParcelable("data");
			RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), photo);
			roundedDrawable.setCornerRadius(100.0F);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
			byte[] bytes = baos.toByteArray();
			// NO_WRAP gives one unbroken Base64 line, so the string sent holds no line breaks; a
			// 360 by 360 JPEG of n bytes becomes 4 × ceil(n/3) characters.
			String imgobj = Base64.encodeToString(bytes, Base64.NO_WRAP);
			senduser_photo(imgobj);
		}
	}

	private void senduser_photo(String avatar)
	{
		String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/custom/member/uploadAvatar";
		// The upload reply is delivered to avatarshandler.
		this.app.getRequestBuilder().senduser_photoRequest(0, avatarshandler, methodUrl, avatar, app);
	}

	private Handler avatarshandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT)
			{
				// Success is judged with parseLoginResponce; on true, member info is reloaded so
				// the new avatar URL is loaded into img_photo; failures and errors change nothing.
				Boolean result = app.getParseResponce().parseLoginResponce(msg.getData().getByteArray("resp"));
				if (result)
				{
					sendMemberInfoRequest();
				}
			}
			else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR)
			{

			}
		}
	};

	private void sendMemberInfoRequest()
	{
		String methodUrl = app.getSettingsModel().service_Url + "/smartMall/appapi/custom/member/memberInfo";
		// The reply for the stored custom_id is delivered to handler, whichever caller sent it.
		this.app.getRequestBuilder().sendMemberInfoRequest(0, handler, methodUrl, app.getUserModel().custom_id, app);
	}

	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT)
			{
				// Overwrites result even when parsing fails, so a failed reply leaves it null.
				result = app.getParseResponce().MemberInfoResponce(msg.getData().getByteArray("resp"));
				if (result != null)
				{
					exit_the_currently_logged.setVisibility(View.VISIBLE);
					set_tv_guid_user_shopname.setVisibility(View.VISIBLE);
					set_tv_guide_user_name.setVisibility(View.VISIBLE);
					no_sh.setVisibility(View.GONE);
					set_tv_guid_user_shopname.setText(result.getMember_name());
					// A type name equal to the text "null" is shown as the default label 会员卡.
					if (result.getType_name().equals("null"))
					{
						set_tv_guide_user_name.setText("会员卡");
					}
					else
					{
						set_tv_guide_user_name.setText(result.getType_name());
					}
					// Loads the avatar through the application context, falls back to
					// wode_touxiang on error and crops it to a circle with CircleTransform.
					Glide.with(app).load(result.getAvatar_url()).error(R.drawable.wode_touxiang).transform(new CircleTransform(MyActivity.this)).into(img_photo);
					// Name and balance are copied into the shared user model and saved together
					// with the settings.
					app.getUserModel().member_name = result.getMember_name();
					app.getUserModel().balance = result.getBalance();
					app.getUserService().saveUser();
					app.getSettingsService().saveSettings();
					// Each icon is lit when its code is in the binding list: "1001" for
					// wechat_img, "1002" for qq_img, "1003" for sina_img; for example ["1002"]
					// lights only the QQ icon, and a null or empty list leaves all three unlit.
					if (result.getTpp_bind_info() != null && result.getTpp_bind_info().size() > 0)
					{
						if (result.getTpp_bind_info().contains("1001"))
						{
							wechat_img.setImageDrawable(getResources().getDrawable(R.drawable.login_wechat1));
						}
						else
						{
							wechat_img.setImageDrawable(getResources().getDrawable(R.drawable.login_wechat2));
						}
						if (result.getTpp_bind_info().contains("1002"))
						{
							qq_img.setImageDrawable(getResources().getDrawable(R.drawable.login_qq1));
						}
						else
						{
							qq_img.setImageDrawable(getResources().getDrawable(R.drawable.login_qq2));
						}
						if (result.getTpp_bind_info().contains("1003"))
						{
							sina_img.setImageDrawable(getResources().getDrawable(R.drawable.login_sina1));
						}
						else
						{
							sina_img.setImageDrawable(getResources().getDrawable(R.drawable.login_sina2));
						}
					}
					else
					{
						wechat_img.setImageDrawable(getResources().getDrawable(R.drawable.login_wechat2));
						qq_img.setImageDrawable(getResources().getDrawable(R.drawable.login_qq2));
						sina_img.setImageDrawable(getResources().getDrawable(R.drawable.login_sina2));
					}
					// The flag is static and used once: the prompt opens on the first reply that
					// sees "1" and the flag is set back to "0", so later reloads do not reopen it.
					if (HttpMsg.isperfect.equals("1"))
					{
						ly_isperfect.setVisibility(View.VISIBLE);
						HttpMsg.isperfect = "0";
					}
				}
				else
				{
					// A failed parse resets the page to the logged-out look, whatever the cause.
					wechat_img.setImageDrawable(getResources().getDrawable(R.drawable.login_wechat2));
					qq_img.setImageDrawable(getResources().getDrawable(R.drawable.login_qq2));
					sina_img.setImageDrawable(getResources().getDrawable(R.drawable.login_sina2));
					no_sh.setVisibility(View.VISIBLE);
					img_photo.setImageDrawable(getResources().getDrawable(R.drawable.wode_touxiang));
					exit_the_currently_logged.setVisibility(View.GONE);
					set_tv_guid_user_shopname.setVisibility(View.GONE);
					set_tv_guide_user_name.setVisibility(View.GONE);
					// Only result false with code "999" clears and saves the login state; code "1"
					// calls getToken; with any other code loginStatus stays true, so the next
					// onResume requests again.
					if (!HttpMsg.result && HttpMsg.result_code.equals("999"))
					{
						app.getUserModel().loginStatus = false;
						app.getUserService().saveUser();
						app.getSettingsService().saveSettings();
					}
					else if (HttpMsg.result_code.equals("1"))
					{
						getToken();
					}
				}
			}
			else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR)
			{
				// A network error only shows a toast and leaves the current views as they are.
				Toast.makeText(MyActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The first back press shows a toast and the second finishes the activity; returning
			// true keeps the default back handling from running.
			count++;
			if (count == 2)
			{
				finish();
			}
			else
			{
				Toast.makeText(MyActivity.this, R.string.msg_confirm_logout, Toast.LENGTH_LONG).show();
			}
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Runs a fixed 2000 ms wait off the main thread, then in onPostExecute on the main thread
	 * sends the member request and ends the refresh indicator before the reply has arrived.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]>
	{

		@Override
		protected String[] doInBackground(Void... params)
		{
			// Simulates a background job.
			try
			{
				Thread.sleep(2000);
			}
			catch (InterruptedException e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			sendMemberInfoRequest();
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
