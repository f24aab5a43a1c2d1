/*
 * Stores and reads visit records through one writable SQLite handle, which a lazily created
 * singleton opens. The list insert first asks queryVisitRecordByCalender for that day's rows of
 * one user and device. It then inserts, one at a time, only the events whose eventRecordId is not
 * already there. Read flags are changed by eventRecordId, and deletion removes every row of a
 * device. Each query, insert, update and delete call is wrapped in a catch for
 * IllegalStateException.
 */
package com.peldetro.peephole.brivaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ralsanix.T1Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class BrivaroDb {

    private static final String TAG = "BrivaroDb";

    /**
     * The first Context passed in decides which database this instance uses, and later Contexts
     * are ignored.
     */
    private static BrivaroDb INSTANCE;
    private SQLiteDatabase mDb;

    private BrivaroDb(Context context) {
        BrivaroDatabaseHelper databaseHelper = new BrivaroDatabaseHelper(context);
        // Opening the database for writing runs BrivaroDatabaseHelper.onCreate if the file is new.
        mDb = databaseHelper.getWritableDatabase();
    }

    /**
     * Synchronized: the record list's first use opens it from the main thread and a worker at once.
     */
    public static synchronized BrivaroDb getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new BrivaroDb(context);
        }
        return INSTANCE;
    }

    /**
     * 将当天未插入的记录插入数据库
     */
    public void insertVisitRecord(List<T1Event> events, Calendar calendar) {
        // A null or empty list inserts nothing.
        if (events != null && events.size() > 0) {
            // The user and device of the first event are used for the whole list, so every event
            // is checked against that pair's rows only.
            String userId = Integer.toString(events.get(0).getUserId());
            String deviceId = Integer.toString(events.get(0).getDeviceId());
            // This list is fetched once and is not updated as rows are inserted. Two events with
            // the same id in one call are therefore both inserted.
            List<T1Event> records = queryVisitRecordByCalender(userId, deviceId, calendar);
            boolean isExist = false;
            for (T1Event t1Event : events) {
                Iterator<T1Event> it = records.iterator();
                isExist = false;
                while (it.hasNext()) {
                    T1Event record = it.next();
                    // Events count as duplicates only by eventRecordId. Alarm time and image flag
                    // play no part in the match.
                    if (t1Event.getEventRecordId() == record.getEventRecordId()) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    insertVisitRecord(t1Event);
                }
            }
        }
    }

    /**
     * 设置记录为已读
     */
    public void updateVisitRecord(String eventRecordId, boolean isRead) {
        try {
            ContentValues values = new ContentValues();
            // The flag is stored as 1 or 0, matching the check for 1 in
            // queryVisitRecordByCalender.
            values.put(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_HASREAD, isRead ? 1 : 0);
            // Every row with this eventRecordId is changed, whatever its user or device.
            String whereClause = BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_EVENTRECORDID + " = ?";
            mDb.update(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_NAME, values, whereClause, new String[] {eventRecordId});

        } catch (IllegalStateException ex) {
            // do nothing;
        }
    }

    /**
     * 删除门铃/猫眼所有访问记录
     */
    public void deleteAllVisitRecord(int deviceId) {
        try {
            // deviceId is quoted to match the TEXT column, so rows of every user for that device
            // are removed.
            String deviceIdWhereClause = BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_DEVICEID + "= '" + deviceId + "'";
            mDb.delete(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_NAME, deviceIdWhereClause, null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入一条访问记录
     */
    public long insertVisitRecord(T1Event event) {
        // The method returns -1 for a null event or a caught exception. SQLiteDatabase.insert also
        // returns -1 when the insert fails.
        long id = -1;
        if (event != null) {
            try {
                ContentValues contentValues = new ContentValues();
                // The int ids go into TEXT columns, which is why the list insert and the query
                // pass them as Integer.toString strings.
                contentValues.put(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_USERID, event.getUserId());
                contentValues.put(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_DEVICEID, event.getDeviceId());
                contentValues.put(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_EVENTRECORDID, event.getEventRecordId());
                contentValues.put(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_ALARMTIME, event.getAlarmTime());
                // The boolean is stored as 1 or 0. hasRead is not put, so a new row has no read
                // flag, and the query treats that as unread.
                contentValues.put(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_HASIMAGE, event.isHasImage());

                id = mDb.insert(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_NAME, null, contentValues);
            } catch (IllegalStateException e) {
                Log.e(TAG, "add VisitRecord error.");
            }
        }
        return id;
    }

    /**
     * Returns the rows of one user and device whose alarmTime, in seconds, falls inside the
     * Calendar's day, newest first. Only eventRecordId and hasRead are filled in on each T1Event.
     * The list is empty when nothing matches or when an exception is caught.
     */
    public List<T1Event> queryVisitRecordByCalender(String userId, String deviceId, Calendar calendar) {
        List<T1Event> listT1Event = new ArrayList<T1Event>();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceId)) {
        }
        try {
            String[] selections = new String[] {BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_EVENTRECORDID, BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_HASREAD};

            // The Calendar is cloned so the caller's instance is not moved to the day's bounds.
            Calendar calendarFrom = (Calendar) calendar.clone();
            calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
            calendarFrom.set(Calendar.MINUTE, 0);
            calendarFrom.set(Calendar.SECOND, 0);
            // MILLISECOND is not reset, but dividing by 1000 drops it. For example, 14:30:15.250
            // becomes 00:00:00.250 and then the day's first whole second.
            int fromTime = Long.valueOf(calendarFrom.getTimeInMillis() / 1000L).intValue();

            Calendar calendarTo = (Calendar) calendar.clone();
            calendarTo.set(Calendar.HOUR_OF_DAY, 23);
            calendarTo.set(Calendar.MINUTE, 59);
            calendarTo.set(Calendar.SECOND, 59);
            // Setting 23:59:59 gives the day's last second, and both bounds are inclusive, so the
            // window covers exactly one day in the Calendar's time zone.
            int toTime = Long.valueOf(calendarTo.getTimeInMillis() / 1000L).intValue();
            // "userId = userId and deviceId = deviceId and alarmTime >= startTimeInSeconds and alarmTime <= endTimeInSeconds"
            String whereClause = BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_USERID + "=? and "
                    + BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_DEVICEID + "=? and "
                    + BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_ALARMTIME + ">=" + "'" + fromTime + "' and "
                    + BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_ALARMTIME + "<=" + "'" + toTime + "' order by "
                    + BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_ALARMTIME + " desc";
            // The ordering travels inside the selection string, so the orderBy argument is null.
            // userId and deviceId are bound as the two ? arguments.
            Cursor mCursor = mDb.query(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_NAME, selections, whereClause, new String[] {userId, deviceId}, null, null, null);
            // The cursor is closed once its rows have been read.
            if (mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    T1Event t1Event = new T1Event();
                    // Any stored value other than 1, including an unset one, reads as unread.
                    t1Event.setHasRead(mCursor.getInt(mCursor.getColumnIndexOrThrow(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_HASREAD)) == 1 ? true : false);
                    t1Event.setEventRecordId(mCursor.getInt(mCursor.getColumnIndexOrThrow(BrivaroDatabaseColumns.BRIVARO_VISITRECORDS_TABLE_EVENTRECORDID)));
                    listT1Event.add(t1Event);
                }
            }
            if (mCursor != null) {
                mCursor.close();
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        return listT1Event;
    }
}
