/*
 * Splash entry screen: it saves the app icon as a PNG in external storage, then, with network,
 * sends the register request and, whatever its outcome, chooses between the first-run start page
 * and a two-second splash before the main tabs. Without network it opens MainTabActivity at once.
 * A launch counter kept in SharedPreferences marks the first run.
 */
package com.garrirel.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.http.HttpEngine;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Navigation happens only after the register reply, so the splash stays until the handler runs.
 */
public class MainActivity extends BaseActivity {
	private LinearLayout ly;
	private ImageView img;
	private UIApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app =(UIApplication) getApplication();
		img = (ImageView) findViewById(R.id.img);
		ly = (LinearLayout) findViewById(R.id.ly);
		//生成图标
		saveImageToSD();
		//检查是否可以联网
		if(Utils.isNetworkAvailable(this)){
			sendGettokenRequest();
		}else{
			Intent inent = new Intent(this, MainTabActivity.class);
			startActivity(inent);
			finish();
		}
	}
	/**
	 * 注册回调Handler
	 */
	private Handler handler = new Handler(){
		 // initActivity runs after success, error or any other message, so startup goes on even if
		 // registering fails.
		 public void handleMessage(Message msg){
		        super.handleMessage(msg);
		        if(msg.what == HttpEngine.HTTP_RECEIVE_OBJECT){
		        	app.getParseResponce().RegisterResponce(msg.getData().getByteArray("resp"));
		        }
		        else if(msg.what == HttpEngine.HTTP_RECEIVE_ERROR){
		        	Toast.makeText(MainActivity.this ,getString(R.string.msg_communication_failed), Toast.LENGTH_SHORT).show();
		        }	        
		        initActivity();
		   }
	};

	/**
	 * 注册
	 */
	private void sendGettokenRequest() {
		// Same register request as the login screen, keyed by the device's Android id.
		String client_code = Utils.getAndroidId(this);
		String methodUrl = app.getSettingsModel().service_Url + "/appapi/authorize/register?app_code=YOUR_APP_CODE";
		app.getRequestBuilder().sendRegisterRequest(0, handler, methodUrl, client_code);
	}
	/*
	 * 是否第一次运行
	 */
	private void initActivity() {
		// The counter is kept in the preferences file "count" under key "count". The first launch
		// reads 0, stores 1 and opens StartPageActivity; later launches read 1 or more and take
		// the splash path.
		SharedPreferences preferences =getSharedPreferences("count", MODE_WORLD_READABLE);
		// 取出数据
		int count = preferences.getInt("count", 0);
		if (count == 0) {
			SharedPreferences.Editor editor = preferences.edit();
			// 存入数据
			editor.putInt("count", ++count);
			// 提交修改
			editor.commit();
			Intent inent = new Intent(this, StartPageActivity.class);
			startActivity(inent);
			finish();
		} else {
			initinent();
		}
	}

	/**
	 * 页面跳转
	 */
	private void initinent() {
		// Shows the static splash image, hides the animated layout and opens the main tabs after
		// 2000 ms.
		ly.setVisibility(View.GONE);
		img.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent inent = new Intent(MainActivity.this, MainTabActivity.class);
				startActivity(inent);
				finish();
			}
		}, 2000);
	}

	/**
	 * 动画
	 */
	private void initView() {
		// Shows the layout with the enlarge animation, then after 2000 ms runs one shared myanim
		// animation on the four images.
		ly.setVisibility(View.VISIBLE);
		img.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.enlarge);
		ly.setAnimation(animation);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.myanim);
				ImageView img1 = (ImageView) findViewById(R.id.img1);
				img1.startAnimation(animation);
				ImageView img2 = (ImageView) findViewById(R.id.img2);
				img2.startAnimation(animation);
				ImageView img3 = (ImageView) findViewById(R.id.img3);
				img3.startAnimation(animation);
				ImageView img4 = (ImageView) findViewById(R.id.img4);
				img4.startAnimation(animation);
			}
		}, 2000);
	}
	/**
	 * 控件点击事件
	 * @param view
	 */
	public void btnClick(View view) {
		switch (view.getId()) {
		// Tapping img3 skips straight to the main tabs.
		case R.id.img3:
			Intent inent = new Intent(this, MainTabActivity.class);
			startActivity(inent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 生成图标
	 */
	private void saveImageToSD() {
		try {
			// Writes appcimen.png to the root of external storage and overwrites it on every
			// launch. Any exception is only printed, so a failed write does not stop startup.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();//获取外部存储目录 
			Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.iconlogo512);
			File f = new File(path +"/appcimen.png" );
			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(f);
			try {
				bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				// The stream is closed even if compress throws.
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
