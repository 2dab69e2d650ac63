/*
 * Keeps price-per-gallon bands for fuel types in a SQLite table and looks up the band that applies
 * to a fuel type or to an ordered quantity. Each method opens the database through the shared
 * DbHelper, runs one statement and closes it again. Failures are caught and printed, so lookups
 * return null rather than throwing. Quantity lookups compare against the band limits, which are
 * cast from TEXT to numbers inside the SQL query.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.dbadapter.DbHelper;

public class RangeFuelPriceDao {

    /**
     * Band table with a caller-supplied integer id, since there is no AUTOINCREMENT. The band
     * limits and ppg are TEXT, so any numeric comparison has to cast them, as
     * getRangePriceByQuantity does.
     */
    public static String CREATE_RANGE_FUEL_PRICE_TABLE =
            "CREATE TABLE range_fuel_price_table(id INTEGER PRIMARY KEY " +
                    ", ppg TEXT" +
                    " , gallon_start_range TEXT" +
                    " , fuel_type_id INTEGER" +
                    " , gallon_end_range TEXT" +
                    " , created_at TEXT" +
                    " , updated_at TEXT)";


     /**
      * Column names shared by the ContentValues writes and the cursor reads. They must match the
      * table definition above.
      */
     private static final String ID = "id";
    private static final String PPG = "ppg";
    private static final String GALLON_START_RANGE = "gallon_start_range";
    private static final String FUEL_TYPE_ID = "fuel_type_id";
    private static final String GALLON_END_RANGE = "gallon_end_range";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";

    private DbHelper dbHelper;
    private Context context;

    public RangeFuelPriceDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Upserts one band by its id. Nothing is returned, so a caller cannot tell an insert from an
     * update or from a caught failure. The database is opened before the try block, so a failure
     * to open is not caught here.
     */
    public void insertRangeFuelPriceTank(RangeFuelPrice rangeFuelPrice) {
        SQLiteDatabase db = dbHelper.openToWrite();
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put(ID, rangeFuelPrice.getId());
            contentValues.put(PPG, rangeFuelPrice.getPpg());
            contentValues.put(GALLON_START_RANGE, rangeFuelPrice.getGallonStartRange());
            contentValues.put(GALLON_END_RANGE, rangeFuelPrice.getGallonEndRange());
            contentValues.put(FUEL_TYPE_ID, rangeFuelPrice.getFuelTypeId());
            contentValues.put(CREATED_AT, rangeFuelPrice.getCreatedAt());
            contentValues.put(UPDATED_AT, rangeFuelPrice.getUpdatedAt());

            result = db.insert("range_fuel_price_table", null, contentValues);
            // Insert fails when the id already exists, so update that row instead
            if (result == -1) {
                db.update("range_fuel_price_table", contentValues, "id=?", new String[]{rangeFuelPrice.getId() + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Returns the first band stored for a fuel type, or null if there is none. When a fuel type
     * has several bands, the choice among them depends on the order SQLite returns the rows in,
     * because the query has no ORDER BY.
     */
    public RangeFuelPrice getRangePriceByFuelId(int fuelTypeId) {
        SQLiteDatabase db;Cursor cursor;
        RangeFuelPrice rangeFuelPrice = null;
        db = dbHelper.openToWrite();
        try {
            cursor = db.rawQuery("SELECT * FROM range_fuel_price_table where fuel_type_id=" + fuelTypeId, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                rangeFuelPrice = new RangeFuelPrice();
                rangeFuelPrice.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                rangeFuelPrice.setPpg(cursor.getString(cursor.getColumnIndex(PPG)));
                rangeFuelPrice.setFuelTypeId(cursor.getInt(cursor.getColumnIndex(FUEL_TYPE_ID)));
                rangeFuelPrice.setGallonStartRange(cursor.getString(cursor.getColumnIndex(GALLON_START_RANGE)));
                rangeFuelPrice.setGallonEndRange(cursor.getString(cursor.getColumnIndex(GALLON_END_RANGE)));
                rangeFuelPrice.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                rangeFuelPrice.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return rangeFuelPrice;
    }


    /**
     * Finds the band of one fuel type whose start and end limits contain the quantity, and returns
     * null if none does. Only the first matching row is read.
     */
    public RangeFuelPrice getRangePriceByQuantity(int fuelTypeId, float quantity) {
        SQLiteDatabase db ; Cursor cursor;
        RangeFuelPrice rangeFuelPrice = null;
        db = dbHelper.openToWrite();
        try {
            // BETWEEN includes both ends, and the float is written into the SQL as text, for
            // example 100.0. With bands "0"–"100" and "100"–"200", a quantity of 100 matches both,
            // and the row that comes first wins. A quantity of 150 matches only the second band.
            cursor = db.rawQuery("SELECT * FROM range_fuel_price_table where fuel_type_id = " + fuelTypeId +" AND "+ quantity+" BETWEEN cast(gallon_start_range as float) AND cast(gallon_end_range as float)",null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                rangeFuelPrice = new RangeFuelPrice();
                rangeFuelPrice.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                rangeFuelPrice.setPpg(cursor.getString(cursor.getColumnIndex(PPG)));
                rangeFuelPrice.setFuelTypeId(cursor.getInt(cursor.getColumnIndex(FUEL_TYPE_ID)));
                rangeFuelPrice.setGallonStartRange(cursor.getString(cursor.getColumnIndex(GALLON_START_RANGE)));
                rangeFuelPrice.setGallonEndRange(cursor.getString(cursor.getColumnIndex(GALLON_END_RANGE)));
                rangeFuelPrice.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                rangeFuelPrice.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return rangeFuelPrice;
    }

    /**
     * Removes the single band whose primary key equals id. If no row has that id, nothing is
     * deleted.
     */
    public void clearTableWithId(int id){
        SQLiteDatabase db;
        try {
            db = dbHelper.openToWrite();
            db.delete("range_fuel_price_table", "id=?", new String[]{id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * A null where clause makes SQLite delete every row in the table.
     */
    public void deleteRangePrice(){
            SQLiteDatabase db;
        try {
            db = dbHelper.openToWrite();
            db.delete("range_fuel_price_table", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

}
