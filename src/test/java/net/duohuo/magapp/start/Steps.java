/*
 * Shared helpers for the start-area tests. They reset the state between tests, read the user
 * preferences and log in without the login screen. They also take the next started activity and
 * find views inside a tab fragment. Private fields of the push agent and of JumpUtil are read
 * through one reflection helper, field.
 */
package net.duohuo.magapp.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.util.Map;

import backend.Backend;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.net.UserLoginApi;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.JumpUtil;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the start-area tests. */
class Steps {
	/** Backend from its seed; static state a new process would not have (login callback, open chat, push aliases) dropped. */
	static void fresh() {
		Backend.reset();
		// Static fields outlive a test within the same JVM; left set, an earlier test's pending
		// login callback or open chat would change what this one sees.
		LoginActivity.loginCall = null;
		ChatActivity.activityInstance = null;
		// aliases returns the agent's own live map, so clearing it empties the agent's state
		// itself.
		aliases().clear();
	}

	static UserPerference prefs() {
		return Ioc.get(UserPerference.class);
	}

	/** Logs in as the app does (UserLoginApi) and waits for the stored token. */
	static void login(Activity from, String name, String pswd) {
		// The callback is empty because the caller waits on the stored token instead.
		new UserLoginApi(from).login(name, pswd, () -> {
		});
		// The login counts as finished once a non-empty token is stored; null or "" keeps the wait
		// going.
		Waits.until(() -> !TextUtils.isEmpty(prefs().token));
	}

	/** The class name of the next activity started (taken off the list), or null. */
	static String next(Activity a) {
		Intent it = shadowOf(a).getNextStartedActivity();
		// getNextStartedActivity takes the intent off the list, so consecutive calls return
		// consecutive starts and null once none are left.
		return it == null ? null : it.getComponent().getClassName();
	}

	static View tabView(IndexTabActivity tabs, Class<? extends Fragment> tab, int id) {
		// Tab fragments are found by their class name as tag; a tab that was never added gives
		// null here and the chain throws.
		return tabs.getSupportFragmentManager().findFragmentByTag(tab.getName()).getView().findViewById(id);
	}

	/** The Umeng stand-in's aliases (type -> alias); it has no getter, the app only sets and removes them. */
	@SuppressWarnings("unchecked")
	static Map<String, String> aliases() {
		// The agent has no getter, so its private instance field is read directly.
		return (Map<String, String>) field(PushAgent.class, "aliases", PushAgent.getInstance(RuntimeEnvironment.getApplication()));
	}

	/** Waits until JumpUtil's table (loaded at the app's start) is in. */
	static void jumpTableLoaded() {
		// The map is a static field, hence the null receiver; at least seven entries counts as
		// loaded.
		Waits.until(() -> ((Map<?, ?>) field(JumpUtil.class, "map", null)).size() >= 7);
	}

	static Object field(Class<?> type, String name, Object of) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(of);
		} catch (ReflectiveOperationException e) {
			// Any reflection failure, such as a renamed field, becomes an unchecked exception, so
			// the helper also works inside the Waits lambdas.
			throw new IllegalStateException(e);
		}
	}
}
