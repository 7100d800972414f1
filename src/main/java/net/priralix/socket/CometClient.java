/*
 * Keeps one websocket session to a chat server on its own thread, started with start(). run()
 * connects, then drains a bounded send queue, giving each command a sequence number and keeping
 * its callback until a reply, a timeout or shutdown; it also sends a heartbeat. onConnected,
 * onDisconnected and onMessage are called from outside and share the flags, maps and user id with
 * that loop. Incoming messages go by kind to receivers registered under string keys or under "*",
 * always posted through a Handler. Sending only works once an auth reply has set connected, and
 * close() ends the loop, after which run() closes the socket and drops all registrations.
 */
package net.priralix.socket;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.priralix.socket.bean.UserInfo;
import net.priralix.socket.bean.UserListInfo;
import net.priralix.socket.message.Auth;
import net.priralix.socket.message.AuthResp;
import net.priralix.socket.message.Broadcast;
import net.priralix.socket.message.BroadcastResp;
import net.priralix.socket.message.Close;
import net.priralix.socket.message.CommandMessage;
import net.priralix.socket.message.Enter;
import net.priralix.socket.message.FansPublish;
import net.priralix.socket.message.FetchLiveUrl;
import net.priralix.socket.message.FetchLiveUrlResp;
import net.priralix.socket.message.Forbidden;
import net.priralix.socket.message.ForbiddenResp;
import net.priralix.socket.message.Gift;
import net.priralix.socket.message.Heartbeat;
import net.priralix.socket.message.Internal;
import net.priralix.socket.message.Message;
import net.priralix.socket.message.MessageBuilder;
import net.priralix.socket.message.Notice;
import net.priralix.socket.message.QueryGift;
import net.priralix.socket.message.QueryGiftResp;
import net.priralix.socket.message.QueryUser;
import net.priralix.socket.message.QueryUserResp;
import net.priralix.socket.message.Response;
import net.priralix.socket.message.Text;
import net.priralix.socket.message.UserPublish;
import net.priralix.socket.message.Video;

public class CometClient extends Thread {
	private static final String TAG = CometClient.class.getSimpleName();
	/**
	 * Replaced on every connect(); read both by the send loop and by the callback methods below,
	 * hence volatile.
	 */
	private volatile WebSocketClient client;

	/**
	 * Once true, the loop ends, registrations and incoming messages are ignored; nothing in this
	 * class sets it back to false.
	 */
	private volatile boolean close;

	/**
	 * Catch-all receiver set by registering "*". It gets Text, Gift and Enter alongside any typed
	 * receiver, but every other kind only when no typed receiver exists.
	 */
	private volatile MessageReceiver<?> allType;
	
	/**
	 * Set only by a successful auth reply; messages dequeued while it is false are dropped and
	 * reported through sendFailed.
	 */
	private volatile boolean connected;

	private final Integer talentId;
	
	/**
	 * Negative values become 0 before each connect, and a 0 is replaced by the id the server
	 * returns on auth.
	 */
	private volatile Integer userId;
	
	private final String authCode;
	
	private final int portalType;

	/**
	 * Shared by commands and Auth, so every sequenced message sent gets a distinct number that
	 * replies are matched by.
	 */
	private final AtomicInteger seq = new AtomicInteger(0);

	/**
	 * Sequence number to pending callback; an entry leaves on its reply, on the timeout sweep or
	 * when run() clears everything.
	 */
	private final ConcurrentHashMap<Integer, Callback> cmdMap = new ConcurrentHashMap<Integer, Callback>();

	/**
	 * One receiver per type key; registering the same key again replaces the earlier receiver.
	 */
	private final ConcurrentHashMap<String, MessageReceiver<?>> typeMap = new ConcurrentHashMap<String, MessageReceiver<?>>();
	
	/**
	 * Holds at most 1000 messages; add() throws IllegalStateException when full, so the send
	 * methods throw to their caller then.
	 */
	private final ArrayBlockingQueue<Message> sendQueue = new ArrayBlockingQueue<Message>(1000);

