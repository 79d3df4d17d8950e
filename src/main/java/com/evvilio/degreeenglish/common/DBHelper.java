/*
 * Wraps one writable SQLite handle in map-based query, insert, update, delete and raw-SQL helpers.
 * The constructor opens the handle through DBManager, and every method then works on that same
 * handle until closeDB closes it. Rows come back as column-name-to-string maps. Write methods
 * report success as a boolean instead of throwing.
 */
package com.evvilio.degreeenglish.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据库操作封装类
 * 
 */
public class DBHelper {
	
	/**
	 * Opens the database file and creates its tables on first use; kept so getDatabase can ask it
	 * for a handle again.
	 */
	private DBManager dbManager = null;
	private SQLiteDatabase db = null;
    
    public DBHelper(Context context) {
    	dbManager = new DBManager(context);
    	db = dbManager.getWritableDatabase();
	}
    
    /**
     * 获取游标记录
     * @param localCursor
     * @return
     */
    private HashMap<String,String> getDateItem(Cursor localCursor){
    	// Returns null for a null or empty cursor. Otherwise it reads only the row the cursor is
    	// on, so callers must move the cursor first. Every column is read with getString, so
    	// numbers come back as text.
    	HashMap<String,String> dataMap = null;
    	if (localCursor != null && localCursor.getCount() > 0) {
        	dataMap = new HashMap<String, String>();
    		for (String strKey : localCursor.getColumnNames()) {
				dataMap.put(strKey, localCursor.getString(localCursor.getColumnIndex(strKey)));
			}
    	}
    	return dataMap;
    }
    
    /**
     * 关闭连接
     */
    public void closeDB(){
    	db.close();
    }
    
    /**
     * 删除数据
     * 
     * @param tableString
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public boolean deleteModel(String tableString,String whereClause,String[] whereArgs){
    	boolean flag = false; 
    	try{
    		// True only if at least one row was removed. A where clause that matches nothing
    		// returns false, the same as an exception.
    		int count = db.delete(tableString, whereClause, whereArgs);
    		if (count > 0) {
				flag = true;
			}else{
				flag = false;
			}
    	}catch(Exception ex){

		}
    	return flag;
	}
    
    /**
     * 执行SQL命令
     * 
     * @param sql
     * @param bindArgs
     * @return
     */
    public boolean execSqlMode(String sql,Object[] bindArgs){
    	boolean flag = false; 
    	try{
    		// Any exception from the statement leaves the result false.
    		db.execSQL(sql, bindArgs);
    		flag = true;
    	}catch (Exception e) {
    		
		}
    	return flag;
    }
    
    /**
     * 执行事务
     * 
     * @param sql
     * @param paramsList
     * @return
     */
    public boolean execSqlMode(String sql,Object[][] paramsList){
    	boolean flag = false;
    	// Runs every parameter row in one transaction. The commit mark is set only after the loop
    	// ends, so a failure on any row rolls back all earlier rows; with 3 rows and a failure on
    	// the second, nothing is kept and false is returned. endTransaction sits in finally so the
    	// transaction is always closed, even when a null array throws inside the try.
    	db.beginTransaction();
    	try {
    		for (int i = 0; i < paramsList.length; i++) {
				db.execSQL(sql, paramsList[i]);
			}
    		db.setTransactionSuccessful();
			flag = true;
		} catch (Exception e) {
			
		} finally{
	    	db.endTransaction();	
		}
    	
    	return flag;
    }
    
    /**
     * 获取数据库连接
     * 
     * @return
     */
    public SQLiteDatabase getDatabase() {
    	// Returns the handle opened in the constructor, and asks DBManager for a new one only when
    	// the field is null.
    	return db == null ? dbManager.getWritableDatabase() : db;
	}
    
    /**
     * 获取实体记录
     * 
     * @param sql
     * @return
     */
    public HashMap<String,String> getModel(String sql){
    	return getModel(sql, null);
    }
    
    /**
     * 获取实体记录
     * 
     * @param sql
     * @param parms
     * @return
     */
    public HashMap<String,String> getModel(String sql,String[] parms){
    	HashMap<String,String> dataMap = null;
    	Cursor localCursor = db.rawQuery(sql, parms);
    	// Only the first result row is read; the method returns null when the query matches no
    	// rows.
    	if (localCursor.moveToNext()) {
    		dataMap = getDateItem(localCursor);
		}
    	localCursor.close();
    	return dataMap;
    }
    
    /**
     * 获取实体集合记录
     * 
     * @param sql
     * @return
     */
    
    public List<HashMap<String,String>> getModels(String sql){
    	return getModels(sql, null);
    }
    
    /**
     * 获取实体集合记录
     * 
     * @param sql
     * @param parms
     * @return
     */
    public List<HashMap<String,String>> getModels(String sql,String[] parms){
    	List<HashMap<String,String>> dataList = null;
    	Cursor localCursor = db.rawQuery(sql, parms);
    	// No rows gives null, not an empty list, so callers must check for null before looping.
    	if (localCursor != null && localCursor.getCount() > 0) {
    		dataList = new ArrayList<HashMap<String,String>>();
    	while (localCursor.moveToNext())
          {
    		dataList.add(getDateItem(localCursor));	
          }
    	}
    	if (localCursor != null) {
    		localCursor.close();
    	}
    	return dataList;
    }
    
    /**
     * 插入实体记录
     * 
     * @param tableString
     * @param dataMap
     * @return
     */
    public boolean insertModel(String tableString,HashMap<String,String> dataMap){
    	boolean flag = false;
    	// A null or empty map returns false without touching the database.
    	if (dataMap != null && dataMap.size() > 0) {
        	try {
            	ContentValues localContentValues = new ContentValues();
    			for (String strKey : dataMap.keySet()) {
    				localContentValues.put(strKey, dataMap.get(strKey));
    			}
    			long count = db.insert(tableString, null, localContentValues);
    			// insert returns the new row id, or -1 on failure, so a positive value means
    			// success.
    			if (count > 0) {
    				flag = true;
    			}else{
    				flag = false;
    			}
    		} catch (Exception e) {

    		}
		}
    	return flag;
	}
    
    /**
     * 更新实体记录
     * 
     * @param tableString
     * @param dataMap
     * @param whereClause
     * @param whereArgs
     * @return
     */
    
    public boolean updateModel(String tableString,HashMap<String,String> dataMap,String whereClause, String[] whereArgs){
    	boolean flag = false;
		try {
			// A null map returns false without running an update.
			if (dataMap != null) {
	    		ContentValues localContentValues = new ContentValues();
		    	for (String strKey : dataMap.keySet()) {
					localContentValues.put(strKey, dataMap.get(strKey));
				}
	        	int count = db.update(tableString, localContentValues, whereClause, whereArgs);
	        	// Zero matched rows returns false, just as a failure does.
	        	if (count > 0) {
					flag = true;
				}else{
					flag = false;
				}
			}
		} catch (Exception e) {
		
		}
		return flag;
	}
}
