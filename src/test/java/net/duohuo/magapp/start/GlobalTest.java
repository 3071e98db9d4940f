/*
 * Checks the parameters GlobalParams puts on requests and how GlobalHandler reacts to answers.
 * Version and client type are always present, and the token only after a login stored one. A new
 * location fix adds ulat and ulng to just the next call of getGlobalParams. On the handler side, a
 * login answer's msgcount is stored, and the msg of a failed answer, or of one with code "100", is
 * shown as a toast.
 */
package net.duohuo.magapp.start;

import static net.duohuo.magapp.start.Steps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import java.util.Map;

import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.net.GlobalHandler;
import net.duohuo.dhroid.net.GlobalParams;
import net.duohuo.dhroid.net.Response;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class GlobalTest {
	@Before
	public void setUp() {
		Steps.fresh();
	}

	@Test
	public void paramsCarryVersionClienttypeTokenAndAChangedLocationOnce() {
		GlobalParams globals = Ioc.get(GlobalParams.class);
		Map<String, String> params = globals.getGlobalParams();
		assertEquals("1", params.get("version"));
		assertEquals("android", params.get("clienttype"));
		// With no login yet there is no stored token, so the key gives null.
		assertNull(params.get("_token"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Steps.login(login, "meimei", "111111");
		// The token is read from the preferences on each call, so it shows up as soon as the login
		// stored it.
		assertEquals(prefs().token, globals.getGlobalParams().get("_token"));

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.25);
		here.setLongitude(120.13);
		here.setTime(System.currentTimeMillis());
		// The shadow LocationManager hands the fix to whatever listener the app registered, and
		// Waits.idle lets that callback run on the main looper.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
		Waits.idle();
		params = globals.getGlobalParams();
		assertEquals("30.25", params.get("ulat"));
		assertEquals("120.13", params.get("ulng"));
		// A second call right after has no ulat, so a changed location goes out once and is then
		// dropped from later requests.
		assertFalse(globals.getGlobalParams().containsKey("ulat"));
	}

	@Test
	public void aChangedMsgcountIsStoredAndFailuresAndCode100Toast() {
		IndexTabActivity tabs = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		Steps.login(tabs, "xiaoming", "123456"); // the answer says msgcount 1
		Waits.idle();
		assertEquals(1, prefs().msgcount);

		// doInUI is called directly with a hand-built Response; a failed answer toasts its msg.
		Ioc.get(GlobalHandler.class).doInUI(tabs, new Response("{\"success\":false,\"msg\":\"请先登录\"}"), 0);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Even with success true, code "100" makes the handler toast the msg.
		Ioc.get(GlobalHandler.class).doInUI(tabs, new Response("{\"success\":true,\"code\":\"100\",\"msg\":\"积分+2\"}"), 0);
		assertEquals("积分+2", ShadowToast.getTextOfLatestToast());
	}
}
