/*
 * Keeps a queue of feedback for upload. Each row stores the whole Feedback as JSON next to the
 * server_id and progress columns that drive the queue. getAsyncFeedbacks rebuilds the waiting
 * items from the JSON and overlays the row's own id, server_id and progress. updateProgress and
 * updateServerId each change one column of a row by local id through the shared update helper.
 * Every call opens and closes the DbHelper connection and only prints errors.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.welnelor.Model.Feedback;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * Feedback queued for upload, kept whole as Gson JSON in data. Waits while progress is 0 and
 * server_id is 0; ConnectServer sets 1 while sending, 0 on failure, 2 and the server's id when sent.
 */
public class FeedbackDao {

    public static String CREATE_FEEDBACK_TABLE =
            "CREATE TABLE feedback_table(id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    " ,server_id INTEGER" +
                    " ,progress INTEGER" +
                    " ,data TEXT);";

    private static final String TABLE = "feedback_table";

    private DbHelper dbHelper;
    private Context context;

    public FeedbackDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Feedback waiting to be sent; empty, never null.
     */
    public ArrayList<Feedback> getAsyncFeedbacks() {
        ArrayList<Feedback> arrayList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openToRead();
        try {
            // Rows holding NULL in progress or server_id fail these equality tests, so only rows
            // with explicit zeros in both are returned, oldest local id first.
            Cursor cursor = db.query(TABLE, null, "progress=0 AND server_id=0", null, null, null, "id ASC");
            while (cursor.moveToNext()) {
                Feedback feedback = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("data")), Feedback.class);
                // The column values replace any id, server id or progress inside the JSON, because
                // the columns are what the update methods change after the row was written.
                feedback.setId(cursor.getInt(cursor.getColumnIndex("id")));
                feedback.setServerId(cursor.getInt(cursor.getColumnIndex("server_id")));
                feedback.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
                arrayList.add(feedback);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return arrayList;
    }

    /**
     * Changes only the progress column, e.g. 1 while sending or back to 0 after a failure. The
     * JSON in data is left as it was.
     */
    public void updateProgress(int id, int progress) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("progress", progress);
        update(id, contentValues);
    }

    /**
     * Writes only server_id. Progress has to be set with its own updateProgress call, unlike
     * OrderDeliveryDao, where one call sets both.
     */
    public void updateServerId(int id, int serverId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("server_id", serverId);
        update(id, contentValues);
    }

    private void update(int id, ContentValues contentValues) {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            // An id with no row updates nothing and raises no error, so a stale id passes
            // silently.
            db.update(TABLE, contentValues, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }
}
