/*
 * Starts the server through StandIn, gives the device an ANDROID_ID, launches HomeActivity and
 * settles so start-up requests finish. It then prints the visible home screen views, any dialog
 * still showing, and every logged request as a URL. The server is stopped in a finally block
 * whatever happens.
 */
package com.welnelor;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.jamfuel.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): starts the stand-in server and the app's
 * launcher, lets the start-up sync finish, prints the home screen and the server's requests, and ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn.start();
        try {
            // A device id, as a phone has one (Robolectric's is unset).
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Printing waits for settle so the screen and the log include everything start-up
            // triggered.
            StandIn.settle();
            System.out.println("== home screen: " + activity.getSupportActionBar().getTitle());
            print(activity.findViewById(R.id.container), "   ");
            // The latest dialog may already have been dismissed during start-up; it is printed
            // only while still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog shown over it:");
                print(dialog.getWindow().getDecorView(), "   ");
            }
            System.out.println("== requests the server was sent:");
            JSONArray log = StandIn.log();
            for (int i = 0; i < log.length(); i++) {
                JSONObject request = log.getJSONObject(i);
                // optString gives "" when the request had no query, so no "?" is printed then.
                String query = request.optString("query");
                System.out.println("   " + request.getString("method") + " https://" + request.getString("host")
                        + request.getString("path") + (query.isEmpty() ? "" : "?" + query));
            }
        } finally {
            // Runs even if launching or printing throws, so the server never outlives the test.
            StandIn.stop();
        }
    }

    /**
     * Hidden views are skipped along with their children. A TextView prints its text, or its hint
     * in parentheses when the text is empty and a hint exists. A ViewGroup recurses with the same
     * indent, so the output is flat, and any other view prints nothing.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] "
                    + (text.getText().length() > 0 || text.getHint() == null ? text.getText() : "(" + text.getHint() + ")"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
