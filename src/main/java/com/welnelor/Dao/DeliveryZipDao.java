/*
 * Stores the zip codes the company delivers to and answers whether one given zip is among them.
 * Inserts go through insertDeliveryZip. Reads go through the private query, which builds
 * DeliveryZip objects sorted by zip code. getDeliveryZip lists every row, and
 * getDeliveryZipParticular filters on one trimmed zip. Every method opens and closes the shared
 * DbHelper connection itself and only prints errors.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.DeliveryZip;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * The zip codes the company delivers to (from the company details reply).
 */
public class DeliveryZipDao {

    public static String CREATE_DELIVERY_ZIP_TABLE =
            "CREATE TABLE delivery_zip_table(id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    " ,zip_code TEXT);";

    private static final String TABLE = "delivery_zip_table";

    private DbHelper dbHelper;
    private Context context;

    public DeliveryZipDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Replaces the row with the same id; an id of 0 or less gets a new one.
     */
    public void insertDeliveryZip(DeliveryZip deliveryZip) {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues contentValues = new ContentValues();
            // A positive id replaces that row through CONFLICT_REPLACE; otherwise AUTOINCREMENT
            // assigns a fresh id.
            if (deliveryZip.getId() > 0)
                contentValues.put("id", deliveryZip.getId());
            contentValues.put("zip_code", deliveryZip.getZipCode());
            db.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    public ArrayList<DeliveryZip> getDeliveryZip() {
        // A null where clause and null args select every row, ordered as query does.
        return query(null, null);
    }

    /**
     * The stored zip equal to the given one (surrounding spaces ignored). Never null: a zip that is
     * not served gives a DeliveryZip whose zip code is empty.
     */
    public DeliveryZip getDeliveryZipParticular(String zip) {
        // Both sides are trimmed, so a stored " 12345" matches the input "12345 ". A null input is
        // turned into an empty string before binding, so the query never gets a null argument.
        ArrayList<DeliveryZip> list = query("trim(zip_code)=?", new String[]{zip == null ? "" : zip.trim()});
        // A matching row whose zip_code is null still counts as not served. With duplicate rows
        // for one zip, the first row returned is used.
        if (list.size() > 0 && list.get(0).getZipCode() != null)
            return list.get(0);
        DeliveryZip notServed = new DeliveryZip();
        notServed.setZipCode("");
        return notServed;
    }

    private ArrayList<DeliveryZip> query(String where, String[] args) {
        ArrayList<DeliveryZip> arrayList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openToRead();
        try {
            // zip_code is TEXT, so ASC sorts as strings: "02110" comes before "10001", and "9"
            // comes after "10001".
            Cursor cursor = db.query(TABLE, null, where, args, null, null, "zip_code ASC");
            while (cursor.moveToNext()) {
                DeliveryZip deliveryZip = new DeliveryZip();
                deliveryZip.setId(cursor.getInt(cursor.getColumnIndex("id")));
                deliveryZip.setZipCode(cursor.getString(cursor.getColumnIndex("zip_code")));
                arrayList.add(deliveryZip);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return arrayList;
    }

    /**
     * Deletes every zip, so until rows are inserted again getDeliveryZipParticular reports every
     * zip as not served.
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
