/*
 * Drives the main screen's user tab against the backend that setUp resets before each test. A test
 * logs in through the app's own login call, taps a row, and checks the screen the activity asks to
 * start. It also checks what the backend stored and what the preferences hold. The badge test
 * makes backend calls straight over HTTP, so the unread count changes between two app requests.
 * The phone screen is reached through the second system message, and the test reads the code from
 * the backend's state.
 */
package net.duohuo.magapp.user;

import static net.duohuo.magapp.user.UserSteps.call;
import static net.duohuo.magapp.user.UserSteps.loggedIn;
import static net.duohuo.magapp.user.UserSteps.meTab;
import static net.duohuo.magapp.user.UserSteps.next;
import static net.duohuo.magapp.user.UserSteps.serverUser;
import static net.duohuo.magapp.user.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.discuss.DiscussDetailActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.activity.user.InfoSettingActivity;
import net.duohuo.magapp.activity.user.MyDiscussListActivity;
import net.duohuo.magapp.activity.user.MyShowListActivity;
import net.duohuo.magapp.activity.user.UserIndexFragment;
import net.duohuo.magapp.activity.user.UserPhoneEditActivity;
import net.duohuo.magapp.activity.user.UserSysMsgListAcitivity;
import net.duohuo.magapp.activity.user.UserVisitListActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.db.MagUser;
import net.duohuo.magapp.perference.UserPerference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The me tab, its unread badge, system messages, phone binding and logout. */
@RunWith(AppTestRunner.class)
public class MeTabTest {
	@Before
	public void setUp() {
		// Returns the backend to its seed data. The ids and counts asserted below (one unread
		// message, user 1 with an empty phone) depend on it, whatever order the tests run in.
		Backend.reset();
	}