	/**
	 * Incremented on every connect() call; once it exceeds 3 the client shuts down.
	 */
	private final VolatileIntField connectAttempts = new VolatileIntField(0, 10000);
	
	/**
	 * Whether the show is considered on; together with broadcastReceiver it decides whether a new
	 * auth restarts the show.
	 */
	private final AtomicBoolean broadcast = new AtomicBoolean(false);

	private final Handler handler;

	/**
	 * Replaced by the redirect address when the server answers auth with 900009.
	 */
	private volatile String url;
	private RespReceiver<BroadcastResp> broadcastReceiver;
	
	/**
	 * Last non-null user list from a UserPublish, filled into later publishes that omit it;
	 * managers below works the same way.
	 */
	private volatile ArrayList<UserInfo> users = new ArrayList<UserInfo>(0);
	
	private volatile ArrayList<UserInfo> managers = new ArrayList<UserInfo>(0);
	
	/**
	 * Keys for registerReceiver; USER_LIST, FANS_LIST, NOTICE and VIDEO are also looked up
	 * directly by the dispatch in onMessage.
	 */
	public static final String TEXT = "text";
	public static final String GIFT = "gift";
	public static final String ENTER = "enter";
	public static final String USER_LIST = "userPub";
	public static final String FANS_LIST = "fansPub";
	public static final String NOTICE = "notice";
	public static final String VIDEO = "video";

	public CometClient(final String host, final Integer talentId, final Integer userId,
			final String authCode, final int portalType) {
		if (host.indexOf(':') != -1) {
			url = "ws://"+host+"/websocket";
		} else {
			url = "ws://"+host+":13999/websocket";
		}
		this.talentId = talentId;
		this.userId = userId;
		this.authCode = authCode;
		this.portalType = portalType;
		this.handler = new Handler();
	}

	@Override
	public void run() {
		// Same connecting notice (type 6) that onDisconnected sends before a retry.
		connectionStatus(6);
		if (connect()) {
			long timeMark = SystemClock.uptimeMillis();
			long heartMark = SystemClock.uptimeMillis();
			while (!close) {
				try {
					// The 30 second timeout wakes the loop while idle so the sweep and heartbeat
					// below still run; they are checked only after each message or timeout, so the
					// 10 second sweep can lag by up to 30 seconds.
					Message msg = sendQueue.poll(30, TimeUnit.SECONDS);
					if (msg != null) {
						if (connected) {
							if (msg instanceof CommandMessage) {
								CommandMessage cmd = (CommandMessage) msg;
								// The callback is moved off the message into cmdMap under the
								// fresh sequence number, and stored before sending so a fast reply
								// already finds it.
								Callback callback = cmd.getCallback();
								cmd.setCallback(null);
								cmd.setSequence(seq.incrementAndGet());
								cmdMap.put(cmd.getSequence(), callback);
								client.sendMessage(cmd);
							} else {
								client.sendMessage(msg);
							}
							Log.i(TAG, "------------->>> Send Message:"+ MessageBuilder.generateMessageString(msg));
						} else {
							Log.e(TAG, "The connection is not connected. This message will be dropped.");
							sendFailed(msg);
						}
					}
					final long now = SystemClock.uptimeMillis();
					//10秒检查一次有没有超时的回调
					if (now - timeMark > 10000) {
						timeMark = now;
						ArrayList<Integer> list = new ArrayList<Integer>(16);
						for (Map.Entry<Integer, Callback> entry : cmdMap.entrySet()) {
							if (entry.getValue().isTimeout(15000)) {
								list.add(entry.getKey());
							}
						}
						if (list.size() > 0) {
							for (Integer key : list) {
								handler.post(new Runner(cmdMap.remove(key).receiver, null));//unanswered: fail() on the main thread
							}
						}
					}
					// 300000 ms is five minutes; the heartbeat goes straight to the socket without
					// a sequence number and is skipped while not connected.
					if (now - heartMark > 300000) {//5分钟的心跳
						heartMark = now;
						if (connected) {
							Heartbeat heart = new Heartbeat();
							heart.setMode("u");
							heart.setFromUser(userId);
							heart.setToUser(talentId);
							client.sendMessage(heart);
							Log.i(TAG, "------------->>> Send Heart:"+MessageBuilder.generateMessageString(heart));
						}
					}
				} catch (InterruptedException e) {
					// close() interrupts the thread to wake poll(); interrupted() clears the flag
					// so the next poll does not throw again at once if close is still false.
					Log.e(TAG, "Thread is interrupted.");
					interrupted();
				} catch (Exception e) {
					// Any other error is only logged and the loop keeps running.
					Log.e(TAG, Log.getStackTraceString(e));
				}
			}
		}
		// Reached after the loop ends or when the first connect fails. Pending callbacks are
		// discarded here without fail() being called.
		if (client != null) {
			client.close();
		}
		cmdMap.clear();
		typeMap.clear();
		allType = null;
		broadcastReceiver = null;
		Log.i(TAG, "Socket closed.");
	}

