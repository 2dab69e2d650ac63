/*
 * Links propane cylinder types to addresses in a SQLite table. Each row holds a cylinder id, an
 * address id, a quantity, a price and a tank size. Every method opens the database through the
 * shared DbHelper, runs one statement and closes it before returning. Failures are caught and
 * printed, so callers get -1, null or an empty list. Rows can be read or deleted by their own id,
 * by address, by propane cylinder id, or by the pair of cylinder and address. Inserts fall back to
 * an update on the same id.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.TankCylinder;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

public class TankCylinderDao {

    /**
     * Table definition whose column names must match the constants below. Quantity, price and tank
     * size are TEXT, while the cylinder and address references are INTEGER. Although id is
     * AUTOINCREMENT, insertCylinder writes the caller's id.
     */
    public static String CREATE_TANK_CYLINDER_TABLE =
            "CREATE TABLE tank_Cylinder_table(id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    " ,propane_cylinder_id INTEGER" +
                    " ,address_id INTEGER" +
                    " ,fuel_tank_price TEXT" +
                    " , tank_size TEXT" +
                    " , quantity TEXT" +
                    " ,created_at TEXT" +
                    " ,updated_at TEXT);";

    /**
     * Each name is used both as a ContentValues key and in cursor.getColumnIndex. A name that does
     * not exist in the table makes the read throw inside the catch block.
     */
    private static final String ID = "id";
    private static final String PROPANE_CYLINDER_ID = "propane_cylinder_id";
    private static final String ADDRESS_ID = "address_id";
    private static final String QUANTITY = "quantity";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";
    private static final String FUEL_TANK_PRICE = "fuel_tank_price";
    private static final String TANK_SIZE = "tank_size";

    /**
     * Source of the database for every method. Each call opens it and then closes it with
     * dbHelper.close().
     */
    private DbHelper dbHelper;
    private Context context;

    public TankCylinderDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Returns the new row id. It returns -1 when the update fallback ran and also when an
     * exception was caught, so -1 does not tell a caller whether the data was stored.
     */
    public long insertCylinder(TankCylinder tankCylinder) {
        SQLiteDatabase db;
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID, tankCylinder.getId());
            contentValues.put(PROPANE_CYLINDER_ID, tankCylinder.getPropaneCylinderId());
            contentValues.put(ADDRESS_ID, tankCylinder.getAddressId());
            contentValues.put(QUANTITY, tankCylinder.getQuantity());
            contentValues.put(CREATED_AT, tankCylinder.getCreatedAt());
            contentValues.put(UPDATED_AT, tankCylinder.getUpdatedAt());
            // The model's fuel-type price getter fills the fuel_tank_price column. The readers
            // below pass it back through setFuelTypePrice.
            contentValues.put(FUEL_TANK_PRICE, tankCylinder.getFuelTypePrice());
            contentValues.put(TANK_SIZE, tankCylinder.getTankSize());
            db = dbHelper.openToWrite();
            result = db.insert("tank_Cylinder_table", null, contentValues);
            // Insert fails when the id already exists, so update that row instead
            if (result == -1) {
                db.update("tank_Cylinder_table", contentValues, "id=?", new String[]{tankCylinder.getId() + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return result;
    }

    /**
     * Returns all rows as a new list and copies every column. If a read fails, the rows read so
     * far are still returned. If the table is empty or the query fails, the list is empty.
     */
    public ArrayList<TankCylinder> getTankCylinder() {
        SQLiteDatabase db;
        Cursor cursor;
        ArrayList<TankCylinder> arrayList = new ArrayList<>();
        db = dbHelper.openToRead();
        try {
            // created_at is TEXT, so DESC orders by character comparison. Rows come out newest
            // first only if the stored timestamps sort correctly as text.
            cursor = db.rawQuery("SELECT * FROM tank_Cylinder_table ORDER BY created_at DESC;", null);
            while (cursor.moveToNext()) {
                TankCylinder tankCylinder = new TankCylinder();
                tankCylinder.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                tankCylinder.setPropaneCylinderId(cursor.getInt(cursor.getColumnIndex(PROPANE_CYLINDER_ID)));
                tankCylinder.setAddressId(cursor.getInt(cursor.getColumnIndex(ADDRESS_ID)));
                tankCylinder.setQuantity(cursor.getString(cursor.getColumnIndex(QUANTITY)));
                tankCylinder.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                tankCylinder.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                tankCylinder.setFuelTypePrice(cursor.getString(cursor.getColumnIndex(FUEL_TANK_PRICE)));
                tankCylinder.setTankSize(cursor.getString(cursor.getColumnIndex(TANK_SIZE)));
                arrayList.add(tankCylinder);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return arrayList;
    }


    /**
     * Returns every row for one address. An address with no rows gives an empty list.
     */
    public ArrayList<TankCylinder> getCylinderFromId(int addressID) {
        SQLiteDatabase db;
        Cursor cursor;
        ArrayList<TankCylinder> tankCylinders = new ArrayList<>();
        db = dbHelper.openToWrite();
        try {
            cursor = db.rawQuery("SELECT * FROM tank_Cylinder_table where address_id=" + addressID, null);
            while (cursor.moveToNext()) {
                TankCylinder tankCylinder = new TankCylinder();
                tankCylinder.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                tankCylinder.setPropaneCylinderId(cursor.getInt(cursor.getColumnIndex(PROPANE_CYLINDER_ID)));
                // The stored quantity is never read here. Every returned cylinder has quantity
                // "0", whatever the table holds, so callers receive a zeroed quantity for each
                // tank at the address.
                tankCylinder.setQuantity("0");
                tankCylinder.setAddressId(cursor.getInt(cursor.getColumnIndex(ADDRESS_ID)));
                tankCylinder.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                tankCylinder.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                tankCylinder.setFuelTypePrice(cursor.getString(cursor.getColumnIndex(FUEL_TANK_PRICE)));
                tankCylinder.setTankSize(cursor.getString(cursor.getColumnIndex(TANK_SIZE)));
                tankCylinders.add(tankCylinder);
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return tankCylinders;
    }

    /**
     * Returns every row that points to one propane cylinder id, across all addresses. Unlike
     * getCylinderFromId, it keeps the stored quantity.
     */
    public ArrayList<TankCylinder> getPropaneCylinderFromId(int propaneID) {
        SQLiteDatabase db;
        Cursor cursor;
        ArrayList<TankCylinder> tankCylinders = new ArrayList<>();
        db = dbHelper.openToWrite();
        try {
            cursor = db.rawQuery("SELECT * FROM tank_Cylinder_table where propane_cylinder_id=" + propaneID, null);
            while (cursor.moveToNext()) {
                TankCylinder tankCylinder = new TankCylinder();
                tankCylinder.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                tankCylinder.setPropaneCylinderId(cursor.getInt(cursor.getColumnIndex(PROPANE_CYLINDER_ID)));
                tankCylinder.setQuantity(cursor.getString(cursor.getColumnIndex(QUANTITY)));
                tankCylinder.setAddressId(cursor.getInt(cursor.getColumnIndex(ADDRESS_ID)));
                tankCylinder.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                tankCylinder.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                tankCylinder.setFuelTypePrice(cursor.getString(cursor.getColumnIndex(FUEL_TANK_PRICE)));
                tankCylinder.setTankSize(cursor.getString(cursor.getColumnIndex(TANK_SIZE)));
                tankCylinders.add(tankCylinder);
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return tankCylinders;
    }

    /**
     * Returns only the first row that points to the given propane cylinder id, or null if there is
     * none. With several addresses holding that cylinder, the choice depends on the order SQLite
     * returns the rows in, because there is no ORDER BY.
     */
    public TankCylinder getCylinderBySinglePropaneId(int propaneID) {
        SQLiteDatabase db;Cursor cursor;
        TankCylinder tankCylinder = null;
        db = dbHelper.openToWrite();
        try {
            cursor = db.rawQuery("SELECT * FROM tank_Cylinder_table where propane_cylinder_id=" + propaneID, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                tankCylinder = new TankCylinder();
                // propane_cylinder_id is not copied onto the result. The returned object's propane
                // cylinder id is left as the TankCylinder default, not the value stored in the
                // row.
                tankCylinder.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                tankCylinder.setQuantity(cursor.getString(cursor.getColumnIndex(QUANTITY)));
                tankCylinder.setAddressId(cursor.getInt(cursor.getColumnIndex(ADDRESS_ID)));
                tankCylinder.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                tankCylinder.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                tankCylinder.setFuelTypePrice(cursor.getString(cursor.getColumnIndex(FUEL_TANK_PRICE)));
                tankCylinder.setTankSize(cursor.getString(cursor.getColumnIndex(TANK_SIZE)));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return tankCylinder;
    }

    /**
     * The where clause "1" is true for every row, so every address link is removed.
     */
    public void clearTable() {
        SQLiteDatabase db;
        try {
            db = dbHelper.openToWrite();
            db.delete("tank_Cylinder_table", "1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Deletes every row for one address. If the address has no rows, nothing happens.
     */
    public void clearTableWithAddressId(int addressId) {
        SQLiteDatabase db;
        try {
            db = dbHelper.openToWrite();
            db.delete("tank_Cylinder_table", "address_id=?", new String[]{addressId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Looks up the row for one cylinder type at one address and returns null if the pair is not
     * stored. As in getCylinderBySinglePropaneId, the propane cylinder id is not set on the
     * result.
     */
    public TankCylinder getTankFromCylinder(int propaneCylinderID, int addressId) {
        SQLiteDatabase db;
        Cursor cursor;
        TankCylinder tankCylinder = null;
        db = dbHelper.openToWrite();
        try {
            // Both conditions must hold. If the same pair was stored more than once, only the
            // first row returned is read.
            cursor = db.rawQuery("SELECT * FROM tank_Cylinder_table where propane_cylinder_id=" + propaneCylinderID + " AND address_id = " + addressId, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                tankCylinder = new TankCylinder();
                tankCylinder.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                tankCylinder.setQuantity(cursor.getString(cursor.getColumnIndex(QUANTITY)));
                tankCylinder.setAddressId(cursor.getInt(cursor.getColumnIndex(ADDRESS_ID)));
                tankCylinder.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                tankCylinder.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                tankCylinder.setFuelTypePrice(cursor.getString(cursor.getColumnIndex(FUEL_TANK_PRICE)));
                tankCylinder.setTankSize(cursor.getString(cursor.getColumnIndex(TANK_SIZE)));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return tankCylinder;
    }


    /**
     * Deletes one row by its own primary key, not by the propane cylinder id.
     */
    public void clearTableWithCylinderId(int cylinderId) {
        SQLiteDatabase db;
        try {
            db = dbHelper.openToWrite();
            db.delete("tank_Cylinder_table", "id=?", new String[]{cylinderId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * Returns the number of rows deleted. The result is 0 when no row points to that propane id
     * and -1 only when an exception was caught. For example, a cylinder type linked to three
     * addresses returns 3.
     */
    public long deleteRowByPorpaneId(int propaneId) {
        SQLiteDatabase db;
        long result = -1;
        try {
            db = dbHelper.openToWrite();
            result = db.delete("tank_Cylinder_table", "propane_cylinder_id=?", new String[]{propaneId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return result;
    }
}
