/*
 * Drives CometClient under Robolectric against the stub server's room socket and, in a few cases,
 * against a small WebSocket server of the test's own. Each test makes users in the store, enters
 * rooms through enter or connected, and then waits with Waits.until until a Viewer's received
 * messages hold one of the wanted class that passes a predicate. Commands that get an answer are
 * checked through Answer, whose get blocks until receive sets the response. Every client that
 * enter makes is remembered so that closeClients closes it after each test. Tests with their own
 * socket point host at it and stop it once its clients are gone.
 */
package net.priralix.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvonor.Waits;
import com.synolia.R;
import com.synolia.stub.RoomUsers;
import com.synolia.stub.Store;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import net.priralix.socket.message.BroadcastResp;
import net.priralix.socket.message.Enter;
import net.priralix.socket.message.FetchLiveUrlResp;
import net.priralix.socket.message.ForbiddenResp;
import net.priralix.socket.message.Gift;
import net.priralix.socket.message.Message;
import net.priralix.socket.message.Notice;
import net.priralix.socket.message.QueryGiftResp;
import net.priralix.socket.message.QueryUserResp;
import net.priralix.socket.message.Response;
import net.priralix.socket.message.Text;
import net.priralix.socket.message.UserPublish;
import net.priralix.socket.message.Video;

import android.os.Looper;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** CometClient as the room screens use it, against the stub server's room socket. */
@RunWith(RobolectricTestRunner.class)
public class CometClientTest {
	/**
	 * Every client that enter makes, kept so that none outlives its test.
	 */
	private final List<CometClient> clients = new ArrayList<CometClient>();
	/** The room socket's host, as the screens have it. */
	private String host = RuntimeEnvironment.getApplication().getString(R.string.comet_host);

	/** A client in a room and every message it got on the main thread. */
	private static class Viewer {
		CometClient client;
		final List<Message> got = new ArrayList<Message>();
	}

	/** Keeps the answer to a command. */
	private static class Answer<T extends Response<?>> implements RespReceiver<T> {
		T resp;

		public void receive(T msg) {
			resp = msg;
		}

		public void fail() {
			throw new AssertionError("no answer");
		}

		T get() {
			// Waits until receive has set resp; fail throws instead, so a command ends with either
			// an answer or an error.
			Waits.until(() -> resp != null);
			return resp;
		}
	}

	@After
	public void closeClients() {
		// Runs even when a test failed partway, so no client's thread or connection carries over
		// into the next test.
		for (CometClient c : clients) {
			c.close();
		}
	}

	/** Enters a room as the screens do: as a user with his auth code, or as a visitor (user null). */
	private Viewer enter(int room, JsonObject user, String authCode) {
		final Viewer v = new Viewer();
		// A visitor passes user id 0; usersAndVisitorsEnterAndChat checks that such a client then
		// reports a negative id.
		v.client = new CometClient(host, room, user == null ? 0 : id(user), authCode, 1);
		clients.add(v.client);
		v.client.registerReceiver("*", new MessageReceiver<Message>() {
			@Override
			public void receive(Message msg) {
				v.got.add(msg);
			}
		});
		v.client.start(); // after the receiver: a quick connection's notices go to the receivers registered then
		return v;
	}

	private Viewer connected(int room, JsonObject user) {
		Viewer v = enter(room, user, user == null ? "" : user.get("authCode").getAsString());
		// Waits for the notice with event type 4 and type 7, which every test takes as the sign
		// that the client is in; a visitor signs in with an empty auth code.
		await(v, Notice.class, n -> n.getEventType() == 4 && n.getType() == 7);
		return v;
	}

	private static <T extends Message> T await(Viewer v, Class<T> type, Predicate<T> p) {
		// Polls until a match exists and then searches again to return it; find scans from the
		// oldest message, so the earliest match wins.
		Waits.until(() -> find(v, type, p) != null);
		return find(v, type, p);
	}

