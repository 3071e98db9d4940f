/*
 * Covers WelcomeActivity: the ad image and its countdown, the first-run path to the guide versus
 * the later path to the tabs, and the ad tap's confirm dialog with its jump URL. It also covers
 * the three-second default when there is no ad, and the silent re-login with a saved name and
 * password. Waits.pass moves the clock, so countdowns run without real sleeping. Backend's seed
 * data decides whether there is an ad.
 */
package net.duohuo.magapp.start;

import static net.duohuo.magapp.start.Steps.next;
import static net.duohuo.magapp.start.Steps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.login.HelpActivity;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.activity.login.WelcomeActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.aidangjia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SplashTest {
	@Before
	public void setUp() {
		Steps.fresh();
	}

	/**
	 * Each call builds a new splash; a second one in the same test sees what the first stored,
	 * which is how first run and later run are told apart.
	 */
	static WelcomeActivity splash() {
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	@Test
	public void adCountsDownToTheGuideOnFirstRunAndCloseOpensTheTabsLater() {
		WelcomeActivity splash = splash();
		ImageView picture = splash.findViewById(R.id.bg);
		TextView close = splash.findViewById(R.id.close);
		Waits.until(() -> picture.getDrawable() != null);
		Waits.until(() -> close.getText().toString().endsWith("s后跳转"));
		// On the first run the countdown ends in the guide after three seconds.
		Waits.pass(Duration.ofSeconds(3));
		assertEquals(HelpActivity.class.getName(), next(splash));
		assertTrue(splash.isFinishing());

		WelcomeActivity later = splash();
		later.findViewById(R.id.close).performClick();
		// The later splash goes to the tabs, so the first one stored that the first run is over.
		assertEquals(IndexTabActivity.class.getName(), next(later));
	}

	@Test
	public void tapOnTheAdAsksThenOpensTheTabsWithItsJumpUrl() {
		WelcomeActivity first = splash();
		// A first splash is used up so the next one is a later run, where a tap on the ad asks
		// first.
		first.findViewById(R.id.close).performClick();
		assertEquals(HelpActivity.class.getName(), next(first)); // the ad waits for a later run
		WelcomeActivity splash = splash();
		ImageView picture = splash.findViewById(R.id.bg);
		// The tag is set only once the ad's data is in, so the click waits for it.
		Waits.until(() -> picture.getTag() != null);
		picture.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本周末城市美食节，点击查看详情", shadowOf(ask).getMessage().toString());
		Waits.pass(Duration.ofSeconds(5)); // while it asks, the countdown does not move on
		assertNull(next(splash));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.idle();
		Intent tabs = shadowOf(splash).getNextStartedActivity();
		assertEquals(IndexTabActivity.class.getName(), tabs.getComponent().getClassName());
		// The ad's jump URL goes to the tabs as the "jumpurl" extra.
		assertEquals("http://app.portal.example/page?id=activity", tabs.getStringExtra("jumpurl"));
	}

	@Test
	public void withoutAnAdItMovesOnAfterThreeSeconds() throws Exception {
		// the store's org.json objects come from outside the sandbox, hence reflection
		Object seed = Backend.state().getClass().getField("seed").get(Backend.state());
		Object none = seed.getClass().getClassLoader().loadClass("org.json.JSONArray").getConstructor().newInstance();
		// Replacing the seed's welcome_first with an empty JSONArray makes the config answer carry
		// no ad.
		seed.getClass().getMethod("put", String.class, Object.class).invoke(seed, "welcome_first", none);
		WelcomeActivity splash = splash();
		// the config answer is in once DhNet has cached it (the jump table's answer is the other file)
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dhnet");
		Waits.until(() -> cache.list() != null && cache.list().length == 2);
		// 2900 ms and then 100 ms pin the move to the three-second mark: nothing has started at
		// 2.9 s, and the guide has started at 3.0 s.
		Waits.pass(Duration.ofMillis(2900));
		assertNull(next(splash));
		Waits.pass(Duration.ofMillis(100));
		assertEquals(HelpActivity.class.getName(), next(splash));
		// With no ad the close label stays the plain skip text and never shows a countdown.
		assertEquals("跳过", ((TextView) splash.findViewById(R.id.close)).getText().toString());
	}

	@Test
	public void aSavedNameAndPasswordLogInSilently() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountTest.type(login, "xiaohong", "123456");
		Waits.until(login::isFinishing);
		// The token from the typed login; the splash's silent login must replace it with a new
		// one.
		String before = prefs().token;
		ShadowToast.reset();

		splash();
		Waits.until(() -> !before.equals(prefs().token));
		// The new token maps to 2 in Backend's table, where a single login gave 1, so the splash
		// made a fresh login call.
		assertEquals(Integer.valueOf(2), Backend.state().tokens.get(prefs().token));
		// The toasts were reset before the splash, so null means its login showed no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
