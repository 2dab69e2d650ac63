/*
 * Fetches the company's range fuel prices and swaps them into the local table, following the same
 * steps as GetPropotionalPrice. getRangeFuelPrice builds the URL from Constants.COMPANY_ID and the
 * stored device id, then queues a GetRangePrice task on a one-thread executor. The task reads the
 * body, parses it into RangeFuelPrice models, clears the table through RangeFuelPriceDao and
 * inserts each model. When isNotification is false, a successful refresh goes on to
 * GetNotificationFromServer.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GetRangeFuelPrice {

    private ExecutorService executor;
    private Context context;
    /**
     * GetPropotionalPrice creates this class with false, so a refresh started there continues on
     * to notifications.
     */
    private boolean isNotification;
    private RangeFuelPriceDao rangeFuelPriceDao;

    public GetRangeFuelPrice(Context context, boolean isNotification){
        this.context = context;
        this.isNotification = isNotification;
        rangeFuelPriceDao = new RangeFuelPriceDao(context);

    }

    public void getRangeFuelPrice(){
        SharedPreferences sharedPref = context.getSharedPreferences(Constants.GCM_PREF,
                Context.MODE_PRIVATE);
        String deviceId = sharedPref.getString(Constants.DEVICE_ID, null);

        // Unlike the proportional-price URL, this one appends the device id as a query parameter.
        // If none is stored, that parameter is the text "null".
        String url = "https://app.fueldelivery.example/companies/"+Constants.COMPANY_ID+"/fuel_types/range_fuel_prices?device_id="+deviceId;

        // Each call gets its own single worker thread, which ends once the request has run.
        executor = Executors.newFixedThreadPool(1);
        executor.execute(new GetRangePrice(context, url));
        executor.shutdown();
    }


    class GetRangePrice implements Runnable {
        /* Payloads */
        private String apiUrl = null;

        /*Context*/
        private Context context;

        GetRangePrice(Context context, String url) {
            Log.i("GET RANGE FUEL", url);
            this.context = context;
            this.apiUrl = url;
        }

        public void run() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(apiUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("accept", "application/json");
                conn.setRequestMethod("GET");
                // A non-success status throws here, so the stored prices are left untouched.
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer result = new StringBuffer();
                String line = "";
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();
                System.out.println(result.toString());

                // The JSONObject constructor throws on a body that is not a JSON object, before
                // deleteRangePrice runs, so the old rows survive a bad response.
                ArrayList<RangeFuelPrice> rangeFuelPricesList = Parsing.getRangeFuelPrices(new JSONObject(result.toString()));
                rangeFuelPriceDao.deleteRangePrice();
                for (RangeFuelPrice model : rangeFuelPricesList) {
                    rangeFuelPriceDao.insertRangeFuelPriceTank(model);
                }
                // The notification fetch starts only after the prices were stored without an
                // exception.
                if (!isNotification) {
                    new GetNotificationFromServer(context).getNotifications();
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                conn.disconnect();
            }
        }
    }
}
