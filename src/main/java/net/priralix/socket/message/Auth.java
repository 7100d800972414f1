/*
 * Adds the login frame's randomKey and client fields, which have setters but no getters, so they
 * only leave the client inside Gson's JSON.
 */
package net.priralix.socket.message;

/** The first frame: fromUser (0 for a visitor) with its session's auth code enters room toUser. */
public class Auth extends Message {
	private String randomKey;
	private int client;

	public void setRandomKey(String randomKey) {
		this.randomKey = randomKey;
	}

	public void setClient(int client) {
		this.client = client;
	}
}
