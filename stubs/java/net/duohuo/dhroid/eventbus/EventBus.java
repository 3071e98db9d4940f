// Stand-in for the in-house framework net.duohuo.dhroid: named events delivered to listeners on the main thread.
package net.duohuo.dhroid.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventBus {
	private final Map<String, Map<String, OnEventListener>> listeners = new HashMap<String, Map<String, OnEventListener>>();

	/** Registers under (event, name); the same pair replaces an earlier listener. */
	public synchronized void registerListener(String event, String name, OnEventListener listener) {
		Map<String, OnEventListener> map = listeners.get(event);
		if (map == null) {
			map = new LinkedHashMap<String, OnEventListener>();
			listeners.put(event, map);
		}
		map.put(name, listener);
	}

	public synchronized void unregisterListener(String event, String name) {
		Map<String, OnEventListener> map = listeners.get(event);
		if (map != null) {
			map.remove(name);
		}
	}

	/** Calls the event's listeners on the main thread: at once from it, else posted to it. */
	public void fireEvent(String name) {
		final Event event = new Event(name);
		final List<OnEventListener> targets;
		synchronized (this) {
			Map<String, OnEventListener> map = listeners.get(name);
			targets = map == null ? new ArrayList<OnEventListener>() : new ArrayList<OnEventListener>(map.values());
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				for (OnEventListener l : targets) {
					l.doInUI(event);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			run.run();
		} else {
			new Handler(Looper.getMainLooper()).post(run);
		}
	}
}
