/*
 * Keeps tiered price settings per fuel type in one SQLite table, with an insert that can overwrite
 * by id, a read of one fuel type's newest row, and a wipe of the whole table. Every method takes
 * the shared DbHelper instance, opens the database, runs one statement inside a try whose catch
 * only prints the stack trace, and then closes the helper. No handle is held between calls, and a
 * failed statement never reaches the caller as an exception. Prices and surcharges travel as
 * strings both into and out of the table.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.PropotionalPrice;
import com.welnelor.dbadapter.DbHelper;

/**
 * Tiered ("propotional_price") prices per fuel type.
 */
public class PropotionalPriceDao {

    /**
     * Creation SQL for the table. The five price and surcharge columns are TEXT, so values come
     * back exactly as they were stored. Nothing makes fuel_type_id unique, so one fuel type can
     * gather several rows.
     */
    public static String CREATE_PROPOTIONAL_PRICE_TABLE =
            "CREATE TABLE propotional_price_table(id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    " ,fuel_type_id INTEGER" +
                    " ,min_price TEXT" +
                    " ,max_price TEXT" +
                    " ,steady_price TEXT" +
                    " ,minimum_surcharge TEXT" +
                    " ,maximum_surcharge TEXT);";

    private static final String TABLE = "propotional_price_table";

    private DbHelper dbHelper;
    private Context context;

    public PropotionalPriceDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Inserts, or replaces the row with the same id; an id of 0 or less gets a new one.
     */
    public void insertPropotionalPriceTank(PropotionalPrice price) {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues contentValues = new ContentValues();
            // Leaving id out lets AUTOINCREMENT assign the next one. With id 5 set,
            // CONFLICT_REPLACE deletes the existing row 5 and writes this one in its place.
            if (price.getId() > 0)
                contentValues.put("id", price.getId());
            contentValues.put("fuel_type_id", price.getFuelTypeId());
            contentValues.put("min_price", price.getMinPrice());
            contentValues.put("max_price", price.getMaxPrice());
            contentValues.put("steady_price", price.getSteadyPrice());
            contentValues.put("minimum_surcharge", price.getMinimumSurcharge());
            contentValues.put("maximum_surcharge", price.getMaximumSurcharge());
            // A failing insert is only printed by the catch below, so the caller cannot tell it
            // was lost.
            db.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed after the catch, so the helper is closed whether or not the insert threw.
        dbHelper.close();
    }

    /**
     * The fuel type's prices (the newest row when there are several), or null.
     */
    public PropotionalPrice getPriceByFuelId(int fuelTypeId) {
        PropotionalPrice price = null;
        SQLiteDatabase db = dbHelper.openToRead();
        try {
            // Ordering by id DESC with limit "1" reads only the highest id, so rows 4 and 9 for
            // fuel type 3 give row 9.
            Cursor cursor = db.query(TABLE, null, "fuel_type_id=?", new String[]{String.valueOf(fuelTypeId)}, null, null, "id DESC", "1");
            // When no row matches, moveToFirst is false and price stays null.
            if (cursor.moveToFirst()) {
                price = new PropotionalPrice();
                price.setId(cursor.getInt(cursor.getColumnIndex("id")));
                price.setFuelTypeId(cursor.getInt(cursor.getColumnIndex("fuel_type_id")));
                price.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
                price.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
                price.setSteadyPrice(cursor.getString(cursor.getColumnIndex("steady_price")));
                price.setMinimumSurcharge(cursor.getString(cursor.getColumnIndex("minimum_surcharge")));
                price.setMaximumSurcharge(cursor.getString(cursor.getColumnIndex("maximum_surcharge")));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return price;
    }

    /**
     * Deletes every row.
     */
    public void deletePropotionalPrice() {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            // A null where clause matches every row.
            db.delete(TABLE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }
}
