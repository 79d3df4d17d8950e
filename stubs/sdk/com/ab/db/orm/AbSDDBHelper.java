// Stand-in for the com.ab utility library's AbSDDBHelper (outside SDK that no registry serves).
package com.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 数据库文件位于 path/name；创建时为每个实体类建表，升级时删表重建
 */
public class AbSDDBHelper extends SQLiteOpenHelper {

	private final Class<?>[] modelClasses;

	public AbSDDBHelper(Context context, String path, String name, CursorFactory factory, int version,
			Class<?>[] clazz) {
		super(context, dbFile(path, name), factory, version);
		this.modelClasses = clazz;
	}

	private static String dbFile(String path, String name) {
		File dir = new File(path);
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> c : modelClasses)
			TableHelper.createTable(db, c);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> c : modelClasses)
			TableHelper.dropTable(db, c);
		onCreate(db);
	}
}
