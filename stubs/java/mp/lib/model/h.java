package mp.lib.model;

import java.util.Map;

import mp.lib.cz_2;

/**
 * Stand-in for the payment SDK's worker that a processor hands to its listener to run.
 */
public abstract class h {
	public abstract void a(g info, j message, Map settings, k.a listener) throws cz_2;
}
