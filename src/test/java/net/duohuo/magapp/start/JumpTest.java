/*
 * Exercises JumpUtil's URL routing from TestJumpActivity once the jump table the app loads at
 * start is in. URLs in the table open their mapped activity, with query values passed as extras.
 * URLs with access=1 go to the login screen until a user is stored. Other URLs open the web page,
 * and hash-only or empty links start nothing. setUp builds the screen first and then waits for the
 * table, because the table loads asynchronously.
 */
package net.duohuo.magapp.start;

import static net.duohuo.magapp.start.Steps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.TestJumpActivity;
import net.duohuo.magapp.activity.base.DetailWebActivity;
import net.duohuo.magapp.activity.discuss.DiscussDetailActivity;
import net.duohuo.magapp.activity.discuss.DiscussHelpListActivity;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.activity.user.UserPhoneEditActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.util.JumpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class JumpTest {
	/**
	 * Built fresh in each setUp; every jump starts from it so its shadow records the started
	 * intents.
	 */
	TestJumpActivity screen;

	@Before
	public void setUp() {
		Steps.fresh();
		screen = Robolectric.buildActivity(TestJumpActivity.class).setup().get();
		Steps.jumpTableLoaded();
	}

	@Test
	public void theTestScreenListsTheTableAndATableUrlOpensItsActivity() {
		ListView list = screen.findViewById(R.id.listview);
		// The list fills from the loaded table, so more than seven rows means it is in;
		// populateItems then lays out rows so getChildAt can return them.
		Waits.until(() -> list.getAdapter().getCount() > 7);
		shadowOf(list).populateItems();
		// Rows come after any header views, so the first table row sits at index
		// getHeaderViewsCount.
		TextView first = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.name);
		assertEquals("帖子详情", first.getText().toString());
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(DiscussDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The id query value becomes the "id" extra and the whole URL the "url" extra.
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("http://app.portal.example/thread?id=2", detail.getStringExtra("url"));

		// A relative path routes too, and its percent-encoded query value is decoded before it
		// becomes the navititle extra, which the help list then shows as its title.
		JumpUtil.jumpIn(screen, "/helplist?navititle=%E9%97%AE%E7%AD%94");
		Intent help = shadowOf(screen).getNextStartedActivity();
		assertEquals("问答", help.getStringExtra("navititle"));
		DiscussHelpListActivity helpList = Robolectric.buildActivity(DiscussHelpListActivity.class, help).setup().get();
		assertEquals("问答", ((TextView) helpList.findViewById(R.id.navi_title)).getText().toString());
	}

	@Test
	public void accessOneAsksForALoginFirst() {
		JumpUtil.jumpIn(screen, "http://app.portal.example/bindphone?access=1");
		assertEquals(LoginActivity.class.getName(), next(screen));
		// A gated jump starts only the login screen, nothing after it.
		assertNull(next(screen));
		JumpUtil.jumpIn(screen, "http://app.portal.example/page?id=rules&access=1");
		assertEquals(LoginActivity.class.getName(), next(screen));
		assertNull(next(screen));

		// With a token stored, the same URLs go straight to their targets: the table entry and the
		// generic web page.
		Steps.login(screen, "laowang", "654321");
		JumpUtil.jumpIn(screen, "http://app.portal.example/bindphone?access=1");
		assertEquals(UserPhoneEditActivity.class.getName(), next(screen));
		JumpUtil.jumpIn(screen, "http://app.portal.example/page?id=rules&access=1");
		assertEquals(DetailWebActivity.class.getName(), next(screen));
	}

	@Test
	public void otherUrlsOpenTheWebPageAndHashLinksNothing() {
		// A host that is not in the table falls back to the web screen with the URL passed on
		// unchanged.
		JumpUtil.jumpIn(screen, "http://app.sample.example/page?id=rules");
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://app.sample.example/page?id=rules", web.getStringExtra("url"));
		JumpUtil.jumpIn(screen, "#top");
		JumpUtil.jumpIn(screen, "/dh/wap?url=#top");
		JumpUtil.jumpIn(screen, "");
		// None of the three links started an activity, so the first next call already returns
		// null.
		assertNull(next(screen));
	}
}
