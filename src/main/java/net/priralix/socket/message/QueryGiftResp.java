package net.priralix.socket.message;

import java.util.ArrayList;

/** The answer to QueryGift: a page of the gifts sent in the room, newest first. */
public class QueryGiftResp extends Response<ArrayList<Gift>> {
}
