package mp.lib.model;

/**
 * Stand-in for the payment SDK's processor of billing type 4; d() stops its work.
 */
public class e extends k {
	public void d() {
	}
}
