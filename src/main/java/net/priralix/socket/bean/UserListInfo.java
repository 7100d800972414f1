/*
 * Carries a room's head counts plus its user and manager lists as Gson reads them from publish
 * frames. The counts have only getters, while either list can be replaced through its setter.
 */
package net.priralix.socket.bean;

import java.util.ArrayList;

/** The users of a room: totalCount counts everyone in it, visitorCount those not signed in. */
public class UserListInfo {
	private int totalCount;
	private int visitorCount;
	private ArrayList<UserInfo> users;
	private ArrayList<UserInfo> managers;

	public int getTotalCount() {
		return totalCount;
	}

	public int getVisitorCount() {
		return visitorCount;
	}

	public ArrayList<UserInfo> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<UserInfo> users) {
		this.users = users;
	}

	public ArrayList<UserInfo> getManagers() {
		return managers;
	}

	public void setManagers(ArrayList<UserInfo> managers) {
		this.managers = managers;
	}
}
