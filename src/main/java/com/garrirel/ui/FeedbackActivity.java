/*
 * Sends the text typed on this screen as feedback for the signed-in user. On success it shows a
 * dialog whose only button closes the screen. A failed reply with result code "999" instead marks
 * the user logged out, saves state and opens `LoginActivity`. Text containing "change server"
 * takes another path. A worker thread fetches a server list as JSON, `processBody` turns it into
 * group names with their entries, and `showSelectUrlDialog` lets the user pick one. Picking one
 * rewrites the saved service address, member address and mall id, then logs the user out. User and
 * settings state live on the `UIApplication` object and are persisted through its services.
 */
package com.garrirel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirel.UIApplication;
import com.garrirel.adapter.SelecteUrlAdapter;
import com.garrirel.http.HttpEngine;
import com.garrirel.http.HttpMsg;
import com.garrirel.model.ServiceUrl;
import com.garrirel.smartymall.R;
import com.garrirel.utils.Resources;
import com.garrirel.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 反馈意见
 * 
 *  */
public class FeedbackActivity extends BaseActivity {
	private UIApplication app;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);


		app = (UIApplication) getApplication();
		initActivity();
		// Applies to the UI thread: disk reads, disk writes and network use there are logged, not
		// blocked.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()   
		 .detectDiskReads().detectDiskWrites().detectNetwork()   
		 .penaltyLog().build());   
		// Leaked SQLite or closable objects are logged and then end the process, because of
		// `penaltyDeath`.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()   
		 .detectLeakedSqlLiteObjects().detectLeakedClosableObjects()   
		 .penaltyLog().penaltyDeath().build());   

	}
	private void initActivity(){
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.feed_back));
		
		RelativeLayout title_right_bt = (RelativeLayout) findViewById(R.id.title_right_bt);
		title_right_bt.setVisibility(View.INVISIBLE);
				
		RelativeLayout title_left_bt = (RelativeLayout) findViewById(R.id.title_left_bt);
		title_left_bt.setVisibility(View.VISIBLE);
	}

	private Handler qrcodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The spinner started by `sendSaveFeedbackRequest` is stopped first, whatever the
			// outcome.
			LoadingView.stopLoading();
			if (msg.what == HttpEngine.HTTP_RECEIVE_OBJECT) {
				// The feedback reply is parsed with the login parser, which yields its success
				// flag.
				Boolean result = app.getParseResponce().parseLoginResponce(msg.getData().getByteArray("resp"));

				if (result) {
					new AlertDialog.Builder(FeedbackActivity.this)
							.setTitle(getString(R.string.simpledialog_title))
							.setMessage("感谢您的反馈")
							.setCancelable(false)
							.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}) .show();
				}  else if(!result && HttpMsg.result_code.equals("999")){
					// The logged-out state is persisted, user and then settings, before the login
					// screen opens and this one closes.
					app.getUserModel().loginStatus = false;
					app.getUserService().saveUser();
					app.getSettingsService().saveSettings();
					startActivity(new Intent(FeedbackActivity.this, LoginActivity.class));
					finish();
				}
			} else if (msg.what == HttpEngine.HTTP_RECEIVE_ERROR) {
				Toast.makeText(FeedbackActivity.this, R.string.msg_communication_failed, Toast.LENGTH_LONG).show();
			}
		}
	};

	public void btnClick(View v) {

		switch (v.getId()) {
		case R.id.title_left_bt:
			finish();
			break;
		// The view with id `tv_brand_number` submits the typed text.
		case R.id.tv_brand_number:
			EditText content_txt = (EditText) findViewById(R.id.content_txt);
			String content = content_txt.getText().toString();

			// Text containing "change server" fetches and shows the server list instead of sending
			// feedback. The fetch runs on a worker thread; the list is shown on the UI thread.
			if(content!=null && content.contains("change server")){
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A blocking network fetch, so it must stay off the UI thread. The result
						// is handed back through `runOnUiThread`.
						final String bodyStr = sendGetServiceUrlRequest();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The fetch can outlast the screen; a dialog is built only while
								// the activity is still running.
								if (!isFinishing()) {
									processBody(bodyStr);
								}
							}
						});
					}
				}).start();
				return;
			}

			// Blank text sends nothing.
			if(content!=null && !content.equals("")){
				sendSaveFeedbackRequest(content);
			}
			break;
		}
	}

	/**
	 *保存用户反馈到服务器
	 */
	private void sendSaveFeedbackRequest(String content) {
		// The spinner stays up until `qrcodeHandler` receives the reply.
		LoadingView.startLoading(this, Resources.LOADING4);
		String url = app.getSettingsModel().service_Url + "/smartMall/appapi/custom/feedback/saveFeedback";
		// The feedback is tied to the stored `custom_id` of the current user.
		app.getRequestBuilder().sendSaveFeedbackRequest(qrcodeHandler, url, content, app.getUserModel().custom_id, app);
	}
			
			/**
			 * 获取服务器地址
			 * @return
			 */
			private String sendGetServiceUrlRequest() {
				Document doc;
				String bodyStr = "";
				try {
					// `ignoreContentType` lets Jsoup accept a non-HTML reply. The request gives up
					// after 10 seconds.
					doc = Jsoup.connect("https://s1.mall-config.example/conf/changeServer.json")
							.ignoreContentType(true).timeout(10000).get();

					// Jsoup wraps the reply in an HTML document, so the JSON is recovered as the
					// body's text.
					bodyStr = doc.body().text();

				} catch (Exception e) {
					e.printStackTrace();
				}
				// On any failure the exception is printed and the initial value is returned.
				return bodyStr;
			}
			
			
			/**
			 * 解析body服务器地址文件
			 * @param bodyStr
			 */
			private void processBody(String bodyStr){

				try {
					// Expected shape: a top-level object whose values are objects. Each inner key
					// becomes a group, and its value is read as text and parsed as an object with
					// a "mall" array of id and name entries, plus "crp_url" and "member_url".
					JSONObject jsonObj = new JSONObject(bodyStr);
					
					// 定义本地存储service信息的参数
					List<String> groupList = new ArrayList<String>();
					Map<String ,List<ServiceUrl>> childMap = new HashMap();
					
					// 得到包含service的organization下的所有Keys
					for (Iterator<String> it = jsonObj.keys(); it.hasNext();) {
						
						// 得到 organization 下的key,循环获得每一个organization下包含的所有key
						String key = it.next();
						// 得到 organization 下的 JSONObject
						JSONObject valueObj = jsonObj.getJSONObject(key);
						
						// 每个 organization 下包含一个或多个key
						for (Iterator<String> it2 = valueObj.keys(); it2.hasNext();) {
							
							// 得到每个 organization 下的 key,作为一级目录
							key = it2.next();
							// 得到每个key下的内容,作为二级内容
							String value = valueObj.getString(key);
							
							// If two top-level entries share an inner key, the group name appears
							// twice here, while `childMap` keeps only the later list.
							groupList.add(key);
							List<ServiceUrl> urlList = new ArrayList<ServiceUrl>();
							JSONObject jsonObject = new JSONObject(value);
							JSONArray jsonArray = jsonObject.getJSONArray("mall");
							for(int j = 0; j < jsonArray.length(); j++) {
								ServiceUrl model = new ServiceUrl();
								model.setId(jsonArray.getJSONObject(j).getString("id"));
								model.setName(jsonArray.getJSONObject(j).getString("name"));
								// Every entry in a group gets that group's service and member
								// addresses; only id and name differ per entry.
								model.setCrp_url(jsonObject.getString("crp_url"));
								model.setMember_url(jsonObject.getString("member_url"));
								urlList.add(model);
							}
							childMap.put(key, urlList);
						}
					}
					// Reached only when the whole text parsed; any `JSONException` is printed and
					// no dialog appears.
					showSelectUrlDialog(groupList,childMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			/**
			 * 展示可供选择的服务器地址
			 */
			private void showSelectUrlDialog(final List<String> groupList, final Map<String, List<ServiceUrl>> childMap) {
				Dialog dialog=new AlertDialog.Builder(this).create();  
				// The content view is set after `show()`, because an `AlertDialog` installs its
				// own layout when first shown, and that layout would replace one set earlier.
				dialog.show();
				Window window=dialog.getWindow();  
				window.setTitle("选择连接地址");
			
				View view=LayoutInflater.from(this).inflate(R.layout.dialog_selecte_url, null);
				window.setContentView(view);
				
				ExpandableListView list = (ExpandableListView) view.findViewById(R.id.url_listview);
				SelecteUrlAdapter mAdapter=new SelecteUrlAdapter(this, groupList, childMap);
				list.setAdapter(mAdapter);
				// 设置子项布局监听
				list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
						// Saved settings are reloaded before the three fields below are
						// overwritten and saved again.
						app.getSettingsService().loadSettings();

						// The group name looks up its entry list, so with duplicate group names
						// both positions reach the same list.
						String group = groupList.get(groupPosition);
						
						app.getSettingsModel().service_Url = childMap.get(group).get(childPosition).getCrp_url();//服务地址
						app.getSettingsModel().mall_id = childMap.get(group).get(childPosition).getId();//商城ID
						app.getSettingsModel().member_Url = childMap.get(group).get(childPosition).getMember_url();//会员中心地址
						// The user is logged out and both user and settings are saved together
						// with the new addresses.
						app.getUserModel().loginStatus = false;
						app.getUserService().saveUser();
						app.getSettingsService().saveSettings();
						dialog.dismiss();
						Toast.makeText(FeedbackActivity.this, "App地址切换成功，请退出应用重进", Toast.LENGTH_SHORT).show();
						// Returning true marks the child click as handled.
						return true;
					}
				});
			}

}
