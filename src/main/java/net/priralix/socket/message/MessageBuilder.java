/*
 * Converts between Message objects and JSON text with one shared Gson and one table of type names.
 * An outgoing frame gets its msgType from Message's field initialiser through typeOf. An incoming
 * frame is sent to its class by reading msgType first and then parsing the whole text again as
 * that class. The static block must fill the table before any message is built; the first call to
 * typeOf triggers it.
 */
package net.priralix.socket.message;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** The room socket's JSON text frames: an object whose "msgType" names the message class. */
public final class MessageBuilder {
	private static final Gson GSON = new Gson();
	private static final Map<String, Class<? extends Message>> TYPES = new HashMap<String, Class<? extends Message>>();

	static {
		TYPES.put("auth", Auth.class);
		TYPES.put("authResp", AuthResp.class);
		TYPES.put("broadcast", Broadcast.class);
		TYPES.put("broadcastResp", BroadcastResp.class);
		TYPES.put("close", Close.class);
		TYPES.put("enter", Enter.class);
		TYPES.put("fansPub", FansPublish.class);
		TYPES.put("fetchLiveUrl", FetchLiveUrl.class);
		TYPES.put("fetchLiveUrlResp", FetchLiveUrlResp.class);
		TYPES.put("forbidden", Forbidden.class);
		TYPES.put("forbiddenResp", ForbiddenResp.class);
		TYPES.put("gift", Gift.class);
		TYPES.put("heartbeat", Heartbeat.class);
		TYPES.put("internal", Internal.class);
		TYPES.put("notice", Notice.class);
		TYPES.put("queryGift", QueryGift.class);
		TYPES.put("queryGiftResp", QueryGiftResp.class);
		TYPES.put("queryUser", QueryUser.class);
		TYPES.put("queryUserResp", QueryUserResp.class);
		TYPES.put("text", Text.class);
		TYPES.put("userPub", UserPublish.class);
		TYPES.put("video", Video.class);
	}

	private MessageBuilder() {
	}

	/**
	 * Scans the table linearly for the class. Each class is listed once, so the first match is the
	 * only one, and an unlisted class yields null.
	 */
	static String typeOf(Class<?> cls) {
		for (Map.Entry<String, Class<? extends Message>> e : TYPES.entrySet()) {
			if (e.getValue() == cls) {
				return e.getKey();
			}
		}
		return null;
	}

	public static String generateMessageString(Message msg) {
		return GSON.toJson(msg);
	}

	/** The message of a frame, or null for a frame of no known type. */
	public static Message parseMessage(String text) {
		// Throws if the text is malformed or is not a JSON object, for example a bare array. A
		// missing "msgType" key gives null.
		JsonElement type = new JsonParser().parse(text).getAsJsonObject().get("msgType");
		// An unlisted name such as "ping" finds no class, so the caller gets null rather than an
		// exception.
		Class<? extends Message> cls = type == null ? null : TYPES.get(type.getAsString());
		return cls == null ? null : GSON.fromJson(text, cls);
	}
}
