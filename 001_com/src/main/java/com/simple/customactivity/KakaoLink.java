package com.simple.customactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a link through KakaoTalk: a kakaolink:// URI that carries the message, the URL and this
 * app's id, version and name, each encoded with the given encoding. An app link also carries the
 * launch metadata for each OS.
 */
public class KakaoLink {
	private static final String LINK_URI = "kakaolink://sendurl";

	private final Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	/**
	 * Whether an installed app, KakaoTalk, handles the link intent.
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_URI));
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public void openKakaoLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link(url, message, appId, appVer, appName, encoding))));
	}

	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
		JSONArray metaInfo = new JSONArray();
		for (Map<String, String> info : metaInfoArray) {
			metaInfo.put(new JSONObject(info));
		}
		String link = link(url, message, appId, appVer, appName, encoding)
				+ "&type=app&metainfo=" + encode(metaInfo.toString(), encoding);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	private static String link(String url, String message, String appId, String appVer, String appName, String encoding) {
		return LINK_URI + "?url=" + encode(url, encoding) + "&msg=" + encode(message, encoding)
				+ "&appid=" + encode(appId, encoding) + "&appver=" + encode(appVer, encoding)
				+ "&appname=" + encode(appName, encoding) + "&encoding=" + encoding;
	}

	private static String encode(String value, String encoding) {
		try {
			return URLEncoder.encode(value, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
