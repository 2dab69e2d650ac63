/*
 * Drives the signed-in app to the customer profile and compares what it shows with the server's
 * own records, read back through StandIn, so expected tank and cylinder rows are derived rather
 * than written out. Each test case starts a fresh server with empty tables in setUp and stops it
 * in tearDown, before and after the activity exists. After each change to local preferences or
 * database rows, the test leaves the profile with the home button, opens it again and reads the
 * new view. The helpers turn a row container, or a server address, into "left | right" strings, so
 * screen and server compare as plain lists.
 */
package com.welnelor;

import static com.welnelor.StandIn.find;
import static com.welnelor.StandIn.idle;
import static com.welnelor.StandIn.serverAddresses;
import static com.welnelor.StandIn.serverCompany;
import static com.welnelor.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.dbadapter.DbHelper;
import com.welnelor.jamfuel.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The profile shows the customer, the addresses and the tapped address's tanks or cylinders. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void startServer() throws Exception {
        setUp();
    }

    @After
    public void stopServer() throws Exception {
        tearDown();
    }

    /** Spinners pick and notify as on a device (at layout, never a position outside the list). */
    static void setUp() throws Exception {
        // A system property is process-wide, so it is set before any activity is built and cleared
        // in tearDown; later test classes in the same JVM then run with Robolectric's default
        // spinner behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        StandIn.start();
    }

    static void tearDown() throws Exception {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        StandIn.stop();
    }

    @Test
    public void profileShowsCustomerAddressesTanksCylindersAndAsksToUpdateUnknownFuel() throws Exception {
        // Signs in through the login dialog and waits until the fetches the sign-in triggers have
        // finished, so the profile reads a filled local database.
        HomeActivity activity = StandIn.launchSignedIn();
        // Expected values come from the server's current records rather than constants, so the
        // comparisons follow whatever the data file holds for the first company and the first
        // customer.
        JSONObject company = serverCompany();
        JSONArray addresses = serverAddresses();
        View profile = openProfile(activity);
        assertEquals("Dana Miller", text(profile, R.id.tv_cust_name));
        assertEquals("dana.miller@example.com", text(profile, R.id.tv_cust_email));
        assertEquals("217-555-0123", text(profile, R.id.tv_phone_no));
        assertEquals("10001", text(profile, R.id.tv_account));
        assertEquals("18 Oak Ave, Springfield, IL, 62701", text(profile, R.id.tv_billing_address));
        RecyclerView list = profile.findViewById(R.id.rv_address_list);
        // One row per server address shows that every address was stored and bound into the list.
        assertEquals(addresses.length(), list.getChildCount());
        assertEquals("18 Oak Ave, Springfield, IL, 62701", text(list.getChildAt(0), R.id.tv_address));
        assertEquals("7 Barn Ln, Springfield, IL, 62702", text(list.getChildAt(1), R.id.tv_address));
        // The first address is selected on entry; a tap selects another.
        assertEquals(tanks(company, addresses.getJSONObject(0)), rows(profile, R.id.ll_tank_fuel));
        list.getChildAt(1).findViewById(R.id.ll_address).performClick();
        idle();
        assertEquals(tanks(company, addresses.getJSONObject(1)), rows(profile, R.id.ll_tank_fuel));
        // In the default mode only the tank section appears; isShown is true only if the view and
        // all its parents are visible.
        assertFalse(profile.findViewById(R.id.ll_cylinders).isShown());

        // Cylinder mode, as the company settings would set it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("fuelCylindeTank_", "CylinderTank").commit();
        // Leaving the profile and opening it again builds it after the preference change; the old
        // view reference is replaced because it belongs to the screen just left.
        profile.findViewById(R.id.btn_home).performClick();
        profile = openProfile(activity);
        assertTrue(profile.findViewById(R.id.ll_cylinder_heading).isShown());
        assertFalse(profile.findViewById(R.id.ll_tank_fuel).isShown());
        // Cylinder rows are sorted on both sides, so only which rows appear is checked, not the
        // order the screen uses.
        assertEquals(cylinders(company, addresses.getJSONObject(0)), sorted(rows(profile, R.id.ll_cylinders)));
        ((RecyclerView) profile.findViewById(R.id.rv_address_list)).getChildAt(1).findViewById(R.id.ll_address).performClick();
        idle();
        assertEquals(cylinders(company, addresses.getJSONObject(1)), sorted(rows(profile, R.id.ll_cylinders)));

        // A fuel type no longer offered (gone from the local table): no name, and an update prompt
        // whose button opens the address for editing.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("fuelCylindeTank_", "both").commit();
        // Deleting fuel type 2 leaves tanks of that type without a name; rows() joins the empty
        // first cell as " | 500" and trims it to "| 500", the second expected row.
        DbHelper.getInstance(activity).openToWrite().delete("fuel_type_table", "id=?", new String[]{"2"});
        profile.findViewById(R.id.btn_home).performClick();
        profile = openProfile(activity);
        assertEquals("[Heating Oil | 275, | 500]", rows(profile, R.id.ll_tank_fuel).toString());
        // The update prompt is the latest dialog, raised while the reopened profile was built.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_address_alert), text(prompt.getWindow().getDecorView(), android.R.id.message));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button brings up the edit-address dialog, which is now the latest dialog
        // and is filled from the first address.
        View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(edit.isShown());
        assertEquals(activity.getString(R.string.edit_Address), text(edit, R.id.tv_title));
        assertEquals("18 Oak Ave", text(edit, R.id.et_Street));

        // A stored customer without a phone shows none, on the profile and on the order form.
        ShadowDialog.getLatestDialog().dismiss();
        // Nulling the phone on every customer row and reopening shows that a null phone becomes
        // empty text on both screens.
        DbHelper.getInstance(activity).openToWrite().execSQL("UPDATE customer_table SET phone_number = NULL");
        profile.findViewById(R.id.btn_home).performClick();
        profile = openProfile(activity);
        assertEquals("", text(profile, R.id.tv_phone_no));
        profile.findViewById(R.id.btn_order).performClick();
        idle();
        // DeliveryFrag.getInstance() returns the order form that btn_order opened, and its phone
        // field is read from that form's view.
        assertEquals("", text(DeliveryFrag.getInstance().getView(), R.id.et_phone));
    }

    /**
     * Expects the home screen, where btn_home_profile exists. It idles first so pending work from
     * the last step runs, clicks, then idles again so the fragment change commits, and returns the
     * view of the fragment now in R.id.container.
     */
    static View openProfile(HomeActivity activity) {
        idle();
        activity.findViewById(R.id.btn_home_profile).performClick();
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /**
     * Reads each child of the container as a row whose first two children are TextViews, joined as
     * "left | right" and trimmed; a child of any other shape throws ClassCastException.
     */
    static List<String> rows(View screen, int id) {
        List<String> rows = new ArrayList<>();
        ViewGroup group = screen.findViewById(id);
        for (int i = 0; i < group.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) group.getChildAt(i);
            rows.add((((TextView) row.getChildAt(0)).getText() + " | " + ((TextView) row.getChildAt(1)).getText()).trim());
        }
        return rows;
    }

    /** An address's tanks or cylinders on the server, as the profile shows them (cylinders sorted). */
    static List<String> tanks(JSONObject company, JSONObject address) throws Exception {
        List<String> rows = new ArrayList<>();
        // Rows keep the server's fuel_tanks order, which the test compares unsorted. Each name is
        // taken from the company's fuel_types entry whose id equals the tank's fuel_type_id.
        for (JSONObject tank : StandIn.objects(address, "fuel_tanks"))
            rows.add(find(company, "fuel_types", "id", tank.get("fuel_type_id")).getString("name") + " | " + tank.getString("tank_size"));
        return rows;
    }

    static List<String> cylinders(JSONObject company, JSONObject address) throws Exception {
        List<String> rows = new ArrayList<>();
        for (JSONObject tank : StandIn.objects(address, "cylinder_tanks")) {
            JSONObject cylinder = find(company, "propane_cylinders", "id", tank.get("propane_cylinder_id"));
            // For example, a cylinder with tank_size 20 and price 25, held in quantity 2, gives
            // "20 Pound Tank Exchange ($25) | 2".
            rows.add(cylinder.getString("tank_size") + " Pound Tank Exchange ($" + cylinder.getString("price") + ") | " + tank.getString("quantity"));
        }
        return sorted(rows);
    }

    static List<String> sorted(List<String> rows) {
        // Sorts the given list in place and returns that same list, so the caller's list is
        // changed too.
        Collections.sort(rows);
        return rows;
    }
}
