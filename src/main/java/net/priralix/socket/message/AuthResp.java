package net.priralix.socket.message;

/** The answer to Auth: the user's id as text (a new guest id for a visitor). */
public class AuthResp extends Response<String> {
}
