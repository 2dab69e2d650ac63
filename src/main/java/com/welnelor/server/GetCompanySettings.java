/*
 * Downloads the company details JSON for Constants.COMPANY_ID on a background thread and copies it
 * into three local tables: the company record, its sub-companies and the company settings.
 * getCompanySettings builds the URL and starts the GetCompanyDetails task. The task reads the
 * whole body, parses it three times through Parsing, and replaces each table's rows. No result
 * goes back to the caller and no UI-thread step follows, so callers see the update only by reading
 * the tables later.
 */
package com.welnelor.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Dao.CompanyDao;
import com.welnelor.Dao.CompanySettingDao;
import com.welnelor.Dao.SubCompanyDao;
import com.welnelor.Model.Company;
import com.welnelor.Model.CompanySettings;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.UpdateDropDownSettings;
import com.welnelor.Utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GetCompanySettings {

    private Context mcontext;
    /**
     * Created once per instance and shared with the task, which clears and refills the settings
     * table through it.
     */
    private CompanySettingDao comSettingDao;

    public GetCompanySettings(Context context) {
        mcontext = context;
        comSettingDao = new CompanySettingDao(context);

    }


    public void getCompanySettings() {
        String url = "https://app.fuelportal.example/companies/" + Constants.COMPANY_ID + "/company_details";
        new GetCompanyDetails(mcontext, url).execute();
    }

    private class GetCompanyDetails extends AsyncTask<Void, Void, Void> {

        private Context mContext;
        private String mUrl;

        GetCompanyDetails(Context context, String url) {
            mContext = context;
            mUrl = url;
            Log.i("URL--->>", mUrl);
        }

        /**
         * Runs the GET, then handles each table the same way: parse first, then clear and insert.
         * A parse failure therefore leaves that table's old rows in place. Any exception stops the
         * chain at that point, so tables already handled keep the new data and the later ones keep
         * the old.
         */
        @Override
        protected Void doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(mUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("accept", "application/json");
                connection.setRequestMethod("GET");

                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                Utils.print(response.toString());
                String  stringresponse = response.toString();
                Company mCompany = Parsing.getCompany(stringresponse);
                CompanyDao comDao = new CompanyDao(mContext);
                comDao.clearTable();
                comDao.insertcompany(mCompany);

                ArrayList<Company> subcompanieslist = Parsing.getSubCompanies(stringresponse);
                SubCompanyDao subcompanyDao = new SubCompanyDao(mContext);
                subcompanyDao.clearTable();
                subcompanyDao.insertSubcompany(subcompanieslist);

                ArrayList<CompanySettings> mCompanySettings = Parsing.getCompanySettings(stringresponse , mContext);
                comSettingDao.clearTable();
                for (CompanySettings companySetting : mCompanySettings) {
                    comSettingDao.insertComSettings(companySetting);
                }
                // Reached only when all three tables were rewritten without an exception.
                UpdateDropDownSettings settings = new UpdateDropDownSettings(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }
    }

}
