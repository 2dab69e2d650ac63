/*
 * Stores the fuel types, each with a name, price and update time, keyed by the id given on the
 * model. They can be looked up as a whole list, by id or by name. All reads share the private
 * query, which sorts by id and turns each row into a FuelTypes; the single lookups take the first
 * result or null. FuelTankDao's join reads names and prices from this table, so clearing it leaves
 * tanks without them. Each method opens and closes the DbHelper connection and only prints errors.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.FuelTypes;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * Local copy of the company's fuel types (from the company details reply).
 */
public class FuelTypeDao {

    /**
     * There is no AUTOINCREMENT, because every row takes the id carried by FuelTypes.
     */
    public static String CREATE_FUEL_TYPE_TABLE =
            "CREATE TABLE fuel_type_table(id INTEGER PRIMARY KEY" +
                    " ,name TEXT" +
                    " ,price TEXT" +
                    " ,updated_at TEXT);";

    private static final String TABLE = "fuel_type_table";

    private DbHelper dbHelper;
    private Context context;

    public FuelTypeDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Inserts, or replaces the row with the same id.
     */
    public void insertFuelType(FuelTypes fuelTypes) {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues contentValues = new ContentValues();
            // Because id is always written, CONFLICT_REPLACE overwrites the type with the same id
            // in full, e.g. a new price for id 3 replaces the whole old row 3.
            contentValues.put("id", fuelTypes.getId());
            contentValues.put("name", fuelTypes.getName());
            contentValues.put("price", fuelTypes.getPrice());
            contentValues.put("updated_at", fuelTypes.getUpdatedAt());
            db.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Every fuel type by id; empty, never null.
     */
    public ArrayList<FuelTypes> getFuelTypes() {
        // A null where clause and null args return every row in id order.
        return query(null, null);
    }

    /**
     * The fuel type with this id, or null.
     */
    public FuelTypes getFuelTypes(int fuelTypeId) {
        ArrayList<FuelTypes> list = query("id=?", new String[]{String.valueOf(fuelTypeId)});
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The fuel type with this name, or null.
     */
    public FuelTypes getFuelTypeId(String fuelTypeName) {
        // The name is matched exactly and case-sensitively. String.valueOf turns a null name into
        // the text "null", so a null name finds only a type literally stored under that text. With
        // duplicate names, the lowest id wins.
        ArrayList<FuelTypes> list = query("name=?", new String[]{String.valueOf(fuelTypeName)});
        return list.size() > 0 ? list.get(0) : null;
    }

    private ArrayList<FuelTypes> query(String where, String[] args) {
        ArrayList<FuelTypes> arrayList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openToRead();
        try {
            // id ASC is what makes the single-row lookups above return the lowest matching id.
            Cursor cursor = db.query(TABLE, null, where, args, null, null, "id ASC");
            while (cursor.moveToNext()) {
                FuelTypes fuelTypes = new FuelTypes();
                fuelTypes.setId(cursor.getInt(cursor.getColumnIndex("id")));
                fuelTypes.setName(cursor.getString(cursor.getColumnIndex("name")));
                fuelTypes.setPrice(cursor.getString(cursor.getColumnIndex("price")));
                fuelTypes.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
                arrayList.add(fuelTypes);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return arrayList;
    }

    /**
     * Removes every fuel type. Tanks read afterwards get null fuel type names and prices until
     * types are stored again.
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
