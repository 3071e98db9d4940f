// Stand-in for the in-house framework net.duohuo.dhroid: static front of the shared IocContainer.
package net.duohuo.dhroid.ioc;

import android.app.Application;
import android.content.Context;

public class Ioc {
	public static void initApplication(Application application) {
		IocContainer.getShare().initApplication(application);
	}

	public static Context getApplicationContext() {
		return IocContainer.getShare().getApplicationContext();
	}

	public static <T> T get(Class<T> type) {
		return IocContainer.getShare().get(type);
	}

	public static Instance bind(Class<?> clazz) {
		return IocContainer.getShare().bind(clazz);
	}
}
