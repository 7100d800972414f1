/*
 * Holds an answer's status, reason and typed result. Each subclass binds T, for example to
 * ArrayList<UserInfo>, so Gson parses the result into that type.
 */
package net.priralix.socket.message;

/** The server's answer to a command: code "000000" is success, desc says why not. */
public abstract class Response<T> extends Message {
	private String code;
	private String desc;
	private T result;

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public T getResult() {
		return result;
	}
}