	/**
	 * Called from run(), onDisconnected and the auth redirect. Closes any previous socket, counts
	 * the attempt and returns true only when building the socket and client.run() returned without
	 * throwing. The fourth call sends notice type 3 and shuts the client down instead.
	 */
	public boolean connect() {
		boolean success = false;
		if (!close) {
			try {
				Log.i(TAG, "Try to connect to server.");
				if (client != null) {
					client.close();
				}
				connectAttempts.addValue(1);
				if (connectAttempts.getValue() > 3) {
					Log.i(TAG, "Reconnect over 3 times, will close socket."+Thread.currentThread().getName());
					close = true;
					closeNotify(3, "Failed to connect to the server.");
					close();
				} else {
					// A 0 id makes a successful auth adopt the id the server returns.
					if (userId < 0) {
						userId = 0;
					}
					URI uri = new URI(url);
					client = new WebSocketClient(CometClient.this, uri);
					client.run();
					success = true;
				}
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
				close = true;
				closeNotify(3, "Failed to connect to the server.");
			}
		}
		return success;
	}

	/**
	 * Does not touch the socket; run() closes it once the interrupted loop sees the flag.
	 */
	public void close() {
		close = true;
		connected = false;
		interrupt();
	}

	/**
	 * Ignored after close; "*" sets the catch-all instead of a typed entry.
	 */
	public void registerReceiver(final String type, final MessageReceiver<?> receiver) {
		if (!close) {
			if ("*".equals(type)) {
				allType = receiver;
			} else {
				typeMap.put(type, receiver);
			}
		}
	}
	
	/**
	 * Same as above for several keys at once, all sharing one receiver.
	 */
	public void registerReceiver(final MessageReceiver<?> receiver, final String ... types) {
		if (!close) {
			for (String type : types) {
				if ("*".equals(type)) {
					allType = receiver;
				} else {
					typeMap.put(type, receiver);
				}
			}
		}
	}
	
	/**
	 * Fire-and-forget: queued without a callback, so no reply is tracked.
	 */
	public void sendUnicastText(final Integer from, final Integer to, final String content) {
		Text txt = buildMessage(new Text(), from, to, "u");
		txt.setContent(content);
		inQueue(txt);
	}
	
	public void sendMulticastText(final Integer from, final Integer to, final String content) {
		// A null target becomes -1.
		final Integer t = (to == null) ? -1 : to;
		Text txt = buildMessage(new Text(), from, t, "m");
		txt.setContent(content);
		inQueue(txt);
	}
	
	public void sendGift(final Integer from, final Integer to, final Integer code, final Integer num) {
		Gift gift = buildMessage(new Gift(), from, to, "m");
		gift.setCode(code);
		gift.setNum(num);
		inQueue(gift);
	}
	
	/**
	 * Reply reaches receiver via the sequence number; a null start or offset fails here with
	 * NullPointerException.
	 */
	public void queryUserList(final Integer start, final Integer offset, final RespReceiver<QueryUserResp> receiver) {
		QueryUser query = buildMessage(new QueryUser(), userId, talentId, "u");
		query.setOperType("1");
		query.setStart(start.longValue());
		query.setOffset(offset);
		inQueue(query, receiver);
	}
	
