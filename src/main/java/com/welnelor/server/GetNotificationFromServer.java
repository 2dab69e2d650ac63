/*
 * Fetches the notes for the stored customer and this device with a GET, parses the JSON body, and
 * swaps the notes table's contents for the parsed list. The customer comes from CustomerDao and
 * the device id from the GCM preferences file. Every failure, whether network, parsing or
 * database, is caught and only printed, so the caller gets no signal either way.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Notes;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the notes on the stored customer's orders and replaces the stored notes with them. Runs
 * on the calling thread, which must be a worker thread (the last step of the chain
 * GetPropotionalPrice, GetRangeFuelPrice). Without a stored customer nothing is fetched.
 */
public class GetNotificationFromServer {

    private Context context;
    private NotesDao notesDao;

    public GetNotificationFromServer(Context context) {
        this.context = context;
        notesDao = new NotesDao(context);
    }

    public void getNotifications() {
        // No stored customer means no customer id to ask for, so the method returns before any
        // request or table change.
        Customer customer = new CustomerDao(context).getCustomer();
        if (customer == null)
            return;
        SharedPreferences sharedPref = context.getSharedPreferences(Constants.GCM_PREF,
                Context.MODE_PRIVATE);
        String deviceId = sharedPref.getString(Constants.DEVICE_ID, null);

        String apiUrl = "https://app.fueldelivery.example/api/v1/notes?device_id=" + deviceId + "&customer_id=" + customer.getId();
        Log.i("GET NOTIFICATION", apiUrl);
        HttpURLConnection conn = null;
        try {
            URL url = new URL(apiUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("accept", "application/json");
            conn.setRequestMethod("GET");
            // HttpURLConnection throws here for an error status, so an error reply lands in the
            // catch with the stored notes untouched.
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer result = new StringBuffer();
            String line = "";
            // readLine strips line breaks, so the body is joined into one line, which is harmless
            // for JSON.
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
            rd.close();

            // Old notes are deleted only after the new list has parsed.
            ArrayList<Notes> notesList = Parsing.getNotes(result.toString());
            notesDao.clearTable();
            for (Notes notes : notesList) {
                notesDao.insertNotes(notes);
            }
        } catch (Exception e) {
            // Reached on any failure; nothing is rethrown, so the caller cannot tell a failed
            // fetch from an empty one.
            e.printStackTrace();
        } finally {
            // The connection is released whether the read succeeded or threw.
            if (conn != null)
                conn.disconnect();
        }
    }
}
