package android.admore.mobile.lite.inner;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Helpers for the WebView, the user agent and the SDK's preferences.
 */
public class Utils {

	/**
	 * The SDK's own preferences file.
	 */
	private static final String PREFERENCES = "admore_lite";

	/**
	 * Keeps the pages that the ad opens in the view and turns on DOM storage
	 * for the html5 ad.
	 */
	public static void setupWebView(WebView webView) {
		// A default WebViewClient makes links the ad follows load in this view instead of an
		// outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setDomStorageEnabled(true);
	}

	/**
	 * Returns the user agent of the device's browser.
	 */
	public static String getUserAgent(Context context) {
		// WebSettings.getDefaultUserAgent needs API 17 or later.
		return WebSettings.getDefaultUserAgent(context);
	}

	/**
	 * Stores the asc values, replacing the previous ones.
	 */
	public static void saveAsc(Context context, String sid, String adId,
			String actionType, String apiVersion, String count, String ext) {
		// All six keys go in one commit, which writes them to storage before it returns.
		getPreferences(context).edit()
				.putString("sid", sid)
				.putString("adId", adId)
				.putString("actionType", actionType)
				.putString("apiVersion", apiVersion)
				.putString("count", count)
				.putString("ext", ext)
				.commit();
	}

	/**
	 * Stores the adsc value when save is true, else removes it.
	 */
	public static void saveAdsc(Context context, String adsc, boolean save) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// With save false the adsc argument is ignored and any stored value is removed.
		if (save) {
			editor.putString("adsc", adsc);
		} else {
			editor.remove("adsc");
		}
		editor.commit();
	}

	/**
	 * Returns the SDK's preferences.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
