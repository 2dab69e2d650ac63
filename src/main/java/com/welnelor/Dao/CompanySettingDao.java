/*
 * Keeps the company's name/value settings in one SQLite table. insertComSettings writes one row at
 * a time, getCompanySettings reads them all back, and clearTable empties the table. Each method
 * opens the shared DbHelper connection itself and closes it before returning, so the calls need no
 * order. A failed SQL call is only printed, so the caller gets no written row, or an empty or
 * partial list, with no exception.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.CompanySettings;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * The company's name/value settings (from the company details reply).
 */
public class CompanySettingDao {

    /**
     * AUTOINCREMENT hands rows without an id rising ids that SQLite never reuses, even after
     * clearTable.
     */
    public static String CREATE_COMPANY_SETTING_TABLE =
            "CREATE TABLE company_setting_table(id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    " ,name TEXT" +
                    " ,value TEXT);";

    private static final String TABLE = "company_setting_table";

    private DbHelper dbHelper;
    private Context context;

    public CompanySettingDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Replaces the row with the same id; an id of 0 or less gets a new one.
     */
    public void insertComSettings(CompanySettings companySettings) {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            ContentValues contentValues = new ContentValues();
            // Leaving id out when it is 0 or less lets SQLite assign one. A positive id, e.g. 5,
            // makes CONFLICT_REPLACE drop the old row 5 and write this one in its place.
            if (companySettings.getId() > 0)
                contentValues.put("id", companySettings.getId());
            contentValues.put("name", companySettings.getName());
            contentValues.put("value", companySettings.getValue());
            db.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The close sits after the try, so the connection is released even when the insert threw.
        dbHelper.close();
    }

    /**
     * Every stored setting in insertion order; empty, never null.
     */
    public ArrayList<CompanySettings> getCompanySettings() {
        ArrayList<CompanySettings> arrayList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.openToRead();
        try {
            // Sorting by id gives insertion order for new rows. A row replaced through an explicit
            // id keeps that id's place in the order.
            Cursor cursor = db.query(TABLE, null, null, null, null, null, "id ASC");
            while (cursor.moveToNext()) {
                CompanySettings companySettings = new CompanySettings();
                companySettings.setId(cursor.getInt(cursor.getColumnIndex("id")));
                companySettings.setName(cursor.getString(cursor.getColumnIndex("name")));
                companySettings.setValue(cursor.getString(cursor.getColumnIndex("value")));
                arrayList.add(companySettings);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return arrayList;
    }

    /**
     * With a null where clause every row is deleted, and null args are passed because there is
     * nothing to bind.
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
