// Stand-in for the Easemob SDK's EMChatManager: messages are kept in memory by id; no chat server exists, so login reports an error.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, EMMessage> messages = new ConcurrentHashMap<String, EMMessage>();
	private String nick;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void saveMessage(EMMessage message) {
		messages.put(message.getMsgId(), message);
	}

	public EMMessage getMessage(String msgId) {
		return msgId == null ? null : messages.get(msgId);
	}

	/**
	 * This stub always reports an error at once, unlike the Easemob SDK, which logs in to its chat
	 * server.
	 */
	public void login(String username, String password, EMCallBack callBack) {
		callBack.onError(-1, "no chat server");
	}

	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		this.nick = nick;
		return true;
	}
}
