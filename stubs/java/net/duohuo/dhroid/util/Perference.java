// Stand-in for the in-house framework net.duohuo.dhroid: a subclass's public fields kept in SharedPreferences.
package net.duohuo.dhroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import net.duohuo.dhroid.ioc.Ioc;

/**
 * The public non-static String, int, long and boolean fields (this class's included) are read by
 * load() and written by commit(), in a preferences file named after the class.
 */
public class Perference {
	public String account;

	private SharedPreferences prefs() {
		return Ioc.getApplicationContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
	}

	public void load() {
		Map<String, ?> saved = prefs().getAll();
		for (Field f : getClass().getFields()) {
			Object v = saved.get(f.getName());
			if (v != null && !Modifier.isStatic(f.getModifiers())) {
				try {
					f.set(this, v);
				} catch (Exception e) {
					Log.e("Perference", "load " + f.getName(), e);
				}
			}
		}
	}

	public void commit() {
		SharedPreferences.Editor ed = prefs().edit();
		for (Field f : getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				Class<?> t = f.getType();
				if (t == String.class) {
					ed.putString(f.getName(), (String) f.get(this));
				} else if (t == int.class) {
					ed.putInt(f.getName(), f.getInt(this));
				} else if (t == long.class) {
					ed.putLong(f.getName(), f.getLong(this));
				} else if (t == boolean.class) {
					ed.putBoolean(f.getName(), f.getBoolean(this));
				}
			} catch (Exception e) {
				Log.e("Perference", "commit " + f.getName(), e);
			}
		}
		ed.commit();
	}
}
