// Stand-in for the in-house framework net.duohuo.dhroid: an event handed to listeners.
package net.duohuo.dhroid.eventbus;

public class Event {
	/** The event name it was fired under. */
	public final String name;

	public Event(String name) {
		this.name = name;
	}
}
