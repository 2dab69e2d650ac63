/*
 * A general-purpose AsyncTask that sends one JSON request to apiUrl and returns the response body
 * to an IServerRequest callback on the main thread. onPreExecute optionally shows a progress
 * dialog. doInBackground sets the method from ServerType, writes jParams as the body for POST, PUT
 * and DELETE, and reads the reply. onPostExecute delivers the result and then dismisses the
 * dialog. Any exception in doInBackground yields null, so the callback gets either the body text
 * or null.
 */
package com.welnelor.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ServerRequest extends AsyncTask<Void, Void, String> {

    private String apiUrl = null;

    /**
     * Only POST, PUT and DELETE have cases below. For any other value, no method is set and no
     * body is written before the response is read.
     */
    private ServerType.ServerRequestType servertype;
    private JSONObject jParams;
    private IServerRequest iServerRequest;
    /**
     * When true, onPreExecute creates the dialog. Otherwise dialog stays null, which onPostExecute
     * checks before dismissing.
     */
    private boolean isProgress;
    private Context context;
    private ProgressDialog dialog;


    public ServerRequest(Context context, String apiUrl, ServerType.ServerRequestType servertype, JSONObject params, IServerRequest iServerRequest, boolean isProgress) {
        this.servertype = servertype;
        this.jParams = params;
        this.iServerRequest = iServerRequest;
        this.isProgress = isProgress;
        this.context = context;
        this.apiUrl = apiUrl;

    }


    /**
     * Runs on the main thread before doInBackground, so the dialog is visible while the request is
     * in flight.
     */
    @Override
    protected void onPreExecute() {
        if (isProgress) {
            dialog = new ProgressDialog(context);
            Utils.showProgressDialog(context, dialog,false);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection urlConnection = null;
        try {

            URL url = new URL(apiUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("accept", "application/json");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // Enables the output stream that each request type in the switch opens to write its
            // body.
            urlConnection.setDoOutput(true);

            switch (servertype) {
                case POST:
                    urlConnection.setRequestMethod("POST");
                    DataOutputStream wrPOST = new DataOutputStream(urlConnection.getOutputStream());
                    // jParams must be non-null for POST, PUT and DELETE. The body goes out as UTF-8.
                    wrPOST.write(jParams.toString().getBytes("UTF-8"));
                    wrPOST.flush();
                    wrPOST.close();
                    break;
                case PUT:
                    // Send request
                    urlConnection.setRequestMethod("PUT");
                    DataOutputStream wrPUT = new DataOutputStream(urlConnection.getOutputStream());
                    wrPUT.write(jParams.toString().getBytes("UTF-8"));
                    wrPUT.flush();
                    wrPUT.close();
                    break;
                // DELETE also sends jParams as a request body, exactly like POST and PUT.
                case DELETE:
                    // Send request
                    urlConnection.setRequestMethod("DELETE");
                    DataOutputStream wrDELETE = new DataOutputStream(urlConnection.getOutputStream());
                    wrDELETE.write(jParams.toString().getBytes("UTF-8"));
                    wrDELETE.flush();
                    wrDELETE.close();
                    break;
            }


            // Reading the input stream completes the exchange. A non-success status throws here,
            // and the method returns null.
            InputStream response = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(response));
            StringBuilder builder = new StringBuilder();
            String line = "";

            while ((line = reader.readLine()) != null) {
                // Every line, including the last, is followed by '\r'. For example, lines "a" and
                // "b" become "a\rb\r", so callers receive a trailing carriage return.
                builder.append(line).append('\r');
            }
            reader.close();
            String responseString = builder.toString();
            System.out.println("Response---->>>>3" + responseString);

            return responseString;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();

            }
        }
        // Reached only when an exception was caught above.
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Called without a null check, so iServerRequest must be non-null. It is invoked before
        // the dialog is dismissed.
        iServerRequest.onReceived(result);
        if (dialog != null) {
            Utils.dismissProgressDialog(context, dialog);
        }
    }
}
