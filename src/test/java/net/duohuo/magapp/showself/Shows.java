/*
 * Steps shared by the shares tests. login goes through the app's own login API and waits until a
 * token appears in the injected UserPerference. rec and put reach backend records only through
 * strings and reflection, because those records belong to a different class loader. clipsLast and
 * speak feed the shadowed MediaPlayer and MediaRecorder, so that recordings have a length and real
 * content.
 */
package net.duohuo.magapp.showself;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.net.UserLoginApi;
import net.duohuo.magapp.perference.UserPerference;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Shared steps of the shares tests: login as the app does, the backend's records, the shadowed media. */
public class Shows {
	public static void login(String name, String pswd) {
		// A throwaway activity serves as the API's host; the call returns before login is done,
		// hence the wait for the token.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new UserLoginApi(host).login(name, pswd, null);
		Waits.until(() -> Ioc.get(UserPerference.class).token != null);
	}

	/** A backend record (its org.json is loaded outside the sandbox) read as one of ours. */
	public static JSONObject rec(List<?> records, int index) throws Exception {
		// A negative index counts from the end: -1 is the last record. The string round trip makes
		// the copy an org.json object the test can use.
		return new JSONObject(String.valueOf(records.get(index < 0 ? records.size() + index : index)));
	}

	/** Changes a field of a backend record through its own class. */
	public static void put(List<?> records, int index, String key, Object value) throws Exception {
		Object record = records.get(index);
		// Reflection calls the record's own put, since casting it to the test's JSONObject would
		// fail.
		record.getClass().getMethod("put", String.class, Object.class).invoke(record, key, value);
	}

	/** Every recording or clip plays for ms milliseconds (MediaPlayer is shadowed). */
	public static void clipsLast(int ms) {
		// The provider ignores the data source, so every clip gets the same length, ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	/** Writes what a microphone would into the recording the app just started (MediaRecorder is shadowed). */
	public static void speak() throws Exception {
		File newest = null;
		for (File f : FileUtil.getDir("raw_cache").listFiles()) {
			// The file whose name sorts last counts as the newest. The directory must already hold
			// the recording the app started, otherwise there is no file to copy over.
			newest = newest == null || f.getName().compareTo(newest.getName()) > 0 ? f : newest;
		}
		Files.copy(Shows.class.getResourceAsStream("/backend/voice.amr"), newest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** What from started last, which must be an activity of type. */
	public static Intent started(Activity from, Class<?> type) {
		// Each call takes the next intent off the shadow's queue of started activities, so
		// successive calls walk the launches in order.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		return it;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
