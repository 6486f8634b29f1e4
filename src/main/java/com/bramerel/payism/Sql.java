/*
 * Local SQLite cache for the app. onCreate builds eight tables. Seven of them hold one text value
 * with its date: each of their InsertIn methods deletes every row before inserting, so each table
 * keeps at most one row, and the matching getters read that row or return a fixed default when it
 * is empty. APPLOG differs: InsertInAppLog appends a row per call under an autoincrementing _ID,
 * and GetAllAppLog returns the rows newest first. Writers close the database after inserting;
 * readers close only their cursor.
 */
package com.bramerel.payism;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class Sql extends SQLiteOpenHelper {

    /**
     * File name of the database in app storage; changing it makes the helper open a new, empty
     * database.
     */
    static final String DB_NAME = "AcharyaShri_Payism";
    /**
     * onCreate runs only when no database file exists yet; raising this number calls onUpgrade
     * instead, which here only logs, so tables or columns added to onCreate would not appear on
     * existing installs.
     */
    static final int DB_VERSION = 1;

    private String TAG = "SQL : Class ";

    public Sql(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Called once by SQLiteOpenHelper when the database file is first created. Date columns are
     * TEXT, so callers decide their format and no ordering by date happens here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE BALANCE ( Balance TEXT, Date TEXT)");
        db.execSQL("CREATE TABLE ACCURACY (  Accuracy TEXT, Date TEXT)");
        db.execSQL("CREATE TABLE PRODUCTBREAKUP (  Products TEXT, Date TEXT)");
        db.execSQL("CREATE TABLE USERPROFILE (  PROFILE TEXT, Date TEXT)");
        // _ID is the only key in the schema; every other table has none and relies on its writer's
        // delete-then-insert to stay at one row.
        db.execSQL("CREATE TABLE APPLOG (  _ID INTEGER PRIMARY KEY AUTOINCREMENT , Mobile TEXT ,PrePost TEXT ,TopSpecial TEXT ,Operator TEXT ,Amount TEXT ,Response TEXT ,Date TEXT)");
        db.execSQL("CREATE TABLE TRANSLOG (  Transactions TEXT, Date TEXT)");
        db.execSQL("CREATE TABLE MARGINLOG (  Margin TEXT, Date TEXT)");
        db.execSQL("CREATE TABLE SMSLOG (  Sms TEXT, Date TEXT)");
    }

    /**
     * Only logs the two versions; existing tables and data are left as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "**************************************************");
        Log.i(TAG, "************* Database upgraded ******************");
        Log.i(TAG, "Old Version is : " + oldVersion + " & New Version is : "+newVersion);
        Log.i(TAG, "************* Database upgraded ******************");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the versions, then defers to SQLiteOpenHelper's default, which throws an
        // SQLiteException because downgrades are not supported.
        Log.i(TAG, "**************************************************");
        Log.i(TAG, "************* Database upgraded ******************");
        Log.i(TAG, "Old Version is : " + oldVersion + " & New Version is : "+newVersion);
        Log.i(TAG, "************* Database upgraded ******************");
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Replaces the single stored balance with this value and date. Unlike InsertInUserProfile and
     * InsertInAppLog, no exception is caught here, so a database error reaches the caller.
     */
    public void InsertInBalance(String balance, String date) {
        SQLiteDatabase database = this.getWritableDatabase();
        String removequery = "Delete from BALANCE";
        database.execSQL(removequery);

        ContentValues values = new ContentValues();
        values.put("Balance", balance);
        values.put("Date", date);

        database.insert("BALANCE", null, values);
        // Closing here means the next getter call reopens the database through the helper.
        database.close(); // Closing database connection
        values.clear();
    }

    public String getLastBalance() {
        String balance = "00.0";
        // SQLite table names are case-insensitive, so "Balance" finds the BALANCE table.
        String selectQuery = "Select * from Balance";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        // Works as an if: moveToFirst either lands on the single row, which is read before break
        // leaves the loop, or returns false on an empty table so the default stays. Example: after
        // InsertInBalance("250.50", d) this returns "250.50"; on a fresh database it returns
        // "00.0".
        while (cursor.moveToFirst()) {
            balance = cursor.getString(cursor.getColumnIndex("Balance"));
            break;
        }
        cursor.close();
        return balance;
    }

    /**
     * Same single-row read as getLastBalance, returning the stored date, or "" when no balance has
     * been saved.
     */
    public String getLastBalDate() {
        String date = "";
        String selectQuery = "Select * from Balance";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        while (cursor.moveToFirst()) {
            date = cursor.getString(cursor.getColumnIndex("Date"));
            break;
        }
        cursor.close();
        return date;
    }


    public void InsertInAccuracy(String accuracy, String date) {
        SQLiteDatabase database = this.getWritableDatabase();
        String removequery = "Delete from ACCURACY";
        database.execSQL(removequery);

        ContentValues values = new ContentValues();
        values.put("Accuracy", accuracy);
        values.put("Date", date);

        database.insert("ACCURACY", null, values);
        database.close(); // Closing database connection
        values.clear();
    }

    /**
     * Returns the stored accuracy text, or "0" when nothing has been saved.
     */
    public String getLastAccuracy() {
        String accuracy = "0";
        String selectQuery = "Select * from ACCURACY";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        while (cursor.moveToFirst()) {
            accuracy = cursor.getString(cursor.getColumnIndex("Accuracy"));
            break;
        }
        cursor.close();
        return accuracy;
    }

    public void InsertInProductBreakup(String products, String date) {
        SQLiteDatabase database = this.getWritableDatabase();
        String removequery = "Delete from PRODUCTBREAKUP";
        database.execSQL(removequery);

        ContentValues values = new ContentValues();
        values.put("Products", products);
        values.put("Date", date);

        database.insert("PRODUCTBREAKUP", null, values);
        database.close(); // Closing database connection
        values.clear();
    }

    public String getLastProductBreakup() {
        // Returned when no breakup has been stored yet, so callers get a non-empty string even on
        // a fresh database.
        String products = "None_SEP_0_BIG_";
        String selectQuery = "Select * from PRODUCTBREAKUP";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        while (cursor.moveToFirst()) {
            products = cursor.getString(cursor.getColumnIndex("Products"));
            break;
        }
        cursor.close();
        return products;
    }


    /**
     * Same replace-one-row pattern, but an SQLException is caught and printed instead of thrown;
     * if it happens after the delete, the table stays empty and getUserProfile returns "".
     */
    public void InsertInUserProfile(String profile, String date) {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            String removequery = "Delete from USERPROFILE";
            database.execSQL(removequery);

            ContentValues values = new ContentValues();
            values.put("PROFILE", profile);
            values.put("Date", date);

            database.insert("USERPROFILE", null, values);
            database.close(); // Closing database connection
            values.clear();
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored profile text, or "" when none is stored; the column is the upper-case
     * PROFILE created in onCreate.
     */
    public String getUserProfile() {
        String profile = "";
        String selectQuery = "Select * from USERPROFILE";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        while (cursor.moveToFirst()) {
            profile = cursor.getString(cursor.getColumnIndex("PROFILE"));
            break;
        }
        cursor.close();
        return profile;
    }


    /**
     * Appends one row per call and deletes nothing, so rows accumulate. The parameters put
     * Operator before TopSpecial, unlike the table, but values are matched by column name, so
     * their order does not matter. Any exception is printed and swallowed, so the caller cannot
     * tell whether the row was written.
     */
    public void InsertInAppLog(String Mobile, String PrePost, String Operator, String TopSpecial, String Amount, String Response, String date) {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Mobile", Mobile);
            values.put("PrePost", PrePost);
            values.put("Operator", Operator);
            values.put("TopSpecial", TopSpecial);
            values.put("Amount", Amount);
            values.put("Response", Response);
            values.put("Date", date);

            database.insert("APPLOG", null, values);
            database.close(); // Closing database connection
            values.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads every APPLOG row, newest first by _ID, into AppLogDetails objects, with _ID read as a
     * string. An empty table gives an empty list, not null.
     */
    public ArrayList<AppLogDetails> GetAllAppLog() {
        ArrayList<AppLogDetails> details = new ArrayList<>();
        String selectQuery = "Select * from APPLOG ORDER BY _ID DESC";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        // The do/while, unlike the single-row getters, visits every row once moveToFirst succeeds.
        if (cursor.moveToFirst()) {
            do {
                AppLogDetails info = new AppLogDetails();
                info.setID(cursor.getString(cursor.getColumnIndex("_ID")));
                info.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
                info.setPrePost(cursor.getString(cursor.getColumnIndex("PrePost")));
                info.setOperator(cursor.getString(cursor.getColumnIndex("Operator")));
                info.setTopSpecial(cursor.getString(cursor.getColumnIndex("TopSpecial")));
                info.setAmount(cursor.getString(cursor.getColumnIndex("Amount")));
                info.setResponse(cursor.getString(cursor.getColumnIndex("Response")));
                info.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                details.add(info);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return details;
    }




    /**
     * Replaces the single stored transactions text and its date; getLastTransLog and
     * getLastTransLogDate read them back, each defaulting to "".
     */
    public void InsertInTransLog(String transactions, String date) {
        SQLiteDatabase database = this.getWritableDatabase();
        String removequery = "Delete from TRANSLOG";
        database.execSQL(removequery);

        ContentValues values = new ContentValues();
        values.put("Transactions", transactions);
        values.put("Date", date);

        database.insert("TRANSLOG", null, values);
        database.close(); // Closing database connection
        values.clear();
    }

    public String getLastTransLog() {
        String transactions = "";
        String selectQuery = "Select * from TRANSLOG";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        while (cursor.moveToFirst()) {
            transactions = cursor.getString(cursor.getColumnIndex("Transactions"));
            break;
        }
        cursor.close();
        return transactions;
    }

    public String getLastTransLogDate() {
        String date = "";
        String selectQuery = "Select * from TRANSLOG";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        while (cursor.moveToFirst()) {
            date = cursor.getString(cursor.getColumnIndex("Date"));
            break;
        }
        cursor.close();
        return date;
    }

    /**
     * Same replace-one-row pattern for the margin text; both margin getters default to "" on an
     * empty table.
     */
    public void InsertInMarginLog(String margin, String date) {
        SQLiteDatabase database = this.getWritableDatabase();
        String removequery = "Delete from MARGINLOG";
        database.execSQL(removequery);

        ContentValues values = new ContentValues();
        values.put("Margin", margin);
        values.put("Date", date);

        database.insert("MARGINLOG", null, values);
        database.close(); // Closing database connection
        values.clear();
    }

    public String getLastMarginLog() {
        String margin = "";
        String selectQuery = "Select * from MARGINLOG";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        while (cursor.moveToFirst()) {
            margin = cursor.getString(cursor.getColumnIndex("Margin"));
            break;
        }
        cursor.close();
        return margin;
    }

    public String getLastMarginLogDate() {
        String date = "";
        String selectQuery = "Select * from MARGINLOG";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        while (cursor.moveToFirst()) {
            date = cursor.getString(cursor.getColumnIndex("Date"));
            break;
        }
        cursor.close();
        return date;
    }

    /**
     * Same replace-one-row pattern for the SMS text; both SMS getters default to "" on an empty
     * table.
     */
    public void InsertInSmsLog(String sms, String date) {
        SQLiteDatabase database = this.getWritableDatabase();
        String removequery = "Delete from SMSLOG";
        database.execSQL(removequery);

        ContentValues values = new ContentValues();
        values.put("Sms", sms);
        values.put("Date", date);

        database.insert("SMSLOG", null, values);
        database.close(); // Closing database connection
        values.clear();
    }

    public String getLastSmsLog() {
        String sms = "";
        String selectQuery = "Select * from SMSLOG";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        while (cursor.moveToFirst()) {
            sms = cursor.getString(cursor.getColumnIndex("Sms"));
            break;
        }
        cursor.close();
        return sms;
    }

    public String getLastSmsLogDate() {
        String date = "";
        String selectQuery = "Select * from SMSLOG";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        while (cursor.moveToFirst()) {
            date = cursor.getString(cursor.getColumnIndex("Date"));
            break;
        }
        cursor.close();
        return date;
    }
}
