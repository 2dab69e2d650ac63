/*
 * SQLite access for the company's contact details in company_table. The column list and the
 * Company-to-row mapping are package helpers, so a sub-company table can share the same layout.
 * Inserts replace by id, and the getter reads back the lowest-id row, or null. Every method opens
 * the shared DbHelper and closes it before returning, even after a caught error.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Company;
import com.welnelor.dbadapter.DbHelper;

/**
 * The company's contact details (from the company details reply); one row.
 */
public class CompanyDao {

    /**
     * companyColumns supplies the rest of the statement, including the closing parenthesis and
     * semicolon.
     */
    public static String CREATE_COMPANY_TABLE =
            "CREATE TABLE company_table(id INTEGER PRIMARY KEY" + companyColumns();

    private static final String TABLE = "company_table";

    private DbHelper dbHelper;
    private Context context;

    public CompanyDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Column list shared with the sub-company table.
     */
    static String companyColumns() {
        // The latititue spelling is used the same way here, in toValues and in getCompanyDetails;
        // all three must change together.
        return " ,name TEXT ,phone_number TEXT ,street_address TEXT ,city TEXT ,state TEXT ,email TEXT" +
                " ,latititue TEXT ,longitude TEXT);";
    }

    static ContentValues toValues(Company company) {
        ContentValues contentValues = new ContentValues();
        // The id is written as given, so with CONFLICT_REPLACE a company with the same id
        // overwrites the stored row.
        contentValues.put("id", company.getId());
        contentValues.put("name", company.getName());
        contentValues.put("phone_number", company.getPhoneNumber());
        contentValues.put("street_address", company.getStreetAddress());
        contentValues.put("city", company.getCity());
        contentValues.put("state", company.getState());
        contentValues.put("email", company.getEmail());
        contentValues.put("latititue", company.getLatititue());
        contentValues.put("longitude", company.getLongitude());
        return contentValues;
    }

    /**
     * Inserts, or replaces the row with the same id.
     */
    public void insertcompany(Company company) {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            db.insertWithOnConflict(TABLE, null, toValues(company), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

    /**
     * The stored company, or null before the company details were fetched.
     */
    public Company getCompanyDetails() {
        Company company = null;
        SQLiteDatabase db = dbHelper.openToRead();
        try {
            // Ascending id with limit 1: if several rows exist, only the one with the lowest id is
            // returned.
            Cursor cursor = db.query(TABLE, null, null, null, null, null, "id ASC", "1");
            if (cursor.moveToFirst()) {
                company = new Company();
                company.setId(cursor.getInt(cursor.getColumnIndex("id")));
                company.setName(cursor.getString(cursor.getColumnIndex("name")));
                company.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone_number")));
                company.setStreetAddress(cursor.getString(cursor.getColumnIndex("street_address")));
                company.setCity(cursor.getString(cursor.getColumnIndex("city")));
                company.setState(cursor.getString(cursor.getColumnIndex("state")));
                company.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                company.setLatititue(cursor.getString(cursor.getColumnIndex("latititue")));
                company.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return company;
    }

    /**
     * After this, getCompanyDetails returns null until the next insert.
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
