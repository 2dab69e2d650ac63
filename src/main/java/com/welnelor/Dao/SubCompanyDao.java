/*
 * Mirrors sub-companies into a table whose columns and row values both come from CompanyDao, so
 * its layout follows company_table. insertSubcompany writes a batch with replace-on-id, and
 * clearTable empties the table. Both methods open and close the shared helper and only print
 * exceptions.
 */
package com.welnelor.Dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.Company;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

/**
 * The company's sub-companies (from the company details reply), same columns as company_table.
 */
public class SubCompanyDao {

    /**
     * id has no AUTOINCREMENT, so each row keeps the id carried by its Company. The remaining
     * columns and the closing parenthesis come from companyColumns.
     */
    public static String CREATE_SUB_COMPANY_TABLE =
            "CREATE TABLE sub_company_table(id INTEGER PRIMARY KEY" + CompanyDao.companyColumns();

    private static final String TABLE = "sub_company_table";

    private DbHelper dbHelper;
    private Context context;

    public SubCompanyDao(Context context) {
        this.context = context;
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Inserts each sub-company, replacing a row with the same id.
     */
    public void insertSubcompany(ArrayList<Company> companies) {
        SQLiteDatabase db = dbHelper.openToWrite();
        try {
            // All inserts sit inside one try with no transaction. An exception on the third
            // company skips the rest, while the first two stay written.
            for (Company company : companies) {
                db.insertWithOnConflict(TABLE, null, CompanyDao.toValues(company), SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
    }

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
