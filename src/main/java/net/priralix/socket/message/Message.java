/*
 * Is the base of every frame Gson writes and reads. The routing fields are boxed, so ones never
 * set drop out of the JSON.
 */
package net.priralix.socket.message;

/** A frame of the room socket: its type, "m" (to the room) or "u" (to one user), from, to, sequence. */
public abstract class Message {
	/**
	 * Runs for each instance with the runtime class, so a Gift gets "gift". A class missing from
	 * MessageBuilder's table gets null, and the frame then has no msgType.
	 */
	private String msgType = MessageBuilder.typeOf(getClass());
	private String mode;
	private Integer fromUser;
	private Integer toUser;
	private Integer sequence;

	public String getMsgType() {
		return msgType;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public Integer getFromUser() {
		return fromUser;
	}

	public void setFromUser(Integer fromUser) {
		this.fromUser = fromUser;
	}

	public Integer getToUser() {
		return toUser;
	}

	public void setToUser(Integer toUser) {
		this.toUser = toUser;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}
}