	public void queryGiftList(final Integer start, final Integer offset, final RespReceiver<QueryGiftResp> receiver) {
		QueryGift query = buildMessage(new QueryGift(), userId, talentId, "u");
		query.setStart(start.longValue());
		query.setOffset(offset);
		inQueue(query, receiver);
	}
	
	public void forbiddenUser(final Integer type, final Integer targetId, final RespReceiver<ForbiddenResp> receiver) {
		Forbidden forbidden = buildMessage(new Forbidden(), userId, targetId, "u");
		forbidden.setOperType(type);
		inQueue(forbidden, receiver);
	}
	
	public void fetchLiveUrl(RespReceiver<FetchLiveUrlResp> receiver) {
		// Sender and target are both the own user id.
		FetchLiveUrl fetch = buildMessage(new FetchLiveUrl(), userId, userId, "u");
		inQueue(fetch, receiver);
	}

	/**
	 * Marks the show on at once but leaves broadcastReceiver alone, so a later auth restarts the
	 * show only if an earlier call with a receiver set it.
	 */
	public void startBroadcast() {
		Internal internal = buildMessage(new Internal(), userId, userId, "u");
		internal.setType(Internal.TYPE_ACTOR_START_SHOW);
		inQueue(internal);
		broadcast.set(true);
	}
	
	public void startBroadcast(String screen) {
		Internal internal = buildMessage(new Internal(), userId, userId, "u");
		internal.setType(Internal.TYPE_ACTOR_START_SHOW);
		internal.setContent(screen);
		inQueue(internal);
		broadcast.set(true);
	}
	
	/**
	 * The receiver is kept for two uses: onMessage sets the broadcast flag from its reply, and a
	 * later successful auth resends this start with it.
	 */
	public void startBroadcast(RespReceiver<BroadcastResp> receiver) {
		Broadcast broadcast = buildMessage(new Broadcast(), userId, userId, "u");
		broadcast.setType(1);
		broadcastReceiver = receiver;
		inQueue(broadcast, receiver);
	}
	
	public void stopBroadcast() {
		Internal internal = buildMessage(new Internal(), userId, userId, "u");
		internal.setType(Internal.TYPE_ACTOR_STOP_SHOW);
		inQueue(internal);
		broadcast.set(false);
	}
	
	public void stopBroadcast(RespReceiver<BroadcastResp> receiver) {
		Broadcast broadcast = buildMessage(new Broadcast(), userId, userId, "u");
		broadcast.setType(2);
		broadcastReceiver = null;//a reconnect no longer starts the show again
		inQueue(broadcast, receiver);
		// The field name is shadowed by the local message, so this. is needed.
		this.broadcast.set(false);
	}
	
	/**
	 * Only "m" (multicast) and "u" (unicast) are accepted; any other mode throws.
	 */
	private <T extends Message> T buildMessage(final T msg, final Integer from, final Integer to, final String mode) {
		if (mode.equals("m") || mode.equals("u")) {
			msg.setMode(mode);
			msg.setToUser(to);
			msg.setFromUser(from);
		} else {
			throw new IllegalArgumentException("Unknown mode: "+mode);
		}
		return msg;
	}

	/**
	 * Auth goes straight to the socket rather than the queue, because queued messages are dropped
	 * while connected is still false.
	 */
	public void onConnected() {
		Log.i(TAG, "The connection is establish success, and the Auth message will be sending immediately.");
		Auth auth = new Auth();
		auth.setFromUser(userId);
		auth.setToUser(talentId);
		auth.setRandomKey(authCode);
		auth.setClient(portalType);
		auth.setMode("u");
		sendAuth(auth);
	}

	/**
	 * Gets a sequence number but no callback; its reply is handled by the AuthResp branch, not
	 * through cmdMap.
	 */
	private void sendAuth(final Auth message) {
		message.setSequence(seq.incrementAndGet());
		client.sendMessage(message);
	}

