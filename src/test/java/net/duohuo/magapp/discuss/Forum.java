/*
 * Collects the steps the forum tests share: logging in, following the screen an activity started
 * and building it, tapping list dialogs, reading the backend's records as JSON, and searching view
 * trees by text. The waiting steps rest on Waits, so they work only on a Robolectric test's main
 * thread, where queued work runs when the looper is idled; next idles first so that a start posted
 * by a click handler is recorded.
 */
package net.duohuo.magapp.discuss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Map;

import backend.Backend;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.net.UserLoginApi;
import net.duohuo.magapp.util.JumpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the forum tests. */
class Forum {
	/** Logs in as xiaoming through the app's own login call. */
	static void login(Activity a) {
		// A one-element array lets the lambda set a flag the method can read, since a captured
		// local must be effectively final.
		final boolean[] done = { false };
		new UserLoginApi(a).login("xiaoming", "123456", () -> done[0] = true);
		Waits.until(() -> done[0]);
	}

	/** Fills in the login screen the app opened and waits until it has closed. */
	static void loginOnScreen(Intent it) throws Exception {
		final Activity login = open(it);
		((TextView) login.findViewById(R.id.name)).setText("xiaoming");
		((TextView) login.findViewById(R.id.pswd)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// Success is seen only through the login screen finishing itself; a failed login leaves it
		// open and this times out after ten seconds.
		Waits.until(() -> login.isFinishing());
	}

	static Intent next(Activity a) {
		Waits.idle();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertNotNull("a screen was started", it);
		return it;
	}

	/** The screen a started, which must be of the given class. */
	static Intent next(Activity a, Class<?> screen) {
		Intent it = next(a);
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent it) throws Exception {
		// Builds the activity the intent's component names, handing it the intent so its extras
		// reach onCreate, and brings it up to resumed; the intent must carry an explicit
		// component.
		return (T) Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)
				.setup().get();
	}

	/** Taps item i of the list dialog shown last (menus, camera or album). */
	static void choose(int i) {
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, i, i);
	}

	/** The jump table the app loads at its start; list taps route through it. */
	static void jumpTable() {
		Waits.until(() -> {
			// Reads the private static field by reflection on every poll; the table counts as
			// loaded once it has any entry.
			Field f = JumpUtil.class.getDeclaredField("map");
			f.setAccessible(true);
			return !((Map<?, ?>) f.get(null)).isEmpty();
		});
	}

	/** Records of Backend.state(), read through their text (the backend's JSON classes live outside the sandbox). */
	static JSONArray server(List<?> records) throws Exception {
		// Holds the state object's monitor while toString walks the list, so backend code locking
		// the same object can't change it mid-walk.
		synchronized (Backend.state()) {
			return new JSONArray(records.toString());
		}
	}

	static JSONObject last(List<?> records) throws Exception {
		JSONArray all = server(records);
		// Throws JSONException on an empty list, since index -1 is out of range.
		return all.getJSONObject(all.length() - 1);
	}

	/** A request of the test's own to the backend, e.g. to make data. */
	static String call(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	/** A JPEG as a camera or the album leaves it. */
	static File photo() throws Exception {
		File f = File.createTempFile("photo", ".jpg");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** The key's value of every data row, joined by "|". */
	static String items(AdapterView<?> list, String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Non-JSONObject rows, such as headers and footers, are skipped, and a missing key
			// adds an empty string; rows named A and B give "A|B|".
			if (list.getItemAtPosition(i) instanceof JSONObject) {
				sb.append(((JSONObject) list.getItemAtPosition(i)).optString(key)).append('|');
			}
		}
		return sb.toString();
	}

	static View text(View v, String text) {
		// Depth-first search for the first TextView, in child order, whose whole text equals the
		// argument; null if none.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = text(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
