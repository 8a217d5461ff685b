/*
 * Creates and upgrades the local SQLite file mtsjqjdb.db, which holds a single table, ZBSC. Its
 * columns depend on the if_download_region string resource: one layout has region id and name
 * columns, the other has a category name column.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rensaza.csdb.sjtg.sjnanan.R;

/**
 * 本地数据库
 *
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "DBOpenHelper";
	private static final String NAME = "mtsjqjdb.db";
	/**
	 * Raising this makes onUpgrade run on existing databases, which drops ZBSC and all its rows.
	 */
	private static final int VERSION = 1;
	/**
	 * Kept so that onCreate can read the string resource that picks the table layout.
	 */
	private Context context;
	
	public DBOpenHelper(Context context) {
		super(context, NAME, null, VERSION);
		this.context = context;
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.w(TAG, "create table");
		// Boolean.parseBoolean is true only for "true" in any case, so any other value, such as
		// "yes", falls to the CATEGORY_MC layout.
		if(Boolean.parseBoolean(context.getString(R.string.if_download_region))== true){
			db.execSQL("CREATE TABLE IF NOT EXISTS ZBSC (SC_ID integer primary key autoincrement," +
					"ZB_ID varchar(100)," +
					"XZQH_ID varchar(50)," +
					"THEME_MC varchar(255)," +
					"ZB_MC varchar(255)," +
					"XZQH_MC varchar(100)," +
					"THEME_TYE varchar(10)," +
					"ZB_DATA varchar(20000))");
		}
		else{
			db.execSQL("CREATE TABLE IF NOT EXISTS ZBSC (SC_ID integer primary key autoincrement," +
					"ZB_ID varchar(100)," +
					"THEME_MC varchar(255)," +
					"ZB_MC varchar(255)," +
					"CATEGORY_MC varchar(100)," +
					"THEME_TYE varchar(10)," +
					"ZB_DATA varchar(20000))");
		}

	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "db update");
		// The drop is needed because CREATE TABLE IF NOT EXISTS would otherwise leave the old
		// layout in place.
		db.execSQL("DROP TABLE IF EXISTS ZBSC");
		onCreate(db);
	}

	
}
