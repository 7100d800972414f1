/*
 * Adds the display data Gson fills from incoming frames. sender and receiver are package-private
 * rather than private so that Notice can copy them straight from an Internal.
 */
package net.priralix.socket.message;

/** A message shown in the chat lists, with the names the server adds for its sender and receiver. */
public abstract class DisplayMessage extends Message {
	String sender;
	String receiver;
	private String senderImg;
	private Integer senderLevel;

	public String getSender() {
		return sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getSenderImg() {
		return senderImg;
	}

	public Integer getSenderLevel() {
		return senderLevel;
	}
}
