/*
 * Fetches the coupon list for the current company, device and customer, and hands the raw JSON
 * body to an IServerRequest callback. GetCouponApi reads the device id from the GCM preferences,
 * builds the query URL and starts the GetCoupon task. That task reads the body in the background,
 * and its onPostExecute delivers the body on the UI thread. Nothing is parsed or stored here.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Model.Customer;
import com.welnelor.Utils.Constants;
import com.welnelor.callback.IServerRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetCoupons {

    private Context _Context;
    IServerRequest mServerRequest;
    /**
     * Loaded from CustomerDao once in the constructor, so GetCouponApi uses the customer id stored
     * at construction time.
     */
    private Customer customer;
    private NotesDao notesDao;
    public GetCoupons(Context context, IServerRequest serverRequest) {
        _Context = context;
        mServerRequest = serverRequest;
        notesDao = new NotesDao(context);
        customer = new CustomerDao(context).getCustomer();


    }

    public void GetCouponApi() {
        SharedPreferences preferences = _Context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        // With no stored device id the default is null, and string concatenation then writes the
        // text "null" into the query, e.g. "?device_id=null&customer_id=42".
        String device_id = preferences.getString(Constants.DEVICE_ID, null);
        String url = "https://app.fuelportal.example/api/v1/companies/" + Constants.COMPANY_ID + "/coupons?device_id=" + device_id +"&customer_id="+customer.getId();
        new GetCoupon(_Context, url, mServerRequest).execute();
    }

    class GetCoupon extends AsyncTask<Void, Void, String> {

        private Context mContext;
        private String mUrl;
        private IServerRequest mServerRequest;

        GetCoupon(Context context, String url, IServerRequest serverRequest) {
            mContext = context;
            mUrl = url;
            mServerRequest = serverRequest;
            Log.i("URL--->>", mUrl);
        }

        /**
         * Returns the body with its line breaks removed, because readLine strips them and each
         * line is appended bare. On any exception it returns an empty string instead.
         */
        @Override
        protected String doInBackground(Void... params) {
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
                System.out.println(response.toString());
                return response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
            return "";
        }


        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Receives either the body or "", so the callback also runs after failures and must
            // tell the two cases apart.
            mServerRequest.onReceived(response);
        }
    }

}
