/*
 * Keeps one SQLiteOpenHelper for the file "jkb.db" at schema version 1 and hands out its writable
 * database. onCreate builds all six tables the first time the file is opened; onUpgrade is empty.
 */
package com.sd.wisdomcommercial.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作工具类
 */
public class DBUtil extends SQLiteOpenHelper {
	
	/**
	 * Created once and cached, so every caller shares this helper and its connection.
	 */
	private static DBUtil dbutil;
	

	public DBUtil(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	
	public static synchronized SQLiteDatabase getInstance(Context context) {
		if (dbutil == null) {
			dbutil = new DBUtil(context, "jkb.db", null, 1);
		}
		// Opens the file, or creates it by running onCreate, on first use; later calls reuse the
		// same open database.
		return dbutil.getWritableDatabase();
	}

	/**
	 * 创建数据库表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Exceptions here are caught and ignored, so if one statement throws, the tables after it
		// are not created.
		try {
			db.execSQL("create table t_city(id integer primary key,code text not null,name text not null,pinyin text not null)");
			db.execSQL("create table t_area(id integer primary key,code text not null,name text)");
			db.execSQL("create table t_com(id integer primary key,code text not null,area_code integer,area_name text)");
			db.execSQL("create table t_class(id integer primary key,code text not null,name text)");
			db.execSQL("create table t_subclass(id integer primary key,code text not null,area_code integer,area_name text)");
			db.execSQL("create table collect(id integer primary key,merId text,goodsId text,phone text not null,type text not null)");
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
