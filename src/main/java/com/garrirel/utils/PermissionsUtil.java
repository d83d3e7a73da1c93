/*
 * Collects the permissions that are not yet granted, checking only on Android 6.0 or later, where
 * earlier versions count as granted. With none missing, the listener hears true at once. Otherwise
 * a headless RequestFragment is added to the activity, carrying the listener and the missing
 * names. It asks for them when created, reports true only if every result is granted, and then
 * removes itself.
 */
package com.garrirel.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions that are not yet granted and tells the listener whether all of them
 * are; a headless fragment receives the answer, so the activity needs no callback of its own.
 */
public class PermissionsUtil {

	public interface PermissionsRequestListener {
		void accept(Boolean granted);
	}

	public static void checkPermissions(Activity activity, PermissionsRequestListener listener, String... permissions) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			listener.accept(true);
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.listener = listener;
		fragment.permissions = missing.toArray(new String[missing.size()]);
		// commitAllowingStateLoss lets the add go through even after the activity's state was
		// saved.
		activity.getFragmentManager().beginTransaction().add(fragment, "permissions").commitAllowingStateLoss();
	}

	public static class RequestFragment extends Fragment {

		PermissionsRequestListener listener;

		String[] permissions;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// When the framework recreates this fragment itself, these plain fields start as null,
			// so no request is made.
			if (permissions != null) {
				requestPermissions(permissions, 1);
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
			// An empty result array starts as false and so reports not granted.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			if (listener != null) {
				listener.accept(granted);
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
