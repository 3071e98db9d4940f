// Stand-in for the in-house framework net.duohuo.dhroid: runs Tasks on background threads.
package net.duohuo.dhroid.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadWorker {
	private static final ThreadFactory daemons = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ThreadWorker");
			t.setDaemon(true);
			return t;
		}
	};
	private static final ExecutorService pool = Executors.newCachedThreadPool(daemons);
	private static final ExecutorService queue = Executors.newSingleThreadExecutor(daemons);

	/**
	 * Runs task.doInBackground on a background thread, then task.doInUI(null, 0) on the main
	 * thread. With inQueue the tasks run one after another on a single thread.
	 */
	public static void execuse(boolean inQueue, final Task task) {
		(inQueue ? queue : pool).execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.doInBackground();
				} catch (Throwable e) {
					Log.e("ThreadWorker", "doInBackground", e);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						task.doInUI(null, 0);
					}
				});
			}
		});
	}
}
