/*
 * Carries only the operation code, boxed, so Gson leaves it out of the frame when it is unset.
 */
package net.priralix.socket.message;

/** Mutes (operType 1) or boots (2) user toUser out of the room. */
public class Forbidden extends CommandMessage {
	private Integer operType;

	public void setOperType(Integer operType) {
		this.operType = operType;
	}
}
