/*
 * Loads one page of a customer's quotations from the API, replaces the local quotation rows with
 * it, and passes the raw response to a callback. GetQuotesApi builds the URL from the stored
 * device id, customerId and pageNumber, then starts a GetQuotesList AsyncTask. Its doInBackground
 * fetches and stores the quotations, then starts a page-1 GetOrder fetch for the same customer.
 * onPostExecute hands the response string to the IServerRequest on the main thread.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Dao.QuotationDao;
import com.welnelor.Model.Quotation;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.callback.IServerRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GetQuotes {
    /*    Context */
    private Context context;

    /*  Database */
    private QuotationDao quotationDao;
    IServerRequest iServerRequest;
    /**
     * Sent as is in the query string. The class never advances it, so each instance fetches
     * exactly one page.
     */
    int pageNumber;

    private String lastUpdatedDate;
    int customerId;

    public GetQuotes(Context context, int customerId, IServerRequest iServerRequest, int pageNumber) {
        this.context = context;
        this.iServerRequest = iServerRequest;
        this.customerId = customerId;
        quotationDao = new QuotationDao(context);
        this.pageNumber = pageNumber;
    }

    public void GetQuotesApi() {

        SharedPreferences sharedPref = context.getSharedPreferences(Constants.GCM_PREF,
                Context.MODE_PRIVATE);
        String deviceId = sharedPref.getString(Constants.DEVICE_ID, null);

        // For example, customerId 7 and pageNumber 2 give a query ending in
        // "&customer_id=7&page=2".
        String url = "https://app.fueldelivery.example/api/v1/quotes?device_id="+deviceId+"&customer_id=" + customerId+"&page="+pageNumber;


        // execute runs doInBackground off the main thread and then onPostExecute on the main
        // thread.
        new GetQuotesList(context, url, iServerRequest).execute();

    }

    class GetQuotesList extends AsyncTask<Void, Void, String> {
        /* Payloads */
        private String apiUrl = null;

        /*Context*/
        private Context context;

        /* List */
        private IServerRequest iServerRequest;

        GetQuotesList(Context context, String url, IServerRequest request) {
            this.context = context;
            this.apiUrl = url;
            this.iServerRequest = request;
            Log.i("URL--->>", apiUrl);
        }

        /**
         * Returns "" if the request or the read fails. If the body was read but parsing or storing
         * failed afterwards, res already holds the body and is returned.
         */
        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            String res = "";

            try {
                URL url = new URL(apiUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("accept", "application/json");
                conn.setRequestMethod("GET");
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer result = new StringBuffer();
                String line = "";
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();
                System.out.println(result.toString());
                res = result.toString();


                ArrayList<Quotation> quotationList = Parsing.getQuotations(result.toString(), context);
                // Reached only after parsing succeeded, so a parse failure skips both the delete
                // and the inserts.
                quotationDao.deleteQuotation();
                for (Quotation model : quotationList) {
                    quotationDao.insertGetQuotation(model);
                }

                // Called with this customer's id, a null callback, page 1 and an empty string. It
                // runs only when storing succeeded, because any exception jumps past it.
                new GetOrder(context,customerId,null,1,"").getOrderApi();
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                conn.disconnect();
            }
            return res;
        }

        /**
         * Runs on the main thread with either the body or "", never null.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The callback is optional. With a null request, only the database side effects
            // remain.
            if (iServerRequest != null)
                iServerRequest.onReceived(result);


        }
    }


}