	public void onDisconnected() {
		// Cleared first so the send loop drops messages instead of writing to the dead socket;
		// connect() itself returns at once when close is set.
		connected = false;
		Log.i(TAG, "The connection to server is disconnected.");
		if (!close) {
			connectionStatus(6);
		}
		connect();
	}

	/**
	 * Commands must go through the overload below so they always carry a callback.
	 */
	private void inQueue(Message msg) {
		if (msg instanceof CommandMessage) {
			throw new IllegalArgumentException("CommandMessage");
		}
		sendQueue.add(msg);
	}
	
	private void inQueue(CommandMessage cmd, RespReceiver<?> receiver) {
		cmd.setCallback(new Callback(receiver));
		sendQueue.add(cmd);
	}

	/**
	 * Ignores everything once closed. Apart from Text, Gift and Enter, each kind goes to its typed
	 * receiver, or to the catch-all only when none is registered.
	 */
	public void onMessage(final Message msg) {
		Log.i(TAG, "Receive message : "+msg);
		if (!close) {
			if (msg instanceof Text || msg instanceof Gift || msg instanceof Enter) {
				final MessageReceiver<?> receiver = typeMap.get(msg.getMsgType());
				if (receiver != null) {
					handler.post(new Runner(receiver, msg));
				}
				if (allType != null) {
					handler.post(new Runner(allType, msg));
				}
			} else if (msg instanceof UserPublish) {
				final UserPublish userPublish = (UserPublish) msg;
				final UserListInfo userList = userPublish.getContent();
				// A publish without a user list nor manager list is ignored; a publish with users
				// but null managers gets the last known managers filled in, and vice versa.
				if (userList != null) {
					if (userList.getUsers() != null) {
						this.users = userList.getUsers();
					} else {
						userList.setUsers(users);
					}
					if (userList.getManagers() != null) {
						this.managers = userList.getManagers();
					} else {
						userList.setManagers(managers);
					}
					final MessageReceiver<?> receiver = typeMap.get(USER_LIST);
					if (receiver != null || allType != null) {
						if (receiver != null) {
							handler.post(new Runner(receiver, userPublish));
						} else if (allType != null) {
							handler.post(new Runner(allType, userPublish));
						}
					}
				}
			} else if (msg instanceof FansPublish) {
				final FansPublish fansPublish = (FansPublish) msg;
				if (fansPublish.getContent() != null) {
					final MessageReceiver<?> receiver = typeMap.get(FANS_LIST);
					if (receiver != null || allType != null) {
						if (receiver != null) {
							handler.post(new Runner(receiver, fansPublish));
						} else if (allType != null) {
							handler.post(new Runner(allType, fansPublish));
						}
					}
				}
			} else if (msg instanceof Internal) {
				Internal internal = (Internal) msg;
				switch (internal.getType()) {
				// Multicast yields a general notice (event 1) plus, when this user is the target,
				// a tip notice (event 2) carrying the content; unicast yields only the tip.
				case 1:
					{
						MessageReceiver<?> receiver = typeMap.get(NOTICE);
						if (receiver != null || allType != null) {
							LinkedList<Notice> list = new LinkedList<Notice>();
							if ("m".equals(internal.getMode())) {
								Notice notice = new Notice(internal);
								notice.setEventType(1);
								notice.setType(1);
								list.add(notice);
								if (userId.equals(internal.getToUser())) {
									Notice notice1 = new Notice(internal);
									notice1.setEventType(2);
									notice1.setType(1);
									notice1.setDesc(internal.getContent());
									list.add(notice1);
								}
							} else {//是点对点消息是tips内内容
								Notice notice = new Notice(internal);
								notice.setEventType(2);
								notice.setType(1);
								notice.setDesc(internal.getContent());
								list.add(notice);
							}
							for (Notice n : list) {
								if (receiver != null) {
									handler.post(new Runner(receiver, n));
								} else if (allType != null) {
									handler.post(new Runner(allType, n));
								}
							}
						}
					}
					break;
				// Everyone gets event 1; the targeted user also gets event 3.
				case 2:
					{
						MessageReceiver<?> receiver = typeMap.get(NOTICE);
						if (receiver != null || allType != null) {
							LinkedList<Notice> list = new LinkedList<Notice>();
							Notice notice = new Notice(internal);
							notice.setEventType(1);
							notice.setType(2);
							list.add(notice);
							if (userId.equals(internal.getToUser())) {
								Notice notice1 = new Notice(internal);
								notice1.setEventType(3);
								notice1.setType(2);
								list.add(notice1);
							}
							for (Notice n : list) {
								if (receiver != null) {
									handler.post(new Runner(receiver, n));
								} else if (allType != null) {
									handler.post(new Runner(allType, n));
								}
							}
						}
						if (userId.equals(internal.getToUser())) close();//only the booted user closes its socket
					}
					break;
				// Notifies, then always ends the client.
				case 9:
					{
						final MessageReceiver<?> receiver = typeMap.get(NOTICE);
						if (receiver != null || allType != null) {
							Notice notice = new Notice(internal);
							notice.setEventType(3);
							notice.setType(2);
							notice.setDesc(internal.getContent());
							if (receiver != null) {
								handler.post(new Runner(receiver, notice));
							} else if (allType != null) {
								handler.post(new Runner(allType, notice));
							}
						}
						close();
					}
					break;
				// The record is cast to String and used as the stream URL.
				case Internal.TYPE_ACTOR_START_SHOW:
					{
						final MessageReceiver<?> receiver = typeMap.get(VIDEO);
						if (receiver != null || allType != null) {
							Video video = new Video();
							video.setLive(true);
							video.setUrl((String) internal.getRecord());
							if (receiver != null) {
								handler.post(new Runner(receiver, video));
							} else if (allType != null) {
								handler.post(new Runner(allType, video));
							}
						}
					}
					break;
				case Internal.TYPE_ACTOR_STOP_SHOW:
					{
						final MessageReceiver<?> receiver = typeMap.get(VIDEO);
						if (receiver != null || allType != null) {
							Video video = new Video();
							video.setLive(false);
							if (receiver != null) {
								handler.post(new Runner(receiver, video));
							} else if (allType != null) {
								handler.post(new Runner(allType, video));
							}
						}
					}
					break;
				// Types 10 and 12 share one notice: event 2, type 4, with the record as code.
				case 10:
				case 12:
					{
						final MessageReceiver<?> receiver = typeMap.get(NOTICE);
						if (receiver != null || allType != null) {
							Notice notice = new Notice(internal);
							notice.setEventType(2);
							notice.setType(4);
							notice.setCode((String) internal.getRecord());
							notice.setDesc(internal.getContent());
							if (receiver != null) {
								handler.post(new Runner(receiver, notice));
							} else if (allType != null) {
								handler.post(new Runner(allType, notice));
							}
						}
					}
					break;
				}
			} else if (msg instanceof AuthResp) {
				AuthResp resp = (AuthResp) msg;
				// On "000000" a 0 user id takes the numeric result, connected opens the send path,
				// status 7 is reported and an interrupted show is restarted.
				if ("000000".equals(resp.getCode())) {
					if (userId.equals(0)) {
						userId = Integer.parseInt(resp.getResult());
					}
					connected = true;
					Log.i(TAG, "Connected to server success.");
					connectionStatus(7);
					if (broadcast.get() && broadcastReceiver != null) {
						startBroadcast(broadcastReceiver);
					}
				} else if ("900009".equals(resp.getCode())) {
					final String newUrl = resp.getResult();
					if (newUrl == null) {
						Log.e(TAG, "The redirect url is not exist, and then will close the connection and return.");
						close();
					} else {
						url = newUrl;
						connect();
					}
				} else {
					// Any other code reports the server's code and description as a notice, then
					// ends the client.
					connected = false;
					Log.e(TAG, "The auth action is failed.");
					final MessageReceiver<?> receiver = typeMap.get(NOTICE);
					if (receiver != null || allType != null) {
						Notice notice = new Notice();
						notice.setFromUser(resp.getFromUser());
						notice.setToUser(resp.getToUser());
						notice.setMode(resp.getMode());
						notice.setEventType(3);
						notice.setType(2);
						notice.setCode(resp.getCode());
						notice.setDesc(resp.getDesc());
						if (receiver != null) {
							handler.post(new Runner(receiver, notice));
						} else if (allType != null) {
							handler.post(new Runner(allType, notice));
						}
					}
					close();
				}
			} else if (msg instanceof Response<?>) {
				Response<?> resp = (Response<?>) msg;
				// Removed on lookup so each command is answered once; a reply arriving after the
				// timeout sweep finds nothing and is dropped.
				Callback callback = cmdMap.remove(resp.getSequence());
				if (callback == null) {
					Log.w(TAG, "The sequence num is not exist, the Response will be dropped.");
				} else {
					Log.i(TAG, "Call the callback method for seq: "+resp.getSequence());
					handler.post(new Runner(callback.receiver, resp));
					if (resp instanceof BroadcastResp && callback.receiver == broadcastReceiver) {//a start's answer: the show is on if it succeeded
						broadcast.set(resp.getCode().equals("000000"));
					}
				}
			} else if (msg instanceof Close) {
				// Server-sent Close becomes notice type 2 and ends the client.
				closeNotify(2, "Lost connection to server.");
				close();
			} else {
				Log.w(TAG, "Receiving Unneeded message, and it will be dropped.");
			}
		}
	}
	
