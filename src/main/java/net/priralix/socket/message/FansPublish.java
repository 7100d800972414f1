/*
 * Wraps the fan list Gson reads from a fans frame in a single UserListInfo field.
 */
package net.priralix.socket.message;

import net.priralix.socket.bean.UserListInfo;

/** The talent's fans in the room, sent whenever someone comes or goes. */
public class FansPublish extends Message {
	private UserListInfo content;

	public UserListInfo getContent() {
		return content;
	}
}
