package android.admore.mobile.lite;

import android.admore.mobile.lite.inner.HttpSender;
import android.admore.mobile.lite.inner.Logger;
import android.admore.mobile.lite.inner.Utils;
import android.admore.mobile.lite.inner.WeiboException;
import android.admore.mobile.lite.inner.WeiboLauncher;
import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;

/**
 * Object exposed to the ad's javascript as the utility bridge. Each annotated method either
 * forwards to the listener or starts a WeiboLauncher action and then reports the outcome through
 * launchWeiboApp.
 */
public class UtilityController {

	/**
	 * The Context used to interact with the execution environment.
	 * From {@link SZEventListener}.
	 */
	private Context context;

	/**
	 * The string representing the URL for WeiBo download.
	 */
	private String downloadUrl;

	/**
	 * The work action url used to report action state to the server.
	 * It is from {@link #notifyServer(String)}.
	 */
	private String actionUrl;

	/**
	 * The listener that carries out the requested actions.
	 */
	private SZEventListener szListener;

	/**
	 * @see #isDragging()
	 */
	private boolean dragging;

	/**
	 * Insantiate a new <code>UtilityController</code> instance. The Context
	 * will be used to trigger intents for some of its behavior.
	 */
	public UtilityController(Context context, SZEventListener szListener) {
		this.szListener = szListener;
		this.context = context;
		// Default page opened on WeiboException until javascript supplies another through
		// weiboDownloadUrl.
		this.downloadUrl = "http://down.sina.cn/weibo";
	}

	/** Returns the trimmed text, or null if it is null or blank. */
	private static String trimToNull(String text) {
		// Whitespace-only input counts as missing: "  " gives null, " 12 " gives "12".
		if (text == null || text.trim().length() == 0) {
			text = null;
		} else {
			text = text.trim();
		}
		return text;
	}

	/** Asks the listener to open the Weibo download page. */
	private void launchWeiboDownloadPage() {
		// false tells the listener the app is not installed, so it should open downloadUrl.
		this.szListener.launchWeiboApp(false, this.downloadUrl);
	}

	/**
	 * Release all the internal resources.
	 */
	final void release() {
		// Called from SZEventListener.destroy(); afterwards calls that need the listener or the
		// context can no longer complete.
		this.szListener = null;
		this.context = null;
		this.actionUrl = null;
	}

	/**
	 * Sends the stored action url, if any.
	 */
	final void sendAction() {
		try {
			// Nothing is sent until notifyServer has stored an action url.
			if (this.actionUrl != null) {
				HttpSender.send(this.actionUrl,
						Utils.getUserAgent(this.context.getApplicationContext()));
			}
		} catch (Exception _ignore) {
			Logger.error(_ignore.getMessage(), _ignore);
		}
	}
	//=============================================================
	//              Javascript Interface Methods
	//=============================================================

	/**
	 *
	 * @param Package_name
	 * @param Activity
	 */
	@JavascriptInterface
	public void callApp(final String Package_name, final String Activity) {
		// Forwarding methods pass their arguments to the listener unchanged, with no trimming or
		// checks.
		this.szListener.launchApp(Package_name, Activity);
	}

	/**
	 * Handles asc/adsc information passed from javascript.
	 *
	 * @param szKey
	 * @param szValue
	 */
	@JavascriptInterface
	public void callSuizong(final String szKey, final String szValue) {
		try {
			// Keys other than "asc" and "adsc" are ignored.
			if ("asc".equals(szKey)) {
				// A malformed szValue throws here and is only logged by the outer catch.
				JSONArray jsonArray = new JSONArray(szValue);
				// An asc value must be a JSON array of exactly six entries in the order sid, ad
				// id, action type, api version, count, ext; any other length is dropped without
				// logging.
				if (jsonArray.length() == 6) {
					String sid = jsonArray.getString(0);
					String adID = jsonArray.getString(1);
					String actionType = jsonArray.getString(2);
					String apiVersion = jsonArray.getString(3);
					String count = jsonArray.getString(4);
					String ext = jsonArray.getString(5);

					try {
						// Every one of the six entries must be non-empty, otherwise nothing is
						// saved.
						if (sid != null && sid.length() != 0 
								&& adID != null && adID.length() != 0
								&& actionType != null && actionType.length() != 0
								&& apiVersion != null && apiVersion.length() != 0
								&& count != null && count.length() != 0
								&& ext != null && ext.length() != 0) {
							Utils.saveAsc(context, sid, adID,
									actionType, apiVersion, count, ext);
						}
					} catch (Exception e) {
						Logger.error(e.getMessage(), e);
					}
				}
			} else if ("adsc".equals(szKey)) {
				try {
					// The value is stored as given; SZEventListener.destroy() later calls the same
					// save with null and false.
					Utils.saveAdsc(context, szValue, true);
				} catch (Exception e) {
					Logger.error(e.getMessage(), e);
				}
			}
		} catch (Exception jsonException) {
			Logger.error(jsonException.getMessage(), jsonException);
		}
	}

