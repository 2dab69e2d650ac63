/*
 * Downloads this device's customer quotations, adds them to the local quotation table, and then
 * tells the calling fragment to hide its progress indicator. The constructor loads the current
 * customer once through CustomerDao. getQuotes builds a URL from the device id in shared
 * preferences and that customer's id, then runs a GetQuotes task on a one-thread executor. The
 * task reads the JSON body, parses it with Parsing.getQuotations and inserts each quotation
 * without clearing the table first.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.welnelor.Activity.PreviousQuotesFrag;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Quotation;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetQuotationFromNetwork {
    private ExecutorService executor;
    private Context context;
    private QuotationDao quotationDao;
    private Customer customer;
    private Fragment fragment;

    public GetQuotationFromNetwork(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        // The customer is read once, here. A customer saved after construction is not seen, and
        // customer must be non-null when getQuotes builds the URL.
        quotationDao = new QuotationDao(context);
        CustomerDao customerDao = new CustomerDao(context);
        customer = customerDao.getCustomer();
    }

    public void getQuotes() {

        SharedPreferences sharedPref = context.getSharedPreferences(Constants.GCM_PREF,
                Context.MODE_PRIVATE);
        // If no device id has been stored, getString returns null, and string concatenation puts
        // the text "null" into the query.
        String deviceId = sharedPref.getString(Constants.DEVICE_ID, null);
        Quotation maxQoatation = quotationDao.getMaxQuotation();
        if (maxQoatation != null){
            maxQoatation.getUpdatedAt();
        }
        // Both ids are concatenated as they are, with no URL encoding.
        String url ="https://app.fueldelivery.example/quotes/customer_quotes?device_id="+deviceId+"&customer_id="+customer.getId();
        // Each call gets a fresh single-thread executor. Calling shutdown after queueing lets the
        // thread end once the task finishes.
        executor = Executors.newFixedThreadPool(1);
        executor.execute(new GetQuotes(context, url));
        executor.shutdown();
    }

    /**
     * A non-static inner class, so run() can use the outer quotationDao and fragment.
     */
    class GetQuotes implements Runnable {
        private String apiUrl = null;
        private Context context;
        
        GetQuotes(Context context, String apiUrl) {
            Log.i("GET QUOTATION", apiUrl);
            this.context = context;
            this.apiUrl = apiUrl;
        }
        
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(apiUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("accept", "application/json");
                conn.setRequestMethod("GET");
                // Opening the input stream performs the request. A non-success status throws into
                // the catch, so nothing is inserted.
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer result = new StringBuffer();
                String line = "";
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();
                System.out.println(result.toString());

                // This Parsing call takes the raw string plus the context, not a JSONObject as the
                // price fetchers use.
                ArrayList<Quotation> quotationList = Parsing.getQuotations(result.toString(), context);
                // Unlike GetQuotes.GetQuotesList, nothing is deleted before this loop. Each call
                // hands every returned quotation to insertGetQuotation on top of the existing
                // rows.
                for (Quotation model : quotationList) {
                    quotationDao.insertGetQuotation(model);
                }

              // closeProgress is reached after the fetch and insert, or after a failure (below). It
              // runs on the executor's worker thread.
              if (fragment instanceof PreviousQuotesFrag){
                  ((PreviousQuotesFrag) fragment).closeProgress();
              }
            } catch (Exception e) {
                e.printStackTrace();
                // The failure path also closes the progress indicator, so a failed fetch does not
                // leave it showing.
                if (fragment instanceof PreviousQuotesFrag){
                    ((PreviousQuotesFrag) fragment).closeProgress();
                }
            } finally {
                conn.disconnect();
            }
        }

    }

}