	private static <T extends Message> T find(Viewer v, Class<T> type, Predicate<T> p) {
		for (Message m : v.got) {
			if (type.isInstance(m) && p.test(type.cast(m))) {
				return type.cast(m);
			}
		}
		return null;
	}

	private static int id(JsonObject user) {
		return user.get("id").getAsInt();
	}

	private static String name(JsonObject user) {
		return user.get("nickname").getAsString();
	}

	private static Predicate<Text> says(String content) {
		return t -> content.equals(t.getContent());
	}

	@Test
	public void usersAndVisitorsEnterAndChat() {
		// The talent's id is also the room number.
		JsonObject talent = RoomUsers.make(true, 0), anna = RoomUsers.make(false, 0), ben = RoomUsers.make(false, 0);
		int room = id(talent);
		Viewer a = connected(room, anna);
		Viewer guest = connected(room, null);
		Viewer b = connected(room, ben);
		assertEquals(id(anna), (int) a.client.getUserId());
		assertTrue(guest.client.getUserId() < 0);
		assertEquals(name(ben), await(a, Enter.class, e -> e.getFromUser() == id(ben)).getSender());
		// With anna, the guest and ben in the room, the total is 3 and one of them is a visitor;
		// the talent himself has not entered.
		assertEquals(1, await(a, UserPublish.class, p -> p.getContent().getTotalCount() == 3).getContent().getVisitorCount());

		// A private text from anna to ben only.
		a.client.sendUnicastText(id(anna), id(ben), "psst");
		// A receiver of -1 reaches the whole room; both the guest and ben get it below.
		a.client.sendMulticastText(id(anna), -1, "hello all");
		Text hello = await(guest, Text.class, says("hello all"));
		assertEquals(name(anna), hello.getSender());
		assertFalse(Text.isPrivateWord(hello));
		assertTrue(Text.isPrivateWord(await(b, Text.class, says("psst"))));
		await(b, Text.class, says("hello all"));
		// Checked only after the guest got hello all, which was sent after psst.
		assertNull(find(guest, Text.class, says("psst")));

		// a wrong auth code is refused with a notice
		Notice refused = await(enter(room, ben, "stale"), Notice.class, n -> n.getType() == 2 && n.getEventType() == 3);
		assertFalse(refused.getDesc().isEmpty());
	}

	@Test
	public void giftsReachTheRoomAndCostTheSender() {
		JsonObject talent = RoomUsers.make(true, 0), payer = RoomUsers.make(false, 100);
		// The price comes from the store, so the expected balance follows it: at price 10, three
		// gifts leave 100 - 30 = 70.
		int room = id(talent), price = Store.get().gift(2).get("price").getAsInt();
		Viewer p = connected(room, payer);
		Viewer guest = connected(room, null);
		// Three of gift 2, sent to the room's talent, whose id is the room.
		p.client.sendGift(id(payer), room, 2, 3);
		Gift gift = await(guest, Gift.class, g -> g.getFromUser() == id(payer));
		assertEquals(name(payer), gift.getSender());
		assertEquals(name(talent), gift.getReceiver());
		assertEquals(Store.get().gift(2).get("name").getAsString(), gift.getName());
		assertEquals(3, (int) gift.getNum());
		assertEquals(100 - 3 * price, Store.get().user(id(payer)).get("money").getAsInt());

		Answer<QueryGiftResp> gifts = new Answer<QueryGiftResp>();
		p.client.queryGiftList(0, 10, gifts);
		// The first entry of the gift list shows the 3 pieces just sent.
		assertEquals(3, (int) gifts.get().getResult().get(0).getNum());
		Answer<QueryUserResp> users = new Answer<QueryUserResp>();
		guest.client.queryUserList(0, 10, users);
		// The first entry of the user list is the payer, even though a visitor asks for it.
		assertEquals(id(payer), (int) users.get().getResult().get(0).getId());
	}

