/*
 * Holds one room member's id, nickname, head image and level; with only getters, its fields are
 * filled by Gson when a frame is parsed.
 */
package net.priralix.socket.bean;

/** A user as the room socket lists them. */
public class UserInfo {
	private Integer id;
	private String nickname;
	private String headimg;
	private Integer level;

	public Integer getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public Integer getLevel() {
		return level;
	}
}
