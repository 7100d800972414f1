package net.priralix.socket.message;

/** The answer to Forbidden. */
public class ForbiddenResp extends Response<String> {
}
