/*
 * Adds only the show's type code to a command frame.
 */
package net.priralix.socket.message;

/** The talent starts (type 1) or stops (2) the show. */
public class Broadcast extends CommandMessage {
	private int type;

	public void setType(int type) {
		this.type = type;
	}
}
