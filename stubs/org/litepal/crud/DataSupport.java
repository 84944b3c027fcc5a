// Stand-in for LitePal: base class of the models. Saves a model to its table and finds, updates
// and deletes rows, working by reflection on the model's declared fields.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.tablemanager.Connector;
import org.litepal.tablemanager.Table;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

	private static final String TAG = "LitePal";

	/**
	 * 插入一行。成功后对象的 id 被设置。
	 */
	public synchronized boolean save() {
		try {
			Table table = Table.of(getClass());
			SQLiteDatabase db = open(table);
			ContentValues values = table.toValues(this);
			// Every call inserts a new row, whereas LitePal's save updates the existing row when
			// the model was already saved.
			long newId = db.insert(table.getName(), "id", values);
			if (newId == -1) {
				return false;
			}
			table.setDeclaredId(this, newId);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "save " + getClass().getSimpleName(), e);
			return false;
		}
	}

	public static synchronized <T> T find(Class<T> modelClass, long id) {
		List<T> list = query(modelClass, "id = ?", new String[] { String.valueOf(id) }, null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public static synchronized <T> T findFirst(Class<T> modelClass) {
		List<T> list = query(modelClass, null, null, "id asc", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public static synchronized <T> T findLast(Class<T> modelClass) {
		List<T> list = query(modelClass, null, null, "id desc", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 查出全部，按 id 排序
	 */
	public static synchronized <T> List<T> findAll(Class<T> modelClass) {
		return query(modelClass, null, null, "id asc", null);
	}

	/**
	 * sql[0] 是语句，其余是绑定参数；出错返回 null
	 */
	public static synchronized Cursor findBySQL(String... sql) {
		if (sql == null || sql.length == 0 || sql[0] == null) {
			return null;
		}
		String[] args = sql.length > 1 ? Arrays.copyOfRange(sql, 1, sql.length) : null;
		try {
			return Connector.getDatabase().rawQuery(sql[0], args);
		} catch (Exception e) {
			Log.e(TAG, "findBySQL " + sql[0], e);
			return null;
		}
	}

	/**
	 * 按 id 更新，values 的键是字段名；返回更新的行数
	 */
	public static synchronized int update(Class<?> modelClass, ContentValues values, long id) {
		if (values == null || values.size() == 0) {
			return 0;
		}
		try {
			Table table = Table.of(modelClass);
			return open(table).update(table.getName(), values, "id = ?",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			Log.e(TAG, "update " + modelClass.getSimpleName(), e);
			return 0;
		}
	}

	/**
	 * 按 id 删除；返回删除的行数
	 */
	public static synchronized int delete(Class<?> modelClass, long id) {
		try {
			Table table = Table.of(modelClass);
			// Only the model's own row is deleted, whereas LitePal's delete also removes the rows
			// of associated models.
			return open(table).delete(table.getName(), "id = ?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			Log.e(TAG, "delete " + modelClass.getSimpleName(), e);
			return 0;
		}
	}

	/**
	 * conditions[0] 是 where 子句，其余是参数；不传条件时删除全部。返回删除的行数
	 */
	public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
		String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
		String[] args = conditions != null && conditions.length > 1
				? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
		try {
			Table table = Table.of(modelClass);
			return open(table).delete(table.getName(), where, args);
		} catch (Exception e) {
			Log.e(TAG, "deleteAll " + modelClass.getSimpleName(), e);
			return 0;
		}
	}

	private static SQLiteDatabase open(Table table) {
		SQLiteDatabase db = Connector.getDatabase();
		table.ensureCreated(db);
		return db;
	}

	/** 查询并把每一行变成新的对象；出错时抛出异常（受检异常包在 RuntimeException 里） */
	private static <T> List<T> query(Class<T> modelClass, String where, String[] args, String orderBy,
			String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			Table table = Table.of(modelClass);
			cursor = open(table).query(table.getName(), null, where, args, null, null, orderBy, limit);
			Constructor<T> constructor = modelClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			int idIndex = cursor.getColumnIndex("id");
			while (cursor.moveToNext()) {
				T model = constructor.newInstance();
				table.fill(model, cursor);
				table.setDeclaredId(model, cursor.getLong(idIndex));
				list.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("find " + modelClass.getSimpleName(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
