package net.priralix.socket.message;

import java.util.ArrayList;

import net.priralix.socket.bean.UserInfo;

/** The answer to QueryUser: a page of the users in the room. */
public class QueryUserResp extends Response<ArrayList<UserInfo>> {
}
