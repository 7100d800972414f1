/*
 * Wraps the user list Gson reads from a user frame in a single UserListInfo field.
 */
package net.priralix.socket.message;

import net.priralix.socket.bean.UserListInfo;

/** The room's users, sent whenever someone comes or goes. */
public class UserPublish extends Message {
	private UserListInfo content;

	public UserListInfo getContent() {
		return content;
	}
}
