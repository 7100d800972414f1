package mp.lib;

/**
 * Stand-in for the payment SDK's hash of a payment code.
 */
public class u {
	public static String c(String text) {
		return text == null ? null : Integer.toHexString(text.hashCode());
	}
}
