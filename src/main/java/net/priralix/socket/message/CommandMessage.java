/*
 * Lets a command carry the Callback to run on its answer; the field is transient, so Gson neither
 * writes it into frames nor reads it from them.
 */
package net.priralix.socket.message;

import net.priralix.socket.Callback;

/** A message the server answers with a Response of the same sequence. */
public abstract class CommandMessage extends Message {
	private transient Callback callback;

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
