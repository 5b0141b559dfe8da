package com.bradavia.jjh.entity;

/**
 * 消息中心的一条消息, read by Gson from the findNotice reply. For noticeType "3" the content is
 * JSON text with escaped quotes.
 */
public class Notice {
	private String noticeNo;
	private String title;
	private String content;
	private String noticeType;  //1..4
	private String state;       //0,1 未读 3 已读
	private String createDate;

	public String getNoticeNo() {
		return noticeNo;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public String getState() {
		return state;
	}

	public String getCreateDate() {
		return createDate;
	}
}
