// Stand-in for the Umeng push SDK's PushAgent: no push server is reached; aliases and settings are kept in memory.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.proguard.aD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PushAgent {
	private static PushAgent instance;
	private final Map<String, String> aliases = new HashMap<String, String>();
	private Class<?> pushIntentServiceClass;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
	}

	/** The service that push messages are handed to (started with the message in its "body" extra). */
	public void setPushIntentServiceClass(Class<?> clazz) {
		pushIntentServiceClass = clazz;
	}

	public Class<?> getPushIntentServiceClass() {
		return pushIntentServiceClass;
	}

	public void enable() {
	}

	/** Without a push server no device token is ever issued, so the callback is not called. */
	public void enable(IUmengRegisterCallback callback) {
	}

	public void onAppStart() {
	}

	public synchronized boolean addAlias(String alias, String type) throws aD.e, JSONException {
		aliases.put(type, alias);
		return true;
	}

	public synchronized boolean removeAlias(String alias, String type) throws aD.e, JSONException {
		return aliases.remove(type) != null;
	}
}
