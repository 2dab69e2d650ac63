/*
 * Builds HomeActivity with no stored customer and drives the login dialog it shows. One test signs
 * in with valid details and follows the stored customer to the profile. The other checks that
 * empty fields are rejected without a request and that a wrong account number shows the server's
 * message. Request counts come from the server log read through StandIn, so the second test waits
 * for the start-up sync and a quiet server before counting.
 */
package com.welnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelor.Activity.CustomerProfileFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Dao.*;
import com.welnelor.jamfuel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** With no customer stored, the login dialog shown at launch signs the customer in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void startServer() throws Exception {
        StandIn.start();
    }

    @After
    public void stopServer() throws Exception {
        StandIn.stop();
    }

    @Test
    public void knownCustomerIsStoredAndTheProfileShowsIt() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog login = ShadowDialog.getLatestDialog();
        // Pressing back while nobody is signed in must leave the dialog open.
        login.onBackPressed();
        StandIn.idle();
        assertTrue("Back leaves nobody signed in, so the dialog stays", login.isShowing());
        ((EditText) login.findViewById(R.id.et_login_email)).setText("Dana.Miller@example.com ");
        ((EditText) login.findViewById(R.id.et_login_account)).setText("10001");
        login.findViewById(R.id.btn_sign_in).performClick();
        StandIn.await("the sign-in", () -> !login.isShowing());
        StandIn.settle();
        // The e-mail was typed in mixed case with a trailing space. It is stored in lower case,
        // while the log shows the request carried it trimmed but in the typed case.
        assertEquals("dana.miller@example.com", new CustomerDao(activity).getCustomer().getEmail());
        assertTrue(StandIn.log().toString().contains("\"email\":\"Dana.Miller@example.com\""));

        // The profile then shows the stored customer's name and account number in the container.
        activity.findViewById(R.id.btn_home_profile).performClick();
        StandIn.idle();
        assertTrue(activity.getCurrentFragment() instanceof CustomerProfileFrag);
        assertEquals("Dana Miller", StandIn.text(activity.findViewById(R.id.container), R.id.tv_cust_name));
        assertEquals("10001", StandIn.text(activity.findViewById(R.id.container), R.id.tv_account));
    }

    @Test
    public void wrongDetailsShowTheServersMessageAndAnEmptyFieldSendsNothing() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog login = ShadowDialog.getLatestDialog();
        EditText email = login.findViewById(R.id.et_login_email);
        EditText account = login.findViewById(R.id.et_login_account);
        View signIn = login.findViewById(R.id.btn_sign_in);
        // The start-up sync fetches company details, range prices and propane cylinders. Waiting
        // for all three and then settling keeps their requests out of the count taken below.
        StandIn.await("the start-up sync", () -> {
            String log = StandIn.log().toString();
            return log.contains("company_details") && log.contains("range_fuel_prices") && log.contains("propane_cylinders");
        });
        StandIn.settle();
        // Baseline count of logged requests, used to show which steps reach the server.
        int sent = StandIn.log().length();

        account.setText("10001");
        signIn.performClick();
        assertEquals(activity.getString(R.string.login_empty_email), ShadowToast.getTextOfLatestToast());
        email.setText("dana.miller@example.com");
        // An account field holding only a space is treated as empty.
        account.setText(" ");
        signIn.performClick();
        assertEquals(activity.getString(R.string.login_empty_account), ShadowToast.getTextOfLatestToast());
        StandIn.settle();
        // The log length is unchanged, so both empty-field checks stopped before calling the
        // server.
        assertEquals(sent, StandIn.log().length());

        account.setText("10002");
        signIn.performClick();
        TextView message = login.findViewById(R.id.tv_login_message);
        // A wrong account number shows the server's message in the dialog and as a toast. The
        // dialog stays open, no customer is stored, and exactly one request was added.
        StandIn.await("the server's message", () -> message.getVisibility() == View.VISIBLE);
        StandIn.settle();
        assertEquals("No customer with this e-mail and account number", message.getText().toString());
        assertEquals(message.getText().toString(), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        assertNull(new CustomerDao(activity).getCustomer());
        assertEquals(sent + 1, StandIn.log().length());
    }
}