	@Test
	public void muteAndBootReachTheTarget() {
		JsonObject talent = RoomUsers.make(true, 0), boss = RoomUsers.make(false, 0), pest = RoomUsers.make(false, 0);
		int room = id(talent);
		Viewer b = connected(room, boss);
		Viewer p = connected(room, pest);
		Viewer guest = connected(room, null);

		Answer<ForbiddenResp> mute = new Answer<ForbiddenResp>();
		// forbiddenUser with 1 is what this test calls mute, and with 2 is the boot below; each is
		// accepted with code 000000.
		b.client.forbiddenUser(1, id(pest), mute);
		assertEquals("000000", mute.get().getCode());
		// The target gets his own notice (type 1, event 2), while the others get type 1, event 1,
		// which names him as the receiver.
		await(p, Notice.class, n -> n.getType() == 1 && n.getEventType() == 2);
		Notice told = await(guest, Notice.class, n -> n.getType() == 1 && n.getEventType() == 1);
		assertEquals(name(pest), told.getReceiver());

		Answer<ForbiddenResp> boot = new Answer<ForbiddenResp>();
		b.client.forbiddenUser(2, id(pest), boot);
		assertEquals("000000", boot.get().getCode());
		await(p, Notice.class, n -> n.getType() == 2 && n.getEventType() == 3);
		await(guest, Notice.class, n -> n.getType() == 2 && n.getEventType() == 1);
		// After the boot the room counts two: boss and the guest.
		await(guest, UserPublish.class, u -> u.getContent().getTotalCount() == 2);
		// the others stay in the room
		b.client.sendMulticastText(id(boss), -1, "bye pest");
		await(guest, Text.class, says("bye pest"));
	}

	@Test
	public void talentGoesLiveAndStops() {
		JsonObject talent = RoomUsers.make(true, 0);
		int room = id(talent);
		Viewer t = connected(room, talent);
		Viewer guest = connected(room, null);
		Answer<FetchLiveUrlResp> push = new Answer<FetchLiveUrlResp>();
		// The push url is the one RoomUsers stored for this talent.
		t.client.fetchLiveUrl(push);
		assertEquals(talent.get("pushUrl").getAsString(), push.get().getResult());

		t.client.startBroadcast("2");
		String stream = talent.get("streamUrl").getAsString();
		await(guest, Video.class, v -> v.isLive() && stream.equals(v.getUrl()));
		// The store marks a running show with a non-zero time and resets it to 0 on stop.
		assertTrue(Store.get().talent(room).get("time").getAsLong() != 0);

		t.client.stopBroadcast();
		await(guest, Video.class, v -> !v.isLive());
		assertEquals(0, Store.get().talent(room).get("time").getAsLong());
	}

	/** A room socket of the test's own: it lets every client in, answers show commands alone, and keeps each frame's type (and show type). */
	private static class OwnSocket extends WebSocketServer {
		/**
		 * Frame types in arrival order, with a type field appended as JSON: a numeric type 1 on a
		 * broadcast frame is recorded as broadcast1.
		 */
		final List<String> got = new CopyOnWriteArrayList<String>();

		OwnSocket() {
			// Port 0 lets the system pick a free port, which can be read back once the server has
			// started.
			super(new InetSocketAddress("127.0.0.1", 0));
		}

		public void onMessage(WebSocket conn, String text) {
			JsonObject m = new JsonParser().parse(text).getAsJsonObject();
			String type = m.get("msgType").getAsString();
			got.add(m.has("type") ? type + m.get("type") : type);
			// Only auth and broadcast get an answer; queries such as queryGiftList go unanswered,
			// and anUnansweredCommandFails relies on that.
			if ("auth".equals(type)) {
				conn.send("{\"msgType\":\"authResp\",\"code\":\"000000\",\"result\":\"-1\"}");
			} else if ("broadcast".equals(type)) {
				// Echoes the request's sequence, so the answer pairs with the command that sent
				// it.
				conn.send("{\"msgType\":\"broadcastResp\",\"code\":\"000000\",\"sequence\":" + m.get("sequence") + "}");
			}
		}

