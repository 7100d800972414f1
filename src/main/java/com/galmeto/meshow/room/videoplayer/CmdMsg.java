package com.galmeto.meshow.room.videoplayer;

/**
 * Message codes are consecutive offsets from WM_USER (1024). For example, WM_SENDFILE is 1124 and
 * WM_FPS is 1156. A new code appended after WM_FPS takes offset 133 (1157) so it stays distinct.
 * MYCHATREQ is a fixed 2000, outside that run.
 */
public class CmdMsg {
	static final int WM_USER 				= 1024;					// 消息基数
	static final int WM_SENDFILE 			= WM_USER + 100;		// 发送视频文件
	static final int WM_RECVFILE 			= WM_USER + 101;		// 接收视频文件
	static final int WM_AUDIODATA 			= WM_USER + 102;		// 语音数据
	static final int WM_VIDEODATA 			= WM_USER + 103;		// 视频数据
	static final int WM_FLAG				= WM_USER + 104;		// 分隔标志
	static final int WM_GETUSER				= WM_USER + 105;		// 获取用户
	static final int WM_LOGIN				= WM_USER + 106;		// 登录
	static final int WM_LOGOUT				= WM_USER + 107;		// 注销
	static final int WM_TRANSNOTI			= WM_USER + 108;		// 转帐通知
	static final int WM_TRANSREQRESP		= WM_USER + 109;		// 转帐请求应答
	static final int WM_BUILDCHANNEL		= WM_USER + 110;		// 建立通道
	static final int WM_CHANNELNOTI			= WM_USER + 111;		// 通道通知
	static final int WM_CHANNELREADY		= WM_USER + 112;		// 通道就绪
	static final int WM_DESTROYCHILD		= WM_USER + 113;		// 销毁子连接
	static final int WM_STOPCHAT			= WM_USER + 114;		// 停止聊天
	static final int WM_CONNDIRECT			= WM_USER + 115;		// 建立直通连接
	static final int WM_CONNECTNOTI			= WM_USER + 116;		// 连接通知
	static final int WM_CONNECTRESP			= WM_USER + 117;		// 连接响应
	static final int WM_STOPDIRECT			= WM_USER + 118;		// 断开直通连接
	static final int WM_P2PTRANSNOTI		= WM_USER + 119;		// 转送通告，可能发生在主动或被动方 ==> 更新配置文件中转送记录ID
	static final int WM_P2PNOTICHAT			= WM_USER + 120;		// 聊天通告，可能发生在查询或建立时 ==> 更新配置文件中点聊记录ID
	static final int WM_P2PTRANSRTN			= WM_USER + 121;		// 转送回报，仅发生在主动方 ==> 更新配置文件中转送记录ID
	static final int WM_CONNPPCO			= WM_USER + 122;		// 建立P2P连接: PaC0 ==> PaA
	static final int WM_CONNRPCO			= WM_USER + 123;		// 建立中继连接: PaC0 ==> PaA
	static final int WM_P2PCOME				= WM_USER + 124;		// 进入P2P: PaB / PaC ==> PaA
	static final int WM_P2PCOMECHAT			= WM_USER + 125;		// 进入P2P: PaB / PaC ==> PaA
	static final int WM_COMEBACK			= WM_USER + 126;		// 被访归来
	static final int WM_P2PTRV3				= WM_USER + 127;		// 第三方转送
	static final int WM_P2PTRV3CHAT			= WM_USER + 128;		// 第三方转送
	static final int WM_P2PTRV3BACK			= WM_USER + 129;		// 第三方转送返回
	static final int WM_RTMP_STATUS			= WM_USER + 130;		// RTMP 状态改变
	static final int WM_STREAM_AVAILABLE	= WM_USER + 131;		// 视频流可用
	static final int WM_FPS		            = WM_USER + 132;        // 当前视频帧率显示(包括音视频帧变化)
	static final int MYCHATREQ	= 2000;

}
