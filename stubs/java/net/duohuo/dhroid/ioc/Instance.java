// Stand-in for the in-house framework net.duohuo.dhroid: one Ioc binding (implementation, types, scope, prepare action).
package net.duohuo.dhroid.ioc;

public class Instance {
	public enum InstanceScope {
		SCOPE_SINGLETON
	}

	public interface PerpareAction {
		void perpare(Object obj);
	}

	final IocContainer container;
	final Class<?> clazz;
	InstanceScope scope = InstanceScope.SCOPE_SINGLETON;
	PerpareAction perpareAction;
	/** The shared object once created. */
	Object object;

	Instance(IocContainer container, Class<?> clazz) {
		this.container = container;
		this.clazz = clazz;
	}

	/** Makes Ioc.get(type) hand out this binding's object. */
	public Instance to(Class<?> type) {
		container.register(type, this);
		return this;
	}

	public Instance scope(InstanceScope scope) {
		this.scope = scope;
		return this;
	}

	/** Runs once on the object right after it is created. */
	public Instance perpare(PerpareAction action) {
		this.perpareAction = action;
		return this;
	}
}
