/*
 * Checks the previous-quotes screen against the server. After sign-in, a quote is posted straight
 * to the server, so only a refresh can bring it into the app. The test opens the screen, sees the
 * progress bar before any reply is handled, waits for it to close, and compares the listed
 * addresses and the stored quote count. It then stops the server and opens the screen again,
 * showing that a failed refresh still closes the progress bar and keeps the stored quotes.
 */
package com.welnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.PreviousQuotesFrag;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.jamfuel.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Previous quotes refreshes the customer's quotes from the server and lists them. */
@RunWith(RobolectricTestRunner.class)
public class QuotesTest {

    @Before
    public void startServer() throws Exception {
        StandIn.start();
    }

    @After
    public void stopServer() throws Exception {
        StandIn.stop();
    }

    @Test
    public void previousQuotesShowsProgressThenTheServersQuotes() throws Exception {
        HomeActivity activity = StandIn.launchSignedIn();
        // A quote the customer asked for elsewhere after the app's start-up sync.
        postQuote(new JSONObject().put("quote", new JSONObject().put("query", "Kerosene for the shed")
                .put("user_name", "Dana Miller").put("street", "9 Shed Way").put("city", "Springfield").put("state", "IL")
                .put("zip", "62703").put("tank_size", "100").put("customer_id", 1).put("fuel_type_id", 3)));

        activity.findViewById(R.id.btn_home_quotes).performClick();
        // executePendingTransactions commits the fragment without idling the main looper, so the
        // progress bar is read before the refresh reply can be handled.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getCurrentFragment() instanceof PreviousQuotesFrag);
        View progress = activity.findViewById(R.id.pb_quotes);
        assertEquals(View.VISIBLE, progress.getVisibility());

        StandIn.await("the progress to close", () -> progress.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("9 Shed Way, Springfield, IL, 62703", "7 Barn Ln, Springfield, IL, 62702",
                "18 Oak Ave, Springfield, IL, 62701"), addresses(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_quotes).getVisibility());
        // Three stored quotes match the three listed rows, so the refresh saved the posted quote
        // locally as well as showing it.
        assertEquals(3, new QuotationDao(activity).getQuotations().size());

        // With the server gone the refresh fails, and the progress still closes on the stored quotes.
        StandIn.stop();
        // Popping back to the home screen brings btn_home_quotes back. The progress view is looked
        // up again because the reopened fragment builds its own.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.btn_home_quotes).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        View again = activity.findViewById(R.id.pb_quotes);
        StandIn.await("the progress to close after a failed refresh", () -> again.getVisibility() == View.GONE);
        assertEquals(3, addresses(activity).size());
    }

    /**
     * Returns the tv_quote_address text of each row in ll_quotes, top to bottom.
     */
    private static List<String> addresses(HomeActivity activity) {
        LinearLayout rows = activity.findViewById(R.id.ll_quotes);
        List<String> addresses = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            addresses.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_quote_address)).getText().toString());
        return addresses;
    }

    private static void postQuote(JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://app.fuel-delivery.example/companies/1/quotes").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // getResponseCode sends the request and waits for the reply, so the quote exists on the
        // server before the test goes on; the status itself is not checked.
        connection.getResponseCode();
        connection.disconnect();
    }
}
