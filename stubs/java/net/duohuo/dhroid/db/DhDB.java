// Stand-in for the in-house framework net.duohuo.dhroid: a small SQLite store of entity objects.
package net.duohuo.dhroid.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.duohuo.dhroid.ioc.Ioc;

/**
 * Each entity class has a table named by its simple name, with one column per declared non-static
 * field, made on first use. The key is the field "id", else the first field whose name ends in
 * "id" (MagUser's "userid"), else the first field; save replaces the row with the same key.
 */
public class DhDB {
	private SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	/** Opens the database; a new version drops the old tables (they hold cached copies only). */
	public void init(String name, int version) {
		db = new SQLiteOpenHelper(Ioc.getApplicationContext(), name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
				List<String> names = new ArrayList<String>();
				while (c.moveToNext()) {
					names.add(c.getString(0));
				}
				c.close();
				for (String table : names) {
					db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
				}
			}
		}.getWritableDatabase();
		tables.clear();
	}

	public synchronized void save(Object entity) {
		Class<?> clazz = entity.getClass();
		table(clazz);
		ContentValues values = new ContentValues();
		for (Field f : fields(clazz)) {
			try {
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				} else {
					values.put(f.getName(), v.toString());
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		db.replace(clazz.getSimpleName(), null, values);
	}

	/** The first row matching where (with ? for each arg), or null. */
	public synchronized <T> T queryFrist(Class<T> clazz, String where, Object... args) {
		table(clazz);
		Cursor c = db.query(clazz.getSimpleName(), null, where, strings(args), null, null, null, "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			T entity = clazz.getDeclaredConstructor().newInstance();
			for (Field f : fields(clazz)) {
				int i = c.getColumnIndex(f.getName());
				if (i < 0 || c.isNull(i)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == String.class) {
					f.set(entity, c.getString(i));
				} else if (t == int.class || t == Integer.class) {
					f.set(entity, c.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(entity, c.getLong(i));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(entity, c.getInt(i) != 0);
				} else if (t == double.class || t == Double.class) {
					f.set(entity, c.getDouble(i));
				} else if (t == float.class || t == Float.class) {
					f.set(entity, c.getFloat(i));
				}
			}
			return entity;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
	}

	public synchronized void delete(Class<?> clazz, String where, Object... args) {
		table(clazz);
		db.delete(clazz.getSimpleName(), where, strings(args));
	}

	/** Deletes the entity's row, found by its key. */
	public synchronized void delete(Object entity) {
		Field key = key(entity.getClass());
		try {
			Object v = key.get(entity);
			if (v == null) {
				delete(entity.getClass(), key.getName() + " IS NULL");
			} else {
				delete(entity.getClass(), key.getName() + "=?", v);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private void table(Class<?> clazz) {
		if (tables.contains(clazz)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + clazz.getSimpleName() + "\" (");
		List<Field> fields = fields(clazz);
		for (Field f : fields) {
			Class<?> t = f.getType();
			String type = t == String.class ? "TEXT" : t == double.class || t == float.class || t == Double.class
					|| t == Float.class ? "REAL" : "INTEGER";
			sql.append(f == fields.get(0) ? "" : ", ").append('"').append(f.getName()).append("\" ").append(type);
			if (f == fields.get(0)) {
				sql.append(" PRIMARY KEY");
			}
		}
		db.execSQL(sql.append(")").toString());
		tables.add(clazz);
	}

	/** The key field first, then the other declared non-static fields. */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		Field key = null;
		for (Field f : fields) {
			if (f.getName().equals("id")) {
				key = f;
				break;
			}
			if (key == null && f.getName().endsWith("id")) {
				key = f;
			}
		}
		if (key != null) {
			fields.remove(key);
			fields.add(0, key);
		}
		return fields;
	}

	private static Field key(Class<?> clazz) {
		return fields(clazz).get(0);
	}

	private static String[] strings(Object[] args) {
		String[] s = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			s[i] = args[i] == null ? null : args[i].toString();
		}
		return s;
	}
}