	/**
	 * View Weibo map.
	 *
	 * @param latitudeParam
	 * @param longitudeParam
	 * @param poiidParam
	 */
	@JavascriptInterface
	public void displayInWeiboMap(String latitudeParam, String longitudeParam, String poiidParam) {
		try {
			WeiboLauncher locationObj = null;
			// A location is built only when both coordinates are present, otherwise null is
			// passed. A non-numeric coordinate throws NumberFormatException, which the generic
			// catch swallows, so nothing is launched or reported. The other location methods
			// follow the same rule.
			if (trimToNull(latitudeParam) != null && trimToNull(longitudeParam) != null) {
				float latitude = Float.parseFloat(latitudeParam);
				float longitude = Float.parseFloat(longitudeParam);
				locationObj = new WeiboLauncher(latitude, longitude);
			}
			WeiboLauncher.displayInMap(this.context, locationObj,
					trimToNull(poiidParam));
		} catch (WeiboException e) {
			// WeiboException leads to the download page; any other failure returns silently, so
			// only a successful launch reaches the report below.
			launchWeiboDownloadPage();
			return;
		} catch (Exception _ignore) {
			return;
		}
		// true with no url reports that the launch succeeded and nothing needs downloading.
		this.szListener.launchWeiboApp(true, null);
	}

	/**
	 * Forwards a download request to the listener.
	 */
	@JavascriptInterface
	public void downloadApp(String action, String session, String url) {
		this.szListener.downloadApp(action, session, url);
	}

	/**
	 * Report the OnClick event occurred in html5ad.
	 */
	@JavascriptInterface
	public void html5AdOnClick() {
		Logger.debug("html5AdOnClick");
	}

	/**
	 * Called by javascript, set the mark which denotes the draging
	 * action is started.
	 */
	@JavascriptInterface
	public synchronized void html5AdOnStartDragging() {
		this.dragging = true;
	}

	/**
	 * Called by javascript, set the mark which denotes the draging
	 * action is stopped.
	 */
	@JavascriptInterface
	public synchronized void html5AdOnStopDragging() {
		this.dragging = false;
	}

	/**
	 * Whether the html5 ad is currently being dragged.
	 */
	public synchronized boolean isDragging() {
		// Synchronized with the two setters because javascript invokes bridge methods on the
		// WebView's bridge thread rather than the UI thread.
		return this.dragging;
	}

	/**
	 * Call Telephone.
	 *
	 * @param String telephone
	 */
	@JavascriptInterface
	public void makeCall(String telephone) {
		this.szListener.makeCall(telephone);
	}

	/**
	 * Sends the click url and stores the matching action url.
	 */
	@JavascriptInterface
	public void notifyServer(String clickUrl) {
		try {
			// The action url is the click url with every "/click?" turned into "/action?", so
			// ".../click?id=7" becomes ".../action?id=7". It is stored before sending, so a failed
			// send still leaves it for sendAction. A null clickUrl throws before the assignment
			// and keeps the previous action url.
			this.actionUrl = clickUrl.replace("/click?", "/action?");
			HttpSender.send(clickUrl,
					Utils.getUserAgent(this.context.getApplicationContext()));
		} catch (Exception _ignore) {
			Logger.error(_ignore.getMessage(), _ignore);
		}
	}

	/**
	 * open url in ExternalBrowser.
	 *
	 * @param String url
	 */
	@JavascriptInterface
	public void openExternal(String url) {
		this.szListener.openExternalBrowser(url);
	}

