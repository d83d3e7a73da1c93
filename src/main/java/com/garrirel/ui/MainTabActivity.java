/*
 * Shows three content pages in a TabHost and switches between them with three bound radio buttons
 * instead of the tab indicators. setCurrentTab is the single switching path: it selects the tab by
 * tag and checks only the matching button. The receiver is registered for action "beelade" for the
 * activity's lifetime and uses the same path to jump to the second tab. ButterKnife.bind must run
 * before initView, and initTab before the first setCurrentTab, because both touch fields those
 * calls fill.
 */
package com.garrirel.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrirel.smartymall.R;

public class MainTabActivity extends TabActivity {
	/**
	 * Each tag serves as both the tab spec tag and the indicator text, and setCurrentTab compares
	 * against these same strings.
	 */
	private static final String TAG_TAB01 = "first";
	private static final String TAG_TAB02 = "second";
	private static final String TAG_TAB03 = "third";
	private Intent oneIntent, twoIntent, threeIntent;
	private TabHost tabHost;
	@BindView(R.id.main_tab_one)
	RadioButton main_tab_one;
	@BindView(R.id.main_tab_two)
	RadioButton main_tab_two;
	@BindView(R.id.main_tab_three)
	RadioButton main_tab_three;
	/**
	 * Created with the activity, registered once in onCreate and unregistered in onDestroy, so
	 * each instance holds exactly one registration.
	 */
	TestRevice revice=new TestRevice();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maintab);
		// Must precede initView, which dereferences the three radio buttons that this call fills.
		ButterKnife.bind(this);
		initView();
		IntentFilter filter=new IntentFilter();
		filter.addAction("beelade");
		// Registered after initView so that a broadcast arriving at once finds tabHost and the
		// buttons already set.
		registerReceiver(revice, filter);
	}
	
	private void initView() {
		initTab();
		// Selecting the first tab here leaves exactly one radio button checked from the start.
		setCurrentTab(TAG_TAB01);
		main_tab_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(TAG_TAB01);
			}
		});
		main_tab_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(TAG_TAB02);
			}
		});
		main_tab_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(TAG_TAB03);
			}
		});
		
	}
	
	private void initTab() {
		oneIntent = new Intent(MainTabActivity.this,
				HomePageActivity.class);
		oneIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		twoIntent = new Intent(MainTabActivity.this,
				MemberCardActivity.class);
		twoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		threeIntent = new Intent(MainTabActivity.this,
				MyActivity.class);
		threeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		//初始化tabhost类
		tabHost = getTabHost();
		
		try {
			//装载选项卡
			tabHost.addTab(tabHost.newTabSpec(TAG_TAB01).setIndicator(TAG_TAB01).setContent(oneIntent));
			tabHost.addTab(tabHost.newTabSpec(TAG_TAB02).setIndicator(TAG_TAB02).setContent(twoIntent));
			tabHost.addTab(tabHost.newTabSpec(TAG_TAB03).setIndicator(TAG_TAB03).setContent(threeIntent));
		} catch (Exception e) {
			Log.e("ERROR", "[MainTabActivity]initTab failed.e:\n" + e);
		}
	}
	
	private void setCurrentTab(String tag) {
		tabHost.setCurrentTabByTag(tag);
		
		// A button is checked only when its tag matches: for "second" only main_tab_two is
		// checked, and an unknown tag unchecks all three.
		main_tab_one.setChecked(tag.equals(TAG_TAB01));
		main_tab_two.setChecked(tag.equals(TAG_TAB02));
		main_tab_three.setChecked(tag.equals(TAG_TAB03));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(revice);
	}
	/**
	 * 收到广播后切换到会员卡选项卡
	 *
	 */
	class TestRevice extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras, or a "goto" value other than "MemberCardActivity", leave the current
			// tab unchanged.
			Bundle bundle=intent.getExtras();
			if(bundle!=null)
				{
					String pageStr=bundle.getString("goto");
					// The null check keeps equals from being called on a missing value; the
					// empty-string test is already covered by the final equals.
					if(pageStr!=null&&!pageStr.equals("")&&pageStr.equals("MemberCardActivity"))
					{
						setCurrentTab(TAG_TAB02);
					}
				}
		}
		
	}
}
