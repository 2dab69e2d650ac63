/*
 * Stores quotes in SQLite, each serialized whole by Gson into data, with server_id, progress and
 * updated_at copied into their own columns so they can be filtered and sorted. Inserts go through
 * DbHelper.upsertByServerId. Reads all go through the private query, which rebuilds each quote
 * from its JSON and then overwrites the local id, server id and progress with the column values.
 * The sending flow uses getAsyncQuotes for the queue, then updateProgress, and finally
 * updateQuotation to store the server's reply. Each call opens and closes the helper on its own.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.welnelor.Model.Quotation;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * The customer's quotes, each kept whole as Gson JSON in data. id is the local row id. A quote
 * waits to be sent while progress is 0 and server_id is 0 (same queue rule as orders).
 */
public class QuotationDao {

    /**
     * updated_at is TEXT, so ORDER BY on it compares strings rather than dates.
     */
    public static String CREATE_QUOTATION_TABLE =
            "CREATE TABLE quotation_table(id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    " ,server_id INTEGER" +
                    " ,progress INTEGER" +
                    " ,updated_at TEXT" +
                    " ,data TEXT);";

    private static final String TABLE = "quotation_table";

    private DbHelper dbHelper;
    private Context context;

    public QuotationDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Stores a quote and returns its local id (-1 on failure). A quote with a server id replaces
     * the row already holding that server id (keeping its local id); one without is a new quote
     * made here, queued for upload.
     */
    public long insertGetQuotation(Quotation quotation) {
        long result = -1;
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("server_id", quotation.getServerId());
            contentValues.put("progress", quotation.getProgress());
            contentValues.put("updated_at", quotation.getUpdatedAt());
            // The JSON is a snapshot taken at insert time. Later updateProgress calls change only
            // the progress column, which is why query reads that value from the column.
            contentValues.put("data", new Gson().toJson(quotation));
            // If anything above throws, result keeps its starting value of -1.
            result = DbHelper.upsertByServerId(db, TABLE, contentValues, quotation.getServerId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return result;
    }

    /**
     * Every quote, newest first; empty, never null.
     */
    public ArrayList<Quotation> getQuotations() {
        // Quotes sharing an updated_at are ordered by id DESC, so the later-inserted one comes
        // first.
        return query(null, "updated_at DESC, id DESC", null);
    }

    /**
     * The quote with the newest updated_at, or null when none is stored.
     */
    public Quotation getMaxQuotation() {
        // An empty table gives an empty list, and the ternary turns that into null.
        ArrayList<Quotation> list = query(null, "updated_at DESC, id DESC", "1");
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Quotes waiting to be sent; empty, never null.
     */
    public ArrayList<Quotation> getAsyncQuotes() {
        // id ASC hands back the oldest queued quote first.
        return query("progress=0 AND server_id=0", "id ASC", null);
    }

    /**
     * Touches only the progress column and leaves data as it was, so a value of 1 here is seen by
     * query while the stored JSON still holds the old progress.
     */
    public void updateProgress(int id, int progress) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("progress", progress);
        update(id, contentValues);
    }

    /**
     * Marks the quote sent (progress 2) and stores the server's record of it under the same local id.
     */
    public void updateQuotation(int id, Quotation fromServer) {
        ContentValues contentValues = new ContentValues();
        // Progress becomes 2 even when fromServer is null. The quote then leaves the queue because
        // progress is no longer 0, while server_id, updated_at and data keep their old values.
        contentValues.put("progress", 2);
        if (fromServer != null) {
            contentValues.put("server_id", fromServer.getServerId());
            contentValues.put("updated_at", fromServer.getUpdatedAt());
            contentValues.put("data", new Gson().toJson(fromServer));
        }
        update(id, contentValues);
    }

    private void update(int id, ContentValues contentValues) {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            // An id that no row has updates nothing and raises no error.
            db.update(TABLE, contentValues, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    private ArrayList<Quotation> query(String where, String orderBy, String limit) {
        ArrayList<Quotation> arrayList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openToRead();
        try {
            Cursor cursor = db.query(TABLE, null, where, null, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                // A row whose data cannot be turned into a quote throws here. The catch then ends
                // the loop, and the quotes collected so far are returned.
                Quotation quotation = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("data")), Quotation.class);
                // Column values win over the JSON, because update changes these columns without
                // rewriting data.
                quotation.setId(cursor.getInt(cursor.getColumnIndex("id")));
                quotation.setServerId(cursor.getInt(cursor.getColumnIndex("server_id")));
                quotation.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
                arrayList.add(quotation);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return arrayList;
    }

    /**
     * Deletes every quote the server knows (server_id set); quotes made here and not yet sent stay
     * queued.
     */
    public void deleteQuotation() {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            // Rows still at server_id 0 are kept. For example, with server ids 0, 12 and 0 stored,
            // only the row with 12 is deleted.
            db.delete(TABLE, "server_id<>0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }
}
