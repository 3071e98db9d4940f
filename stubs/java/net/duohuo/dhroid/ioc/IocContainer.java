// Stand-in for the in-house framework net.duohuo.dhroid: the container behind Ioc (bindings and shared objects).
package net.duohuo.dhroid.ioc;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.FieldsInjectable;
import net.duohuo.dhroid.util.Perference;

public class IocContainer {
	private static final IocContainer share = new IocContainer();

	private Application application;
	private final Map<Class<?>, Instance> bindings = new HashMap<Class<?>, Instance>();

	public static IocContainer getShare() {
		return share;
	}

	/** Starts over for a new Application: earlier bindings and objects are dropped. */
	public synchronized void initApplication(Application application) {
		if (this.application != application) {
			bindings.clear();
		}
		this.application = application;
	}

	public Application getApplication() {
		return application;
	}

	public Context getApplicationContext() {
		return application;
	}

	/** Binds an implementation; it is also reachable under its own class. */
	public synchronized Instance bind(Class<?> clazz) {
		Instance instance = new Instance(this, clazz);
		bindings.put(clazz, instance);
		return instance;
	}

	synchronized void register(Class<?> type, Instance instance) {
		bindings.put(type, instance);
	}

	/**
	 * The one shared object for the type: the bound implementation, an Android system service, or
	 * an object of the class itself, made on first use.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T get(Class<T> type) {
		Instance instance = bindings.get(type);
		if (instance == null) {
			if (application != null && type.getName().startsWith("android.")) {
				Object service = application.getSystemService(type);
				if (service != null) {
					return (T) service;
				}
			}
			instance = bind(type);
		}
		if (instance.object == null) {
			create(instance);
		}
		return (T) instance.object;
	}

	private void create(Instance instance) {
		Class<?> clazz = instance.clazz;
		if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
			throw new IllegalStateException("Ioc: nothing bound to " + clazz.getName());
		}
		Object obj;
		try {
			Constructor<?> ctor;
			try {
				ctor = clazz.getDeclaredConstructor();
				ctor.setAccessible(true);
				obj = ctor.newInstance();
			} catch (NoSuchMethodException e) {
				ctor = clazz.getDeclaredConstructor(Context.class);
				ctor.setAccessible(true);
				obj = ctor.newInstance(application);
			}
		} catch (InvocationTargetException e) {
			throw InjectUtil.unchecked(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException("Ioc: cannot create " + clazz.getName(), e);
		}
		// Shared before its fields are filled, so objects that inject each other resolve.
		instance.object = obj;
		InjectUtil.inject(obj);
		if (obj instanceof Perference) {
			((Perference) obj).load();
		}
		if (instance.perpareAction != null) {
			instance.perpareAction.perpare(obj);
		}
		if (obj instanceof FieldsInjectable) {
			((FieldsInjectable) obj).injected();
		}
	}
}
