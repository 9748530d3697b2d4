package android.admore.mobile.lite;

import android.admore.mobile.lite.inner.HttpSender;
import android.admore.mobile.lite.inner.Logger;
import android.admore.mobile.lite.inner.ShutdownHook;
import android.admore.mobile.lite.inner.Utils;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.webkit.WebView;

import java.net.URLEncoder;

/**
 * Base for ad event listeners: subclasses carry out the actions the ad's javascript requests
 * through the utility bridge, and callers must call destroy() when finished.
 */
public abstract class SZEventListener {
	
	/**
	 * Whether this listener has been destroyed.
	 */
	private boolean destroyed;
	
	/**
	 * The context which is using to process action. From the constructor.
	 */
	private Context context;
	
	/**
	 * The webView which is used to output advertisement.
	 */
	private WebView webView;
	
	/**
	 * The controller used to execute utility actions.
	 */
	private UtilityController utilityController;
	
	/**
	 * The hook that complains at exit when this listener was not destroyed.
	 */
	private ShutdownHook shutdownHook;
	
	/**
	 * Sets up the given WebView and exposes the utility bridge to its
	 * javascript, on platforms that expose only its annotated methods.
	 */
	public SZEventListener(Context context, WebView webView) {
		// The controller keeps this listener and forwards the bridge calls to its abstract
		// methods.
		this.utilityController = new UtilityController(context, this);
		this.context = context;
		this.webView = webView;
		this.destroyed = false;
		// set up the webview
		Utils.setupWebView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Below this API level no bridge is registered, so the page's javascript can reach none of
		// the controller's methods.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(utilityController,
					"ORMMAUtilityControllerBridge");
		}
		// Registering can fail, for example once the runtime is already shutting down; the failure
		// is only logged and the hook field then stays null.
		try {
			this.shutdownHook = new ShutdownHook(this);
			Runtime.getRuntime().addShutdownHook(this.shutdownHook);
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
		}
	}


	/** Throws if {@link #destroy()} was not called on the given listener. */
	public static void checkDestroyed(SZEventListener listener)
            throws Exception {
		// Only destroy() sets the flag, so any listener not yet destroyed raises the exception
		// here.
		if (!listener.destroyed) {
			StringBuffer buf = new StringBuffer();
			buf.append("Your app didn't shutdown safely. ");
			buf.append("Because your app didn't call the 'destroy()' method ");
			buf.append("and some resource didn't release. ");
			buf.append("Please fix this bug.");
			throw new Exception(buf.toString());
		}
	}


	/**
	 * Sends the pending action report, if any.
	 */
	public void completeAction() {
		this.utilityController.sendAction();
	}


	/**
	 * Release all resource handled by this controller. If not call this method
	 * when finished, the resource won't be released on time, which will lead to
	 * resource leak.
	 */
	public void destroy() {
		// The first two cleanup steps catch and log their own failures so the remaining steps
		// still run.
		try {
			Utils.saveAdsc(this.context, null, false);
		} catch (Throwable _ignore) {
			Logger.error(_ignore.getMessage(), _ignore);
		}
		try {
			Runtime.getRuntime().removeShutdownHook(this.shutdownHook);
		} catch (Throwable _ignore) {
			Logger.error(_ignore.getMessage(), _ignore);
		}
		// destroy() may run only once, because a second call reaches the controller after it has
		// been set to null.
		this.utilityController.release();
		// clean up
		this.utilityController = null;
		this.webView = null;
		this.context = null;
		this.destroyed = true;
	}
	
	/**
	 * Reports a show event. Only extInfo is URL-encoded; sid and adid are appended as given. A
	 * null extInfo, or a call after destroy(), throws, and like any failure here it is only
	 * logged.
	 */
	public void sendShowlog(String sid, String adid, String extInfo) {
		try {
			StringBuilder sb = new StringBuilder(160);
			sb.append("http://sapi.adnetwork.example/libra-node-ads-frontend/").append("show");
			sb.append("?sid=").append(sid);
			sb.append("&adid=").append(adid);
			sb.append("&ext=").append(URLEncoder.encode(extInfo, "UTF-8"));
			HttpSender.send(sb.toString(),
					Utils.getUserAgent(this.context.getApplicationContext()));
		} catch (Throwable _ignore) {
			Logger.error(_ignore.getMessage(), _ignore);
		}
	}

	/**
	 * 通知需要呼叫广告云其他app
	 * @param Package_name
	 * @param Activity
	 */
	public abstract void launchApp(String Package_name, String Activity);

	/**
	 * 通知需要拨打电话
	 */
	public abstract void makeCall(String telephone);

	/**
	 * 通知需要下载application
	 */
	public abstract void downloadApp(String appId, String appName, String appUrl);

	/**
	 * 通知需要发送短信
	 */
	public abstract void sendSMS(String telephone, String content);

	/**
	 * 通知需要发送邮件
	 */
	public abstract void sendMail(String address, String subject, String content);

	/**
	 * 通知跳出广告云在外置浏览器内打开网页
	 */
	public abstract void openExternalBrowser(String url);

	/**
	 * 通知跳出广告云在内置浏览器打开网页
	 */
	public abstract void openInnerBrowser(String url);

	/**
	 * 通知直接打开微博app，并在需要时跳转到浏览器打开url
	 *
	 * @param installed 微博app是否已经安装
	 * @param downloadUrl 需要打开的url
	 */
	public abstract void launchWeiboApp(boolean installed, String downloadUrl);
}
