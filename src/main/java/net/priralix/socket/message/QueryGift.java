/*
 * Sends the paging window. start is a primitive long and is always written, even as 0, while
 * offset is boxed and is omitted when unset.
 */
package net.priralix.socket.message;

/** Asks for offset gifts sent in the room from start. */
public class QueryGift extends CommandMessage {
	private long start;
	private Integer offset;

	public void setStart(long start) {
		this.start = start;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}
}
