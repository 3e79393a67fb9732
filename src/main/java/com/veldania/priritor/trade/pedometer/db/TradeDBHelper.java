/*
 * Opens the app's pedometer SQLite file through SQLiteOpenHelper, creating two tables with the
 * same columns when the file is first made and clearing a history preference flag at that time.
 * Every lifecycle callback stores the database handle in db, which the two check methods query;
 * until getReadableDatabase or getWritableDatabase has run, that handle is null.
 */
package com.veldania.priritor.trade.pedometer.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldania.priritor.MainApplication;
import com.veldania.priritor.utils.SYSharedPreferences;

public class TradeDBHelper extends SQLiteOpenHelper {
	
	public static final String NAME = "trade_ped.db";
	
	public static final int VERSION = 1;
	
	public static final String HISTTABLE = "create table if not exists ped_info(_id INTEGER PRIMARY KEY," +
			"date TEXT,step INTEGER,time INTEGER,calory FLOAT,distance FLOAT," +
			"lat TEXT,lng TEXT,over INTEGER,flag TEXT,racetype INTEGER," +
			"username TEXT,trace TEXT,mapflag TEXT)" ;
	
	public static final String MAPTABLE = "create table if not exists map_info(_id INTEGER PRIMARY KEY," +
			"date TEXT,step INTEGER,time INTEGER,calory FLOAT,distance FLOAT," +
			"lat TEXT,lng TEXT,over INTEGER,flag TEXT,racetype INTEGER," +
			"username TEXT,trace TEXT,mapflag TEXT)" ;
	/**
	 * Assigned whenever the database is opened, so the checks below work on an existing file too.
	 */
	protected SQLiteDatabase db;

	public static final String alterSql="alter table ped_info add trace TEXT";
	
    private SYSharedPreferences sysp;
	
	/**
	 * Uses the application singleton as context, so callers can build the helper without passing
	 * one.
	 */
	public TradeDBHelper() {
		
		super(MainApplication.getInstance(), NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(HISTTABLE);
		db.execSQL(MAPTABLE);
		sysp=SYSharedPreferences.getInstance();
		// Runs once per new database file, so the flag is false right after the file is first
		// made.
		sysp.putBoolean("history_first_in", false);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.db = db;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		this.db = db;
	}
	public boolean tabIsExist(String tabname){
		boolean result = false;
		if(tabname == null){
			return false;
		}
         Cursor cursor =null;
		try {
           // Counts sqlite_master entries of type table named tabname. Any error yields false.
           String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
                 // If db is still null, the NullPointerException is caught and the method returns
                 // false.
                 cursor = db.rawQuery(sql, new String[]{tabname});
              if(cursor.moveToNext()){
                    int count = cursor.getInt(0);
                   if(count>0){
                   
                   result = true;
                   }
             
               }
                
          } catch (Exception e) {
                 } finally{
        	if (cursor != null) {
		        	cursor.close();
            }                
        }
        return result;

	}
	
    public boolean tabIsExistColoum(){
		boolean result = false;
                 Cursor cursor =null;
		try {
           // Reads the column set of ped_info; getColumnIndex gives -1 when trace is absent. A
           // missing table makes rawQuery throw, which is caught, so the result is false.
           String sql = "select * from ped_info";
                 cursor = db.rawQuery(sql, null);
                
              if(cursor !=null && cursor.getColumnIndex("trace") !=-1){
                    result = true;
              }
                
          } catch (Exception e) {
                 } finally{
        	if (cursor != null) {
		        	cursor.close();
            }                
        }
        return result;

	}

}
