/*
 * Opens one OkHttp WebSocket to the given URI and passes its events to the owning CometClient:
 * open becomes onConnected, each text frame MessageBuilder can parse becomes onMessage, and close
 * or failure becomes onDisconnected at most once. The closed flag makes that report one-shot and
 * lets close() silence it. OkHttp calls these listener methods on its own threads.
 */
package net.priralix.socket;

import java.net.URI;

import net.priralix.socket.message.Message;
import net.priralix.socket.message.MessageBuilder;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** One connection to the room socket on OkHttp's WebSocket; it reports to its CometClient. */
public class WebSocketClient extends WebSocketListener {
	/**
	 * One client for all connections, so they share its thread and connection pools.
	 */
	private static final OkHttpClient HTTP = new OkHttpClient();
	private final CometClient owner;
	private final URI uri;
	private WebSocket socket;
	private volatile boolean closed;

	public WebSocketClient(CometClient owner, URI uri) {
		this.owner = owner;
		this.uri = uri;
	}

	/** Starts the connection and returns; the owner hears of it through onConnected. */
	public void run() {
		// Connects asynchronously: socket is set at once and again in onOpen.
		socket = HTTP.newWebSocket(new Request.Builder().url(uri.toString()).build(), this);
	}

	public void sendMessage(Message msg) {
		// send queues the text and returns at once.
		socket.send(MessageBuilder.generateMessageString(msg));
	}

	/** Closes without reporting onDisconnected to the owner. */
	public void close() {
		closed = true;
		// The flag is set first, so the closed callback that follows finds it and stays quiet.
		socket.close(1000, null);
	}

	@Override
	public void onOpen(WebSocket webSocket, Response response) {
		socket = webSocket;
		owner.onConnected();
	}

	@Override
	public void onMessage(WebSocket webSocket, String text) {
		Message msg = MessageBuilder.parseMessage(text);
		// Frames that do not parse are dropped.
		if (msg != null) {
			owner.onMessage(msg);
		}
	}

	@Override
	public void onClosing(WebSocket webSocket, int code, String reason) {
		// Answers the server's close with a normal close, so that onClosed follows.
		webSocket.close(1000, null);
	}

	@Override
	public void onClosed(WebSocket webSocket, int code, String reason) {
		lost();
	}

	@Override
	public void onFailure(WebSocket webSocket, Throwable t, Response response) {
		lost();
	}

	private void lost() {
		// Both onClosed and onFailure lead here; the flag makes sure only one report reaches the
		// owner.
		if (!closed) {
			closed = true;
			owner.onDisconnected();
		}
	}
}
