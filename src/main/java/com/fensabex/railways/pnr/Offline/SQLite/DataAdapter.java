/*
 * Read-only query layer over the bundled SQLite file "data.db", which holds train_data,
 * station_data and route_data. The call order is: construct, then createDatabase(), then open(),
 * then any query method, and close() at the end. Every query goes through mDb, the handle that
 * open() assigns, and binds its arguments as "?" parameters. Most query methods walk the cursor
 * into ArrayLists of strings whose meaning depends on position in the list, and they rethrow any
 * SQLException after printing it. getTrainname instead returns the live cursor.
 */
package com.fensabex.railways.pnr.Offline.SQLite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class DataAdapter {

    /**
     * Helper bound to "data.db", version 1; createDatabase, open and close all go through it.
     */
    private DataHelper mDbHelper;
    /**
     * Null until open() runs; each query method dereferences it, so a query called before open()
     * throws NullPointerException.
     */
    private SQLiteDatabase mDb;
    private Context mContext = null;

    /**
     * Only builds the helper with a null cursor factory; no database file is touched until
     * createDatabase() or open().
     */
    public DataAdapter(Context context) {
        this.mContext = context;
        mDbHelper = new DataHelper(mContext, "data.db", null, 1);
    }

    /**
     * An IOException from the helper is logged and rethrown as an Error, which handlers written
     * for Exception do not catch. Returning this allows chaining, e.g. new
     * DataAdapter(ctx).createDatabase().open().
     */
    public DataAdapter createDatabase() throws SQLException {
        try {
            mDbHelper.createDataBase();
        } catch (IOException mIOException) {
            Log.e("DataAdapter", mIOException.toString() + "  UnableToCreateDatabase");
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    /**
     * Closes through the helper, which also closes the handle held in mDb; queries after this need
     * another open().
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Calls openDataBase on the helper, then closes the helper, then keeps the handle from
     * getReadableDatabase, so mDb is whatever that last call opens. A SQLException is logged and
     * rethrown unchanged.
     */
    public DataAdapter open() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            mDb = mDbHelper.getReadableDatabase();
        } catch (SQLException mSQLException) {
            Log.e("DataAdapter", "open >>" + mSQLException.toString());
            throw mSQLException;
        }
        return this;
    }

    /**
     * Train names for suggestions, on its first row, or null when there are none. Column 4 holds
     * "NAME - NUMBER".
     */
    public Cursor getTrainname() {
        // Columns by index are 0 row_id, 1 train_no, 2 train_name, 3 "NUMBER NAME" (train_no 12345
        // with "Express" gives "12345 Express"). The caller owns a returned cursor and must close
        // it; an empty result is closed here instead.
        Cursor cursor = mDb.rawQuery("select row_id, train_no, train_name, train_no || ' ' || train_name, train_name || ' - ' || train_no from train_data", null);
        if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    /**
     * One "CODE - NAME" entry per station_data row, in the order SQLite returns them.
     */
    public ArrayList<String> get_stations() {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery("select * from station_data", null);

            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list comes back; each query method below uses the same pattern.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                list.add(cursor.getString(cursor.getColumnIndex("train_station_code")) + " - " + cursor.getString(cursor.getColumnIndex("train_station_name")));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException mSQLException) {
            System.out.println("Catch1: " + mSQLException.toString());
            throw mSQLException;
        }
        return list;
    }

    /**
     * Substring match on either station code or name; each inner list is [code, name, row_id].
     */
    public ArrayList<ArrayList<String>> get_stations_by_search(String search_name) {
        ArrayList<ArrayList<String>> list_ar = new ArrayList<ArrayList<String>>();
        Cursor cursor = null;
        try {
            // Input "ab" becomes "%ab%". An empty string gives "%%", which matches every non-null
            // value, and any % or _ the user types acts as a LIKE wildcard.
            String pattern = "%" + search_name + "%";
            cursor = mDb.rawQuery("select * from station_data where train_station_code like ? OR train_station_name like ?", new String[]{pattern, pattern});

            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(cursor.getString(cursor.getColumnIndex("train_station_code")));
                list.add(cursor.getString(cursor.getColumnIndex("train_station_name")));
                list.add(cursor.getString(cursor.getColumnIndex("row_id")));
                list_ar.add(list);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException mSQLException) {
            System.out.println("Catch2: " + mSQLException.toString());
            throw mSQLException;
        }
        return list_ar;
    }

    /**
     * Every route row stopping at the given train_station_id value, as [train_id, arrival time]
     * pairs; no ORDER BY, so order is whatever SQLite yields.
     */
    public ArrayList<ArrayList<String>> get_trainidAndTime(String station_id) {
        ArrayList<ArrayList<String>> list_ar = new ArrayList<ArrayList<String>>();
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery("select * from route_data where train_station_id = ?", new String[]{station_id});
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(cursor.getString(cursor.getColumnIndex("train_id")));
                list.add(cursor.getString(cursor.getColumnIndex("train_arrival_time")));
                list_ar.add(list);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException mSQLException) {
            System.out.println("Catch1: " + mSQLException.toString());
            throw mSQLException;
        }
        return list_ar;
    }

    /**
     * Flat list of ten values per matching row: 0 row_id, 1 train_no, 2 train_name, then 3 to 9
     * the sunday to saturday columns. No match gives an empty list; several matches are appended
     * in groups of ten.
     */
    public ArrayList<String> get_trainDetails(String rowId) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery("select * from train_data where row_id = ?", new String[]{rowId});
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                list.add(cursor.getString(cursor.getColumnIndex("row_id")));
                list.add(cursor.getString(cursor.getColumnIndex("train_no")));
                list.add(cursor.getString(cursor.getColumnIndex("train_name")));
                list.add(cursor.getString(cursor.getColumnIndex("sunday")));
                list.add(cursor.getString(cursor.getColumnIndex("monday")));
                list.add(cursor.getString(cursor.getColumnIndex("tuesday")));
                list.add(cursor.getString(cursor.getColumnIndex("wednesday")));
                list.add(cursor.getString(cursor.getColumnIndex("thursday")));
                list.add(cursor.getString(cursor.getColumnIndex("friday")));
                list.add(cursor.getString(cursor.getColumnIndex("saturday")));

                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException mSQLException) {
            System.out.println("Catch2: " + mSQLException.toString());
            throw mSQLException;
        }
        return list;
    }

    /**
     * The argument is compared to route_data.train_id, despite its name; each inner list is
     * [train_station_id, arrival time, train_day].
     */
    public ArrayList<ArrayList<String>> get_trainstationidAndTime(String train_name) {
        ArrayList<ArrayList<String>> list_ar = new ArrayList<ArrayList<String>>();
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery("select * from route_data where train_id = ?", new String[]{train_name});
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(cursor.getString(cursor.getColumnIndex("train_station_id")));
                list.add(cursor.getString(cursor.getColumnIndex("train_arrival_time")));
                list.add(cursor.getString(cursor.getColumnIndex("train_day")));
                list_ar.add(list);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException mSQLException) {
            System.out.println("Catch1: " + mSQLException.toString());
            throw mSQLException;
        }
        return list_ar;
    }

    /**
     * Yields [code, name] for a station row_id, or an empty list when none matches.
     */
    public ArrayList<String> get_stationnameById(String station_id) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery("select * from station_data where row_id = ?", new String[]{station_id});
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                list.add(cursor.getString(cursor.getColumnIndex("train_station_code")));
                list.add(cursor.getString(cursor.getColumnIndex("train_station_name")));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException mSQLException) {
            System.out.println("Catch1: " + mSQLException.toString());
            throw mSQLException;
        }
        return list;
    }


    /**
     * Entries read "NUMBER - NAME", the reverse of column 4 in getTrainname: train_no 12345 with
     * "Express" gives "12345 - Express".
     */
    public ArrayList<String> get_trains_list() {
        ArrayList<String> list_ar = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery("select * from train_data", null);
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                list_ar.add(cursor.getString(cursor.getColumnIndex("train_no")) + " - " + cursor.getString(cursor.getColumnIndex("train_name")));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException mSQLException) {
            System.out.println("Catch1: " + mSQLException.toString());
            throw mSQLException;
        }
        return list_ar;
    }

    /**
     * Same ten-value layout as get_trainDetails, but keyed by exact train_no instead of row_id.
     */
    public ArrayList<String> get_train_details(String train_no) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery("select * from train_data where train_no = ?", new String[]{train_no});
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                list.add(cursor.getString(cursor.getColumnIndex("row_id")));
                list.add(cursor.getString(cursor.getColumnIndex("train_no")));
                list.add(cursor.getString(cursor.getColumnIndex("train_name")));
                list.add(cursor.getString(cursor.getColumnIndex("sunday")));
                list.add(cursor.getString(cursor.getColumnIndex("monday")));
                list.add(cursor.getString(cursor.getColumnIndex("tuesday")));
                list.add(cursor.getString(cursor.getColumnIndex("wednesday")));
                list.add(cursor.getString(cursor.getColumnIndex("thursday")));
                list.add(cursor.getString(cursor.getColumnIndex("friday")));
                list.add(cursor.getString(cursor.getColumnIndex("saturday")));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException mSQLException) {
            System.out.println("Catch1: " + mSQLException.toString());
            throw mSQLException;
        }
        return list;
    }

    /**
     * Same LIKE pattern rules as get_stations_by_search, applied to train_no or train_name; each
     * inner list has the ten-value layout of get_trainDetails.
     */
    public ArrayList<ArrayList<String>> get_trains_by_search(String search_name) {
        ArrayList<ArrayList<String>> list_ar = new ArrayList<ArrayList<String>>();
        Cursor cursor = null;
        try {
            String pattern = "%" + search_name + "%";
            cursor = mDb.rawQuery("select * from train_data where train_no like ? OR train_name like ?", new String[]{pattern, pattern});

            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(cursor.getString(cursor.getColumnIndex("row_id")));
                list.add(cursor.getString(cursor.getColumnIndex("train_no")));
                list.add(cursor.getString(cursor.getColumnIndex("train_name")));
                list.add(cursor.getString(cursor.getColumnIndex("sunday")));
                list.add(cursor.getString(cursor.getColumnIndex("monday")));
                list.add(cursor.getString(cursor.getColumnIndex("tuesday")));
                list.add(cursor.getString(cursor.getColumnIndex("wednesday")));
                list.add(cursor.getString(cursor.getColumnIndex("thursday")));
                list.add(cursor.getString(cursor.getColumnIndex("friday")));
                list.add(cursor.getString(cursor.getColumnIndex("saturday")));
                list_ar.add(list);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException mSQLException) {
            System.out.println("Catch2: " + mSQLException.toString());
            throw mSQLException;
        }
        return list_ar;
    }

    /**
     * Exact code match; the loop overwrites result, so with duplicate codes the last row returned
     * wins, and no match returns null. String.valueOf turns a null argument into the text "null",
     * which is then searched for.
     */
    public String get_StationId(String search_name) {
        Cursor cursor = null;
        String result = null;
        try {
            cursor = mDb.rawQuery("select `row_id` from station_data where train_station_code = ?", new String[]{String.valueOf(search_name)});
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                result = cursor.getString(cursor.getColumnIndex("row_id"));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException mSQLException) {
            System.out.println("Catch2: " + mSQLException.toString());
            throw mSQLException;
        }
        return result;
    }


    // Trains whose route contains both the source and the destination station
    public ArrayList<String> get_trainIdsBySrcDest(String src, String dest) {
        // The four bound values go to the placeholders in order: src and dest filter rows, then
        // dest feeds the MAX term and src the MIN term. Passing the same station as both src and
        // dest leaves one distinct station per group, so the list is empty.
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Keeps train ids that stop at both stations, with a destination row stored after a
            // source row; route rows are stored in route order.
            cursor = mDb.rawQuery("select `train_id` from route_data where train_station_id = ? OR train_station_id = ? GROUP BY train_id HAVING COUNT(DISTINCT train_station_id) > 1 AND MAX(CASE WHEN train_station_id = ? THEN row_id END) > MIN(CASE WHEN train_station_id = ? THEN row_id END)", new String[]{src, dest, dest, src});
            // Example: a train with src at row_id 10 and dest at row_id 14 is kept, since 14 > 10.
            // A train with dest at 20 and src at 25 is dropped, since 20 > 25 fails.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                list.add(cursor.getString(cursor.getColumnIndex("train_id")));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException mSQLException) {
            System.out.println("Catch1: " + mSQLException.toString());
            throw mSQLException;
        }
        return list;
    }

}
