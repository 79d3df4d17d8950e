// Stand-in for the com.ab utility library's table helper (outside SDK that no registry serves).
package com.ab.db.orm;

import android.database.sqlite.SQLiteDatabase;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 根据实体注解建表、删表，并列出映射的字段
 */
public class TableHelper {

	public static String tableName(Class<?> clazz) {
		Table t = clazz.getAnnotation(Table.class);
		return t != null ? t.name() : clazz.getSimpleName();
	}

	/** 带@Column的字段，含父类字段 */
	public static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	public static String column(Field f) {
		return f.getAnnotation(Column.class).name();
	}

	static String sqlType(Field f) {
		String type = f.getAnnotation(Column.class).type();
		if (type.length() > 0)
			return type;
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class || t == Date.class)
			return "INTEGER";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class)
			return "REAL";
		return "TEXT";
	}

	public static void createTable(SQLiteDatabase db, Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
		List<Field> fields = fields(clazz);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			String type = sqlType(f);
			sql.append(i > 0 ? ", " : "").append(column(f)).append(' ').append(type);
			if (f.isAnnotationPresent(Id.class))
				sql.append("INTEGER".equalsIgnoreCase(type) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
		}
		db.execSQL(sql.append(')').toString());
	}

	public static void dropTable(SQLiteDatabase db, Class<?> clazz) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName(clazz));
	}
}
