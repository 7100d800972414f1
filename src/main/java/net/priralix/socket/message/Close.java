package net.priralix.socket.message;

/** Sent by the server when it shuts down. */
public class Close extends Message {
}
