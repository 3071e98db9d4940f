/*
 * Shared steps for the user tests, each blocking with Waits until its condition holds so that
 * callers can assert at once. The login goes through the app's own login API and then waits until
 * the app can route its URLs. Navigation pops the last started intent, checks its class and builds
 * that screen. Text readers cover single views and list rows. The backend is reached in two ways:
 * an HTTP GET that makes test data, and a parsed copy of a stored user record.
 */
package net.duohuo.magapp.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.activity.user.UserIndexFragment;
import net.duohuo.magapp.net.UserLoginApi;
import net.duohuo.magapp.util.JumpUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps the user-page tests share: logging in as the app does, following started screens, test data on the server. */
final class UserSteps {

	/** The main tabs after a login through the app's own UserLoginApi, once the app's URL table has arrived. */
	static ActivityController<IndexTabActivity> loggedIn(String name, String pswd) {
		// setup runs the activity through create, start and resume, so its views exist before the
		// login.
		ActivityController<IndexTabActivity> c = Robolectric.buildActivity(IndexTabActivity.class).setup();
		final IndexTabActivity tabs = c.get();
		// A one-element array lets the callback lambda set a flag that the wait can read.
		final boolean[] done = { false };
		new UserLoginApi(tabs).login(name, pswd, () -> done[0] = true);
		Waits.until(() -> done[0]);
		// the app loads its URL table at start: routing one of its URLs tells it is in
		Waits.until(() -> JumpUtil.jumpR(tabs, "http://app.portal.example/jumptest"));
		// Discards the intent the probe URL started, so a test's first next() sees its own screen.
		shadowOf(tabs).getNextStartedActivity();
		return c;
	}

	/** The me tab's view, after showing it. */
	static View meTab(IndexTabActivity tabs) {
		tabs.findViewById(net.duohuo.magapp.aidangjia.R.id.tab_me).performClick();
		Waits.idle();
		// The fragment is found under its class name as tag, which works only once the tab has
		// been shown.
		return tabs.getSupportFragmentManager().findFragmentByTag(UserIndexFragment.class.getName()).getView();
	}

	/** Builds the screen the activity started last, checking it is the expected one. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
		Intent it = shadowOf(from).getNextStartedActivity();
		// Fails with both class names when another screen was started last.
		assertEquals(expected.getName(), it.getComponent().getClassName());
		// Built through setup, so the new screen runs its own create and resume and sends its
		// requests.
		return Robolectric.buildActivity(expected, it).setup();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of one view in the rows a list shows, header and footer left out. */
	static List<String> rowTexts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// Walks only the rows currently laid out. Children without a TextView of this id, such as
		// the header and footer, add nothing.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	/** A GET straight to the backend (test data made through its own API). */
	static JSONObject call(String query) throws Exception {
		try (InputStream in = new URL("http://app.portal.example/" + query).openStream()) {
			// The answer is decoded as UTF-8 and must be a JSON object.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The server's record of a user (copied: the backend's JSON classes live outside the sandbox). */
	static JSONObject serverUser(int id) throws Exception {
		for (Object u : (List<?>) Backend.state().users) {
			// Each record is turned into text and parsed again, giving an independent copy, so
			// changes to it never reach the backend.
			JSONObject jo = new JSONObject(String.valueOf(u));
			if (jo.optInt("id") == id) {
				return jo;
			}
		}
		// null when no user has that id.
		return null;
	}
}
