package net.priralix.socket.message;

/** The answer to Broadcast. */
public class BroadcastResp extends Response<String> {
}
