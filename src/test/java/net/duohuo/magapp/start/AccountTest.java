/*
 * Drives the login and register screens end to end against the in-process Backend, starting each
 * test from Steps.fresh. Each test builds activities with Robolectric, types into their fields and
 * clicks. It then checks the toast, the stored UserPerference values, the local MagUser row and
 * the push alias. Gated actions follow one intent chain: a tab action that needs a user starts
 * LoginActivity, and after a successful login the tabs go on to start the action's own screen.
 * Server replies arrive asynchronously, so results after a request are polled with Waits.until
 * rather than read right after the click.
 */
package net.duohuo.magapp.start;

import static net.duohuo.magapp.start.Steps.aliases;
import static net.duohuo.magapp.start.Steps.next;
import static net.duohuo.magapp.start.Steps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import backend.Backend;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.discuss.DiscussIndexFragment;
import net.duohuo.magapp.activity.discuss.DiscussPostActivity;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.activity.login.RegisterActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.activity.user.UserIndexFragment;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.db.MagUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() {
		Steps.fresh();
	}

	/**
	 * Sets both fields and then clicks login, so the text must be in place before the click. An
	 * empty string exercises the screen's own empty-field checks, which run before any request is
	 * sent.
	 */
	static void type(LoginActivity login, String name, String pswd) {
		((EditText) login.findViewById(R.id.name)).setText(name);
		((EditText) login.findViewById(R.id.pswd)).setText(pswd);
		login.findViewById(R.id.login).performClick();
	}

	/**
	 * Returns the first MagUser row with that userid, or null when there is none. The tests use it
	 * to see that a login writes the local user record and that a logout or a refused login leaves
	 * none.
	 */
	static MagUser row(String userid) {
		return Ioc.get(DhDB.class).queryFrist(MagUser.class, "userid=?", userid);
	}

	@Test
	public void aGatedActionAsksForALoginThenRunsIt() {
		IndexTabActivity tabs = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		// Posting on the discussion tab needs a user, so with nobody logged in the click must
		// start the login screen and not the post screen.
		Steps.tabView(tabs, DiscussIndexFragment.class, R.id.navi_action_text).performClick(); // 发帖
		Intent toLogin = shadowOf(tabs).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// Building the login screen from the captured intent keeps the extras the gated action put
		// on it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		type(login, "xiaoming", "123456");
		Waits.until(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Backend's token table maps the stored token to 1 after this single login.
		assertEquals(Integer.valueOf(1), Backend.state().tokens.get(prefs().token));
		assertEquals("1", prefs().uid);
		assertEquals("xiaoming", prefs().nickname);
		assertEquals("123456", prefs().pswd);
		assertNotNull(row("1"));
		// The alias is set after the login completes, off the click, so it is polled; "userid_1"
		// ties the push alias to uid 1.
		Waits.until(() -> "userid_1".equals(aliases().get("MAGAPP")));
		// The gated action resumes after the login: the tabs, not the login screen, start the post
		// screen.
		assertEquals(DiscussPostActivity.class.getName(), next(tabs));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "", "123456");
		// Empty fields are refused before any request, so the toast is already there; only the
		// wrong-password case below must wait for the server's answer.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, "xiaoming", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, "xiaoming", "654321");
		Waits.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login leaves the screen open and stores neither a token nor a user row.
		assertFalse(login.isFinishing());
		assertNull(prefs().token);
		assertNull(row("1"));
	}

	@Test
	public void registerRefusesEmptyFieldsThenFillsInTheLogin() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.navi_action_text).performClick(); // 注册
		Intent toRegister = shadowOf(login.get()).getNextStartedActivity();
		// Pausing and stopping puts the login screen behind the register screen; the later restart
		// and resume then run its return path, where the fields are expected to be filled.
		login.pause().stop();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		EditText[] fields = { register.findViewById(R.id.name), register.findViewById(R.id.pswd), register.findViewById(R.id.mail) };
		String[] refusals = { "请输入用户名", "请输入密码", "请输入邮箱" };
		String[] values = { "newbie", "pw1", "newbie@example.com" };
		// Each click finds exactly one more field empty, so the refusals come in name, password,
		// mail order, and each field is filled only after its refusal was seen.
		for (int i = 0; i < 3; i++) {
			register.findViewById(R.id.regist).performClick();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			fields[i].setText(values[i]);
		}
		register.findViewById(R.id.regist).performClick();
		Waits.until(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		login.restart().resume();
		// The login screen shows the registered name and password without any typing, and one
		// click logs in with them.
		assertEquals("newbie", ((EditText) login.get().findViewById(R.id.name)).getText().toString());
		assertEquals("pw1", ((EditText) login.get().findViewById(R.id.pswd)).getText().toString());
		login.get().findViewById(R.id.login).performClick();
		Waits.until(login.get()::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutForgetsTheUserAndTheNextGatedActionAsksAgain() {
		IndexTabActivity tabs = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		// Logs in through UserLoginApi, not the screen. Waiting for the alias makes sure the
		// login's side effects are done, so the removal checked below is the logout's.
		Steps.login(tabs, "xiaoming", "123456");
		Waits.until(() -> aliases().containsKey("MAGAPP"));
		tabs.findViewById(R.id.tab_me).performClick();
		Waits.idle();
		Steps.tabView(tabs, UserIndexFragment.class, R.id.logout).performClick();
		Waits.idle();
		assertNull(prefs().token);
		// Logout leaves the password preference as an empty string, while the token goes back to
		// null.
		assertEquals("", prefs().pswd);
		assertNull(row("1"));
		assertNull(aliases().get("MAGAPP"));
		// After logout the tabs fall back to the discussion tab.
		assertTrue(TabsTest.shown(tabs, DiscussIndexFragment.class));
		// The me tab is gated too: it starts the login screen and the shown tab stays the
		// discussion tab.
		tabs.findViewById(R.id.tab_me).performClick();
		assertEquals(LoginActivity.class.getName(), next(tabs));
		assertTrue(TabsTest.shown(tabs, DiscussIndexFragment.class));
		Steps.tabView(tabs, DiscussIndexFragment.class, R.id.navi_action_text).performClick();
		assertEquals(LoginActivity.class.getName(), next(tabs));
	}
}
