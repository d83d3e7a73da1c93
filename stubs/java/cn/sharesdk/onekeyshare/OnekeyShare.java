package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's one-key share dialog (see cn.sharesdk.framework.ShareSDK). There is no
 * platform to share to here: it keeps what is to be shared and show() returns at once.
 */
public class OnekeyShare {

	private final HashMap<String, String> params = new HashMap<String, String>();

	public void disableSSOWhenAuthorize() {
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setDialogMode() {
	}

	public void show(Context context) {
	}
}
