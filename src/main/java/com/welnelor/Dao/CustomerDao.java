/*
 * Holds the signed-in customer as a single row. insertData swaps the stored row for a new one
 * inside a transaction, and getCustomer reads it back into a Customer or gives null. Both methods
 * open and close the shared DbHelper connection themselves. Failures are printed, not thrown, so a
 * thrown write keeps the old customer, and a failed read can return null or a customer with only
 * some fields set.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Customer;
import com.welnelor.dbadapter.DbHelper;

/**
 * The signed-in customer: the table holds at most one row.
 */
public class CustomerDao {

    /**
     * id has no AUTOINCREMENT here, because the customer's own id from the Customer object is
     * stored as given.
     */
    public static String CREATE_CUSTOMER_TABLE =
            "CREATE TABLE customer_table(id INTEGER PRIMARY KEY" +
                    " ,name TEXT" +
                    " ,email TEXT" +
                    " ,phone_number TEXT" +
                    " ,street TEXT" +
                    " ,city TEXT" +
                    " ,state TEXT" +
                    " ,zip TEXT" +
                    " ,account_number TEXT" +
                    " ,sub_account TEXT);";

    private static final String TABLE = "customer_table";

    private DbHelper dbHelper;
    private Context context;

    public CustomerDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Stores the customer in place of any previous one.
     */
    public void insertData(Customer customer) {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues contentValues = new ContentValues();
            // The id is always written, so the row carries the customer's id, e.g. 42, rather than
            // a generated one.
            contentValues.put("id", customer.getId());
            contentValues.put("name", customer.getName());
            contentValues.put("email", customer.getEmail());
            contentValues.put("phone_number", customer.getPhoneNumber());
            contentValues.put("street", customer.getStreet());
            contentValues.put("city", customer.getCity());
            contentValues.put("state", customer.getState());
            contentValues.put("zip", customer.getZip());
            contentValues.put("account_number", customer.getAccountNumber());
            contentValues.put("sub_account", customer.getSubAccount());
            // Delete and insert share one transaction. If anything throws before
            // setTransactionSuccessful, endTransaction rolls the delete back and the previous
            // customer stays instead of the table being left empty.
            db.beginTransaction();
            try {
                db.delete(TABLE, null, null);
                db.insert(TABLE, null, contentValues);
                db.setTransactionSuccessful();
            } finally {
                // endTransaction commits only when setTransactionSuccessful was reached and rolls
                // back otherwise. It sits in finally so the transaction is always ended before the
                // connection is closed.
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * The stored customer, or null when nobody has signed in.
     */
    public Customer getCustomer() {
        Customer customer = null;
        SQLiteDatabase db = dbHelper.openToRead();
        try {
            // The limit "1" reads at most one row. Since insertData clears the table before each
            // insert, that row is the latest stored customer.
            Cursor cursor = db.query(TABLE, null, null, null, null, null, null, "1");
            // On an empty table this block is skipped and customer stays null, which is what
            // callers see when nobody is stored.
            if (cursor.moveToFirst()) {
                customer = new Customer();
                customer.setId(cursor.getInt(cursor.getColumnIndex("id")));
                customer.setName(cursor.getString(cursor.getColumnIndex("name")));
                customer.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                customer.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone_number")));
                customer.setStreet(cursor.getString(cursor.getColumnIndex("street")));
                customer.setCity(cursor.getString(cursor.getColumnIndex("city")));
                customer.setState(cursor.getString(cursor.getColumnIndex("state")));
                customer.setZip(cursor.getString(cursor.getColumnIndex("zip")));
                customer.setAccountNumber(cursor.getString(cursor.getColumnIndex("account_number")));
                customer.setSubAccount(cursor.getString(cursor.getColumnIndex("sub_account")));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return customer;
    }
}