	/**
	 * Event 3 notice with the given type, used for shutdown reasons.
	 */
	private void closeNotify(int type, String desc) {
		final MessageReceiver<?> receiver = typeMap.get(NOTICE);
		if (receiver != null || allType != null) {
			Notice notice = new Notice();
			notice.setEventType(3);
			notice.setType(type);
			notice.setDesc(desc);
			if (receiver != null) {
				handler.post(new Runner(receiver, notice));
			} else if (allType != null) {
				handler.post(new Runner(allType, notice));
			}
		}
	}
	
	/**
	 * Event 2, type 5 notice carrying the dropped message as attachment.
	 */
	protected void sendFailed(Message msg) {
		final MessageReceiver<?> receiver = typeMap.get(NOTICE);
		if (receiver != null || allType != null) {
			Notice notice = new Notice();
			notice.setEventType(2);
			notice.setType(5);
			notice.setDesc("Sending message failed.");
			notice.setAttach(msg);
			if (receiver != null) {
				handler.post(new Runner(receiver, notice));
			} else if (allType != null) {
				handler.post(new Runner(allType, notice));
			}
		}
	}
	
	/**
	 * Event 4 notice whose type is the connection state, 6 while connecting and 7 once
	 * authenticated.
	 */
	protected void connectionStatus(int type) {
		MessageReceiver<?> receiver = typeMap.get(NOTICE);
		if (receiver != null || allType != null) {
			Notice notice = new Notice();
			notice.setEventType(4);
			notice.setType(type);
			if (receiver != null) {
				handler.post(new Runner(receiver, notice));
			} else if (allType != null) {
				handler.post(new Runner(allType, notice));
			}
		}
	}
	
	public Integer getUserId() {
		return userId;
	}

	/**
	 * Carries one delivery onto the Handler's thread. A RespReceiver with a null message gets
	 * fail(); every other case gets receive(msg).
	 */
	private static class Runner implements Runnable {

		private Message msg;
		private MessageReceiver receiver;

		public Runner(final MessageReceiver receiver, final Message msg) {
			this.msg = msg;
			this.receiver = receiver;
		}
		
		/**
		 * Same as the constructor above, typed for replies to commands.
		 */
		@SuppressWarnings("rawtypes")
		public Runner(final RespReceiver receiver, final Response resp) {
			this.msg = resp;
			this.receiver = receiver;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			if (receiver instanceof RespReceiver && msg == null) {
				((RespReceiver<?>)receiver).fail();
			} else {
				receiver.receive(msg);
			}
		}
		
	}

}
