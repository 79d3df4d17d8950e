/*
 * Carries a server reply's status code and message. UtilityCommon.checkServerMessageStatus acts on
 * status -800 and shows other non-empty messages.
 */
package com.evvilio.degreeenglish.model;

/**
 * 服务器返回的状态与消息。status 0 为成功，默认值 0。
 */
public class MessageModel {
	private int status; // 状态码
	private String message; // 消息

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
