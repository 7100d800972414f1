/*
 * Holds a notice for the screens, built either by Gson or from an Internal event. type, eventType,
 * desc, code and attach are always set afterwards through the setters, and only desc and the two
 * type codes can be read back.
 */
package net.priralix.socket.message;

/** Made by CometClient for the screens: type says what happened, eventType who is told and how. */
public class Notice extends DisplayMessage {
	private int type;
	private int eventType;
	private String desc;
	private String code;
	private Message attach;

	public Notice() {
	}

	/**
	 * Copies only mode, the two users and the two names. Sequence, sender image, level, and the
	 * Internal's type, content and record are not carried over.
	 */
	public Notice(Internal internal) {
		setMode(internal.getMode());
		setFromUser(internal.getFromUser());
		setToUser(internal.getToUser());
		sender = internal.getSender();
		receiver = internal.getReceiver();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setAttach(Message attach) {
		this.attach = attach;
	}
}
