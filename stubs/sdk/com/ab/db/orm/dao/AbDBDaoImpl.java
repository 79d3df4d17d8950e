// Stand-in for the com.ab utility library's AbDBDaoImpl (outside SDK that no registry serves).
package com.ab.db.orm.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ab.db.orm.TableHelper;
import com.ab.db.orm.annotation.Id;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 按@Table/@Column/@Id注解把实体读写到SQLite。实体类取自子类的泛型参数。
 * 连接由helper持有：closeDatabase只结束未完成的事务，不关闭连接，
 * 因为多个DAO共用同一个helper且会嵌套使用。
 */
public class AbDBDaoImpl<T> {

	private final SQLiteOpenHelper dbHelper;
	private final Class<T> clazz;
	private final String tableName;
	private final List<Field> fields;
	private Field idField;

	@SuppressWarnings("unchecked")
	public AbDBDaoImpl(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		this.clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		this.tableName = TableHelper.tableName(clazz);
		this.fields = TableHelper.fields(clazz);
		for (Field f : fields)
			if (f.isAnnotationPresent(Id.class))
				idField = f;
	}

	private SQLiteDatabase db() {
		return dbHelper.getWritableDatabase();
	}

	public void startWritableDatabase(boolean transaction) {
		SQLiteDatabase db = db();
		if (transaction)
			db.beginTransaction();
	}

	public void closeDatabase() {
		SQLiteDatabase db = db();
		if (db.inTransaction()) {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/** 插入一条；整数主键为0(或null)时由数据库生成并写回实体。返回rowid，失败为-1 */
	public long insert(T entity) {
		ContentValues cv = new ContentValues();
		boolean autoId = false;
		for (Field f : fields) {
			Object v = get(f, entity);
			if (f == idField && (v == null || (v instanceof Number && ((Number) v).longValue() == 0))) {
				autoId = true;
				continue;
			}
			put(cv, TableHelper.column(f), v);
		}
		long row = db().insert(tableName, null, cv);
		if (autoId && row != -1) {
			Class<?> t = idField.getType();
			if (t == int.class || t == Integer.class)
				set(idField, entity, (int) row);
			else if (t == long.class || t == Long.class)
				set(idField, entity, row);
		}
		return row;
	}

	public long[] insertList(List<T> entityList) {
		long[] rows = new long[entityList.size()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = insert(entityList.get(i));
		return rows;
	}

	/** flag(关联实体)在此不使用 */
	public long[] insertList(List<T> entityList, boolean flag) {
		return insertList(entityList);
	}

	/** 按@Id列更新，返回受影响行数 */
	public long update(T entity) {
		if (idField == null)
			return 0;
		ContentValues cv = new ContentValues();
		for (Field f : fields)
			if (f != idField)
				put(cv, TableHelper.column(f), get(f, entity));
		return db().update(tableName, cv, TableHelper.column(idField) + "=?",
				new String[] { String.valueOf(get(idField, entity)) });
	}

	public long deleteAll() {
		return db().delete(tableName, "1", null);
	}

	public List<T> queryList() {
		return queryList(null, null);
	}

	public List<T> queryList(String selection, String[] selectionArgs) {
		return toList(db().query(tableName, null, selection, selectionArgs, null, null, null), clazz);
	}

	/** 执行查询sql，按@Column名把结果映射到clazz */
	public <E> List<E> rawQuery(String sql, String[] selectionArgs, Class<E> clazz) {
		return toList(db().rawQuery(sql, selectionArgs), clazz);
	}

	private static <E> List<E> toList(Cursor c, Class<E> clazz) {
		List<E> list = new ArrayList<E>();
		List<Field> fs = TableHelper.fields(clazz);
		try {
			while (c.moveToNext()) {
				E e = clazz.newInstance();
				for (Field f : fs) {
					int i = c.getColumnIndex(TableHelper.column(f));
					if (i >= 0 && !c.isNull(i))
						set(f, e, read(c, i, f.getType()));
				}
				list.add(e);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			c.close();
		}
		return list;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == int.class || t == Integer.class)
			return c.getInt(i);
		if (t == long.class || t == Long.class)
			return c.getLong(i);
		if (t == double.class || t == Double.class)
			return c.getDouble(i);
		if (t == float.class || t == Float.class)
			return c.getFloat(i);
		if (t == boolean.class || t == Boolean.class)
			return c.getInt(i) != 0;
		if (t == Date.class)
			return new Date(c.getLong(i));
		return c.getString(i);
	}

	private static void put(ContentValues cv, String col, Object v) {
		if (v == null)
			cv.putNull(col);
		else if (v instanceof Date)
			cv.put(col, ((Date) v).getTime());
		else if (v instanceof Boolean)
			cv.put(col, (Boolean) v ? 1 : 0);
		else if (v instanceof Integer)
			cv.put(col, (Integer) v);
		else if (v instanceof Long)
			cv.put(col, (Long) v);
		else if (v instanceof Double)
			cv.put(col, (Double) v);
		else if (v instanceof Float)
			cv.put(col, (Float) v);
		else
			cv.put(col, v.toString());
	}

	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void set(Field f, Object o, Object v) {
		try {
			f.set(o, v);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
