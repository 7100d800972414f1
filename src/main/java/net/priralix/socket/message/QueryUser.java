/*
 * Sends the list kind and the paging window. start is a primitive long and is always written, even
 * as 0, while operType and offset are omitted when left null.
 */
package net.priralix.socket.message;

/** Asks for offset users of the room from start; operType "1" is the online users. */
public class QueryUser extends CommandMessage {
	private String operType;
	private long start;
	private Integer offset;

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}
}
