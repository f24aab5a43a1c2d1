/*
 * Opens the app's database file hn.db through SQLiteOpenHelper at version 1 and creates the single
 * visit-record table the first time the file is made. BrivaroDb gets its one writable handle from
 * this helper, so the schema here is the shape every query there relies on.
 */
package com.peldetro.peephole.brivaro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.peldetro.helper.Lg;

public class BrivaroDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME_MNT = Environment.getExternalStorageDirectory() + "/hn/hn.db";
    public static final String DATABASE_NAME = "hn.db";
    public static final int DATABASE_VERSION = 1;

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * userId and deviceId are TEXT, so numeric ids stored in them are kept as text. eventRecordId,
     * alarmTime, hasImage and hasRead are INTEGER.
     */
    private static final String SQL_CREATETABLE_BRIVARO_VISITRECORDS = "CREATE TABLE " + BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_NAME + " (" +
            BrivaroDatabaseColumns._ID + " PRIMARY KEY" + COMMA_SEP +
            BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_USERID + TEXT_TYPE + COMMA_SEP +
            BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_DEVICEID + TEXT_TYPE + COMMA_SEP +
            BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_EVENTRECORDID + INTEGER_TYPE + COMMA_SEP +
            BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_ALARMTIME + INTEGER_TYPE + COMMA_SEP +
            BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_HASIMAGE + INTEGER_TYPE + COMMA_SEP +
            BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_HASREAD + INTEGER_TYPE +
            " )";

    public BrivaroDatabaseHelper(Context context) {
        // A bare file name puts the database in the app's default database directory. The null
        // argument selects the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static boolean isExistSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * SQLiteOpenHelper calls this only when the file does not exist yet. Edits to the CREATE
     * statement therefore never reach a database that is already installed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Lg.e("","SQL = " + SQL_CREATETABLE_BRIVARO_VISITRECORDS);
        db.execSQL(SQL_CREATETABLE_BRIVARO_VISITRECORDS);
    }

    /**
     * This body is empty, so raising DATABASE_VERSION leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
