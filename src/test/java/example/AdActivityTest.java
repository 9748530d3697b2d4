/*
 * Drives the example Activity under Robolectric and calls the page bridge's methods directly, as
 * the ad page's script would. It then checks what the app can see: started intents, the WebView's
 * state, entries in the SDK's preferences file, lines logged under the SDK's tag, and HTTP
 * requests. Reports go to a local server that records each request's path and query plus its
 * User-Agent in a queue. Tests wait on that queue because sending happens on other threads.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.admore.mobile.lite.SZEventListener;
import android.admore.mobile.lite.UtilityController;
import android.admore.mobile.lite.inner.ShutdownHook;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the jobs of the library through the example Activity, calling the
 * bridge as the ad page's javascript would.
 */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

	private ActivityController<AdActivity> controller;
	private AdActivity activity;
	private UtilityController bridge;
	private HttpServer server;
	/**
	 * Filled by the server's handler thread and drained by the test thread; each entry is
	 * "pathAndQuery userAgent", e.g. "/track?t=1 TestBrowser/1.0".
	 */
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

	@Before
	public void setUp() throws Exception {
		this.controller = Robolectric.buildActivity(AdActivity.class).setup();
		this.activity = this.controller.get();
		// The listener registers this bridge on the WebView while the Activity is created, and the
		// tests call it in place of page script.
		this.bridge = (UtilityController) shadowOf(this.activity.webView)
				.getJavascriptInterface("ORMMAUtilityControllerBridge");
		// Port 0 lets the system pick a free port, which serverUrl reads back.
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.server.createContext("/", exchange -> {
			// Length -1 sends an empty body. The entry is queued only after the exchange closes,
			// so the client may finish first and nextRequest has to wait.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			this.requests.add(exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("User-Agent"));
		});
		this.server.start();
		// This is set after the Activity is built, yet the expected requests carry this value, so
		// the tests rely on the user agent being read when a report is sent.
		ShadowWebSettings.setDefaultUserAgent("TestBrowser/1.0");
	}

	@After
	public void tearDown() {
		this.server.stop(0);
		// Only the proxy test sets these; clearing them keeps later tests from routing through a
		// stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private String serverUrl() {
		return "http://127.0.0.1:" + this.server.getAddress().getPort();
	}

	private String nextRequest() throws InterruptedException {
		// Waits up to ten seconds because each report runs on its own thread.
		String request = this.requests.poll(10, TimeUnit.SECONDS);
		if (request == null) {
			fail("no request reached the server");
		}
		return request;
	}

	private Intent nextStarted() {
		// Pops the oldest intent that was started and not yet checked, or null when none is left.
		return shadowOf(this.activity).getNextStartedActivity();
	}

	private SharedPreferences preferences() {
		return this.activity.getSharedPreferences("admore_lite", Context.MODE_PRIVATE);
	}

	@Test
	public void hostsAdPage() {
		assertTrue(this.activity.webView.getSettings().getJavaScriptEnabled());
		assertTrue(this.activity.webView.getSettings().getDomStorageEnabled());
		assertEquals(Color.TRANSPARENT, shadowOf(this.activity.webView).getBackgroundColor());
		assertFalse(this.activity.webView.isVerticalScrollBarEnabled());
		assertFalse(this.activity.webView.isHorizontalScrollBarEnabled());
		assertTrue(shadowOf(this.activity.webView).getWebViewClient() != null);
		assertTrue(this.bridge != null);
	}

	@Test
	public void bridgeOnlyWherePageSeesAnnotatedMethodsAlone() throws Exception {
		// Every public method declared on the bridge, apart from isDragging and the methods
		// Robolectric adds, must carry the annotation, since from API 17 on only annotated methods
		// are reachable from the page.
		for (Method method : UtilityController.class.getDeclaredMethods()) {
			// Robolectric adds public $$robo$ methods to android.* classes.
			if (Modifier.isPublic(method.getModifiers()) && !method.getName().startsWith("$")
					&& !"isDragging".equals(method.getName())) {
				assertTrue(method.getName(), method.isAnnotationPresent(JavascriptInterface.class));
			}
		}
		// Below API 17 the annotation does not limit what the page can call, so on API 16 the test
		// expects no bridge at all.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
		AdActivity old = Robolectric.buildActivity(AdActivity.class).setup().get();
		assertNull(shadowOf(old.webView).getJavascriptInterface("ORMMAUtilityControllerBridge"));
	}

	@Test
	public void adAsksAppToAct() {
		// Each call should start exactly one intent through the example's listener, and the
		// intents are taken here in the order they were started.
		this.bridge.makeCall("10086");
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());

		this.bridge.sendSMS("10010", "hi");
		intent = nextStarted();
		assertEquals("smsto:10010", intent.getDataString());
		assertEquals("hi", intent.getStringExtra("sms_body"));

		this.bridge.sendMail("a@b.example", "subject", "text");
		intent = nextStarted();
		assertEquals("mailto:a@b.example", intent.getDataString());
		assertEquals("subject", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("text", intent.getStringExtra(Intent.EXTRA_TEXT));

		this.bridge.openExternal("http://ext.example/");
		assertEquals("http://ext.example/", nextStarted().getDataString());

		this.bridge.openInner("http://inner.example/");
		// Inner opening loads the url into the ad's own WebView instead of starting an Activity.
		assertEquals("http://inner.example/", shadowOf(this.activity.webView).getLastLoadedUrl());

		this.bridge.callApp("com.other.app", "com.other.app.Main");
		assertEquals(new ComponentName("com.other.app", "com.other.app.Main"),
				nextStarted().getComponent());

		this.bridge.downloadApp("id", "name", "http://app.example/app.apk");
		assertEquals("http://app.example/app.apk", nextStarted().getDataString());
	}

	@Test
	public void clickThenActionReports() throws Exception {
		// Before any click this sends nothing, since the first request seen is the click report.
		this.activity.listener.completeAction();
		this.bridge.notifyServer(serverUrl() + "/ad/click?id=7");
		assertEquals("/ad/click?id=7 TestBrowser/1.0", nextRequest());
		// After the click, the action report reuses the click url with click replaced by action,
		// so "/ad/click?id=7" becomes "/ad/action?id=7".
		this.activity.listener.completeAction();
		assertEquals("/ad/action?id=7 TestBrowser/1.0", nextRequest());
	}

	@Test
	public void opensTrackingUrl() throws Exception {
		this.bridge.openUrl(serverUrl() + "/track?t=1");
		assertEquals("/track?t=1 TestBrowser/1.0", nextRequest());
	}

	@Test
	public void impressionReportGoesThroughProxySetting() throws Exception {
		// Pointing the proxy at the local server lets it receive the report meant for the remote
		// host. A proxied request carries the full url, which is why the entry starts with the
		// host. The ext value is form-encoded, so "x y&z" becomes "x+y%26z".
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(this.server.getAddress().getPort()));
		this.activity.listener.sendShowlog("s1", "a2", "x y&z");
		assertEquals("http://sapi.adnetwork.example/libra-node-ads-frontend/show"
				+ "?sid=s1&adid=a2&ext=x+y%26z TestBrowser/1.0", nextRequest());
	}

	@Test
	public void keepsTrackingData() {
		// The six values of the asc array are stored in order as sid, adId, actionType,
		// apiVersion, count and ext.
		this.bridge.callSuizong("asc", "[\"s\",\"a\",\"t\",\"v\",\"c\",\"e\"]");
		this.bridge.callSuizong("adsc", "d");
		SharedPreferences preferences = preferences();
		assertEquals("s", preferences.getString("sid", null));
		assertEquals("a", preferences.getString("adId", null));
		assertEquals("t", preferences.getString("actionType", null));
		assertEquals("v", preferences.getString("apiVersion", null));
		assertEquals("c", preferences.getString("count", null));
		assertEquals("e", preferences.getString("ext", null));
		assertEquals("d", preferences.getString("adsc", null));

		// Destroying the Activity removes adsc; the asc values are not checked afterwards.
		this.controller.destroy();
		assertFalse(preferences().contains("adsc"));
	}

	@Test
	public void ascNeedsSixFilledValues() {
		// A short array, an empty value and broken JSON are each expected to store nothing, so the
		// file stays empty.
		this.bridge.callSuizong("asc", "[\"s\",\"a\",\"t\",\"v\",\"c\"]");
		this.bridge.callSuizong("asc", "[\"s\",\"a\",\"\",\"v\",\"c\",\"e\"]");
		this.bridge.callSuizong("asc", "[\"s\",");
		assertTrue(preferences().getAll().isEmpty());
	}

	@Test
	public void dragStateAndClickLog() {
		this.bridge.html5AdOnStartDragging();
		assertTrue(this.bridge.isDragging());
		this.bridge.html5AdOnStopDragging();
		assertFalse(this.bridge.isDragging());
		this.bridge.html5AdOnClick();
		// The click is expected as the first line logged under the SDK's tag in this test.
		assertEquals("html5AdOnClick", ShadowLog.getLogsForTag("AdMore").get(0).msg);
	}

	@Test
	public void safeShutdown() {
		SZEventListener listener = this.activity.listener;
		try {
			// A listener that was not destroyed makes the check throw with this message.
			SZEventListener.checkDestroyed(listener);
			fail("not destroyed, yet no complaint");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Your app didn't shutdown safely."));
		}
		// The hook is run directly rather than at exit; it catches the complaint and logs it as an
		// error.
		new ShutdownHook(listener).run();
		ShadowLog.LogItem item = ShadowLog.getLogsForTag("AdMore").get(0);
		assertEquals(Log.ERROR, item.type);
		assertTrue(item.msg.startsWith("Your app didn't shutdown safely."));

		this.controller.destroy();
		// Cleared so that only what the second run logs is counted.
		ShadowLog.clear();
		new ShutdownHook(listener).run();
		assertTrue(ShadowLog.getLogsForTag("AdMore").isEmpty());
	}

	@Test
	public void weiboAbsentOpensDownloadPage() {
		// With no app for the sinaweibo scheme, the bridge opens a built-in download page instead.
		this.bridge.viewUserInfo("1", "nick", null);
		assertEquals("http://down.sina.cn/weibo", nextStarted().getDataString());
		// Once the page supplies its own download url, later calls open that one.
		this.bridge.weiboDownloadUrl("http://dl.example/weibo.apk");
		this.bridge.openQrcodeScanner("c");
		assertEquals("http://dl.example/weibo.apk", nextStarted().getDataString());

		// "many" is not a number, so the identifier is rejected and nothing starts.
		this.bridge.viewPageWeiboList("1", "t", "v", "many", null);
		assertNull(nextStarted());
	}

	@Test
	public void weiboPresentOpensItsView() {
		ComponentName weibo = new ComponentName("com.sina.weibo", "com.sina.weibo.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("sinaweibo");
		// Registering an Activity with this filter makes the scheme resolve, so the bridge starts
		// the view itself.
		shadowOf(this.activity.getPackageManager()).addActivityIfNotPresent(weibo);
		shadowOf(this.activity.getPackageManager()).addIntentFilterForActivity(weibo, filter);

		// Expected: the uid is trimmed, the space in the value is encoded as %20, and the blank
		// card id is left out.
		this.bridge.viewPagePhotoList(" 1 ", "t", "v w", "3", " ");
		Intent intent = nextStarted();
		assertEquals("sinaweibo://pagephotolist?uid=1&type=t&value=v%20w&identifiy=3",
				intent.getDataString());
		// The launcher adds this flag to every intent it starts.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// The coordinates pass through float, and 39.5 and 116.25 print back unchanged. The null
		// poi id is left out.
		this.bridge.displayInWeiboMap("39.5", "116.25", null);
		Uri map = nextStarted().getData();
		assertEquals("39.5", map.getQueryParameter("latitude"));
		assertEquals("116.25", map.getQueryParameter("longitude"));
		// Each call starts exactly one intent.
		assertNull(nextStarted());
	}
}
