package android.admore.mobile.lite.inner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens views of the Weibo client through its <code>sinaweibo://</code>
 * scheme. An instance is a location passed to those views.
 */
public class WeiboLauncher {

	/**
	 * The latitude of the location.
	 */
	private final float latitude;

	/**
	 * The longitude of the location.
	 */
	private final float longitude;

	/**
	 * Creates a location.
	 */
	public WeiboLauncher(float latitude, float longitude) {
		// Kept as float, so about seven significant digits; 39.5 and 116.25 are exact and appear
		// as "39.5" and "116.25" in the uri.
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Shows the location or the poi in the Weibo map.
	 */
	public static void displayInMap(Context context, WeiboLauncher location,
			String poiid) throws WeiboException {
		launch(context, "map", location, "poiid", poiid);
	}

	/**
	 * Opens the url in the Weibo browser.
	 */
	public static void openBrowser(Context context, String url, String title,
			String encoding) throws WeiboException {
		// No location is passed, so no coordinates are sent to the browser view.
		launch(context, "browser", null, "url", url, "title", title,
				"encoding", encoding);
	}

	/**
	 * Opens the Weibo qrcode scanner.
	 */
	public static void scanQrcode(Context context, String cardId)
			throws WeiboException {
		launch(context, "qrcode", null, "cardid", cardId);
	}

	/**
	 * Opens the Weibo editor with a new weibo.
	 */
	public static void postNewWeibo(Context context, String content,
			String filepath, String url, WeiboLauncher location, String poiid,
			String flag) throws WeiboException {
		launch(context, "sendweibo", location, "content", content, "filepath",
				filepath, "url", url, "poiid", poiid, "flag", flag);
	}

	/**
	 * Shows the people near the location or the poi.
	 */
	public static void viewNearbyPeople(Context context,
			WeiboLauncher location, String poiid) throws WeiboException {
		launch(context, "nearbypeople", location, "poiid", poiid);
	}

	/**
	 * Shows the weibos near the location or the poi.
	 */
	public static void viewNearbyWeibo(Context context,
			WeiboLauncher location, String poiid) throws WeiboException {
		launch(context, "nearbyweibo", location, "poiid", poiid);
	}

	/**
	 * Shows the detail of a page.
	 */
	public static void viewPageDetailInfo(Context context, String uid,
			String type, String value, String cardId) throws WeiboException {
		launch(context, "pagedetailinfo", null, "uid", uid, "type", type,
				"value", value, "cardid", cardId);
	}

	/**
	 * Shows a page.
	 */
	public static void viewPageInfo(Context context, String uid, String type,
			String value) throws WeiboException {
		launch(context, "pageinfo", null, "uid", uid, "type", type, "value",
				value);
	}

	/**
	 * Shows the photo list of a page.
	 */
	public static void viewPagePhotoList(Context context, String uid,
			String type, String value, int identifiy, String cardId)
			throws WeiboException {
		// The int is boxed here, so this list view always sends identifiy.
		launchList(context, "pagephotolist", uid, type, value, identifiy,
				cardId);
	}

	/**
	 * Shows the product list of a page.
	 */
	public static void viewPageProductList(Context context, String uid,
			String type, String value, Integer identifiy, String cardId)
			throws WeiboException {
		launchList(context, "pageproductlist", uid, type, value, identifiy,
				cardId);
	}

	/**
	 * Shows the user list of a page.
	 */
	public static void viewPageUserList(Context context, String uid,
			String type, String value, Integer identifiy, String cardId)
			throws WeiboException {
		launchList(context, "pageuserlist", uid, type, value, identifiy,
				cardId);
	}

	/**
	 * Shows the weibo list of a page.
	 */
	public static void viewPageWeiboList(Context context, String uid,
			String type, String value, Integer identifiy, String cardId)
			throws WeiboException {
		launchList(context, "pageweibolist", uid, type, value, identifiy,
				cardId);
	}

	/**
	 * Shows the information of a user.
	 */
	public static void viewUserInfo(Context context, String uid,
			String nickname, String cardId) throws WeiboException {
		launch(context, "userinfo", null, "uid", uid, "nickname", nickname,
				"cardid", cardId);
	}

	/**
	 * Shows the trends of a user.
	 */
	public static void viewUsertrends(Context context, String uid,
			String nickname) throws WeiboException {
		launch(context, "usertrends", null, "uid", uid, "nickname", nickname);
	}

	/**
	 * Opens one of the list views of a page.
	 */
	private static void launchList(Context context, String action,
			String uid, String type, String value, Integer identifiy,
			String cardId) throws WeiboException {
		// A null identifiy leaves the pair out; otherwise its decimal text is sent.
		launch(context, action, null, "uid", uid, "type", type, "value",
				value, "identifiy", identifiy == null ? null
						: identifiy.toString(), "cardid", cardId);
	}

	/**
	 * Opens <code>sinaweibo://action</code> with the location and the given
	 * names and values, leaving out null values.
	 *
	 * @throws WeiboException when the Weibo client is not installed
	 */
	private static void launch(Context context, String action,
			WeiboLauncher location, String... namesAndValues)
			throws WeiboException {
		Uri.Builder builder = new Uri.Builder().scheme("sinaweibo")
				.authority(action);
		if (location != null) {
			// Coordinates always come first in the query, before the named pairs, latitude then
			// longitude.
			builder.appendQueryParameter("latitude",
					String.valueOf(location.latitude));
			builder.appendQueryParameter("longitude",
					String.valueOf(location.longitude));
		}
		// namesAndValues must hold name and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException at i + 1.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// A null value drops its name as well; an empty string is still sent.
			if (namesAndValues[i + 1] != null) {
				// Uri.Builder percent-encodes each value, e.g. "v w" becomes "v%20w".
				builder.appendQueryParameter(namesAndValues[i],
						namesAndValues[i + 1]);
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
		// The context need not be an Activity, and starting one from another context requires a
		// new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Checking first turns a missing handler into WeiboException instead of an
		// ActivityNotFoundException from startActivity.
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			throw new WeiboException("The Weibo client is not installed.");
		}
		context.startActivity(intent);
	}
}
