/*
 * Drives IndexTabActivity. A "jumpurl" extra is opened as soon as the activity is set up. Each tab
 * click shows its own fragment and hides the one before. The me tab first needs a login, and after
 * the login screen closes the tabs come back showing the me tab with the user's name. The
 * controller is kept so the tabs can be stopped and restarted around the login screen.
 */
package net.duohuo.magapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.base.DetailWebActivity;
import net.duohuo.magapp.activity.discuss.DiscussIndexFragment;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.activity.showself.ShowselfIndexFragment;
import net.duohuo.magapp.activity.user.UserIndexFragment;
import net.duohuo.magapp.aidangjia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class TabsTest {
	@Before
	public void setUp() {
		Steps.fresh();
	}

	@Test
	public void theJumpUrlIsOpenedAndEachTabShowsItsFragmentTheMeTabAfterALogin() {
		// The same extra the splash passes after an ad tap.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), IndexTabActivity.class)
				.putExtra("jumpurl", "http://app.portal.example/page?id=activity");
		ActivityController<IndexTabActivity> c = Robolectric.buildActivity(IndexTabActivity.class, it).setup();
		IndexTabActivity tabs = c.get();
		// The jump is started during setup, before any tab is clicked.
		Intent opened = shadowOf(tabs).getNextStartedActivity();
		assertEquals(DetailWebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://app.portal.example/page?id=activity", opened.getStringExtra("url"));

		assertTrue(shown(tabs, DiscussIndexFragment.class));
		tabs.findViewById(R.id.tab_show).performClick();
		Waits.idle();
		assertTrue(shown(tabs, ShowselfIndexFragment.class));
		assertFalse(shown(tabs, DiscussIndexFragment.class));
		tabs.findViewById(R.id.tab_me).performClick();
		// With nobody logged in, the me tab starts the login screen and leaves the show tab in
		// view.
		Intent toLogin = shadowOf(tabs).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertTrue(shown(tabs, ShowselfIndexFragment.class));
		// the login screen covers the tabs until it closes
		c.pause().stop();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		AccountTest.type(login, "xiaoming", "123456");
		Waits.until(login::isFinishing);
		// Restarting and resuming lets the tabs notice the stored login and switch to the me tab.
		c.restart().resume();
		Waits.idle();
		assertTrue(shown(tabs, UserIndexFragment.class));
		assertFalse(shown(tabs, ShowselfIndexFragment.class));
		assertEquals("xiaoming", ((TextView) Steps.tabView(tabs, UserIndexFragment.class, R.id.name)).getText().toString());
	}

	/**
	 * True only when the fragment tagged with the class name exists and is visible; a tab never
	 * added gives false.
	 */
	static boolean shown(IndexTabActivity tabs, Class<?> tab) {
		FragmentManager fm = tabs.getSupportFragmentManager();
		return fm.findFragmentByTag(tab.getName()) != null && fm.findFragmentByTag(tab.getName()).isVisible();
	}
}
