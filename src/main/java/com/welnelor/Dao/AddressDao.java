/*
 * SQLite access for address_table. Every read goes through query, which loads the rows in id order
 * and attaches each address's fuel tanks from FuelTankDao. The two public getters then add
 * cylinder tanks in different ways. insertAddress writes only the address row. deleteAddressInfo
 * also clears both tank tables for that address. Every method opens the shared DbHelper and closes
 * it before returning, even after a caught error.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Address;
import com.welnelor.Model.TankCylinder;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * The customer's delivery addresses. Reads load each address's fuel tanks (FuelTankDao) and
 * cylinder tanks (TankCylinderDao); its lists are never null.
 */
public class AddressDao {

    /**
     * Keyed by the server's address id, which is what lets insertAddress replace an existing row.
     */
    public static String CREATE_ADDRESS_TABLE =
            "CREATE TABLE address_table(id INTEGER PRIMARY KEY" +
                    " ,customer_id INTEGER" +
                    " ,street TEXT" +
                    " ,city TEXT" +
                    " ,state TEXT" +
                    " ,zip TEXT" +
                    " ,sub_account_no TEXT);";

    private static final String TABLE = "address_table";

    private DbHelper dbHelper;
    private Context context;

    public AddressDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Stores the address row only (not its tanks), replacing the row with the same id. An address
     * without a server id (what Parsing.getNewAddress gives for a failed reply) is not stored.
     */
    public long insertAddress(Address address, int customerId) {
        long result = -1;
        if (address.getId() <= 0)
            return result;
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", address.getId());
            contentValues.put("customer_id", customerId);
            contentValues.put("street", address.getStreet());
            contentValues.put("city", address.getCity());
            contentValues.put("state", address.getState());
            contentValues.put("zip", address.getZip());
            contentValues.put("sub_account_no", address.getSubAccountNo());
            // Storing the same id again overwrites the row. The result is the row id, or -1 when
            // the insert failed or was skipped.
            result = db.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return result;
    }

    /**
     * Every address by id, for the order form: cylinder quantities start at "0" (see
     * TankCylinderDao.getCylinderFromId).
     */
    public ArrayList<Address> getAddress() {
        // query has already attached the fuel tanks; only the cylinders are added here.
        ArrayList<Address> arrayList = query(null, null);
        TankCylinderDao tankCylinderDao = new TankCylinderDao(context);
        for (Address address : arrayList) {
            address.getTankCylinderArrayList().addAll(tankCylinderDao.getCylinderFromId(address.getId()));
        }
        return arrayList;
    }

    /**
     * The address with this id and its stored cylinder quantities, or null.
     */
    public Address getAddressFromId(int addressId) {
        ArrayList<Address> arrayList = query("id=?", new String[]{String.valueOf(addressId)});
        if (arrayList.size() == 0)
            return null;
        Address address = arrayList.get(0);
        // Reads every stored cylinder row and keeps those for this address, so quantities come
        // from the table rather than starting at 0 as in getAddress.
        for (TankCylinder tankCylinder : new TankCylinderDao(context).getTankCylinder()) {
            if (tankCylinder.getAddressId() == addressId)
                address.getTankCylinderArrayList().add(tankCylinder);
        }
        return address;
    }

    private ArrayList<Address> query(String where, String[] args) {
        ArrayList<Address> arrayList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openToRead();
        try {
            // Ordered by id, so repeated reads return the same order.
            Cursor cursor = db.query(TABLE, null, where, args, null, null, "id ASC");
            while (cursor.moveToNext()) {
                Address address = new Address();
                address.setId(cursor.getInt(cursor.getColumnIndex("id")));
                address.setStreet(cursor.getString(cursor.getColumnIndex("street")));
                address.setCity(cursor.getString(cursor.getColumnIndex("city")));
                address.setState(cursor.getString(cursor.getColumnIndex("state")));
                address.setZip(cursor.getString(cursor.getColumnIndex("zip")));
                address.setSubAccountNo(cursor.getString(cursor.getColumnIndex("sub_account_no")));
                arrayList.add(address);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closed before the fuel tanks are attached, so a failed read still closes the database
        // and returns an empty list.
        dbHelper.close();
        FuelTankDao fuelTankDao = new FuelTankDao(context);
        for (Address address : arrayList) {
            address.setFuelTypesArrayList(fuelTankDao.getFuelTanksByAddressId(address.getId()));
        }
        return arrayList;
    }

    /**
     * Deletes the address with its fuel tanks and cylinder tanks; returns the address rows deleted.
     */
    public int deleteAddressInfo(int addressId) {
        int result = 0;
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            // Returns 1 when the address existed and 0 when it did not; the tank rows are cleared
            // in both cases.
            result = db.delete(TABLE, "id=?", new String[]{String.valueOf(addressId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        // Both tank tables are cleared through their own DAOs after this helper is closed.
        new FuelTankDao(context).clearTableWithAddressId(addressId);
        new TankCylinderDao(context).clearTableWithAddressId(addressId);
        return result;
    }

    /**
     * Deletes every address row (tanks are cleared through their own DAOs).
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
