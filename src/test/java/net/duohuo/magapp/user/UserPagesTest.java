/*
 * Covers the user list screens and the user home. Tests log in, then open a screen from the user
 * tab, by routing a URL, or by building UserHomeActivity directly with a userid extra. They wait
 * for the backend's rows and check where taps lead. Two-page screens keep one ListView per
 * ViewPager child, read through page(). Every list counts a header, so the first data row is child
 * 1 and item position 1. The seed data fixes every expected name and count: user 1 is the login,
 * user 2 has three posts and one share, and user 5 is registered with nothing.
 */
package net.duohuo.magapp.user;

import static net.duohuo.magapp.user.UserSteps.call;
import static net.duohuo.magapp.user.UserSteps.loggedIn;
import static net.duohuo.magapp.user.UserSteps.meTab;
import static net.duohuo.magapp.user.UserSteps.next;
import static net.duohuo.magapp.user.UserSteps.rowTexts;
import static net.duohuo.magapp.user.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.Arrays;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.discuss.DiscussDetailActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.activity.showself.ShowDetailActivity;
import net.duohuo.magapp.activity.user.MyDiscussListActivity;
import net.duohuo.magapp.activity.user.MyShowListActivity;
import net.duohuo.magapp.activity.user.UserDtActivity;
import net.duohuo.magapp.activity.user.UserFriendListActivity;
import net.duohuo.magapp.activity.user.UserHomeActivity;
import net.duohuo.magapp.activity.user.UserVisitListActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.db.UserInfo;
import net.duohuo.magapp.util.JumpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Threads and shares of a user, the share feed, visitors, user homes and following/fans. */
@RunWith(AppTestRunner.class)
public class UserPagesTest {
	@Before
	public void setUp() {
		Backend.reset();
	}

	@Test
	public void myThreadsShowStartedAndRepliedThreadsAndOpenOne() {
		IndexTabActivity tabs = loggedIn("xiaoming", "123456").get();
		meTab(tabs).findViewById(R.id.linediscuss).performClick();
		Activity mine = next(tabs, MyDiscussListActivity.class).get();
		assertEquals("我的帖子", text(mine.getWindow().getDecorView(), R.id.navi_title));
		// Page 0 holds the threads the user started, page 1 the ones replied to.
		ListView started = page(mine, 0), replied = page(mine, 1);
		// Both pages load on their own, so the wait covers both before any row is read.
		Waits.until(() -> rowTexts(started, R.id.content).size() == 3 && rowTexts(replied, R.id.content).size() == 3);
		assertEquals("小区停车费怎么交？", rowTexts(started, R.id.content).get(0));
		assertEquals("社保卡丢了怎么补办？", rowTexts(replied, R.id.content).get(0));
		started.performItemClick(null, 1, 0);
		assertNotNull(next(mine, DiscussDetailActivity.class).get().getIntent().getStringExtra("id"));
	}

	@Test
	public void mySharesShowPicturesAndFaceTextAndOpenTheShare() {
		IndexTabActivity tabs = loggedIn("xiaohong", "123456").get();
		meTab(tabs).findViewById(R.id.myshare).performClick();
		Activity mine = next(tabs, MyShowListActivity.class).get();
		ListView list = (ListView) mine.findViewById(R.id.listview);
		Waits.until(() -> rowTexts(list, R.id.des).size() == 1);
		View row = list.getChildAt(1);
		CharSequence des = ((TextView) row.findViewById(R.id.des)).getText();
		// The one face code in the text becomes exactly one ImageSpan.
		assertEquals(1, ((Spanned) des).getSpans(0, des.length(), ImageSpan.class).length);
		// Counts only the images actually shown, so hidden picture slots do not add to it.
		assertEquals(2, visibleImages(row.findViewById(R.id.picshowbox)));
		list.performItemClick(row, 1, 0);
		assertEquals("1", next(mine, ShowDetailActivity.class).get().getIntent().getStringExtra("id"));
	}