	/**
	 * open url in weiboBrowser.
	 *
	 * @param urlParam
	 * @param titleParam
	 * @param encodingParam
	 */
	@JavascriptInterface
	public void openInWeiboBrowser(String urlParam, String titleParam, String encodingParam) {
		try {
			String urlString = trimToNull(urlParam);
			// A missing or blank url falls back to the default page, so the launcher always
			// receives one.
			if (urlString == null || urlString.length() == 0) {
				urlString = "http://www.adnetwork.example";
			}
			String titleString = trimToNull(titleParam);
			String encodingString = trimToNull(encodingParam);
			WeiboLauncher.openBrowser(this.context, urlString, titleString,
					encodingString);
		} catch (WeiboException e) {
			launchWeiboDownloadPage();
			return;
		} catch (Exception _ignore) {
			return;
		}
		this.szListener.launchWeiboApp(true, null);
	}

	/**
	 * open url in InnerBrowser.
	 *
	 * @param String url
	 */
	@JavascriptInterface
	public void openInner(String url) {
		this.szListener.openInnerBrowser(url);
	}

	/**
	 * Open qrcode scanner.
	 *
	 * @param cardIdParam
	 */
	@JavascriptInterface
	public void openQrcodeScanner(String cardIdParam) {
		try {
			String cardIdString = trimToNull(cardIdParam);
			WeiboLauncher.scanQrcode(this.context, cardIdString);
		} catch (WeiboException e) {
			launchWeiboDownloadPage();
			return;
		} catch (Exception _ignore) {
			return;
		}
		this.szListener.launchWeiboApp(true, null);
	}

	/**
	 *
	 * @param String request url
	 */
	@JavascriptInterface
	public void openUrl(String urlString) {
		try {
			// Failures are only logged; the listener is not told.
			HttpSender.send(urlString,
					Utils.getUserAgent(this.context.getApplicationContext()));
		} catch (Exception _ignore) {
			Logger.error(_ignore.getMessage(), _ignore);
		}
	}

	/**
	 * Post a new weibo.
	 *
	 * @param contentParam
	 * @param filepathParam
	 * @param urlParam
	 * @param latitudeParam
	 * @param longitudeParam
	 * @param poiidParam
	 * @param flagParam
	 */
	@JavascriptInterface
	public void postNewWeibo(String contentParam, String filepathParam, String urlParam, String latitudeParam, String longitudeParam, String poiidParam, String flagParam) {
		try {
			WeiboLauncher locationObj = null;
			if (trimToNull(latitudeParam) != null && trimToNull(longitudeParam) != null) {
				float latitude = Float.parseFloat(latitudeParam);
				float longitude = Float.parseFloat(longitudeParam);
				locationObj = new WeiboLauncher(latitude, longitude);
			}
			// Text fields are passed trimmed, and blank ones become null.
			String contentString = trimToNull(contentParam);
			String filepathString = trimToNull(filepathParam);
			String urlString = trimToNull(urlParam);
			String poiidString = trimToNull(poiidParam);
			String flagString = trimToNull(flagParam);
			WeiboLauncher.postNewWeibo(this.context, contentString,
					filepathString, urlString, locationObj, poiidString,
					flagString);
		} catch (WeiboException e) {
			launchWeiboDownloadPage();
			return;
		} catch (Exception _ignore) {
			return;
		}
		this.szListener.launchWeiboApp(true, null);
	}

	/**
	 * Send an email.
	 *
	 * @param String address
	 * @param String subject
	 * @param String text
	 */
	@JavascriptInterface
	public void sendMail(String address, String subject, String text) {
		this.szListener.sendMail(address, subject, text);
	}

	/**
	 * Send short message.
	 *
	 * @param String telephone
	 * @param String text
	 */
	@JavascriptInterface
	public void sendSMS(String telephone, String text) {
		this.szListener.sendSMS(telephone, text);
	}

