/*
 * Keeps saved login accounts in the account table, keyed by uid, reached through AccountDbHelper
 * with the context from ResUtils. Each write method opens its own helper, does its work and closes
 * the helper; queryAll instead hands its open Cursor to the caller. Every write stamps the row
 * with the current time in milliseconds. queryAll sorts on that time, so the most recently saved
 * or updated account comes first.
 */
package com.lorlenix.wygamesdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.Date;

public class AccountDao {
    /**
     * Returns all columns of every row, newest timestamp first; the helper is left open, and the
     * caller owns the Cursor and should close it.
     */
    public static Cursor queryAll() {
        SQLiteDatabase sqLiteDatabase = new AccountDbHelper(ResUtils.getContext()).getWritableDatabase();
        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        // How you want the results sorted in the resulting Cursor
        String sortOrder = "timestamp DESC";

        Cursor cursor = sqLiteDatabase.query(
                "account",              // The table to query
                columns,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        return cursor;
    }

    public static void delete(String where, String[] whereArgs) {
        AccountDbHelper dbHelper = new AccountDbHelper(ResUtils.getContext());
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();


        // A null where clause deletes every row in the table.
        sqLiteDatabase.delete("account", where, whereArgs);
        dbHelper.close();
    }

    /**
     * Updates every row whose uid matches, or inserts a new row when none does; null arguments are
     * stored as SQL NULL.
     */
    public static void upsert(String uid, String account, String pwd, String token, String login_type, String phone) {
        AccountDbHelper dbHelper = new AccountDbHelper(ResUtils.getContext());
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("account", account);
        values.put("pwd", pwd);
        values.put("token", token);
        values.put("timestamp", new Date().getTime());
        values.put("login_type", login_type);
        values.put("phone", phone);
        String where = "uid = ?";
        String table = "account";

        // The query only serves to count matches: an existing uid gives count 1 and takes the
        // update path, and an unknown uid gives 0 and takes the insert path.
        Cursor cursor = sqLiteDatabase.query(table, null, where, new String[]{uid}, null, null, null);
        int count = cursor.getCount();
        if (count > 0) {
            //存在，就更新
            sqLiteDatabase.update(table, values, where, new String[]{uid});
        } else {
            //不存在，就插入
            sqLiteDatabase.insert(table, null, values);
        }
        cursor.close();
        dbHelper.close();
    }

    /**
     * Changes only the password and timestamp of an existing uid; for an unknown uid nothing is
     * written and no row is inserted.
     */
    public static void updatePwd(String uid, String new_pwd) {
        AccountDbHelper dbHelper = new AccountDbHelper(ResUtils.getContext());
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("pwd", new_pwd);
        values.put("timestamp", new Date().getTime());
        String where = "uid = ?";
        String table = "account";

        Cursor cursor = sqLiteDatabase.query(table, null, where, new String[]{uid}, null, null, null);
        int count = cursor.getCount();
        if (count > 0) {
            //存在，就更新
            sqLiteDatabase.update(table, values, where, new String[]{uid});
        }
        cursor.close();
        dbHelper.close();
    }

    /**
     * Same as updatePwd, but for the token column; other columns keep their stored values.
     */
    public static void updateToken(String uid, String token) {
        AccountDbHelper dbHelper = new AccountDbHelper(ResUtils.getContext());
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("token", token);
        values.put("timestamp", new Date().getTime());
        String where = "uid = ?";
        String table = "account";

        Cursor cursor = sqLiteDatabase.query(table, null, where, new String[]{uid}, null, null, null);
        int count = cursor.getCount();
        if (count > 0) {
            //存在，就更新
            sqLiteDatabase.update(table, values, where, new String[]{uid});
        }
        cursor.close();
        dbHelper.close();
    }
}
