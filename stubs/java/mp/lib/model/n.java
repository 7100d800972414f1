package mp.lib.model;

import java.io.IOException;

/**
 * Stand-in for the payment SDK's operation with a result listener.
 */
public class n extends i {
	public interface a {
		void a(g message);

		void a(IOException exception);
	}
}
