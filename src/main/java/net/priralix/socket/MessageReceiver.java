/*
 * Typed by message class, so a receiver gets its own subclass without casting.
 */
package net.priralix.socket;

import net.priralix.socket.message.Message;

/** Gets the messages of the types it is registered for, on the main thread. */
public interface MessageReceiver<T extends Message> {
	void receive(T msg);
}
