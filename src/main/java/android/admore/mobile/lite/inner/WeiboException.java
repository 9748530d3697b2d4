package android.admore.mobile.lite.inner;

/**
 * Thrown when the Weibo client is not installed.
 */
public class WeiboException extends Exception {

	/**
	 * Exceptions are Serializable; a fixed id keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with its message.
	 */
	public WeiboException(String message) {
		super(message);
	}
}
