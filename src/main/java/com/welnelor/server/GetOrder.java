/*
 * Requests one page of the customer's orders with a GET, built from the device id in the GCM
 * preferences, the customer id and the page number. It reads the body, parses it with
 * Parsing.getOrderDeliveries and inserts each parsed order through OrderDeliveryDao. Only after
 * the connection is closed does it post the body to the callback on the main looper. Failures are
 * caught and printed, not rethrown.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.callback.IServerRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads one page of the customer's orders and stores each with its server id (progress 2, so it is
 * never queued for upload); an order already stored under that server id is replaced. Runs on the
 * calling thread, which must be a worker thread. The raw body ("" on failure) goes to the optional
 * callback on the main thread.
 */
public class GetOrder {
    /*    Context */
    private Context context;

    /*  Database */
    private OrderDeliveryDao orderDeliveryDao;
    /**
     * May be null, in which case the body is never delivered and the fetch only fills the
     * database.
     */
    IServerRequest iServerRequest;
    /**
     * Sent as the page query parameter; the caller picks which page and when to ask for the next.
     */
    int pageNumber;
    int customerId;

    public GetOrder(Context context, int customerId, IServerRequest iServerRequest, int pageNumber, String lastUpdatedDate) {
        this.context = context;
        this.customerId = customerId;
        this.iServerRequest = iServerRequest;
        this.pageNumber = pageNumber;
        orderDeliveryDao = new OrderDeliveryDao(context);
    }

    public void getOrderApi() {
        SharedPreferences sharedPref = context.getSharedPreferences(Constants.GCM_PREF,
                Context.MODE_PRIVATE);
        String deviceId = sharedPref.getString(Constants.DEVICE_ID, null);

        String apiUrl = "https://app.fueldelivery.example/api/v1/order_deliveries?device_id=" + deviceId + "&customer_id=" + customerId + "&page=" + pageNumber;
        HttpURLConnection conn = null;
        String res = "";
        try {
            Log.i("URL--->>", apiUrl);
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
            res = result.toString();

            // Parsing also receives the context, and orders are inserted one by one, so a failure
            // midway leaves the earlier ones stored.
            ArrayList<OrderDelivery> orders = Parsing.getOrderDeliveries(res, context);
            for (OrderDelivery order : orders) {
                orderDeliveryDao.insertOrderDelivery(order);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        // Delivered after the finally block, so the connection is already closed; posting to the
        // main looper lets the callback touch views even though this method runs on a worker
        // thread.
        if (iServerRequest != null) {
            // res is reassigned above, so this final copy is what lets the anonymous Runnable
            // capture it.
            final String response = res;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    iServerRequest.onReceived(response);
                }
            });
        }
    }
}
