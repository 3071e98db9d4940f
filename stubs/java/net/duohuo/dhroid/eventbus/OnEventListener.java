// Stand-in for the in-house framework net.duohuo.dhroid: a listener EventBus calls on the main thread.
package net.duohuo.dhroid.eventbus;

public class OnEventListener {
	public Boolean doInUI(Event event) {
		return false;
	}
}
