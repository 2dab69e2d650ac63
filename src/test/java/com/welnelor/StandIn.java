/*
 * Runs the test server as a separate java process and gives tests ways to read its records and
 * request log and to wait for the app. start empties the app's database and then launches the
 * server; restart relaunches it from its data file and keeps the app's tables; stop ends it. The
 * single running process is held in server. While a test waits, await and settle keep running the
 * main looper so work posted by the app's background requests is carried out, and they return once
 * a condition holds or the server goes quiet.
 */
package com.welnelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.dbadapter.DbHelper;
import com.welnelor.jamfuel.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Runs the stand-in server of stubs/server as its own process, fresh from its data file, and lets a
 * test wait for the app's background work while the main looper runs.
 */
public final class StandIn {

    /**
     * The running server process, or null once stopped; restart always stops the old one first, so
     * at most one runs.
     */
    private static Process server;

    private StandIn() {
    }

    /** Starts a fresh server, and gives the app empty tables. */
    public static void start() throws Exception {
        freshInstall();
        restart();
    }

    /** Starts the server again from its data file; the app keeps its tables. */
    public static void restart() throws Exception {
        // Stopping first frees port 443 before a new process binds it.
        stop();
        // Classpath, keystore, data file and address come from system properties set for the test
        // run; output and errors are appended to target/stub-server.log.
        server = new ProcessBuilder("java", "-cp", System.getProperty("stub.classpath"), "StandInServer",
                System.getProperty("stub.keystore"), "changeit", System.getProperty("stub.data"), "443",
                System.getProperty("stub.address"))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log"))).start();
        // Polls by opening a socket every 100 ms. The first accepted connection means the server
        // is listening; after 20 seconds the last connection error is rethrown.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket socket = new Socket(System.getProperty("stub.address"), 443)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(100);
            }
        }
    }

    /**
     * A fresh install: the app's statics outlive a test, so the database helper an earlier test left
     * behind is dropped, with its file, and the refill prompt's flag is cleared.
     */
    public static void freshInstall() throws Exception {
        // The field is private and static, so it is opened by reflection and set with a null
        // target.
        Field instance = DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase("fuel_delivery.db");
        AddressAdapter.isFuelUpdateDialogShow = false;
    }

    public static void stop() throws Exception {
        if (server != null) {
            server.destroy();
            // waitFor blocks until the process has ended, so the port is free for the next start;
            // with no server, stop does nothing.
            server.waitFor();
            server = null;
        }
    }

    /** The server's whole data set as it now stands. */
    public static JSONObject records() throws Exception {
        return new JSONObject(get("/__records"));
    }

    /** Every request the server was sent, oldest first, each as {method, host, path, query, body}. */
    public static JSONArray log() throws Exception {
        return new JSONArray(get("/__log"));
    }

    /** The server's company (the data file's only one). */
    public static JSONObject serverCompany() throws Exception {
        return records().getJSONArray("companies").getJSONObject(0);
    }

    /** The server's delivery addresses of customer 1. */
    public static JSONArray serverAddresses() throws Exception {
        return records().getJSONArray("customers").getJSONObject(0).getJSONArray("delivery_addresses");
    }

    /** The objects of the parent's array under this key, as a list. */
    public static List<JSONObject> objects(JSONObject parent, String array) throws Exception {
        JSONArray objects = parent.getJSONArray(array);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < objects.length(); i++) list.add(objects.getJSONObject(i));
        return list;
    }

    /** The first object of the parent's array whose key holds this value (compared as text), or null. */
    public static JSONObject find(JSONObject parent, String array, String key, Object value) throws Exception {
        // Values are compared as text, so a numeric 2 matches "2". A missing key reads as null,
        // and its text "null" matches a null value.
        for (JSONObject o : objects(parent, array))
            if (String.valueOf(value).equals(String.valueOf(o.opt(key)))) return o;
        return null;
    }

    private static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://app.fuelportal.example" + path).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body a single token; an empty body returns the
            // empty string.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /**
     * Launches the app as a user does, signs in as the data file's first customer through the login
     * dialog it shows, and waits until the fetches the sign-in triggers have stored the customer, the
     * latest sent order and that order's notes, and the server is quiet.
     */
    public static HomeActivity launchSignedIn() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.et_login_email)).setText("dana.miller@example.com");
        ((EditText) login.findViewById(R.id.et_login_account)).setText("10001");
        login.findViewById(R.id.btn_sign_in).performClick();
        // Waits on stored rows rather than on the dialog closing. Notes are checked by service
        // 501, the latest sent order's notes named above.
        await("the customer to be stored", () -> new CustomerDao(activity).getCustomer() != null);
        await("the latest sent order and its notes to be stored", () -> new OrderDeliveryDao(activity).getRecentSentOrder() != null
                && !new NotesDao(activity).getNotesFromId(501).isEmpty());
        // Lets any further fetches finish, so the test reads a screen built from complete data.
        settle();
        return activity;
    }

    /** Runs the main looper until the server has had no new request for a second and a half. */
    public static void settle() throws Exception {
        // seen starts at -1, so the first reading always counts as new and restarts the quiet
        // clock.
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            int logLength = log().length();
            if (logLength != seen) {
                seen = logLength;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                idle();
                return;
            }
            Thread.sleep(100);
        }
        // Reached only when 30 seconds pass without 1.5 quiet seconds.
        throw new AssertionError("the app kept calling the server");
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling before each check runs work posted from background threads to the main
            // looper; the 50 ms sleep gives those threads time to progress.
            idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Runs the main looper's tasks that are due. */
    public static void idle() {
        // Only tasks already due are run; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view with this id under the parent. */
    public static String text(View parent, int id) {
        // Throws if no view has this id under the parent, or if that view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lays the list out 1080 px wide and as tall as all its rows, so every row is bound and shown. */
    public static void layOutAllRows(RecyclerView list) {
        // An exact 1080 px width and an unspecified height make the measured height cover every
        // row, and layout then uses that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }
}