	@Test
	public void shareFeedWithoutAUserShowsTheFollowedUsersShares() {
		IndexTabActivity tabs = loggedIn("xiaoming", "123456").get();
		// A feed URL with no user gives the feed of the users being followed.
		assertTrue(JumpUtil.jumpR(tabs, "http://app.portal.example/feed?access=1"));
		Activity feed = next(tabs, UserDtActivity.class).get();
		assertEquals("好友动态", text(feed.getWindow().getDecorView(), R.id.navi_title));
		ListView list = (ListView) feed.findViewById(R.id.listview);
		Waits.until(() -> rowTexts(list, R.id.name).equals(Arrays.asList("xiaohong", "laowang")));
	}

	@Test
	public void visitorsOpenTheVisitorsHome() {
		IndexTabActivity tabs = loggedIn("xiaoming", "123456").get();
		meTab(tabs).findViewById(R.id.vistline).performClick();
		Activity visits = next(tabs, UserVisitListActivity.class).get();
		ListView list = (ListView) visits.findViewById(R.id.listview);
		Waits.until(() -> rowTexts(list, R.id.name).equals(Arrays.asList("xiaohong", "meimei")));
		// Visitor rows hide the chat button.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.talk).getVisibility());
		list.performItemClick(null, 1, 0);
		// Position 1, the first visitor, is user 2.
		assertEquals("2", next(visits, UserHomeActivity.class).get().getIntent().getStringExtra("userid"));
	}

