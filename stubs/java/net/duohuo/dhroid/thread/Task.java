// Stand-in for the in-house framework net.duohuo.dhroid: background work with steps back on the main thread.
package net.duohuo.dhroid.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Task {
	private final Context context;

	public Task(Context context) {
		this.context = context;
	}

	/** Runs on a background thread. */
	public void doInBackground() {
	}

	/** Runs on the main thread: for each transfer, and once with (null, 0) after doInBackground. */
	public void doInUI(Object obj, Integer what) {
	}

	/** Hands obj and what to doInUI on the main thread. */
	public void transfer(final Object obj, final Integer what) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			doInUI(obj, what);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				doInUI(obj, what);
			}
		});
	}
}
