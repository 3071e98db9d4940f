// Stand-in for the in-house framework net.duohuo.dhroid: per-screen event wiring hooks.
package net.duohuo.dhroid.eventbus;

/**
 * Hooks an Activity calls on resume and pause. The app declares its listeners in code through
 * EventBus.registerListener and has no event annotations, so there is nothing to wire here.
 */
public class EventInjectUtil {
	public static void inject(Object holder) {
	}

	public static void unInject(Object holder) {
	}
}