	@Test
	public void userHomeShowsTheUserCachesItAndLinksToTheirPages() {
		Activity home = home("2");
		View v = home.getWindow().getDecorView();
		Waits.until(() -> "xiaohong".equals(text(v, R.id.name)));
		assertEquals("美食达人", text(v, R.id.level));
		assertEquals("吃货一枚", text(v, R.id.signature));
		assertEquals("3", text(v, R.id.postcount));
		// Checks which drawable resource the icon was made from.
		assertEquals(R.drawable.icon_female, shadowOf(((ImageView) v.findViewById(R.id.sex)).getDrawable()).getCreatedFromResId());
		// one share picture: the first slot shows it, the other three are hidden
		ViewGroup slots = (ViewGroup) v.findViewById(R.id.toshowlist);
		// Children 1 to 4 are the picture slots: with n pictures, slots 1..n are VISIBLE and the
		// rest GONE.
		for (int i = 1; i <= 4; i++) {
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, slots.getChildAt(i).getVisibility());
		}
		// Viewing a home caches that user in the local UserInfo table.
		assertNotNull(Ioc.get(DhDB.class).queryFrist(UserInfo.class, "id=? AND name=?", "2", "xiaohong"));
		// Tapping the picture strip opens that user's shares.
		slots.performClick();
		Activity shares = next(home, UserDtActivity.class).get();
		assertEquals("TA的微分享", text(shares.getWindow().getDecorView(), R.id.navi_title));
		ListView list = (ListView) shares.findViewById(R.id.listview);
		Waits.until(() -> rowTexts(list, R.id.name).equals(Arrays.asList("xiaohong")));
		v.findViewById(R.id.threadline).performClick();
		Activity threads = next(home, MyDiscussListActivity.class).get();
		assertEquals("TA的帖子", text(threads.getWindow().getDecorView(), R.id.navi_title));
		v.findViewById(R.id.navi_action_text).performClick();
		assertEquals("2", next(home, UserFriendListActivity.class).get().getIntent().getStringExtra("userid"));
	}

	@Test
	public void followingAndFansChatWithTheRightUserAndOpenTheirHome() {
		Activity home = home("2");
		home.findViewById(R.id.navi_action_text).performClick();
		Activity friends = next(home, UserFriendListActivity.class).get();
		assertEquals("TA的人脉", text(friends.getWindow().getDecorView(), R.id.navi_title));
		ListView following = page(friends, 0), fans = page(friends, 1);
		Waits.until(() -> rowTexts(following, R.id.name).equals(Arrays.asList("xiaoming"))
				&& rowTexts(fans, R.id.name).equals(Arrays.asList("xiaoming", "meimei")));
		following.getChildAt(1).findViewById(R.id.talk).performClick();
		// The chat target's username is the user id, here user 1.
		assertEquals("1", chatUser(friends));
		// Child 2 is the second fan, user 4.
		fans.getChildAt(2).findViewById(R.id.talk).performClick();
		assertEquals("4", chatUser(friends));
		fans.performItemClick(null, 2, 0);
		assertEquals("4", next(friends, UserHomeActivity.class).get().getIntent().getStringExtra("userid"));
	}

	@Test
	public void aUserWithNothingShowsEmptyPagesEverywhere() throws Exception {
		call("s_user_regist?name=newbie&pswd=abc&email=newbie@example.com");
		Activity home = home("5");
		View v = home.getWindow().getDecorView();
		// A post count of "0" shows the home has loaded for an empty user.
		Waits.until(() -> "0".equals(text(v, R.id.postcount)));
		// With no sex set, the icon is hidden.
		assertEquals(View.GONE, v.findViewById(R.id.sex).getVisibility());
		ViewGroup slots = (ViewGroup) v.findViewById(R.id.toshowlist);
		for (int i = 1; i <= 4; i++) {
			assertEquals(View.GONE, slots.getChildAt(i).getVisibility());
		}
		v.findViewById(R.id.threadline).performClick();
		Activity threads = next(home, MyDiscussListActivity.class).get();
		Waits.until(() -> emptyShown(threads, 0, "暂无帖子") && emptyShown(threads, 1, "暂无帖子"));
		v.findViewById(R.id.navi_action_text).performClick();
		Activity friends = next(home, UserFriendListActivity.class).get();
		Waits.until(() -> emptyShown(friends, 0, "暂无关注") && emptyShown(friends, 1, "暂无粉丝"));
		slots.performClick();
		Activity shares = next(home, UserDtActivity.class).get();
		Waits.until(() -> shares.findViewById(R.id.listview_empty).getVisibility() == View.VISIBLE);
		assertEquals("暂无微分享", text(shares.getWindow().getDecorView(), R.id.list_empty_text));
	}

	@Test
	public void onesOwnIdLeadsToOnesOwnPages() {
		Activity home = home("1");
		home.findViewById(R.id.toshowlist).performClick();
		Activity dt = next(home, UserDtActivity.class).get();
		// For one's own id the share feed finishes at once and starts MyShowListActivity instead.
		assertTrue(dt.isFinishing());
		next(dt, MyShowListActivity.class);
		home.findViewById(R.id.threadline).performClick();
		// For one's own id the threads and contacts screens use their "my" titles rather than the
		// "TA" ones.
		assertEquals("我的帖子", text(next(home, MyDiscussListActivity.class).get().getWindow().getDecorView(), R.id.navi_title));
		home.findViewById(R.id.navi_action_text).performClick();
		assertEquals("我的人脉", text(next(home, UserFriendListActivity.class).get().getWindow().getDecorView(), R.id.navi_title));
	}

	/** A user's home, seen by xiaoming. */
	private static Activity home(String userid) {
		IndexTabActivity tabs = loggedIn("xiaoming", "123456").get();
		// The login only sets up user 1's session. The home is built directly from a userid extra,
		// without going through any tap.
		return Robolectric.buildActivity(UserHomeActivity.class, new Intent(tabs, UserHomeActivity.class).putExtra("userid", userid))
				.setup().get();
	}

	private static ListView page(Activity a, int i) {
		// Each ViewPager child is a page with its own ListView; i picks the page.
		return (ListView) ((ViewPager) a.findViewById(R.id.page)).getChildAt(i).findViewById(R.id.listview);
	}

	private static boolean emptyShown(Activity a, int i, String text) {
		View p = ((ViewPager) a.findViewById(R.id.page)).getChildAt(i);
		// True only when the page shows its empty view with exactly this text.
		return p.findViewById(R.id.listview_empty).getVisibility() == View.VISIBLE && text.equals(text(p, R.id.list_empty_text));
	}

	private static String chatUser(Activity from) {
		// The chat screen is built from the intent the tap started, and its target username is
		// returned.
		return next(from, ChatActivity.class).get().getToChatUsername();
	}

	/**
	 * Counts ImageViews that are VISIBLE along with every ancestor up to v, so a hidden group
	 * removes its whole subtree. For example, a box with three image children, one of them GONE,
	 * gives 2.
	 */
	private static int visibleImages(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return 0;
		}
		int n = v instanceof ImageView ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			n += visibleImages(((ViewGroup) v).getChildAt(i));
		}
		return n;
	}
}
