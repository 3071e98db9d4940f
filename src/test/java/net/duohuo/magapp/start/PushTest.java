/*
 * Feeds push messages to MyPushIntentService and chat broadcasts to the app, then checks
 * notifications and the "new_msg" event. A push with action 1 posts a notification whose tap
 * intent goes through JumpActivity to its jump URL. Other actions and bodies that are not JSON
 * show nothing. A chat broadcast fires new_msg unless the chat it belongs to is open, which the
 * test sets up by building ChatActivity.
 */
package net.duohuo.magapp.start;

import static net.duohuo.magapp.start.Steps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;

import net.duohuo.dhroid.eventbus.Event;
import net.duohuo.dhroid.eventbus.EventBus;
import net.duohuo.dhroid.eventbus.OnEventListener;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.base.DetailWebActivity;
import net.duohuo.magapp.activity.base.JumpActivity;
import net.duohuo.magapp.aidangjia.receiver.MyPushIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class PushTest {
	/**
	 * Fetched in each setUp, so the shadows read are those of the current test's application.
	 */
	Application app;
	NotificationManager notifications;

	@Before
	public void setUp() {
		Steps.fresh();
		app = RuntimeEnvironment.getApplication();
		notifications = app.getSystemService(NotificationManager.class);
	}

	/** Hands a push message to the service the app set, as the push SDK does. */
	void push(String body) {
		Intent it = new Intent(app, MyPushIntentService.class).putExtra("body", body);
		// Creates the service and gives it one start command with startId 1; the "body" extra is
		// the text it parses.
		Robolectric.buildService(MyPushIntentService.class, it).create().startCommand(0, 1);
	}

	@Test
	public void aNotificationOpensItsJumpUrl() {
		push("{\"body\":{\"title\":\"美食节\",\"text\":\"周末见\"},\"extra\":{\"action\":1,\"jump_url\":\"http://app.portal.example/page?id=activity\"}}");
		// The notification is posted under id 10086 and is polled, since handling may finish after
		// startCommand returns.
		Waits.until(() -> shadowOf(notifications).getNotification(10086) != null);
		Notification shown = shadowOf(notifications).getNotification(10086);
		assertEquals("美食节", shadowOf(shown).getContentTitle().toString());
		assertEquals("周末见", shadowOf(shown).getContentText().toString());

		// The saved intent of the content PendingIntent is what a tap sends, so building
		// JumpActivity from it replays the tap.
		Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
		JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, tapped).setup().get();
		Intent opened = shadowOf(jump).getNextStartedActivity();
		assertEquals(DetailWebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://app.portal.example/page?id=activity", opened.getStringExtra("url"));
		// JumpActivity only forwards to the target and finishes.
		assertTrue(jump.isFinishing());
	}

	@Test
	public void otherActionsAndBodiesThatAreNotJsonShowNothing() {
		push("{\"body\":{\"title\":\"t\",\"text\":\"x\"},\"extra\":{\"action\":2}}");
		push("not json");
		// Waiting for a log entry under each tag shows both pushes were handled, so the zero count
		// below is not just early.
		Waits.until(() -> !ShadowLog.getLogsForTag(MyPushIntentService.class.getName()).isEmpty());
		Waits.until(() -> !ShadowLog.getLogsForTag("message").isEmpty());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void aChatMessageFiresNewMsgUnlessItsChatIsOpen() {
		// A one-element array lets the anonymous listener count calls.
		final int[] fired = { 0 };
		Ioc.get(EventBus.class).registerListener("new_msg", "PushTest", new OnEventListener() {
			@Override
			public Boolean doInUI(Event event) {
				fired[0]++;
				return false;
			}
		});
		// Both messages are saved first, so the msgids in the broadcasts refer to a known single
		// chat and a known group chat.
		EMChatManager.getInstance().saveMessage(new EMMessage("m1", EMMessage.ChatType.Chat, "xiaoming"));
		EMChatManager.getInstance().saveMessage(new EMMessage("g1", EMMessage.ChatType.GroupChat, "group7"));
		arrive("m1", "xiaohong");
		assertEquals(1, fired[0]);

		// Building ChatActivity with userId xiaohong makes that chat the open one; its broadcast
		// then fires nothing, while one from laowang still fires.
		Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "xiaohong")).setup();
		arrive("m1", "xiaohong");
		assertEquals(1, fired[0]);
		arrive("m1", "laowang");
		assertEquals(2, fired[0]);
		arrive("g1", "xiaohong"); // a group message counts by its group, not by its sender
		assertEquals(3, fired[0]);
	}

	/** The chat SDK's new-message broadcast (ordered, so the receiver may abort it). */
	void arrive(String msgid, String from) {
		// Sent as an ordered broadcast, and the looper is idled so every receiver has run before
		// the counter is read.
		app.sendOrderedBroadcast(new Intent("easemob.newmsg").putExtra("msgid", msgid).putExtra("from", from), null);
		Waits.idle();
	}
}