	@Test
	public void meTabShowsTheUserAndOpensItsRows() {
		IndexTabActivity tabs = loggedIn("xiaoming", "123456").get();
		View me = meTab(tabs);
		assertEquals("xiaoming", text(me, R.id.name));
		// The name is asserted at once, but the level is waited for because it is not yet shown
		// when the tab first appears.
		Waits.until(() -> "活跃会员".equals(text(me, R.id.level)));
		assertEquals(View.VISIBLE, me.findViewById(R.id.sysmsgcount).getVisibility());
		// The seed data gives this user one unread system message, so the badge shows the plain
		// count.
		assertEquals("1", text(me, R.id.sysmsgcount));
		// rows and screens are parallel arrays: tapping rows[i] must start screens[i], so add any
		// new row at the same index in both.
		int[] rows = { R.id.userhome, R.id.linediscuss, R.id.myshare, R.id.vistline, R.id.sysmsg };
		Class<?>[] screens = { InfoSettingActivity.class, MyDiscussListActivity.class, MyShowListActivity.class,
				UserVisitListActivity.class, UserSysMsgListAcitivity.class };
		for (int i = 0; i < rows.length; i++) {
			me.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns. Each pass therefore sees only
			// the start its own tap caused, and none of these screens is built.
			assertEquals(screens[i].getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void badgeFollowsNewMessagesAndHidesOnceTheyAreRead() throws Exception {
		// The controller is kept, not just the activity, so the tabs can be paused and resumed at
		// the end.
		ActivityController<IndexTabActivity> c = loggedIn("xiaoming", "123456");
		View me = meTab(c.get());
		Waits.until(() -> "1".equals(text(me, R.id.sysmsgcount)));
		// ten replies from xiaohong to xiaoming's thread: eleven unread
		String token = call("s_user_login?name=xiaohong&pswd=123456").getString("token");
		// The app takes no part in these calls, so the badge cannot move until some app request
		// returns the new count.
		for (int i = 0; i < 10; i++) {
			call("s_bbs_commentadd?_token=" + token + "&contentid=1&content=reply" + i);
		}
		// any answer carries the count; "new_msg" updates the shown tab
		me.findViewById(R.id.myshare).performClick();
		// Building the started screen is what sends a request; the tap alone only records an
		// intent.
		next(c.get(), MyShowListActivity.class);
		// Counts above nine collapse to "9+": here one seed message plus ten replies gives eleven.
		Waits.until(() -> "9+".equals(text(me, R.id.sysmsgcount)));
		me.findViewById(R.id.sysmsg).performClick();
		ListView list = (ListView) next(c.get(), UserSysMsgListAcitivity.class).get().findViewById(R.id.listview);
		// The stored unread count is zeroed as soon as the message list is built, before its rows
		// have loaded.
		assertEquals(0, Ioc.get(UserPerference.class).msgcount);
		// More than eleven adapter items means the ten reply messages have arrived on top of the
		// two seed ones.
		Waits.until(() -> list.getAdapter().getCount() > 11);
		// Resuming makes the tab read the stored count again; zero hides the badge instead of
		// showing "0".
		c.pause().resume();
		assertEquals(View.GONE, me.findViewById(R.id.sysmsgcount).getVisibility());
	}

	@Test
	public void systemMessagesShowUnreadDotsAndFollowTheirLinks() {
		IndexTabActivity tabs = loggedIn("xiaoming", "123456").get();
		meTab(tabs).findViewById(R.id.sysmsg).performClick();
		Activity msgs = next(tabs, UserSysMsgListAcitivity.class).get();
		ListView list = (ListView) msgs.findViewById(R.id.listview);
		// The seed data holds two messages, and the adapter also counts the pull header and the
		// footer.
		Waits.until(() -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Child 0 is the header, so child 1 is the unread message and child 2 the read one.
		// INVISIBLE keeps the dot's space, while GONE would not.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.dot).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.dot).getVisibility());
		// Item positions include the header, so position 1 is the first message; its link opens
		// thread 1.
		list.performItemClick(null, 1, 0);
		assertEquals("1", next(msgs, DiscussDetailActivity.class).get().getIntent().getStringExtra("id"));
		list.performItemClick(null, 2, 0);
		next(msgs, UserPhoneEditActivity.class);
	}

	@Test
	public void bindPhoneWithTheSentCode() throws Exception {
		UserPhoneEditActivity phone = openPhoneEdit();
		requestCode(phone, "13800001111");
		// The backend keeps the codes it sent for each number; the first one is entered, so no SMS
		// is involved.
		setText(phone, R.id.code, Backend.state().codes.get("13800001111")[0]);
		phone.findViewById(R.id.submit).performClick();
		// The screen finishes only after the server has accepted the code.
		Waits.until(phone::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800001111", serverUser(1).getString("phone"));
	}

	@Test
	public void codeCountdownEndsInRetryAndAWrongCodeShowsTheServerMessage() throws Exception {
		UserPhoneEditActivity phone = openPhoneEdit();
		requestCode(phone, "13800002222");
		// the last second of the countdown, without waiting the other 59
		java.lang.reflect.Field s = UserPhoneEditActivity.class.getDeclaredField("s");
		s.setAccessible(true);
		s.setInt(phone, 1);
		Waits.until(() -> "重新获取".equals(text(phone.getWindow().getDecorView(), R.id.getcode)));
		// Any text other than the sent code; the server's error text comes back and is shown as a
		// toast.
		setText(phone, R.id.code, "000000x");
		phone.findViewById(R.id.submit).performClick();
		Waits.until(() -> "验证码错误或已过期".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// A refused code leaves the screen open and the server's phone for user 1 still empty.
		assertFalse(phone.isFinishing());
		assertEquals("", serverUser(1).getString("phone"));
	}

	@Test
	public void logoutForgetsTheUserAndGoesBackToTheForumTab() {
		IndexTabActivity tabs = loggedIn("xiaoming", "123456").get();
		View me = meTab(tabs);
		me.findViewById(R.id.logout).performClick();
		// Lets the work posted by the logout click run before the checks.
		Waits.idle();
		UserPerference perference = Ioc.get(UserPerference.class);
		assertTrue(TextUtils.isEmpty(perference.token));
		// Logout also deletes user 1's cached row from the local database.
		assertNull(Ioc.get(DhDB.class).queryFrist(MagUser.class, "userid=?", "1"));
		assertTrue(tabs.getSupportFragmentManager().findFragmentByTag(UserIndexFragment.class.getName()).isHidden());
		// The fragment at index 0 is the one expected to be shown again once the user tab is
		// hidden.
		assertFalse(tabs.getSupportFragmentManager().getFragments().get(0).isHidden());
	}

	/** The phone screen as the app opens it: the system message's link. */
	private UserPhoneEditActivity openPhoneEdit() {
		IndexTabActivity tabs = loggedIn("xiaoming", "123456").get();
		meTab(tabs).findViewById(R.id.sysmsg).performClick();
		Activity msgs = next(tabs, UserSysMsgListAcitivity.class).get();
		ListView list = (ListView) msgs.findViewById(R.id.listview);
		// More than three items means both messages plus the header and footer are bound, so
		// position 2 is the second message.
		Waits.until(() -> list.getAdapter().getCount() > 3);
		list.performItemClick(null, 2, 0);
		return next(msgs, UserPhoneEditActivity.class).get();
	}

	/** Asks for a code: the countdown starts at 60. */
	private void requestCode(UserPhoneEditActivity phone, String number) {
		setText(phone, R.id.phone, number);
		phone.findViewById(R.id.getcode).performClick();
		// Waits for the button to switch to the countdown text. 59 is accepted too because one
		// tick may pass before the check.
		Waits.until(() -> text(phone.getWindow().getDecorView(), R.id.getcode).endsWith("s后重新获取"));
		assertTrue(text(phone.getWindow().getDecorView(), R.id.getcode).matches("(60|59)s后重新获取"));
	}

	private static void setText(Activity a, int id, String s) {
		((android.widget.TextView) a.findViewById(id)).setText(s);
	}
}
