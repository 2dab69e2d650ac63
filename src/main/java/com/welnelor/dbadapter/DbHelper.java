/*
 * Opens one process-wide SQLite database built from the DAOs' CREATE statements, and counts opens
 * so that shared closing doesn't cut off other users. Reads and writes take the same writable
 * connection, and every counting method locks on this helper. upsertByServerId is a static helper
 * that works on a connection the caller already has open.
 */
package com.welnelor.dbadapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CompanyDao;
import com.welnelor.Dao.CompanySettingDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DeliveryZipDao;
import com.welnelor.Dao.FeedbackDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.Dao.SubCompanyDao;
import com.welnelor.Dao.TankCylinderDao;

/**
 * The app's one SQLite database. DAOs open it for each operation and close it afterwards, also from
 * worker threads, so opens are counted: close() really closes only when every open has been closed,
 * and the next open reopens it.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fuel_delivery.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The single instance, created lazily under the lock on getInstance.
     */
    private static DbHelper instance;
    /**
     * The number of opens not yet matched by a close.
     */
    private int openCount;

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an Activity; the
            // passed context is used only if there is none.
            Context app = context.getApplicationContext();
            instance = new DbHelper(app != null ? app : context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet, and the tables are created
        // in this order.
        String[] tables = {PropaneCylinderDao.CREATE_PROPANE_CYLINDER_TABLE, RangeFuelPriceDao.CREATE_RANGE_FUEL_PRICE_TABLE,
                TankCylinderDao.CREATE_TANK_CYLINDER_TABLE, AddressDao.CREATE_ADDRESS_TABLE, CompanyDao.CREATE_COMPANY_TABLE,
                CompanySettingDao.CREATE_COMPANY_SETTING_TABLE, CustomerDao.CREATE_CUSTOMER_TABLE,
                DeliveryZipDao.CREATE_DELIVERY_ZIP_TABLE, FeedbackDao.CREATE_FEEDBACK_TABLE, FuelTankDao.CREATE_FUEL_TANK_TABLE,
                FuelTypeDao.CREATE_FUEL_TYPE_TABLE, NotesDao.CREATE_NOTES_TABLE, OrderDeliveryDao.CREATE_ORDER_DELIVERY_TABLE,
                PropotionalPriceDao.CREATE_PROPOTIONAL_PRICE_TABLE, QuotationDao.CREATE_QUOTATION_TABLE,
                SubCompanyDao.CREATE_SUB_COMPANY_TABLE};
        for (String table : tables) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    public synchronized SQLiteDatabase openToWrite() {
        SQLiteDatabase db = getWritableDatabase();
        // The count rises only after the open succeeds, so a failed open leaves it unchanged.
        openCount++;
        return db;
    }

    public synchronized SQLiteDatabase openToRead() {
        // The writable database also serves reads, so readers and writers share one connection.
        return openToWrite();
    }

    @Override
    public synchronized void close() {
        // Extra closes cannot push the count below zero.
        if (openCount > 0) {
            openCount--;
        }
        // Example: two DAOs have opened (count 2); the first close leaves 1 and the connection
        // stays open, the second reaches 0 and closes it.
        if (openCount == 0) {
            super.close();
        }
    }

    /**
     * Writes a row that carries a server id: a server id already stored replaces that row, which
     * keeps its local id; a server id of 0, or a new one, inserts a row. Returns the local id.
     */
    public static long upsertByServerId(SQLiteDatabase db, String table, ContentValues values, int serverId) {
        // The lookup runs even for a server id of 0, but that case always takes the insert path
        // below.
        String[] args = {String.valueOf(serverId)};
        Cursor cursor = db.query(table, new String[]{"id"}, "server_id=?", args, null, null, null);
        try {
            if (serverId > 0 && cursor.moveToFirst()) {
                // Every row with that server id is updated, and the local id of the first row
                // found is returned.
                db.update(table, values, "server_id=?", args);
                return cursor.getLong(0);
            }
            // SQLiteDatabase.insert returns -1 when the row could not be inserted.
            return db.insert(table, null, values);
        } finally {
            // The cursor is closed on both the update and the insert path.
            cursor.close();
        }
    }
}
