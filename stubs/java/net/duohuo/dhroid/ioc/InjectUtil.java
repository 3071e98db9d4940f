// Stand-in for the in-house framework net.duohuo.dhroid: fills @Inject, @InjectView and @InjectExtra fields.
package net.duohuo.dhroid.ioc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

public class InjectUtil {
	private static final String TAG = "InjectUtil";

	/**
	 * Fills the holder's annotated fields, its superclasses' included. Views come from an Activity,
	 * a support Fragment's view or a ContentView's content view; extras from the Activity's Intent.
	 * Running it again gives the same result.
	 */
	public static void inject(Object holder) {
		List<Field> fields = fields(holder.getClass());
		for (Field f : fields) {
			try {
				if (f.isAnnotationPresent(Inject.class) && f.get(holder) == null) {
					f.set(holder, Ioc.get(f.getType()));
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		Intent intent = null;
		Context context = null;
		View root = null;
		if (holder instanceof Activity) {
			context = (Activity) holder;
			intent = ((Activity) holder).getIntent();
			root = ((Activity) holder).getWindow().getDecorView();
		} else if (holder instanceof Fragment) {
			Fragment fragment = (Fragment) holder;
			context = fragment.getActivity();
			intent = context == null ? null : fragment.getActivity().getIntent();
			root = fragment.getView();
		} else if (holder instanceof ContentView) {
			root = ((ContentView) holder).getContentView();
			context = root == null ? null : root.getContext();
		} else {
			return;
		}
		if (intent != null) {
			for (Field f : fields) {
				InjectExtra extra = f.getAnnotation(InjectExtra.class);
				if (extra != null) {
					injectExtra(holder, f, extra, intent);
				}
			}
		}
		// Views looked up inside another field's view come last, once that view is there.
		for (int pass = 0; pass < 2; pass++) {
			for (Field f : fields) {
				InjectView iv = f.getAnnotation(InjectView.class);
				if (iv != null && iv.inView().length() > 0 == (pass == 1)) {
					injectView(holder, f, iv, context, root, fields);
				}
			}
		}
	}

	/** Clears the holder's view fields, e.g. before a retained Fragment injects its new views. */
	public static void unInjectView(Object holder) {
		for (Field f : fields(holder.getClass())) {
			if (f.isAnnotationPresent(InjectView.class)) {
				try {
					f.set(holder, null);
				} catch (Exception e) {
					Log.e(TAG, "unInjectView " + f.getName(), e);
				}
			}
		}
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = clazz; c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			chain.add(0, c);
		}
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c : chain) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static void injectView(final Object holder, Field f, InjectView iv, Context context, View root, List<Field> fields) {
		try {
			View view;
			if (iv.layout() != 0) {
				if (f.get(holder) != null || context == null) {
					return;
				}
				view = LayoutInflater.from(context).inflate(iv.layout(), null);
				if (iv.id() != 0) {
					view = view.findViewById(iv.id());
				}
			} else {
				if (iv.id() == 0) {
					return;
				}
				View parent = root;
				if (iv.inView().length() > 0) {
					Field pf = findField(fields, iv.inView());
					parent = pf == null ? null : (View) pf.get(holder);
				}
				view = parent == null ? null : parent.findViewById(iv.id());
			}
			if (view == null) {
				Log.w(TAG, "no view for " + holder.getClass().getSimpleName() + "." + f.getName());
				return;
			}
			f.set(holder, view);
			if (iv.click().length() > 0) {
				setClick(holder, view, iv.click());
			}
			if (iv.itemClick().length() > 0) {
				setItemClick(holder, view, iv.itemClick());
			}
		} catch (Exception e) {
			Log.e(TAG, "injectView " + f.getName(), e);
		}
	}

	private static Field findField(List<Field> fields, String name) {
		for (Field f : fields) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		return null;
	}

	private static void setClick(final Object holder, View view, String name) {
		Method m = findMethod(holder.getClass(), name, View.class);
		final boolean withView = m != null;
		if (m == null) {
			m = findMethod(holder.getClass(), name);
		}
		if (m == null) {
			Log.w(TAG, "no click method " + holder.getClass().getName() + "." + name);
			return;
		}
		final Method method = m;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(holder, method, withView ? new Object[] { v } : new Object[0]);
			}
		});
	}

	private static void setItemClick(final Object holder, View view, String name) {
		final Method method = findMethod(holder.getClass(), name, AdapterView.class, View.class, int.class, long.class);
		if (method == null || !(view instanceof AdapterView)) {
			Log.w(TAG, "no item click method " + holder.getClass().getName() + "." + name);
			return;
		}
		((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				call(holder, method, new Object[] { parent, v, position, id });
			}
		});
	}

	private static Method findMethod(Class<?> clazz, String name, Class<?>... params) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, params);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
			}
		}
		return null;
	}

	private static void call(Object holder, Method method, Object[] args) {
		try {
			method.invoke(holder, args);
		} catch (InvocationTargetException e) {
			throw unchecked(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** What a reflective call threw, to be rethrown as it is where possible. */
	static RuntimeException unchecked(Throwable t) {
		if (t instanceof Error) {
			throw (Error) t;
		}
		return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
	}

	private static void injectExtra(Object holder, Field f, InjectExtra extra, Intent intent) {
		Object value = intent.getExtras() == null ? null : intent.getExtras().get(extra.name());
		if (value == null && !InjectExtra.NONE.equals(extra.def())) {
			value = extra.def();
		}
		try {
			Object converted = convert(value, f.getType());
			if (converted != null || !f.getType().isPrimitive()) {
				f.set(holder, converted);
			}
		} catch (Exception e) {
			Log.e(TAG, "injectExtra " + extra.name(), e);
		}
	}

	private static Object convert(Object value, Class<?> type) throws Exception {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		String s = value.toString();
		if (type == String.class) {
			return s;
		} else if (type == Integer.class || type == int.class) {
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(s.trim());
		} else if (type == Long.class || type == long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(s.trim());
		} else if (type == Boolean.class || type == boolean.class) {
			return "true".equalsIgnoreCase(s.trim());
		} else if (type == JSONObject.class) {
			return new JSONObject(s);
		} else if (type == JSONArray.class) {
			return new JSONArray(s);
		}
		return null;
	}
}