	/**
	 * View nearby people.
	 *
	 * @param latitudeParam
	 * @param longitudeParam
	 * @param poiidParam
	 */
	@JavascriptInterface
	public void viewNearbyPeople(String latitudeParam, String longitudeParam, String poiidParam) {
		try {
			WeiboLauncher locationObj = null;
			if (trimToNull(latitudeParam) != null && trimToNull(longitudeParam) != null) {
				float latitude = Float.parseFloat(latitudeParam);
				float longitude = Float.parseFloat(longitudeParam);
				locationObj = new WeiboLauncher(latitude, longitude);
			}
			WeiboLauncher.viewNearbyPeople(this.context, locationObj,
					trimToNull(poiidParam));
		} catch (WeiboException e) {
			launchWeiboDownloadPage();
			return;
		} catch (Exception _ignore) {
			return;
		}
		this.szListener.launchWeiboApp(true, null);
	}

	/**
	 * View nearby weibo.
	 *
	 * @param latitudeParam
	 * @param longitudeParam
	 * @param poiidParam
	 */
	@JavascriptInterface
	public void viewNearbyWeibo(String latitudeParam, String longitudeParam, String poiidParam) {
		try {
			WeiboLauncher locationObj = null;
			if (trimToNull(latitudeParam) != null && trimToNull(longitudeParam) != null) {
				float latitude = Float.parseFloat(latitudeParam);
				float longitude = Float.parseFloat(longitudeParam);
				locationObj = new WeiboLauncher(latitude, longitude);
			}
			WeiboLauncher.viewNearbyWeibo(this.context, locationObj,
					trimToNull(poiidParam));
		} catch (WeiboException e) {
			launchWeiboDownloadPage();
			return;
		} catch (Exception _ignore) {
			return;
		}
		this.szListener.launchWeiboApp(true, null);
	}

	/**
	 * View page detail.
	 *
	 * @param uidParam
	 * @param typeParam
	 * @param valueParam
	 * @param cardIdParam
	 */
	@JavascriptInterface
	public void viewPageDetailInfo(String uidParam, String typeParam, String valueParam, String cardIdParam) {
		try {
			String uidString = trimToNull(uidParam);
			String typeString = trimToNull(typeParam);
			String valueString = trimToNull(valueParam);
			String cardIdString = trimToNull(cardIdParam);
			WeiboLauncher.viewPageDetailInfo(this.context, uidString,
					typeString, valueString, cardIdString);
		} catch (WeiboException e) {
			launchWeiboDownloadPage();
			return;
		} catch (Exception _ignore) {
			return;
		}
		this.szListener.launchWeiboApp(true, null);
	}

	/**
	 * View one page.
	 *
	 * @param uidParam
	 * @param typeParam
	 * @param valueParam
	 */
	@JavascriptInterface
	public void viewPageInfo(String uidParam, String typeParam, String valueParam) {
		try {
			String uidString = trimToNull(uidParam);
			String typeString = trimToNull(typeParam);
			String valueString = trimToNull(valueParam);
			WeiboLauncher.viewPageInfo(this.context, uidString, typeString,
					valueString);
		} catch (WeiboException e) {
			launchWeiboDownloadPage();
			return;
		} catch (Exception _ignore) {
			return;
		}
		this.szListener.launchWeiboApp(true, null);
	}

	/**
	 * View page photo list.
	 *
	 * @param uidParam
	 * @param typeParam
	 * @param valueParam
	 * @param identifiyParam
	 * @param cardIdParam
	 */
	@JavascriptInterface
	public void viewPagePhotoList(String uidParam, String typeParam, String valueParam, String identifiyParam, String cardIdParam) {
		try {
			String uidString = trimToNull(uidParam);
			String typeString = trimToNull(typeParam);
			String valueString = trimToNull(valueParam);
			// The identifier is neither trimmed nor null-checked: null, blank or non-numeric input
			// throws NumberFormatException, which is swallowed, and nothing is launched or
			// reported. The other list methods parse it the same way.
			int identifiyInt = Integer.parseInt(identifiyParam);
			String cardIdString = trimToNull(cardIdParam);
			WeiboLauncher.viewPagePhotoList(this.context, uidString,
					typeString, valueString, identifiyInt, cardIdString);
		} catch (WeiboException e) {
			launchWeiboDownloadPage();
			return;
		} catch (Exception _ignore) {
			return;
		}
		this.szListener.launchWeiboApp(true, null);
	}

