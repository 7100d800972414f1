package net.priralix.socket.message;

/** Keeps the connection alive. */
public class Heartbeat extends Message {
}
