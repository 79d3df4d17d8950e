/*
 * Configures a library SQLite helper for the app's main database. The short constructor places the
 * database file in the app's internal files directory and passes the name, version 3 and the
 * entity classes the database covers. The long constructor forwards every setting unchanged for
 * callers that want another location or version.
 */
package com.evvilio.degreeenglish.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ab.db.orm.AbSDDBHelper;
import com.evvilio.degreeenglish.model.AdsInfoModel;
import com.evvilio.degreeenglish.model.NotificationModel;
import com.evvilio.degreeenglish.model.QuestionInfoModel;
import com.evvilio.degreeenglish.model.QuestionSelectionInfoModel;
import com.evvilio.degreeenglish.model.SystemConfigModel;
import com.evvilio.degreeenglish.model.UserInfoModel;

/**
 * 创建DB数据库对象
 */
public class DBSDHelper extends AbSDDBHelper {

    // / 数据库名
	private static final String DBNAME = "DegreeEnglish.db";
	//数据库路径
	private static final String DBPATH = "DegreeEnglish";
    /// 数据库版本
	private static final int DBVERSION = 3;
	//所有实体的Class
	private static final Class<?>[] clazz = {NotificationModel.class,SystemConfigModel.class,UserInfoModel.class,QuestionInfoModel.class,QuestionSelectionInfoModel.class,AdsInfoModel.class};	
	
	public DBSDHelper(Context context) {

		// The helper gets the absolute path of the internal files directory, not external storage,
		// and the six entity classes listed above.
		super(context,context.getFilesDir().getAbsolutePath(), DBNAME, null, DBVERSION, clazz);
 		// Writes that same directory path to the log at error level.
 		Log.e("11", context.getFilesDir().getAbsolutePath()); 
	}   
	
	public DBSDHelper(Context context, String path, String name, SQLiteDatabase.CursorFactory factory, int version, Class<?>[] clazz) {
		super(context, path, name, factory, version, clazz);
	}
    
	
}
