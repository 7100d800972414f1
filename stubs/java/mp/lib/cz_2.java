package mp.lib;

import java.io.IOException;

/**
 * Stand-in for the payment SDK's error with a code.
 */
public class cz_2 extends IOException {
	public cz_2() {
		super("no billing server");
	}

	public int c() {
		return 0;
	}
}
