/*
 * Keeps fuel tanks per address and reads them joined with fuel_type_table, so each FuelTank
 * carries its fuel type's name and price. All reads go through query, which appends the caller's
 * condition (sometimes with an ORDER BY) to the shared SELECT and maps the joined columns. Deletes
 * go through delete with at most one integer argument. Tank ids are strings on the model and
 * integers in the table, converted on insert and on read. Each method opens and closes the shared
 * DbHelper connection and only prints errors.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welnelor.Model.FuelTank;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * The fuel tanks of the customer's addresses. Reads fill each tank's fuel type name and price from
 * fuel_type_table (null while that fuel type is unknown).
 */
public class FuelTankDao {

    /**
     * There is no AUTOINCREMENT, so a tank inserted without an id gets SQLite's next rowid,
     * usually one above the largest id in use.
     */
    public static String CREATE_FUEL_TANK_TABLE =
            "CREATE TABLE fuel_tank_table(id INTEGER PRIMARY KEY" +
                    " ,address_id INTEGER" +
                    " ,fuel_type_id INTEGER" +
                    " ,tank_size TEXT);";

    private static final String TABLE = "fuel_tank_table";
    /**
     * LEFT JOIN keeps tanks whose fuel_type_id matches no fuel type; their name and price come
     * back null. The text ends in "WHERE ", so every caller must supply a condition.
     */
    private static final String SELECT = "SELECT t.*, f.name AS fuel_type_name, f.price AS fuel_type_price" +
            " FROM fuel_tank_table t LEFT JOIN fuel_type_table f ON f.id = t.fuel_type_id WHERE ";

    private DbHelper dbHelper;
    private Context context;

    public FuelTankDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Inserts, or replaces the tank with the same id. A tank without a numeric id gets a new one.
     */
    public void insertFuelTank(FuelTank fuelTank) {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues contentValues = new ContentValues();
            // isDigitsOnly turns away ids like "12a" or "-3", which then get a new id. A digit
            // string too long for an int, e.g. "99999999999", makes parseInt throw, the catch
            // prints it, and nothing is written.
            if (!TextUtils.isEmpty(fuelTank.getId()) && TextUtils.isDigitsOnly(fuelTank.getId()))
                contentValues.put("id", Integer.parseInt(fuelTank.getId()));
            contentValues.put("address_id", fuelTank.getAddressId());
            contentValues.put("fuel_type_id", fuelTank.getFuelTypeId());
            contentValues.put("tank_size", fuelTank.getTankSize());
            db.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * The tanks of one address by id; empty, never null.
     */
    public ArrayList<FuelTank> getFuelTanksByAddressId(int addressId) {
        // The ORDER BY rides in the condition string because query appends it straight after
        // WHERE. The int is bound as text, and SQLite compares it to the INTEGER column
        // numerically.
        return query("t.address_id=? ORDER BY t.id", String.valueOf(addressId));
    }

    /**
     * The tank with this id at this address, or null.
     */
    public FuelTank getFuelTypesById(int fuelTankId, int addressId) {
        // No ordering is needed, because id is the primary key and at most one row can match.
        ArrayList<FuelTank> list = query("t.id=? AND t.address_id=?", String.valueOf(fuelTankId), String.valueOf(addressId));
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The first tank of this fuel type at this address, or null.
     */
    public FuelTank getFuelTypesByFuelTypeId(int fuelTypeId, int addressId) {
        // When an address has several tanks of one fuel type, the one with the lowest id is
        // returned.
        ArrayList<FuelTank> list = query("t.fuel_type_id=? AND t.address_id=? ORDER BY t.id", String.valueOf(fuelTypeId), String.valueOf(addressId));
        return list.size() > 0 ? list.get(0) : null;
    }

    private ArrayList<FuelTank> query(String where, String... args) {
        ArrayList<FuelTank> arrayList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openToRead();
        try {
            Cursor cursor = db.rawQuery(SELECT + where, args);
            while (cursor.moveToNext()) {
                FuelTank fuelTank = new FuelTank();
                // The INTEGER id goes back to the model as text, e.g. 7 becomes "7".
                fuelTank.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("id"))));
                fuelTank.setAddressId(cursor.getInt(cursor.getColumnIndex("address_id")));
                fuelTank.setFuelTypeId(cursor.getInt(cursor.getColumnIndex("fuel_type_id")));
                fuelTank.setTankSize(cursor.getString(cursor.getColumnIndex("tank_size")));
                fuelTank.setFuelTypeName(cursor.getString(cursor.getColumnIndex("fuel_type_name")));
                // price is TEXT in fuel_type_table, so it is handed over as the stored string, or
                // null when the join found no fuel type.
                fuelTank.setFuelTypePrice(cursor.getString(cursor.getColumnIndex("fuel_type_price")));
                arrayList.add(fuelTank);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return arrayList;
    }

    public void clearTableWithAddressId(int addressId) {
        // Removes every tank of one address, e.g. before that address's tanks are written again.
        delete("address_id=?", addressId);
    }

    /**
     * Deletes one tank by its id.
     */
    public void clearTableWithAddressFuelId(int fuelTankId) {
        delete("id=?", fuelTankId);
    }

    public void clearTable() {
        // A null condition removes every row. The 0 is ignored because delete builds no arguments
        // for a null condition.
        delete(null, 0);
    }

    private void delete(String where, int id) {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            // Arguments are built only when there is a condition, because binding an argument with
            // no placeholder makes the call fail.
            db.delete(TABLE, where, where == null ? null : new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }
}
