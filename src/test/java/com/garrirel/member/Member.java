package com.garrirel.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.ui.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test steps of the member area: the tab bar, the screens started, dialogs, WeChat on the device. */
class Member {

	/** Opens the tab host, presses a tab button and starts that tab's screen. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(int button) throws Exception {
		// A new tab host is built on every call; none is reused between calls.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.findViewById(button).performClick();
		// The cast is not checked here: a type argument that does not match the tab's screen fails
		// with ClassCastException where the caller stores the result.
		return (T) TestSupport.currentTab(tabs);
	}

	/** The screen last started (of that class), started with its intent. */
	static <T extends Activity> T started(Class<T> type) {
		Intent next = next(type);
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static Intent next(Class<?> type) {
		// getNextStartedActivity removes the intent from the queue, so each start is checked once;
		// with nothing started it returns null and the next line throws.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Waits for a dialog and presses its confirm button; its message. */
	static String confirm() throws Exception {
		// Waits until the dialog is showing, not only created.
		TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before the click, which dismisses the dialog.
		CharSequence message = shadowOf(d).getMessage();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.until(() -> true);
		// Null when the dialog had no message.
		return message == null ? null : message.toString();
	}

	/**
	 * Adds the package to the shadow package manager, so the app's lookups for that package find
	 * it.
	 */
	static void installWeChat(UIApplication app) {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
	}
}
