package example;

import android.admore.mobile.lite.SZEventListener;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * An app's Activity that hosts an ad: the ad page shows in its WebView and
 * its listener carries out what the ad asks with the standard intents.
 */
public class AdActivity extends Activity {

	/**
	 * The view that shows the ad page.
	 */
	WebView webView;

	/**
	 * The listener over the view.
	 */
	SZEventListener listener;

	/**
	 * Shows the WebView and hosts the ad in it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.webView = new WebView(this);
		setContentView(this.webView);
		// The listener is made after setContentView and takes the view; constructing it sets up
		// the view and the page bridge, as the tests check.
		this.listener = new SZEventListener(this, this.webView) {

			@Override
			public void launchApp(String Package_name, String Activity) {
				startActivity(new Intent().setClassName(Package_name, Activity));
			}

			@Override
			public void makeCall(String telephone) {
				// ACTION_DIAL only fills in the dialer; the user places the call, so no call
				// permission is needed.
				startActivity(new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + telephone)));
			}

			@Override
			public void downloadApp(String appId, String appName, String appUrl) {
				view(appUrl);
			}

			@Override
			public void sendSMS(String telephone, String content) {
				startActivity(new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + telephone)).putExtra("sms_body", content));
			}

			@Override
			public void sendMail(String address, String subject, String content) {
				startActivity(new Intent(Intent.ACTION_SENDTO,
						Uri.parse("mailto:" + address))
						.putExtra(Intent.EXTRA_SUBJECT, subject)
						.putExtra(Intent.EXTRA_TEXT, content));
			}

			@Override
			public void openExternalBrowser(String url) {
				view(url);
			}

			@Override
			public void openInnerBrowser(String url) {
				// Loads in the ad's own view, replacing the ad page, and starts no Activity.
				AdActivity.this.webView.loadUrl(url);
			}

			@Override
			public void launchWeiboApp(boolean installed, String downloadUrl) {
				// Acts only when the client is missing and there is a url to get it from.
				if (!installed && downloadUrl != null) {
					view(downloadUrl);
				}
			}
		};
	}

	/**
	 * Releases the listener with the Activity.
	 */
	@Override
	protected void onDestroy() {
		// Destroying the listener removes the stored adsc and stops the shutdown complaint.
		this.listener.destroy();
		super.onDestroy();
	}

	/**
	 * Opens the url in its app.
	 */
	private void view(String url) {
		// startActivity throws ActivityNotFoundException when no app handles the url.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
