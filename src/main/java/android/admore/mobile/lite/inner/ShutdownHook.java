package android.admore.mobile.lite.inner;

import android.admore.mobile.lite.SZEventListener;

/**
 * Complains at exit when the app did not destroy its listener.
 */
public class ShutdownHook extends Thread {

	/**
	 * The listener that must be destroyed before exit.
	 */
	private final SZEventListener listener;

	/**
	 * Creates the hook for the given listener.
	 */
	public ShutdownHook(SZEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Logs the complaint of {@link SZEventListener#checkDestroyed}, if any.
	 */
	@Override
	public void run() {
		try {
			// checkDestroyed throws when the listener was not destroyed; the catch logs it at
			// error level, so the hook never ends with an exception.
			SZEventListener.checkDestroyed(this.listener);
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
		}
	}
}
