// Stand-in for LitePal: the table of a model class (named after the class in lower case, `id`
// first, then a column per field in declared order) and the copying between fields and rows.
package org.litepal.tablemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.DataSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Columns come only from int and long fields (stored as integer) and String fields (stored as
 * text); fields of any other type are silently left out of the table, unlike LitePal, which also
 * stores fields such as boolean, float, double and Date.
 */
public final class Table {

	private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

	private final String name;
	/** 除 id 外的列，按声明顺序 */
	private final List<Field> columns = new ArrayList<Field>();
	/** 模型自己声明的 id 字段，可能没有 */
	private Field idField;
	/** 已经建过表的数据库 */
	private SQLiteDatabase createdIn;

	public static synchronized Table of(Class<?> modelClass) {
		Table table = TABLES.get(modelClass);
		if (table == null) {
			table = new Table(modelClass);
			TABLES.put(modelClass, table);
		}
		return table;
	}

	private Table(Class<?> modelClass) {
		name = modelClass.getSimpleName().toLowerCase(Locale.US);
		// 父类的字段在前
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c
				.getSuperclass()) {
			chain.add(0, c);
		}
		for (Class<?> c : chain) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
					continue;
				}
				Class<?> type = field.getType();
				if (field.getName().equalsIgnoreCase("id")) {
					if (idField == null && (type == int.class || type == long.class)) {
						field.setAccessible(true);
						idField = field;
					}
					continue;
				}
				if (sqlType(type) != null) {
					field.setAccessible(true);
					columns.add(field);
				}
			}
		}
	}

	public String getName() {
		return name;
	}

	/** 建表（CREATE TABLE IF NOT EXISTS），每个数据库只执行一次 */
	public synchronized void ensureCreated(SQLiteDatabase db) {
		if (createdIn == db) {
			return;
		}
		StringBuilder sql = new StringBuilder("create table if not exists ").append(name)
				.append(" (id integer primary key autoincrement");
		for (Field field : columns) {
			sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
		}
		sql.append(')');
		db.execSQL(sql.toString());
		createdIn = db;
	}

	/** 对象的字段值（不含 id） */
	public ContentValues toValues(Object model) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : columns) {
			String key = field.getName();
			Object value = field.get(model);
			if (value == null) {
				values.putNull(key);
			} else if (value instanceof Long) {
				values.put(key, (Long) value);
			} else if (value instanceof Integer) {
				values.put(key, (Integer) value);
			} else {
				values.put(key, (String) value);
			}
		}
		return values;
	}

	/** 按列名把当前行写进对象的字段 */
	public void fill(Object model, Cursor cursor) throws IllegalAccessException {
		for (Field field : columns) {
			int index = cursor.getColumnIndex(field.getName());
			if (index < 0) {
				continue;
			}
			Class<?> type = field.getType();
			if (cursor.isNull(index)) {
				if (!type.isPrimitive()) {
					field.set(model, null);
				}
			} else if (type == int.class) {
				field.set(model, cursor.getInt(index));
			} else if (type == long.class) {
				field.set(model, cursor.getLong(index));
			} else {
				field.set(model, cursor.getString(index));
			}
		}
	}

	/** 设置模型声明的 id 字段（如果有） */
	public void setDeclaredId(Object model, long id) throws IllegalAccessException {
		if (idField == null) {
			return;
		}
		Class<?> type = idField.getType();
		if (type == int.class) {
			idField.set(model, (int) id);
		} else {
			idField.set(model, id);
		}
	}

	/** 保存的模型的字段用到的类型：int、long、String */
	private static String sqlType(Class<?> type) {
		if (type == int.class || type == long.class) {
			return "integer";
		}
		if (type == String.class) {
			return "text";
		}
		return null;
	}
}
