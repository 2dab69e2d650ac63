/*
 * Robolectric tests that drive the profile screen of a signed-in HomeActivity against the server
 * run by StandIn, which logs every request it receives. Each step clicks or types, then calls idle
 * so posted main-thread work runs. Steps that reach the server then wait on an await condition and
 * settle. The tests then compare three things: what the server holds (serverAddresses,
 * serverCompany), the rows in the local DAOs, and the rows drawn on the profile. ProfileTest's
 * setUp and tearDown bracket every test. The private helpers open dialogs, press save, pick
 * spinner items and filter the request log by method.
 */
package com.welnelor;

import static com.welnelor.ProfileTest.cylinders;
import static com.welnelor.ProfileTest.openProfile;
import static com.welnelor.ProfileTest.rows;
import static com.welnelor.ProfileTest.sorted;
import static com.welnelor.ProfileTest.tanks;
import static com.welnelor.StandIn.idle;
import static com.welnelor.StandIn.serverAddresses;
import static com.welnelor.StandIn.serverCompany;
import static com.welnelor.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.TankCylinderDao;
import com.welnelor.Model.TankCylinder;
import com.welnelor.jamfuel.R;
import com.welnelor.server.GetCylinder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Addresses added, edited and deleted from the profile; the cylinder sync. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Street, city, state, zip ids in the order the dialog validates them; the validation loop in
     * the first test relies on this order.
     */
    private static final int[] FIELDS = {R.id.et_Street, R.id.et_city, R.id.et_state, R.id.et_zip};

    /**
     * Reuses ProfileTest's setup and teardown, so both classes start each test from the same
     * state.
     */
    @Before
    public void startServer() throws Exception {
        ProfileTest.setUp();
    }

    @After
    public void stopServer() throws Exception {
        ProfileTest.tearDown();
    }

    @Test
    public void addAndEditAnAddressWithFuelTanks() throws Exception {
        View profile = openProfile(StandIn.launchSignedIn());
        Dialog dialog = open(profile, R.id.btn_new);
        String[] values = {"5 Pine Ct", "Springfield", "IL", "99999"};
        String[] toasts = {"Please fill street address", "Please fill city", "Please fill State", "Please fill Zip"};
        // Each pass saves with field i and the ones after it empty, expects the toast for field i,
        // then fills it. For example, at i = 0 all four are empty and the toast is "Please fill
        // street address"; after the loop all four are filled.
        for (int i = 0; i < FIELDS.length; i++) {
            save(dialog);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) dialog.findViewById(FIELDS[i])).setText(values[i]);
        }
        // Zip checks are on in the company settings: a zip outside the delivery zips is refused.
        okServiceAreaAlert();
        // The alert leaves the dialog open with its fields kept; spinner position 1 gives two tank
        // rows, as asserted next.
        choose(dialog.getWindow().getDecorView(), R.id.spTankList, 1);
        ViewGroup tanks = dialog.findViewById(R.id.ll_tank);
        assertEquals(2, tanks.getChildCount());
        save(dialog);
        assertEquals("Please select fuel type", ShadowToast.getTextOfLatestToast());
        // Validation reports a missing fuel type before a missing tank size, so both rows get a
        // fuel type before the size toast can appear.
        choose(tanks.getChildAt(0), R.id.sp_fuel_type, 1);
        choose(tanks.getChildAt(1), R.id.sp_fuel_type, 3);
        save(dialog);
        assertEquals("Please select tank size", ShadowToast.getTextOfLatestToast());
        choose(tanks.getChildAt(0), R.id.sp_tank_size, 5);
        choose(tanks.getChildAt(1), R.id.sp_tank_size, 7);
        // With every field valid the out-of-area zip still brings the alert back, and no POST has
        // gone out, so the zip check runs before any request.
        save(dialog);
        okServiceAreaAlert();
        assertEquals(0, requests("POST").size());

        ((EditText) dialog.findViewById(R.id.et_zip)).setText("62703");
        // A zip inside the delivery area lets the save reach the server.
        save(dialog);
        JSONObject added = awaitAddress(dialog, "5 Pine Ct");
        // tanks maps the server's ids to "fuel | size" through the company data; with this data,
        // fuel positions 1 and 3 and size positions 5 and 7 come out as Heating Oil/Kerosene and
        // 250/500.
        assertEquals("[Heating Oil | 250, Kerosene | 500]", tanks(serverCompany(), added).toString());
        RecyclerView list = profile.findViewById(R.id.rv_address_list);
        // The two addresses already on the server plus the new one, which is listed first.
        assertEquals(3, list.getChildCount());
        assertEquals("5 Pine Ct, Springfield, IL, 62703", text(list.getChildAt(0), R.id.tv_address));
        assertEquals(tanks(serverCompany(), added), rows(profile, R.id.ll_tank_fuel));

        // Edited down to one tank: the dropped one is sent with _destroy and is gone everywhere.
        dialog = open(profile, R.id.btn_edit);
        assertEquals("5 Pine Ct", text(dialog.getWindow().getDecorView(), R.id.et_Street));
        assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.ll_tank)).getChildCount());
        // Position 0 means one tank, and the dialog drops the second row at once, before saving.
        choose(dialog.getWindow().getDecorView(), R.id.spTankList, 0);
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.ll_tank)).getChildCount());
        save(dialog);
        JSONObject edited = awaitAddress(dialog, "5 Pine Ct");
        List<JSONObject> puts = requests("PUT");
        // The last PUT is this edit; its fuel_tanks_attributes is an object keyed by index
        // strings, not an array.
        JSONObject sent = puts.get(puts.size() - 1).getJSONObject("body").getJSONObject("delivery_address").getJSONObject("fuel_tanks_attributes");
        JSONArray before = added.getJSONArray("fuel_tanks");
        // Two entries: the kept tank and the dropped one.
        assertEquals(2, sent.length());
        // The kept tank keeps its id with _destroy false; the dropped one sits under key "2", not
        // "1", with _destroy 1.
        assertEquals(before.getJSONObject(0).get("id") + " false", sent.getJSONObject("0").getString("id") + " " + sent.getJSONObject("0").get("_destroy"));
        assertEquals(before.getJSONObject(1).get("id") + " 1", sent.getJSONObject("2").getString("id") + " " + sent.getJSONObject("2").get("_destroy"));
        assertEquals("[Heating Oil | 250]", tanks(serverCompany(), edited).toString());
        // The local database keeps only the remaining tank under the edited address's id.
        assertEquals(1, new FuelTankDao(profile.getContext()).getFuelTanksByAddressId(edited.getInt("id")).size());
        assertEquals("[Heating Oil | 250]", rows(profile, R.id.ll_tank_fuel).toString());
    }

    @Test
    public void addAndEditAnAddressWithCylinders() throws Exception {
        HomeActivity activity = StandIn.launchSignedIn();
        // Committed before the profile opens, so the dialog reads CylinderTank and shows the
        // cylinder list instead of the tank fields.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("fuelCylindeTank_", "CylinderTank").commit();
        View profile = openProfile(activity);
        Dialog dialog = open(profile, R.id.btn_new);
        assertFalse(dialog.findViewById(R.id.ll_tank_fuel).isShown());
        // A new address starts with every company cylinder at quantity 1, each row offering
        // Remove.
        assertEquals("[100 Pound Tank Exchange | 1 | Remove, 20 Pound Tank Exchange | 1 | Remove, 30 Pound Tank Exchange | 1 | Remove]",
                cylinderRows(dialog).toString());
        String[] values = {"9 Quarry Rd", "Springfield", "IL", "62701"};
        for (int i = 0; i < FIELDS.length; i++) ((EditText) dialog.findViewById(FIELDS[i])).setText(values[i]);
        save(dialog);
        JSONObject added = awaitAddress(dialog, "9 Quarry Rd");
        assertEquals(3, added.getJSONArray("cylinder_tanks").length());
        assertEquals("9 Quarry Rd, Springfield, IL, 62701", text(((RecyclerView) profile.findViewById(R.id.rv_address_list)).getChildAt(0), R.id.tv_address));
        assertEquals(cylinders(serverCompany(), added), sorted(rows(profile, R.id.ll_cylinders)));

        // Edit: Remove on the 30 pound cylinder; it is sent with _destroy and is gone everywhere.
        dialog = open(profile, R.id.btn_edit);
        ((RecyclerView) dialog.findViewById(R.id.rv_cylinder_list)).getChildAt(2).findViewById(R.id.tv_cylinder_remove).performClick();
        idle();
        // Remove does not delete the row; it sets the quantity to 0 and turns the label into Add.
        assertEquals("30 Pound Tank Exchange | 0 | Add", cylinderRows(dialog).get(2));
        save(dialog);
        JSONObject edited = awaitAddress(dialog, "9 Quarry Rd");
        // cylinders adds each cylinder's price from the company data; only the two left at
        // quantity 1 remain on the server.
        assertEquals("[100 Pound Tank Exchange ($89.00) | 1, 20 Pound Tank Exchange ($24.99) | 1]", cylinders(serverCompany(), edited).toString());
        // getCylinderFromId takes an address id and returns that address's cylinder rows.
        assertEquals(2, new TankCylinderDao(activity).getCylinderFromId(edited.getInt("id")).size());
        assertEquals(cylinders(serverCompany(), edited), sorted(rows(profile, R.id.ll_cylinders)));

        // Removing the last ones: the reply's empty list leaves none on the profile either.
        dialog = open(profile, R.id.btn_edit);
        // Presses Remove on the first two rows, with idle after each so each click is handled
        // before the next.
        for (int i = 0; i < 2; i++) {
            ((RecyclerView) dialog.findViewById(R.id.rv_cylinder_list)).getChildAt(i).findViewById(R.id.tv_cylinder_remove).performClick();
            idle();
        }
        save(dialog);
        edited = awaitAddress(dialog, "9 Quarry Rd");
        assertEquals(0, edited.getJSONArray("cylinder_tanks").length());
        assertEquals("[]", rows(profile, R.id.ll_cylinders).toString());
    }

    @Test
    public void deleteAnAddressAfterConfirming() throws Exception {
        HomeActivity activity = StandIn.launchSignedIn();
        View profile = openProfile(activity);
        // First attempt is cancelled with the negative button; no DELETE may go out.
        profile.findViewById(R.id.btn_dlt).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dlt_address), text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, requests("DELETE").size());

        profile.findViewById(R.id.btn_dlt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirmed this time; the wait ends once the server's list has dropped from two addresses
        // to one.
        StandIn.await("the delete", () -> serverAddresses().length() == 1);
        StandIn.settle();
        // Address 11 was the one deleted, under company 1 and customer 1.
        assertEquals("/companies/1/customers/1/delivery_addresses/11", requests("DELETE").get(0).getString("path"));
        // The address, its fuel tanks and its cylinder rows are all gone locally.
        assertNull(new AddressDao(activity).getAddressFromId(11));
        assertEquals(0, new FuelTankDao(activity).getFuelTanksByAddressId(11).size());
        assertEquals(0, new TankCylinderDao(activity).getCylinderFromId(11).size());
        RecyclerView list = profile.findViewById(R.id.rv_address_list);
        assertEquals(1, list.getChildCount());
        assertEquals("7 Barn Ln, Springfield, IL, 62702", text(list.getChildAt(0), R.id.tv_address));
        assertEquals(tanks(serverCompany(), serverAddresses().getJSONObject(0)), rows(profile, R.id.ll_tank_fuel));
    }

    @Test
    public void cylinderSyncSendsEachAddressCylindersAndStoresTheReply() throws Exception {
        StandIn.launchSignedIn();
        // Counts taken before the relaunch, so only requests caused by the new start are examined.
        int before = StandIn.log().length(), putsBefore = requests("PUT").size();
        // The app's next start, with the customer stored, syncs the customer's addresses.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // One PUT per address, 11 and 12.
        StandIn.await("a PUT for each address", () -> requests("PUT").size() == putsBefore + 2);
        StandIn.settle();
        JSONArray log = StandIn.log();
        String sync = "";
        // Keeps the cylinder list fetch and every PUT, each with its number of
        // cylinder_tanks_attributes; the GET has no body, so it shows an empty count.
        for (int i = before; i < log.length(); i++) {
            JSONObject request = log.getJSONObject(i), body = request.optJSONObject("body");
            if (request.getString("path").endsWith("/propane_cylinders") || "PUT".equals(request.getString("method")))
                sync += request.getString("method") + " " + request.getString("host") + request.getString("path") + " "
                        + (body == null ? "" : body.getJSONObject("delivery_address").getJSONObject("cylinder_tanks_attributes").length()) + "; ";
        }
        // The cylinder list comes from a different host than the address PUTs, and each PUT sends
        // all 3 cylinders.
        assertEquals("GET app.fuelportal.example/api/v1/companies/1/propane_cylinders ; "
                + "PUT app.fuel-delivery.example/companies/1/customers/1/delivery_addresses/11 3; "
                + "PUT app.fuel-delivery.example/companies/1/customers/1/delivery_addresses/12 3; ", sync);
        assertEquals(3, new PropaneCylinderDao(activity).getPropaneCylinder().size());
        // Each address now has every cylinder once, and its local rows are the reply's.
        for (int i = 0; i < serverAddresses().length(); i++) {
            JSONObject address = serverAddresses().getJSONObject(i);
            JSONArray tanks = address.getJSONArray("cylinder_tanks");
            List<String> server = new ArrayList<>(), local = new ArrayList<>();
            for (int j = 0; j < tanks.length(); j++)
                server.add(tanks.getJSONObject(j).getInt("id") + "/" + tanks.getJSONObject(j).getInt("propane_cylinder_id"));
            for (TankCylinder tank : new TankCylinderDao(activity).getCylinderFromId(address.getInt("id")))
                local.add(tank.getId() + "/" + tank.getPropaneCylinderId());
            assertEquals(3, server.size());
            assertEquals(sorted(server), sorted(local));
        }
        // A sync on its own (no customer fetch replacing every tank) stores no cylinder row besides the addresses' own.
        new GetCylinder(activity, null, false).getCylinderApi();
        StandIn.settle();
        // 6 is 2 addresses times 3 cylinders each; a second sync adds no extra rows.
        assertEquals(6, new TankCylinderDao(activity).getTankCylinder().size());
        // The reply's fuel tanks are stored again too.
        assertEquals(2, new FuelTankDao(activity).getFuelTanksByAddressId(11).size());
    }

    /**
     * Assumes the click shows a dialog; idle runs the click's posted work before the newest dialog
     * is fetched.
     */
    private static Dialog open(View profile, int button) {
        profile.findViewById(button).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void save(Dialog dialog) {
        dialog.findViewById(R.id.btn_save).performClick();
        idle();
    }

    /**
     * idle after setSelection lets the spinner's selection listener run before the next check.
     */
    private static void choose(View parent, int spinner, int position) {
        ((Spinner) parent.findViewById(spinner)).setSelection(position);
        idle();
    }

    /**
     * Expects the latest dialog to be the out-of-area alert, then presses OK and runs the work it
     * posts.
     */
    private static void okServiceAreaAlert() {
        idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Sorry, this zip code is outside our delivery service area.", text(alert.getWindow().getDecorView(), android.R.id.message));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * One entry per visible row, formatted as "size | quantity | label".
     */
    private static List<String> cylinderRows(Dialog dialog) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = dialog.findViewById(R.id.rv_cylinder_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tv_cylinder_size) + " | " + text(row, R.id.et_cylinder_quantity) + " | " + text(row, R.id.tv_cylinder_remove));
        }
        return rows;
    }

    /** After the reply closes the dialog: the customer has 3 addresses, this one among them. */
    private static JSONObject awaitAddress(Dialog dialog, String street) throws Exception {
        // The dialog closes only once the server's reply is handled, so this is the signal that
        // the save finished.
        StandIn.await("the address dialog to close", () -> !dialog.isShowing());
        StandIn.settle();
        JSONArray addresses = serverAddresses();
        // Every add or edit test expects the customer to end with exactly three addresses.
        assertEquals(3, addresses.length());
        for (int i = 0; i < addresses.length(); i++)
            if (street.equals(addresses.getJSONObject(i).getString("street"))) return addresses.getJSONObject(i);
        throw new AssertionError(street + " not on the server");
    }

    /**
     * Only requests whose path contains /delivery_addresses are returned, so the propane cylinder
     * GET never shows up here.
     */
    private static List<JSONObject> requests(String method) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray log = StandIn.log();
        for (int i = 0; i < log.length(); i++) {
            JSONObject request = log.getJSONObject(i);
            if (method.equals(request.getString("method")) && request.getString("path").contains("/delivery_addresses")) found.add(request);
        }
        return found;
    }
}
