/*
 * Adds a failure path to the message receiver, so a command's sender hears either receive with the
 * typed response or fail.
 */
package net.priralix.socket;

import net.priralix.socket.message.Response;

/** Gets the answer to one command, or fail() when none came in time. */
public interface RespReceiver<T extends Response<?>> extends MessageReceiver<T> {
	void fail();
}
