/*
 * Downloads one customer's record by id, stores it through CustomerDao, and passes the raw
 * response to an IServerRequest callback. getCustomerInfoApi builds the URL from the company id,
 * the customer id given to the constructor and the device id in the GCM preferences. It then runs
 * GetCustomerInfo, which fetches and saves in the background and calls back on the UI thread.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.Customer;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.callback.IServerRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetCustomerInformation {

    private Context _Context;
    int customer_id;
    IServerRequest mServerRequest;

    /**
     * customer_id is kept exactly as given and is used only in the URL path.
     */
    public GetCustomerInformation(Context context, int customer_id, IServerRequest serverRequest) {
        this._Context = context;
        this.customer_id = customer_id;
        this.mServerRequest = serverRequest;

    }

    public void getCustomerInfoApi() {

        SharedPreferences preferences = _Context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        // Defaults to an empty string here, so a missing id yields "?device_id=" with no value,
        // not the text "null".
        String device_id = preferences.getString(Constants.DEVICE_ID, "");

        String url = "https://app.fuelportal.example/companies/" + Constants.COMPANY_ID + "/customers/" + customer_id + "?device_id=" + device_id;

        new GetCustomerInfo(_Context,url,mServerRequest).execute();
    }


    class GetCustomerInfo extends AsyncTask<Void, Void, String> {

        private Context mContext;
        private String mUrl;
        private IServerRequest mServerRequest;

        GetCustomerInfo(Context context, String url, IServerRequest serverRequest) {
            mContext = context;
            mUrl = url;
            mServerRequest = serverRequest;
            Log.i("URL--->>", mUrl);
        }

        @Override
        protected String doInBackground(Void... params) {
            String msg = null;
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(mUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("accept", "application/json");
                httpURLConnection.setRequestMethod("GET");
                // getResponseCode sends the request. For an error status, getInputStream below
                // throws IOException, so the catch skips parsing and saving.
                System.out.println("connection===>" + httpURLConnection.getResponseCode());
                InputStream stream = httpURLConnection.getInputStream();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer stringBuffer = new StringBuffer();
                String inputLine;
                while ((inputLine = bufferedReader.readLine()) != null) {
                    // Each line is followed by '\r', which the JSON parser treats as whitespace
                    // between tokens.
                    stringBuffer.append(inputLine).append('\r');
                }
                bufferedReader.close();
                System.out.println("connection1===>" + httpURLConnection.getResponseCode());
                // msg is set before parsing, so the callback still receives the body if the JSON
                // is invalid or saving fails. msg stays null only when the request or the read
                // fails.
                msg = stringBuffer.toString();
                System.out.println("Response---->>>>2" + msg);
                JSONObject jsonObject = new JSONObject(msg);

                Customer customer = Parsing.getCustomer(jsonObject, mContext);
                CustomerDao customerdao= new CustomerDao(mContext);
                customerdao.insertData(customer);



            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Called on the UI thread with msg, which may be null.
            mServerRequest.onReceived(response);
        }
    }
}
