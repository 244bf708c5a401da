/*
 * Keeps translation history in a SQLite table through a process-wide singleton: init must be
 * called with a Context before getInstance returns anything but null, and later init calls are
 * ignored. Most methods open the database, run one query, insert, update or delete, and close it;
 * reads build HistoryEntry lists ordered newest id first. The phrasebook is the same table, marked
 * by a phrasebook column of 1, so bookmarking and unbookmarking change only that flag.
 */
package com.milefen.cameratranslator.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milefen.cameratranslator.models.HistoryEntry;

import java.util.ArrayList;

public class TranslationStore {

    /**
     * Set by the first init call and not replaced afterwards, so the first Context passed is the
     * one the helper keeps.
     */
    private static TranslationStore instance;
    private Context context;
    private SQLiteDatabase db;
    private DatabaseHelper helper;

    public static void init(Context context) {

        if (instance == null) {
            instance = new TranslationStore(context);
        }
    }

    public static TranslationStore getInstance() {

        return instance;
    }

    private TranslationStore(Context context) {

        this.context = context;
        helper = new DatabaseHelper(context);
    }

    /**
     * No id or phrasebook value is written: the id comes from AUTOINCREMENT and phrasebook takes
     * its default of 0.
     */
    public void insert(HistoryEntry entry) {

        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("sl_lang", entry.getSourceLanguage());
        values.put("sl_text", entry.getSourceText());
        values.put("tl_lang", entry.getTargetLanguage());
        values.put("tl_text", entry.getTargetText());
        values.put("time", entry.getTime());

        db.insert("translate", null, values);
        db.close();
    }

    public ArrayList<HistoryEntry> getAll() {

        ArrayList<HistoryEntry> records = new ArrayList<>();
        // Ordering by _id DESC puts the most recently inserted rows first, since AUTOINCREMENT ids
        // only grow.
        Cursor cursor = helper.getReadableDatabase().query("translate", new String[]{"_id", "sl_lang", "sl_text", "tl_lang", "tl_text", "time"}, null, null, null, null, "_id DESC");

        while (cursor.moveToNext()) {
            records.add(new HistoryEntry(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("sl_lang")), cursor.getString(cursor.getColumnIndex("sl_text")), cursor.getString(cursor.getColumnIndex("tl_lang")), cursor.getString(cursor.getColumnIndex("tl_text")), cursor.getLong(cursor.getColumnIndex("time"))));
        }

        cursor.close();
        return records;
    }

    /**
     * The id is passed as a bound string argument; an id with no row deletes nothing.
     */
    void deleteById(int id) {

        db = helper.getWritableDatabase();
        db.delete("translate", "_id=?", new String[]{String.valueOf(id)});
        db.close();
    }

    public void clearAll() {

        db = helper.getWritableDatabase();
        db.delete("translate", null, null);
        db.close();
    }

    boolean isBookmarked(int id) {

        boolean result;
        db = helper.getReadableDatabase();

        // A row counts as bookmarked when its id matches and its phrasebook column is 1;
        // moveToFirst is true when at least one row came back, so an unknown id gives false.
        Cursor cursor = db.query("translate", new String[]{"_id"}, "_id =? AND phrasebook =?", new String[]{String.valueOf(id), "1"}, null, null, null);
        result = cursor.moveToFirst();
        cursor.close();
        db.close();
        return result;
    }

    /**
     * A flag of 1 marks the row and 0 unmarks it; an unknown id updates no rows.
     */
    void setPhrasebookFlag(int id, int flag) {

        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("phrasebook", flag);
        db.update("translate", values, "_id =?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Returns the phrasebook entries, or, when removeFromPhrasebook is set, clears their
     * phrasebook flag and returns an empty list.
     */
    public ArrayList<HistoryEntry> getPhrasebookRecords(boolean removeFromPhrasebook) {

        ArrayList<HistoryEntry> records = new ArrayList<>();
        // The phrasebook = 1 filter serves both paths: listing flagged rows, or clearing each of
        // them.
        Cursor cursor = helper.getReadableDatabase().query("translate", new String[]{"_id", "sl_lang", "sl_text", "tl_lang", "tl_text", "time", "phrasebook"}, "phrasebook =?", new String[]{"1"}, null, null, "_id DESC");

        while (cursor.moveToNext()) {
            if (!removeFromPhrasebook)
                records.add(new HistoryEntry(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("sl_lang")), cursor.getString(cursor.getColumnIndex("sl_text")), cursor.getString(cursor.getColumnIndex("tl_lang")), cursor.getString(cursor.getColumnIndex("tl_text")), cursor.getLong(cursor.getColumnIndex("time"))));
            else {
                ContentValues values = new ContentValues();
                values.put("phrasebook", 0);
                // Updates run while the query cursor is still open, one per flagged row, so
                // clearing n bookmarks costs n updates.
                db = helper.getWritableDatabase();
                db.update("translate", values, "_id =?", new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))});
            }
        }
        cursor.close();
        return records;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {

            // Version 5: an installed database with a lower version goes through onUpgrade.
            super(context, "camera_translate", null, 5);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {

            // phrasebook defaults to 0, so new rows start outside the phrasebook.
            database.execSQL("CREATE TABLE translate (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "sl_lang INTEGER NOT NULL," +
                    "sl_text TEXT NOT NULL," +
                    "tl_lang TEXT NOT NULL," +
                    "tl_text TEXT NOT NULL," +
                    "time INTEGER NOT NULL," +
                    "phrasebook INTEGER DEFAULT 0)");

            database.execSQL("CREATE TABLE native (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "image BLOB)");

        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

            // Upgrading drops both tables and recreates them, so all stored translations and
            // phrasebook marks are lost on a version change.
            database.execSQL("DROP TABLE IF EXISTS translate");
            database.execSQL("DROP TABLE IF EXISTS native");
            onCreate(database);
        }
    }
}
