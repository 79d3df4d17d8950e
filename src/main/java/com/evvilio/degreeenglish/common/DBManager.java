/*
 * Opens the app's SQLite file through SQLiteOpenHelper. The first time the file is opened,
 * onCreate builds the userinfo table. onUpgrade runs when the version below is higher than the
 * version stored in an existing file.
 */
package com.evvilio.degreeenglish.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 通用数据库管理类
 * 
 */
public class DBManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "JxrbjlDataBase.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases the next
     * time they are opened; at 1 it is never called for files this class created.
     */
    private static final int DATABASE_VERSION = 1;

    public DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //当数据库第一次被创建的时候执行，例如创建表，新建表（初始化表）
    	
    	
        db.execSQL("CREATE TABLE IF NOT EXISTS userinfo("
                + "userid INTEGER, username VARCHAR,"
                + "loginname VARCHAR, "
                + "usericon VARCHAR,"
                + "password VARCHAR,"
                + "useremail VARCHAR,"
                + "security TEXT,"
                + "islogin INTEGER,"
                + "enterpriseName VARCHAR,"
                + "dutyName VARCHAR,"
                + "moblePhone VARCHAR,"
                + "enterpriseAddres VARCHAR,"
                + "enterpriseDuty VARCHAR"
                + ")");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //当数据库表结构发生变化的时候执行，比如新建一个列等等
        db.execSQL("ALTER TABLE person ADD COLUMN other STRING");
    }
    
}
