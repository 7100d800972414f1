package mp.lib.model;

/**
 * Stand-in for the payment SDK's processor of billing type 1; d() stops its work.
 */
public class f extends k {
	public void d() {
	}
}
