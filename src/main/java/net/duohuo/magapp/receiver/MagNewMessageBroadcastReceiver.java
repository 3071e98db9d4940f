/*
 * Handles incoming chat-message broadcasts that the open chat page won't show itself. A message
 * for the conversation now open in ChatActivity is left alone so the page receives it. Any other
 * message stops the broadcast and fires a "new_msg" event on the shared EventBus for the rest of
 * the app.
 */
package net.duohuo.magapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.util.EasyUtils;

import net.duohuo.dhroid.eventbus.EventBus;
import net.duohuo.dhroid.ioc.Ioc;

public class MagNewMessageBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String msgid = intent.getStringExtra("msgid");
		EMMessage message = EMChatManager.getInstance().getMessage(msgid);
		String from = intent.getStringExtra("from");

		// 正在和该会话聊天时，交给聊天页面处理
		if (ChatActivity.activityInstance != null) {
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				if (message.getTo().equals(ChatActivity.activityInstance.getToChatUsername()))
					return;
			} else {
				if (from.equals(ChatActivity.activityInstance.getToChatUsername()))
					return;
			}
		}

		// 中止广播，否则在ChatActivity中会收到这个广播
		abortBroadcast();

		notifyNewMessage(context, message);
		EventBus eventBus = Ioc.get(EventBus.class);
		eventBus.fireEvent("new_msg");
	}

	/**
	 * 提示新消息
	 * 
	 * @param message
	 */
	protected void notifyNewMessage(Context context, EMMessage message) {

		// Returns at once while the app is in the foreground.
		if (EasyUtils.isAppRunningForeground(context)) {
			return;
		}

	}
}