	/**
	 * View page product list.
	 *
	 * @param uidParam
	 * @param typeParam
	 * @param valueParam
	 * @param identifiyParam
	 * @param cardIdParam
	 */
	@JavascriptInterface
	public void viewPageProductList(String uidParam, String typeParam, String valueParam, String identifiyParam, String cardIdParam) {
		try {
			String uidString = trimToNull(uidParam);
			String typeString = trimToNull(typeParam);
			String valueString = trimToNull(valueParam);
			Integer identifiyInteger = Integer.parseInt(identifiyParam);
			String cardIdString = trimToNull(cardIdParam);
			WeiboLauncher.viewPageProductList(this.context, uidString,
					typeString, valueString, identifiyInteger, cardIdString);
		} catch (WeiboException e) {
			launchWeiboDownloadPage();
			return;
		} catch (Exception _ignore) {
			return;
		}
		this.szListener.launchWeiboApp(true, null);
	}

	/**
	 * View page fan list.
	 *
	 * @param uidParam
	 * @param typeParam
	 * @param valueParam
	 * @param identifiyParam
	 * @param cardIdParam
	 */
	@JavascriptInterface
	public void viewPageUserList(String uidParam, String typeParam, String valueParam, String identifiyParam, String cardIdParam) {
		try {
			String uidString = trimToNull(uidParam);
			String typeString = trimToNull(typeParam);
			String valueString = trimToNull(valueParam);
			Integer identifiyInteger = Integer.parseInt(identifiyParam);
			String cardIdString = trimToNull(cardIdParam);
			WeiboLauncher.viewPageUserList(this.context, uidString,
					typeString, valueString, identifiyInteger, cardIdString);
		} catch (WeiboException e) {
			launchWeiboDownloadPage();
			return;
		} catch (Exception _ignore) {
			return;
		}
		this.szListener.launchWeiboApp(true, null);
	}

	/**
	 * View page weibo list.
	 *
	 * @param uidParam
	 * @param typeParam
	 * @param valueParam
	 * @param identifiyParam
	 * @param cardIdParam
	 */
	@JavascriptInterface
	public void viewPageWeiboList(String uidParam, String typeParam, String valueParam, String identifiyParam, String cardIdParam) {
		try {
			String uidString = trimToNull(uidParam);
			String typeString = trimToNull(typeParam);
			String valueString = trimToNull(valueParam);
			Integer identifiyInteger = Integer.parseInt(identifiyParam);
			String cardIdString = trimToNull(cardIdParam);
			WeiboLauncher.viewPageWeiboList(this.context, uidString,
					typeString, valueString, identifiyInteger, cardIdString);
		} catch (WeiboException e) {
			launchWeiboDownloadPage();
			return;
		} catch (Exception _ignore) {
			return;
		}
		this.szListener.launchWeiboApp(true, null);
	}

	/**
	 * View user detailed information.
	 *
	 * @param uidParam
	 * @param nicknameParam
	 * @param cardIdParam
	 */
	@JavascriptInterface
	public void viewUserInfo(String uidParam, String nicknameParam, String cardIdParam) {
		try {
			String uidString = trimToNull(uidParam);
			String nicknameString = trimToNull(nicknameParam);
			String cardIdString = trimToNull(cardIdParam);
			WeiboLauncher.viewUserInfo(this.context, uidString,
					nicknameString, cardIdString);
		} catch (WeiboException e) {
			launchWeiboDownloadPage();
			return;
		} catch (Exception _ignore) {
			return;
		}
		this.szListener.launchWeiboApp(true, null);
	}

	/**
	 * View user trends.
	 *
	 * @param uidParam
	 * @param nicknameParam
	 */
	@JavascriptInterface
	public void viewUsertrends(String uidParam, String nicknameParam) {
		try {
			String uidString = trimToNull(uidParam);
			String nicknameString = trimToNull(nicknameParam);
			WeiboLauncher.viewUsertrends(this.context, uidString,
					nicknameString);
		} catch (WeiboException e) {
			launchWeiboDownloadPage();
			return;
		} catch (Exception _ignore) {
			return;
		}
		this.szListener.launchWeiboApp(true, null);
	}

	/**
	 * Set WeiBo download url var's value.
	 *
	 * @param String iphone_url
	 */
	@JavascriptInterface
	public void weiboDownloadUrl(String iphone_url) {
		// Replaces the page opened on WeiboException; the value is stored as given, even if null
		// or blank.
		this.downloadUrl = iphone_url;
	}
}
