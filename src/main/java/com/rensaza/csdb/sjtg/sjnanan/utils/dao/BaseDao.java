/*
 * Wraps SQLite access for the app's DAOs. Reads come back as lists of maps from column name to
 * string, and writes run either a single statement or a list of statements. The insert, update and
 * delete variants share the same execSql and execSqlList bodies, so their names only describe
 * intent. Reads differ from writes on error: a query error is logged and swallowed, and the rows
 * gathered so far are returned.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rensaza.csdb.sjtg.sjnanan.utils.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each operation opens its own connection and closes it in finally. The db field only holds the
 * latest one, so one instance should not serve overlapping calls. A failed write is logged and
 * thrown on to the caller; a batch is then rolled back whole.
 */
public class BaseDao {
    private static final String TAG = "BaseDao";
    private Context context;
    private SQLiteDatabase db;

    public BaseDao(Context context) {
        this.context = context;
    }

    /**
     * 获取数据库连接
     * @param dbType TRUE:可写 FALSE;只读
     * @return
     */
    private SQLiteDatabase getConnection(boolean dbType) {
        // A new DBOpenHelper is created on every call, and its database replaces the previous one
        // in db, which the calling method then uses and closes.
        if (dbType) {
            this.db = new DBOpenHelper(context).getWritableDatabase();
        } else {
            this.db = new DBOpenHelper(context).getReadableDatabase();
        }
        return this.db;
    }

    /*********************************************************************************************************************************************************************************************/

    /**
     *
     * 执行数据查询
     *
     * @param sql
     * @param selectionArgs
     * @return ArrayList<Map<String, String>>
     *
     * */
    public ArrayList<Map<String, String>> query(String sql, String[] selectionArgs) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        this.getConnection(false);
        Log.w(TAG, sql);

        Cursor cursor = null;
        Map<String, String> map;

        try {
            cursor = this.db.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                map = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Column names are upper-cased as map keys, so sc_id is read back as SC_ID.
                    // Every value comes through getString, so numbers arrive as text and NULL
                    // columns as null.
                    map.put(cursor.getColumnName(i).toUpperCase(), cursor.getString(i));
                }
                list.add(map);
            }
        } catch (Exception e) {
            // Any error ends the loop, but the rows read so far are still returned. An empty list
            // can therefore mean either no rows or a failed query.
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (this.db != null)
                this.db.close();
        }
        return list;
    }

    /**
     *
     * 执行数据查询
     *
     * @param sql
     * @param list
     * @param selectionArgs
     * @return ArrayList<Map<String, String>>
     *
     * */
    public ArrayList<Map<String, String>> query(String sql, ArrayList<Map<String, String>> list, String[] selectionArgs) {
        // Works like the two-argument query, but rows are appended to the caller's list and that
        // same list is returned.
        this.getConnection(false);
        Log.w(TAG, sql);

        Cursor cursor = null;
        Map<String, String> map;

        try {
            cursor = this.db.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                map = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i).toUpperCase(), cursor.getString(i));
                }
                list.add(map);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (this.db != null)
                this.db.close();
        }
        return list;
    }

    /*********************************************************************************************************************************************************************************************/

    public void insertList(String sql, ArrayList<Object[]> bindArgs){
        this.execSqlList(sql, bindArgs);
    }

    public void updateList(String sql, ArrayList<Object[]> bindArgs){
        this.execSqlList(sql, bindArgs);
    }


    public void deleteList(String sql, ArrayList<Object[]> bindArgs){
        this.execSqlList(sql, bindArgs);
    }

    /*********************************************************************************************************************************************************************************************/

    public void insertList(ArrayList<String> arraylist){
        this.execSqlList(arraylist);
    }

    public void updateList(ArrayList<String> arraylist){
        this.execSqlList(arraylist);
    }

    public void deleteList(ArrayList<String> arraylist){
        this.execSqlList(arraylist);
    }

    /*********************************************************************************************************************************************************************************************/

    public void insert(String sql, Object[] bindArgs){
        this.execSql(sql, bindArgs);
    }

    public void update(String sql, Object[] bindArgs){
        this.execSql(sql, bindArgs);
    }


    public void delete(String sql, Object[] bindArgs){
        this.execSql(sql, bindArgs);
    }

    /*********************************************************************************************************************************************************************************************/

    public void insert(String sql){
        this.execSql(sql);
    }

    public void update(String sql){
        this.execSql(sql);
    }


    public void delete(String sql){
        this.execSql(sql);
    }

    /*********************************************************************************************************************************************************************************************/

    /**
     *
     * @param sql
     * @param bindArgs
     */
    private void execSqlList(String sql, ArrayList<Object[]> bindArgs){
        this.getConnection(true);

        // All bound executions run in one transaction, so the rows are committed together or not
        // at all.
        this.db.beginTransaction();
        try {
            Iterator<Object[]> iter = bindArgs.iterator();
            while (iter.hasNext()){
                // Each array in bindArgs supplies the values for one execution of the same
                // statement; for example, three arrays insert three rows.
                Object[] b = iter.next();
                this.db.execSQL(sql, b);
            }
            // Reached only when every statement succeeded. endTransaction in finally commits if
            // this flag was set and rolls back otherwise, and an empty list commits an empty
            // transaction.
            this.db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Rethrowing a caught Exception compiles here because the try block can throw only
            // unchecked exceptions.
            throw e;
        } finally {
            if (this.db != null){
                this.db.endTransaction();
                this.db.close();
            }
        }

    }

    /**
     *
     * @param arraylist
     */
    private void execSqlList(ArrayList<String> arraylist){
        this.getConnection(true);

        // Same transaction pattern as the bound variant, but each string is a complete statement
        // with its values written into it.
        this.db.beginTransaction();
        try {
            Iterator<String> iter = arraylist.iterator();
            while (iter.hasNext()){
                String sql = iter.next();
                this.db.execSQL(sql);
            }
            this.db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw e;
        } finally {
            if (this.db != null){
                this.db.endTransaction();
                this.db.close();
            }
        }

    }

    /*********************************************************************************************************************************************************************************************/

    private void execSql(String sql, Object[] bindArgs){
        this.getConnection(true);
        Log.w(TAG, sql);
        try {
            // execSQL suits statements that return no rows; the bindArgs entries fill the ?
            // placeholders in order.
            this.db.execSQL(sql, bindArgs);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw e;
        } finally {
            if (this.db != null)
                this.db.close();
        }
    }

    /**
     * 执行单个操作
     * @param sql
     */
    private void execSql(String sql){
        this.getConnection(true);
        Log.w(TAG, sql);

        try {
            // Runs the statement text as given, with no placeholders bound.
            this.db.execSQL(sql);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw e;
        } finally {
            if (this.db != null)
                this.db.close();
        }
    }


}
