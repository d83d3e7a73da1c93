/*
 * Shows the About screen with a title and the app's version text, filled from a string resource.
 * Its back button closes the screen.
 */
package com.garrirel.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garrirel.smartymall.R;
import com.garrirel.utils.Utils;

/**
 * 关于我们: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, since Android refuses window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.title_name)).setText(R.string.about_us);
		// INVISIBLE still keeps the button's space in the layout, so the title stays centred.
		findViewById(R.id.title_right_bt).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, Utils.getVersion(this)));
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_bt:
			finish();
			break;
		default:
			break;
		}
	}
}
