/*
 * Holds one chat line shown in a room: the sender, an operation code, the text, and any gift or
 * room-entry details. The constructor sets id, sender, operation, content, gift flag and gift
 * image. giftNum, carUrl and isEnterRoomAction keep their defaults of 0, null and false until
 * their setters run.
 */
package com.renvonor.model.entity;

public class ChatInfo extends BaseBean {
	private int id;
	private UserInfo userInfo;
	private int userOperate; // 操作
	private String content;
	/**
	 * The setter for this flag is setIsGift while the getter is isGift(). The same pairing is used
	 * for isEnterRoomAction.
	 */
	private boolean isGift;
	private int giftNum;
	private String giftImg;
	private String carUrl; // 座驾
	private boolean isEnterRoomAction; // 进入房间的提示消息

	public ChatInfo(int id, UserInfo userInfo, int userOperate, String content, boolean isGift, String giftImg) {
		super();
		this.id = id;
		this.userInfo = userInfo;
		this.userOperate = userOperate;
		this.content = content;
		this.isGift = isGift;
		this.giftImg = giftImg;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public int getUserOperate() {
		return userOperate;
	}

	public void setUserOperate(int userOperate) {
		this.userOperate = userOperate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isGift() {
		return isGift;
	}

	public void setIsGift(boolean isGift) {
		this.isGift = isGift;
	}

	public String getGiftImg() {
		return giftImg;
	}

	public void setGiftImg(String giftImg) {
		this.giftImg = giftImg;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public boolean isEnterRoomAction() {
		return isEnterRoomAction;
	}

	public void setIsEnterRoomAction(boolean isEnterRoomAction) {
		this.isEnterRoomAction = isEnterRoomAction;
	}

	public String getCarUrl() {
		return carUrl;
	}

	public void setCarUrl(String carUrl) {
		this.carUrl = carUrl;
	}
	
}
