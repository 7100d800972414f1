package net.priralix.socket.message;

/** Asks for the talent's push URL. */
public class FetchLiveUrl extends CommandMessage {
}
