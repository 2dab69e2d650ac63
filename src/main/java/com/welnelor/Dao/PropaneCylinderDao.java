/*
 * Stores and reads propane cylinder rows in a local SQLite table, mapping each row to and from a
 * PropaneCylinder object. Every method opens the database through the shared DbHelper, does one
 * insert, query, update or delete, and then calls dbHelper.close() before returning. Errors are
 * caught and printed rather than thrown, so callers get -1, null or an empty list instead of an
 * exception. Inserts fall back to an update on the same id, which lets a caller save the same
 * cylinder list again without creating duplicate rows.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.PropaneCylinder;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

public class PropaneCylinderDao {

    /**
     * Table definition whose column names must match the constants below. Every column except id
     * is TEXT, so size, quantity and price go in and come back as strings. The id is
     * AUTOINCREMENT, but insertPropaneCylinder always writes the caller's id, so stored ids follow
     * the source data.
     */
    public static String CREATE_PROPANE_CYLINDER_TABLE =
            "CREATE TABLE propane_Cylinder_table(id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    " ,tank_size TEXT" +
                    " ,quantity TEXT" +
                    " ,color_code TEXT" +
                    " ,price TEXT" +
                    " ,created_at TEXT" +
                    " ,updated_at TEXT);";

    /**
     * Each of these names is used both as a ContentValues key and in cursor.getColumnIndex. A name
     * that is not a real column makes getColumnIndex return -1, and reading that index throws
     * inside the catch blocks.
     */
    private static final String ID = "id";
    private static final String TANK_SIZE = "tank_size";
    private static final String QUANTITY ="quantity";
    private static final String PRICE =  "price";
    private static final String COLOR_CODE = "color_code";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";

    /**
     * Every method gets its database from this helper and closes it again, so no method leaves a
     * connection open for the next one.
     */
    private DbHelper dbHelper;
    private Context context;

    public PropaneCylinderDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Returns the new row id from insert. It returns -1 both when the update fallback ran and when
     * an exception was caught, so -1 alone does not show whether the row was saved. For example,
     * saving a cylinder whose getId() is 5 while row 5 already exists makes insert return -1, and
     * the update then rewrites row 5.
     */
    public long insertPropaneCylinder(PropaneCylinder propaneCylinder) {
        long result = -1;
        SQLiteDatabase db;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID, propaneCylinder.getId());
            contentValues.put(TANK_SIZE, propaneCylinder.getTankSize());
            contentValues.put(QUANTITY, propaneCylinder.getQuantity());
            contentValues.put(PRICE, propaneCylinder.getPrice());
            contentValues.put(COLOR_CODE, propaneCylinder.getColorCode());
            contentValues.put(CREATED_AT, propaneCylinder.getCreatedAt());
            contentValues.put(UPDATED_AT, propaneCylinder.getUpdatedAt());
            // The database is opened only after the values are built. The close call after the try
            // block still runs if insert or update throws.
            db = dbHelper.openToWrite();
            result = db.insert("propane_Cylinder_table", null, contentValues);
            // Insert fails when the id already exists, so update that row instead
            if (result == -1) {
                db.update("propane_Cylinder_table", contentValues, "id=?", new String[]{propaneCylinder.getId() + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return result;
    }



    /**
     * Returns every row as a new list. If a read fails partway through, the rows read before the
     * failure are still returned. If the table is empty or the query fails, the list is empty.
     */
    public ArrayList<PropaneCylinder> getPropaneCylinder() {
        SQLiteDatabase db;Cursor cursor;
        ArrayList<PropaneCylinder> arrayList = new ArrayList<>();
        db = dbHelper.openToRead();
        try {
            // tank_size is TEXT, so this ordering compares characters, not numbers: "100" sorts
            // before "20".
            cursor = db.rawQuery("SELECT * FROM propane_Cylinder_table ORDER BY tank_size ASC;",null);
            while (cursor.moveToNext()) {
                PropaneCylinder propaneCylinder = new PropaneCylinder();
                propaneCylinder.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                propaneCylinder.setTankSize(cursor.getString(cursor.getColumnIndex(TANK_SIZE)));
                propaneCylinder.setQuantity(cursor.getString(cursor.getColumnIndex(QUANTITY)));
                propaneCylinder.setPrice(cursor.getString(cursor.getColumnIndex(PRICE)));
                propaneCylinder.setColorCode(cursor.getString(cursor.getColumnIndex(COLOR_CODE)));
                propaneCylinder.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                propaneCylinder.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
                arrayList.add(propaneCylinder);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return arrayList;
    }

    /**
     * Looks up one cylinder by its primary key. Returns null when no row has that id or when the
     * query throws.
     */
    public PropaneCylinder getCylinderByPropaneId(int propaneId) {
        SQLiteDatabase db;Cursor cursor;
        PropaneCylinder propaneCylinder = null;
        db = dbHelper.openToWrite();
        try {
            cursor = db.rawQuery("SELECT * FROM propane_Cylinder_table where id=" + propaneId, null);
            // moveToFirst places the cursor on the first row, and the count check keeps an empty
            // result from being read.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                propaneCylinder = new PropaneCylinder();
                propaneCylinder.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                propaneCylinder.setTankSize(cursor.getString(cursor.getColumnIndex(TANK_SIZE)));
                propaneCylinder.setQuantity(cursor.getString(cursor.getColumnIndex(QUANTITY)));
                propaneCylinder.setPrice(cursor.getString(cursor.getColumnIndex(PRICE)));
                propaneCylinder.setColorCode(cursor.getString(cursor.getColumnIndex(COLOR_CODE)));
                propaneCylinder.setCreatedAt(cursor.getString(cursor.getColumnIndex(CREATED_AT)));
                propaneCylinder.setUpdatedAt(cursor.getString(cursor.getColumnIndex(UPDATED_AT)));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        return propaneCylinder;
    }

    /**
     * Overwrites only the quantity column of the row whose id matches the given cylinder. If no
     * row matches, nothing changes. The close call sits inside the try block, so it is skipped
     * when the update throws.
     */
    public void updateQuantity(PropaneCylinder propaneCylinder,String orderQuantity) {
        try {
            SQLiteDatabase db = dbHelper.openToWrite();
            ContentValues cv = new ContentValues();
            cv.put(QUANTITY,orderQuantity);
            db.update("propane_Cylinder_table", cv, "id = " + propaneCylinder.getId(), null);
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The where clause "1" is true for every row, so this empties the table.
     */
    public void clearTable() {
        SQLiteDatabase db;
        try {
            db = dbHelper.openToWrite();
            db.delete("propane_Cylinder_table", "1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

}
