/*
 * An outgoing gift sets only code and num. On an incoming one, Gson fills name and imgUrl from the
 * server's data, and these have getters but no setters.
 */
package net.priralix.socket.message;

/** num gifts of kind code from fromUser to toUser; the server adds the gift's name and image. */
public class Gift extends DisplayMessage {
	private Integer code;
	private Integer num;
	private String name;
	private String imgUrl;

	public void setCode(Integer code) {
		this.code = code;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
