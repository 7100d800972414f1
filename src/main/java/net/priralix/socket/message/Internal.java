/*
 * Holds a room event as a type code plus text and a record. The record's shape depends on the
 * type, so it stays an untyped Object in whatever form Gson parsed it. The two constants name the
 * types for the start and the stop of the show.
 */
package net.priralix.socket.message;

/**
 * A room event. From the server: 1 mute, 2 boot, 7 show started (record: the stream URL),
 * 8 show stopped, 9 kicked, 10 and 12 tips (record: a code). From the talent: start or stop of
 * the show (content: the screen).
 */
public class Internal extends DisplayMessage {
	public static final int TYPE_ACTOR_START_SHOW = 7;
	public static final int TYPE_ACTOR_STOP_SHOW = 8;
	private int type;
	private String content;
	private Object record;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Object getRecord() {
		return record;
	}
}
