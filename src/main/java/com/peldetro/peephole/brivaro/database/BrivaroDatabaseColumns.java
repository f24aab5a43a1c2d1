/*
 * Names the visit-record table and its columns for the schema and for every query. Implementing
 * BaseColumns supplies _ID, which the schema uses as the primary key.
 */
package com.peldetro.peephole.brivaro.database;

import android.provider.BaseColumns;

public class BrivaroDatabaseColumns implements BaseColumns{
    /**
     * Changing any of these strings renames the column only in newly created databases.
     */
    public static final String BRIVARO_VISITRECORDS_TABLE_NAME = "BrivaroVisitRecords";
    public static final String BRIVARO_VISITRECORDS_TABLE_USERID = "userId";
    public static final String BRIVARO_VISITRECORDS_TABLE_DEVICEID = "deviceId";
    public static final String BRIVARO_VISITRECORDS_TABLE_EVENTRECORDID = "eventRecordId";
    public static final String BRIVARO_VISITRECORDS_TABLE_ALARMTIME = "alarmTime";
    public static final String BRIVARO_VISITRECORDS_TABLE_HASIMAGE = "hasImage";
    public static final String BRIVARO_VISITRECORDS_TABLE_HASREAD = "hasRead";

    public BrivaroDatabaseColumns() {
    }
}
