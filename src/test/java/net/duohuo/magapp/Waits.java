/*
 * Lets tests wait on background work by running the main looper: until polls a condition every 20
 * ms for up to ten seconds, idling between checks and once more after it holds.
 */
package net.duohuo.magapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper while background work (network, threads) completes. */
public class Waits {
	public static void until(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!done.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// AssertionError is an Error, so a timeout escapes this catch unwrapped; checked
			// exceptions from call or sleep become RuntimeExceptions.
			throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void pass(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}
}
