package net.priralix.socket.message;

/** The answer to FetchLiveUrl: the talent's push URL. */
public class FetchLiveUrlResp extends Response<String> {
}
