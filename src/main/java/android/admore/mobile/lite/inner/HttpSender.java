package android.admore.mobile.lite.inner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends report requests to the ad server, each on its own thread, since the
 * app's main thread may not do network I/O.
 */
public class HttpSender extends Thread {

	/**
	 * The url to get.
	 */
	private final String url;

	/**
	 * The User-Agent header sent with the request.
	 */
	private final String userAgent;

	/**
	 * Creates a sender of one request.
	 */
	private HttpSender(String url, String userAgent) {
		this.url = url;
		this.userAgent = userAgent;
	}

	/**
	 * Starts an HTTP GET of the url with the given User-Agent.
	 */
	public static void send(String url, String userAgent) {
		// Each call starts a new thread for one request; nothing limits how many run at once.
		new HttpSender(url, userAgent).start();
	}

	/**
	 * Gets the url, reads the response and closes the connection; a failure,
	 * an error status among them, is logged.
	 */
	@Override
	public void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(this.url).openConnection();
			connection.setRequestProperty("User-Agent", this.userAgent);
			// getInputStream sends the request and throws an IOException for a status of 400 or
			// above, which the catch logs.
			InputStream in = connection.getInputStream();
			byte[] buf = new byte[1024];
			// The body is read to its end before the stream is closed.
			while (in.read(buf) != -1) {
			}
			in.close();
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
		} finally {
			// The finally block also releases the connection after a failure.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
