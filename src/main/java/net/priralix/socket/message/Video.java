/*
 * Holds a live flag and a stream URL, both plain settable fields; MessageBuilder also maps the
 * "video" type name to this class.
 */
package net.priralix.socket.message;

/** Made by CometClient from Internal 7 and 8: the room's stream went live (with its URL) or stopped. */
public class Video extends Message {
	private boolean live;
	private String url;

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
