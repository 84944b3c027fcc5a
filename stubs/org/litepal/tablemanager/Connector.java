// Stand-in for LitePal: opens the SQLite database described by assets/litepal.xml (dbname,
// version, mapped model classes) and creates a table for each mapped class.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Connector {

	private static final String TAG = "LitePal";
	private static final String CONFIG_FILE = "litepal.xml";

	private static DatabaseHelper helper;
	/** helper 所属的 Context；Context 换了（新的 Application）就重新打开 */
	private static Context helperContext;

	/**
	 * 打开（必要时创建）数据库，并为每个映射的类建表
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		Context context = LitePalApplication.getContext();
		if (helper == null || helperContext != context) {
			if (helper != null) {
				try {
					helper.close();
				} catch (RuntimeException e) {
					Log.w(TAG, "close old database", e);
				}
			}
			helper = new DatabaseHelper(context);
			helperContext = context;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		createTables(db, helper.mappings);
		return db;
	}

	private static void createTables(SQLiteDatabase db, List<Class<?>> mappings) {
		for (Class<?> c : mappings) {
			Table.of(c).ensureCreated(db);
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		final List<Class<?>> mappings;

		DatabaseHelper(Context context) {
			this(context, new Config(context));
		}

		private DatabaseHelper(Context context, Config config) {
			super(context, config.dbName, null, config.version);
			mappings = config.mappings;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db, mappings);
		}

		/**
		 * A version change only creates missing tables, whereas LitePal's upgrade also alters
		 * existing tables to match the models.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 新版本只补上缺少的表
			createTables(db, mappings);
		}
	}

	/**
	 * assets/litepal.xml 的内容：
	 * &lt;litepal&gt;&lt;dbname value="x"/&gt;&lt;version value="1"/&gt;&lt;list&gt;&lt;mapping class="..."/&gt;&lt;/list&gt;&lt;/litepal&gt;
	 */
	private static class Config {
		String dbName = "litepal";
		int version = 1;
		List<Class<?>> mappings = new ArrayList<Class<?>>();

		Config(Context context) {
			InputStream in = null;
			try {
				in = context.getAssets().open(CONFIG_FILE);
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				int event;
				while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					String tag = parser.getName();
					if ("dbname".equalsIgnoreCase(tag)) {
						String value = parser.getAttributeValue(null, "value");
						if (value != null && value.trim().length() > 0) {
							dbName = value.trim();
						}
					} else if ("version".equalsIgnoreCase(tag)) {
						version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
					} else if ("mapping".equalsIgnoreCase(tag)) {
						addMapping(context, parser.getAttributeValue(null, "class"));
					}
				}
			} catch (Exception e) {
				// A missing or unreadable litepal.xml is only logged and the defaults are used,
				// whereas LitePal throws an exception instead.
				Log.w(TAG, "cannot read assets/" + CONFIG_FILE + ", using database " + dbName, e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception ignored) {
					}
				}
			}
			if (!dbName.endsWith(".db")) {
				dbName = dbName + ".db";
			}
		}

		private void addMapping(Context context, String className) {
			if (className == null) {
				return;
			}
			try {
				mappings.add(Class.forName(className.trim(), false, Connector.class.getClassLoader()));
			} catch (ClassNotFoundException e) {
				try {
					mappings.add(Class.forName(className.trim(), false, context.getClassLoader()));
				} catch (ClassNotFoundException e2) {
					Log.w(TAG, "mapped class not found: " + className);
				}
			}
		}
	}
}
