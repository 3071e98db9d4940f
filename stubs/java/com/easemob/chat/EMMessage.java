// Stand-in for the Easemob SDK's EMMessage: id, chat type and recipient of a chat message.
package com.easemob.chat;

public class EMMessage {
	public enum ChatType {
		Chat, GroupChat
	}

	private final String msgId, to;
	private final ChatType chatType;

	public EMMessage(String msgId, ChatType chatType, String to) {
		this.msgId = msgId;
		this.chatType = chatType;
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getTo() {
		return to;
	}
}
