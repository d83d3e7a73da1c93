package com.xym.softupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.xym.softupdate.model.SoftUpdateItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Replacement for the update library, which cannot be had: shows the update dialog with the
 * offer's message, downloads the file and starts its install. The handler hears -2 when an optional
 * update is put off, -1 when a forced one is refused or the download fails, and 1 when the install
 * has started.
 */
public class SoftUpdateManager {

	public static final int LATER = -2;

	public static final int REFUSED = -1;

	public static final int INSTALLING = 1;

	private Context context;

	private SoftUpdateItem item;

	private String saveName;

	private Handler handler;

	public SoftUpdateManager(Context context, SoftUpdateItem item, String saveName, Handler handler) {
		this.context = context;
		this.item = item;
		this.saveName = saveName;
		this.handler = handler;
	}

	public void checkUpdate() {
		final boolean force = "1".equals(item.getForce());
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(item.getMsg())
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download();
					}
				});
		builder.setNegativeButton(force ? "退出" : "以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(force ? REFUSED : LATER);
			}
		});
		builder.show();
	}

	private void download() {
		new Thread() {
			public void run() {
				try {
					String name = saveName != null && saveName.length() > 0 ? saveName : Uri.parse(item.getFileURL()).getLastPathSegment();
					File file = new File(context.getExternalFilesDir(null), name);
					InputStream in = new URL(item.getFileURL()).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					handler.sendEmptyMessage(INSTALLING);
				} catch (Exception e) {
					handler.sendEmptyMessage(REFUSED);
				}
			}
		}.start();
	}
}
