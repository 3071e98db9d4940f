package net.duohuo.magapp.discuss;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.Backend;

import net.duohuo.magapp.Waits;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.net.UserLoginApi;
import net.duohuo.magapp.util.JumpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Shared steps of the forum tests: logging in as the app does, following started screens, finding texts. */
class Forum {
	static void login(Activity a, String name, String pswd) {
		final boolean[] done = { false };
		new UserLoginApi(a).login(name, pswd, () -> done[0] = true);
		Waits.until(() -> done[0]);
	}

	/** Fills in the login screen the app opened and taps the button; returns once it has closed. */
	static void loginOnScreen(Intent loginIntent) {
		final Activity login = open(loginIntent);
		((TextView) login.findViewById(R.id.name)).setText("xiaoming");
		((TextView) login.findViewById(R.id.pswd)).setText("123456");
		login.findViewById(R.id.login).performClick();
		Waits.until(() -> login.isFinishing());
	}

	static Intent next(Activity a) {
		Waits.idle();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertNotNull("a screen was started", it);
		return it;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent it) {
		try {
			return (T) Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The app loads its jump table at start; list taps route through it. */
	static void jumpTable() {
		Waits.until(() -> {
			Field f = JumpUtil.class.getDeclaredField("map");
			f.setAccessible(true);
			return !((Map<?, ?>) f.get(null)).isEmpty();
		});
	}

	/** Server-side records (Backend.state()) read back through their JSON text: the backend's JSON classes live outside the sandbox. */
	static JSONArray server(List<?> records) {
		try {
			synchronized (Backend.state()) {
				return new JSONArray(records.toString());
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	static JSONObject server(List<?> records, int id) {
		JSONArray all = server(records);
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optInt("id") == id) {
				return all.optJSONObject(i);
			}
		}
		return null;
	}

	/** A request of the test's own to the backend (e.g. to make data), answered as text. */
	static String call(String url) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A JPEG of the test's own, as a camera or the album would leave it. */
	static java.io.File photo() {
		try {
			java.io.File f = java.io.File.createTempFile("photo", ".jpg");
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
				android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
						.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
			}
			return f;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	static View text(View v, String text) {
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
