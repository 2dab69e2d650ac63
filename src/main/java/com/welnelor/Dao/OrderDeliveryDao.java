/*
 * Stores the customer's orders as JSON next to a few plain columns and manages their upload queue.
 * insertOrderDelivery serializes the whole order and upserts it by server id through DbHelper.
 * Reads go through query, which rebuilds each order from the JSON and then overwrites id,
 * server_id and progress with the row's columns, because the update methods change those columns
 * after the JSON was written. The public reads return the newest order, the newest sent one, or
 * all waiting ones. Each call opens and closes the shared DbHelper connection and only prints
 * errors.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * The customer's orders, each kept whole as Gson JSON in data. id is the local row id. An order
 * waits to be sent while progress is 0 and server_id is 0; ConnectServer sets progress 1 while
 * sending, 0 again on failure, and on success the server's id with progress 2.
 */
public class OrderDeliveryDao {

    /**
     * created_at is copied out of the JSON into its own column, because the newest-order queries
     * sort on it.
     */
    public static String CREATE_ORDER_DELIVERY_TABLE =
            "CREATE TABLE order_delivery_table(id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    " ,order_id INTEGER" +
                    " ,customer_id INTEGER" +
                    " ,server_id INTEGER" +
                    " ,progress INTEGER" +
                    " ,created_at TEXT" +
                    " ,data TEXT);";

    private static final String TABLE = "order_delivery_table";

    private DbHelper dbHelper;
    private Context context;

    public OrderDeliveryDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Stores an order and returns its local id (-1 on failure). An order with a server id replaces
     * the row already holding that server id (keeping its local id); one without is a new order
     * made here, queued for upload.
     */
    public long insertOrderDelivery(OrderDelivery order) {
        // result stays -1 when an exception is thrown before the upsert returns.
        long result = -1;
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("order_id", order.getOrderId());
            contentValues.put("customer_id", order.getCustomerId());
            contentValues.put("server_id", order.getServerId());
            contentValues.put("progress", order.getProgress());
            contentValues.put("created_at", order.getCreatedAt());
            // The JSON captures the order as passed, including its id, server id and progress at
            // that moment; reads later overwrite those three from the columns.
            contentValues.put("data", new Gson().toJson(order));
            result = DbHelper.upsertByServerId(db, TABLE, contentValues, order.getServerId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return result;
    }

    /**
     * The newest order by created_at (then by id), or null when none is stored.
     */
    public OrderDelivery getRecentOrderDelivery() {
        // created_at is TEXT, so the sort is by string, which follows time only when every value
        // has the same fixed layout. id DESC breaks ties: of two orders with equal created_at, the
        // later stored one wins.
        ArrayList<OrderDelivery> list = query(null, null, "created_at DESC, id DESC", "1");
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The newest order the server knows (server id above 0), or null when none is stored.
     */
    public OrderDelivery getRecentSentOrder() {
        // Uses the same ordering but skips queued orders, whose server_id is 0. Rows with a NULL
        // server_id are skipped too, because NULL > 0 is not true.
        ArrayList<OrderDelivery> list = query("server_id>0", null, "created_at DESC, id DESC", "1");
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Orders waiting to be sent; empty, never null.
     */
    public ArrayList<OrderDelivery> getAsyncOrders() {
        // Queued orders come back oldest first by local id. Rows holding NULL in either column are
        // left out.
        return query("progress=0 AND server_id=0", null, "id ASC", null);
    }

    /**
     * Changes only the progress column by local id, e.g. to 1 before sending and back to 0 after a
     * failure.
     */
    public void updateProgress(int id, int progress) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("progress", progress);
        update(id, contentValues);
    }

    /**
     * Marks the order sent (progress 2) and stores the server's id for it; the order's own record
     * is kept.
     */
    public void updateServerId(int id, OrderDelivery fromServer) {
        ContentValues contentValues = new ContentValues();
        // Progress becomes 2 even when fromServer is null, and in that case server_id keeps its
        // old value.
        contentValues.put("progress", 2);
        if (fromServer != null)
            contentValues.put("server_id", fromServer.getServerId());
        update(id, contentValues);
    }

    private void update(int id, ContentValues contentValues) {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            // The row is found by local id, not by server id, so callers pass the id that query
            // set on the order.
            db.update(TABLE, contentValues, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    private ArrayList<OrderDelivery> query(String where, String[] args, String orderBy, String limit) {
        ArrayList<OrderDelivery> arrayList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openToRead();
        try {
            // A null limit returns every matching row, and "1" returns at most one; a null orderBy
            // leaves the order to SQLite.
            Cursor cursor = db.query(TABLE, null, where, args, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                // Gson rebuilds the order from data. The three setters below then replace its id,
                // server id and progress with the column values, which are the only fields changed
                // after the insert.
                OrderDelivery order = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("data")), OrderDelivery.class);
                order.setId(cursor.getInt(cursor.getColumnIndex("id")));
                order.setServerId(cursor.getInt(cursor.getColumnIndex("server_id")));
                order.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
                arrayList.add(order);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return arrayList;
    }
}
