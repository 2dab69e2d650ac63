/*
 * Stores the notes of orders and returns the notes of one order. insertNotes writes or replaces a
 * note, getNotesFromId reads every note with a given service_id, and clearTable removes them all.
 * Each method opens and closes the shared DbHelper connection itself and prints failures rather
 * than throwing them. A failed read therefore returns the notes gathered so far, or an empty list.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Notes;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * Messages on the customer's orders; service_id is the order's server id.
 */
public class NotesDao {

    /**
     * AUTOINCREMENT gives notes stored without an id new ids that are never reused, even after
     * clearTable.
     */
    public static String CREATE_NOTES_TABLE =
            "CREATE TABLE notes_table(id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    " ,service_id INTEGER" +
                    " ,message TEXT" +
                    " ,user_name TEXT" +
                    " ,created_at TEXT);";

    private static final String TABLE = "notes_table";

    private DbHelper dbHelper;
    private Context context;

    public NotesDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Inserts, or replaces the note with the same id; an id of 0 or less gets a new one.
     */
    public void insertNotes(Notes notes) {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues contentValues = new ContentValues();
            // A positive id, e.g. 12, replaces note 12 in full, every column included. An id of 0
            // or less inserts a new note.
            if (notes.getId() > 0)
                contentValues.put("id", notes.getId());
            contentValues.put("service_id", notes.getServiceId());
            contentValues.put("message", notes.getMessage());
            contentValues.put("user_name", notes.getUserName());
            contentValues.put("created_at", notes.getCreatedAt());
            db.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * The notes of one order, oldest first; empty, never null.
     */
    public ArrayList<Notes> getNotesFromId(int serviceId) {
        ArrayList<Notes> arrayList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openToRead();
        try {
            // The sort is by local id, so "oldest" means first stored, not earliest created_at. A
            // note replaced through its id keeps that id's position.
            Cursor cursor = db.query(TABLE, null, "service_id=?", new String[]{String.valueOf(serviceId)}, null, null, "id ASC");
            while (cursor.moveToNext()) {
                Notes notes = new Notes();
                notes.setId(cursor.getInt(cursor.getColumnIndex("id")));
                // service_id is read back as an int, so a NULL stored there becomes 0.
                notes.setServiceId(cursor.getInt(cursor.getColumnIndex("service_id")));
                notes.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                notes.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
                notes.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
                arrayList.add(notes);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return arrayList;
    }

    /**
     * Removes the notes of every order at once; there is no per-order delete.
     */
    public void clearTable() {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            db.delete(TABLE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }
}