		public void onOpen(WebSocket conn, ClientHandshake handshake) {
		}

		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		}

		public void onError(WebSocket conn, Exception ex) {
		}

		public void onStart() {
		}
	}

	/** Starts an OwnSocket and points the clients at it. */
	private OwnSocket ownSocket() {
		OwnSocket socket = new OwnSocket();
		// start runs the server on its own thread, so the port is known only once getPort turns
		// positive.
		socket.start();
		Waits.until(() -> socket.getPort() > 0);
		// From here on, enter connects to this server for the rest of the test.
		host = "127.0.0.1:" + socket.getPort();
		return socket;
	}

	/**
	 * Stops an OwnSocket once its clients have gone: a socket the server drops unanswered holds one of the five sockets
	 * OkHttp opens to a host for a minute.
	 */
	private static void stop(OwnSocket socket) throws InterruptedException {
		Waits.until(() -> socket.getConnections().isEmpty());
		socket.stop();
	}

	@Test
	public void anUnansweredCommandFails() throws Exception {
		// a room socket that lets the client in and answers none of its queries
		OwnSocket silent = ownSocket();
		// Room 1 as a visitor, since this socket lets anyone in.
		Viewer v = connected(1, null);
		final AtomicBoolean failed = new AtomicBoolean();
		v.client.queryGiftList(0, 10, new RespReceiver<QueryGiftResp>() {
			public void receive(QueryGiftResp msg) {
			}

			public void fail() {
				// Records whether fail ran on the main thread, which the test requires.
				failed.set(Looper.myLooper() == Looper.getMainLooper());
			}
		});
		// Moves the Robolectric clock 16 seconds ahead so that the pending query counts as timed
		// out.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
		// the send loop looks for timed-out commands when it wakes for the next message
		v.client.sendMulticastText(-1, 1, "anyone?");
		Waits.until(failed::get);
		// Closed before stop, so that stop's wait for no connections can end.
		v.client.close();
		stop(silent);
	}

	@Test
	public void aStoppedShowStaysStoppedWhenTheSocketReconnects() throws Exception {
		OwnSocket socket = ownSocket();
		JsonObject talent = RoomUsers.make(true, 0);
		Viewer t = connected(id(talent), talent);
		Answer<BroadcastResp> start = new Answer<BroadcastResp>(), stop = new Answer<BroadcastResp>();
		t.client.startBroadcast(start);
		// Each get waits for OwnSocket's broadcastResp, so both broadcast frames are recorded
		// before the connection drops.
		start.get();
		t.client.stopBroadcast(stop);
		stop.get();
		// the connection drops: the client connects and signs in again, then speaks
		t.got.clear();
		for (WebSocket conn : socket.getConnections()) {
			// Closing from the server side makes the client connect again.
			conn.close();
		}
		await(t, Notice.class, n -> n.getEventType() == 4 && n.getType() == 7);
		t.client.sendMulticastText(id(talent), -1, "back");
		Waits.until(() -> socket.got.contains("text"));
		// After the reconnect only auth and text go out, so no broadcast frame restarts the
		// stopped show.
		assertEquals(Arrays.asList("auth", "broadcast1", "broadcast2", "auth", "text"), socket.got);
		t.client.close();
		stop(socket);
	}

	@Test
	public void aClientClosedBeforeItRunsEndsWithoutAnError() throws Exception {
		// as when a room is left the moment it opens
		CometClient c = new CometClient(host, 1, 0, "", 1);
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		// CometClient is a Thread here (start, join, isAlive); an error thrown in its run lands in
		// this handler.
		c.setUncaughtExceptionHandler((thread, e) -> error.set(e));
		c.close();
		// Started after close, so run begins on a client that is already closed.
		c.start();
		c.join(10000);
		assertFalse(c.isAlive());
		assertNull(error.get());
	}
}
