/*
 * isPrivateWord judges by mode alone, so a room line aimed at one user still counts as public, and
 * so does a line with a null mode.
 */
package net.priralix.socket.message;

/** A chat line, to the room ("m", toUser is -1 or the user spoken to) or to one user ("u"). */
public class Text extends DisplayMessage {
	private String content;

	public static boolean isPrivateWord(Text text) {
		return "u".equals(text.getMode());
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
