package com.welnelor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Runs the stand-in server of stubs/server as its own process, fresh from its data file, and lets a
 * test wait for the app's background work while the main looper runs.
 */
public final class StandIn {

    private static Process server;

    private StandIn() {
    }

    public static void start() throws Exception {
        stop();
        server = new ProcessBuilder("java", "-cp", System.getProperty("stub.classpath"), "StandInServer",
                System.getProperty("stub.keystore"), "changeit", System.getProperty("stub.data"), "443",
                System.getProperty("stub.address"))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log"))).start();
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

    public static void stop() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /** The server's whole data set as it now stands. */
    public static JSONObject records() throws Exception {
        return new JSONObject(get("/__records"));
    }

    /** Every request the server was sent, "METHOD /path?query", oldest first. */
    public static JSONArray log() throws Exception {
        return new JSONArray(get("/__log"));
    }

    private static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://app.fuelportal.example" + path).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
