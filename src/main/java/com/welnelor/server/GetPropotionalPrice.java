/*
 * Fetches the company's proportional fuel prices over HTTP on a background thread and replaces the
 * locally stored copy with them. getPropotionalPrice builds the request URL and queues a GetPrice
 * task on a one-thread executor. GetPrice reads the whole response, parses it with Parsing, clears
 * the table through PropotionalPriceDao and inserts each parsed row. When the instance was built
 * with isNotification false, a successful refresh then starts GetRangeFuelPrice, so the price sync
 * continues with the next request.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Model.PropotionalPrice;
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

public class GetPropotionalPrice {

    private ExecutorService executor;
    private Context context;
    private PropotionalPriceDao propotionalPriceDao;
    /**
     * When false, a completed refresh goes on to fetch range fuel prices. When true, the work ends
     * once the proportional prices are stored.
     */
    private boolean isNotification;

    public GetPropotionalPrice(Context context, boolean isNotification) {
        this.context = context;
        propotionalPriceDao = new PropotionalPriceDao(context);
        this.isNotification = isNotification;
    }

    public void getPropotionalPrice() {

        SharedPreferences sharedPref = context.getSharedPreferences(Constants.GCM_PREF,
                Context.MODE_PRIVATE);
        String deviceId = sharedPref.getString(Constants.DEVICE_ID, null);



        // The URL carries only the company id from Constants and has no query parameters.
        String url = "https://app.fueldelivery.example/companies/"+ Constants.COMPANY_ID +"/propotional_fuel_prices";
        // Each call builds its own single-thread executor, so the request runs off the calling
        // thread; it is shut down once the request is queued, and its thread ends after it.
        executor = Executors.newFixedThreadPool(1);
        executor.execute(new GetPrice(context, url));
        executor.shutdown();
    }

    /**
     * A non-static inner class, so run() can use the outer DAO and the isNotification flag.
     */
    class GetPrice implements Runnable {
        /* Payloads */
        private String apiUrl = null;

        /*Context*/
        private Context context;

        GetPrice(Context context, String url) {
            Log.i("GET NOTIFICATION", url);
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
                // getInputStream sends the GET. An error status throws into the catch below, which
                // skips the table update entirely.
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer result = new StringBuffer();
                String line = "";
                // readLine strips line breaks, so the body is joined into one string before it is
                // parsed as JSON.
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();
                System.out.println(result.toString());

                ArrayList<PropotionalPrice> propotionalPriceList = Parsing.getProptionalPrices(new JSONObject(result.toString()));
                // Parsing runs before this delete. If the body is not a JSON object, the
                // JSONObject constructor throws first, and the stored rows stay as they were.
                propotionalPriceDao.deletePropotionalPrice();
                for (PropotionalPrice model : propotionalPriceList) {
                    propotionalPriceDao.insertPropotionalPriceTank(model);
                }
                // This runs on the worker thread. GetRangeFuelPrice starts its own executor, so
                // the next request runs on a separate thread.
                if (!isNotification) {
                    new GetRangeFuelPrice(context, false).getRangeFuelPrice();
                }

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                conn.disconnect();
            }
        }
    }
}
