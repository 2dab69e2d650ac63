/*
 * Exercises the order screen as customer 1 in tank, both and estimate modes. It covers address
 * choice and billing fields, tank readings and typed gallons, proportional, range and flat prices,
 * cylinder quantities, refilling from the last order, and relabelling after a settings refresh.
 * Each test signs in fresh and writes the order mode into the shared preferences before opening
 * the screen. The helpers reach rows through the address RecyclerView after laying every row out.
 * tap and type run idle(), so totals and toasts are up to date before the next assertion.
 */
package com.welnelor;

import static com.welnelor.StandIn.idle;
import static com.welnelor.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.dbadapter.DbHelper;
import com.welnelor.jamfuel.R;
import com.welnelor.server.GetCompanySettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The order screen (DeliveryFrag, "Order Fuel" on home) as the data file's
 * customer 1: address 0 (18 Oak Ave) has a 275 gal Heating Oil and a 500 gal Diesel tank and 20 and
 * 30 lb cylinders, address 1 (7 Barn Ln) a 100 lb cylinder.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Set in launch before every test, so each test starts from a newly signed-in activity.
     */
    private HomeActivity activity;

    @Before
    public void launch() throws Exception {
        StandIn.start();
        activity = StandIn.launchSignedIn();
    }

    @After
    public void stopServer() throws Exception {
        StandIn.stop();
    }

    /** Taps "Order Fuel" with the company's order kind set as its settings would. */
    private View open(String kind) {
        // The mode key is written before the tap, so the screen that the tap opens sees the wanted
        // mode.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("fuelCylindeTank_", kind).commit();
        tap(activity.findViewById(R.id.container), R.id.btn_home_order_fuel);
        // The view is taken from DeliveryFrag's static instance, which holds the shown screen only
        // after the tap above has opened it.
        return DeliveryFrag.getInstance().getView();
    }

    /** The address row at this position, laid out as on a tall screen. */
    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.rv_address_list_delivery);
        StandIn.layOutAllRows(list);
        // findViewHolderForAdapterPosition returns null for rows not laid out, which is why every
        // row is laid out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View tank(int address, int index) {
        // Tanks are plain children of the row's layout, in order: at address 0, index 0 is Heating
        // Oil and index 1 is Diesel.
        return ((ViewGroup) row(address).findViewById(R.id.ll_delivery_tank_fuel)).getChildAt(index);
    }

    private View cylinder(int address, int index) {
        // Cylinders sit in a nested RecyclerView, so they are found by adapter position like the
        // address rows.
        return ((RecyclerView) row(address).findViewById(R.id.rv_address_cylinders)).findViewHolderForAdapterPosition(index).itemView;
    }

    private String invoice(int id) {
        return text(activity.findViewById(R.id.fl_invoice), id);
    }

    private static boolean checked(View parent, int id) {
        return ((CompoundButton) parent.findViewById(id)).isChecked();
    }

    private static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
        idle();
    }

    private static void reading(View tank, String gauge) {
        tap(tank, R.id.rb_tank_reading);
        Spinner spinner = tank.findViewById(R.id.sp_tank_gauge);
        // The gauge is chosen by the position of its label in the adapter, so the label must
        // already be one of the spinner's items, or be added through the Other dialog first.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(gauge));
        idle();
    }

    private static String previewToast(View screen) {
        // The reset keeps a toast from an earlier step from being read as the result of this tap.
        ShadowToast.reset();
        tap(screen, R.id.btn_get_delivery);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void orderFuelInTankMode() throws Exception {
        View screen = open("FuelTank");
        // Tapping the preselected first address unticks it, leaving no address picked, so the
        // preview stops with select_address.
        tap(row(0), R.id.cb_select_address); // the first address comes picked
        assertEquals(activity.getString(R.string.select_address), previewToast(screen));
        // Billing is the picked address while the box is on, else the customer's own.
        tap(row(1), R.id.cb_select_address);
        assertTrue(checked(screen, R.id.chBillingDetails));
        assertEquals("7 Barn Ln", text(screen, R.id.et_address));
        tap(screen, R.id.chBillingDetails);
        assertEquals("18 Oak Ave", text(screen, R.id.et_address));
        // An emptied billing city blocks the preview with its own toast. Picking address 0 again
        // fills the city back in.
        type(screen, R.id.et_city, "");
        assertEquals("Please fill Billing city", previewToast(screen));
        tap(row(1), R.id.cb_select_address);
        tap(row(0), R.id.cb_select_address);
        assertEquals("Springfield", text(screen, R.id.et_city));

        // Digits are appended one at a time, as typing would, and the field adds dashes: ten
        // digits become groups of 3-3-4.
        EditText phone = screen.findViewById(R.id.et_phone);
        phone.setText("");
        for (char digit : "2175550199".toCharArray())
            phone.append(String.valueOf(digit));
        assertEquals("217-555-0199", phone.getText().toString());

        // "Other" on the first of two tank rows takes a typed reading into that row's own list.
        reading(tank(0, 0), "Other");
        // Choosing Other opens a dialog. The typed 45% becomes the selected item of that tank's
        // spinner and is priced like any reading.
        android.app.Dialog other = ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.edtEnterApplianceName)).setText("45%");
        tap(other.getWindow().getDecorView(), R.id.btnOk);
        assertEquals("45%", ((Spinner) tank(0, 0).findViewById(R.id.sp_tank_gauge)).getSelectedItem());
        assertEquals("137.5", text(tank(0, 0), R.id.tv_quantity)); // (95 - 45)% of 275 gal
        // Proportional prices: a 30% reading of 275 gal orders (95 - 30)% = 178.75 gal, 100 at
        // 3.60 and the rest at 3.40; 80 gal of Diesel is 80 x 3.99 + 15.00 surcharge under 100 gal.
        // A tap on the gauge first adds no second copy of the tank to the order.
        tap(tank(0, 0), R.id.rl_tank_gauge);
        reading(tank(0, 0), "30%");
        type(tank(0, 1), R.id.et_gallons, "80");
        assertEquals("178.75", text(tank(0, 0), R.id.tv_quantity));
        // Worked out: 100 x 3.60 = 360.00 plus 78.75 x 3.40 = 267.75 gives 627.75; 319.20 + 15.00
        // gives 334.20; the two together give 961.95.
        assertEquals("$627.75", text(tank(0, 0), R.id.tv_estimated_cost));
        assertEquals("$334.20", text(tank(0, 1), R.id.tv_estimated_cost));
        assertEquals("$961.95", text(screen, R.id.tv_total_amount_gallons));
        // Another address's row bound again, as on scrolling, leaves the total as it is.
        RecyclerView list = activity.findViewById(R.id.rv_address_list_delivery);
        // notifyItemChanged rebinds address 1's row. The total must stay 961.95, so a rebind must
        // not add that row's tanks to the order again.
        list.getAdapter().notifyItemChanged(1);
        StandIn.layOutAllRows(list);
        assertEquals("$961.95", text(screen, R.id.tv_total_amount_gallons));
        tap(screen, R.id.btn_get_delivery);
        // The preview's address and total follow the picked address and the two tank lines above.
        assertEquals("18 Oak Ave, Springfield, IL, 62701", invoice(R.id.tv_preview_address));
        assertEquals("961.95", invoice(R.id.tv_total_cost));
    }

    @Test
    public void rangePricesFlatPriceAndGallonChecks() throws Exception {
        // Range pricing is switched on in the preferences before the screen opens.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("fuel_price_enabled_", "range_price").commit();
        View screen = open("FuelTank");
        // Heating Oil: 3.70 a gallon for 1 to 99 gal, 3.45 for 100 to 299; Diesel 3.95.
        type(tank(0, 0), R.id.et_gallons, "50");
        assertEquals("$185.00", text(tank(0, 0), R.id.tv_estimated_cost));
        type(tank(0, 0), R.id.et_gallons, "150");
        // 150 gal falls in the 100 to 299 band: 150 x 3.45 = 517.50. Diesel at 50% is (95 - 50)%
        // of 500 = 225 gal, and 225 x 3.95 = 888.75. Total: 1406.25.
        reading(tank(0, 1), "50%");
        assertEquals("$517.50", text(tank(0, 0), R.id.tv_estimated_cost));
        assertEquals("$888.75", text(tank(0, 1), R.id.tv_estimated_cost));
        assertEquals("$1406.25", text(screen, R.id.tv_total_amount_gallons));
        // A fuel with no price row of the mode is priced flat: 275 gal x 3.89.
        DbHelper.getInstance(activity).openToWrite().delete("range_fuel_price_table", "fuel_type_id=?", new String[]{"2"});
        // With Diesel's range rows deleted, a 40% reading orders (95 - 40)% of 500 = 275 gal,
        // priced flat at 3.89 for 1069.75. Setting a new reading makes the screen price the line
        // again.
        reading(tank(0, 1), "40%");
        assertEquals("$1069.75", text(tank(0, 1), R.id.tv_estimated_cost));
        // More than the tank holds: OK on the alert empties the field; an empty gallon tank stops
        // the preview.
        type(tank(0, 0), R.id.et_gallons, "300");
        // Typing more than the 275 gal the tank holds raises the support-library AlertDialog with
        // the enter_less_tank_size message.
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.enter_less_tank_size), text(alert.getWindow().getDecorView(), android.R.id.message));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The total falls to the Diesel line alone, 1069.75, and the empty gallons field stops the
        // preview with select_gallon.
        assertEquals("", text(tank(0, 0), R.id.et_gallons));
        assertEquals("$1069.75", text(screen, R.id.tv_total_amount_gallons));
        assertEquals(activity.getString(R.string.select_gallon), previewToast(screen));
    }

    @Test
    public void orderCylindersThroughTheRadioOfBothMode() throws Exception {
        // In both mode the screen offers a tank/cylinder radio; choosing cylinder switches the
        // address rows to cylinder lists.
        View screen = open("both");
        tap(screen, R.id.rb_cylinder);
        tap(row(0), R.id.cb_cylinder_address); // its cylinders start at 0
        // An address picked with every quantity at 0 totals 0, and the preview demands at least
        // one cylinder.
        assertEquals("0", text(screen, R.id.tv_total_qty));
        assertEquals("Cylinder quantity must be at least 1", previewToast(screen));
        type(cylinder(0, 0), R.id.et_cylinder_quantity, "3");
        type(cylinder(0, 1), R.id.et_cylinder_quantity, "1");
        // 3 + 1 = 4 cylinders cost 109.47. Address 1's two 100 lb cylinders then add 178.00 (89.00
        // each), giving 6 cylinders and 287.47.
        assertEquals("4", text(screen, R.id.tv_total_qty));
        assertEquals("$109.47", text(screen, R.id.tv_total_amount_gallons));
        tap(row(1), R.id.cb_cylinder_address);
        type(cylinder(1, 0), R.id.et_cylinder_quantity, "2");
        assertEquals("6", text(screen, R.id.tv_total_qty));
        assertEquals("$287.47", text(screen, R.id.tv_total_amount_gallons));
        // Sizes given with a unit are sorted and read by their number.
        DbHelper.getInstance(activity).openToWrite().execSQL("UPDATE propane_Cylinder_table SET tank_size = tank_size || ' lb.'");
        // The first preview line pairs the suffixed 20 lb. size with its quantity 3, and the total
        // is unchanged by the suffix.
        tap(screen, R.id.btn_get_delivery);
        assertEquals("287.47", invoice(R.id.tv_total_cost));
        ViewGroup lines = activity.findViewById(R.id.ll_preview_tank_fuel);
        assertEquals("20 lb. 3", text(lines.getChildAt(0), R.id.tv_tank_size) + " " + text(lines.getChildAt(0), R.id.tv_cost));
        activity.onBackPressed();
        idle();
        // Unticking address 0 drops its four cylinders, so 2 remain at 178.00 and the preview
        // moves to address 1 alone.
        tap(row(0), R.id.cb_cylinder_address);
        assertEquals("2", text(screen, R.id.tv_total_qty));
        assertEquals("$178.00", text(screen, R.id.tv_total_amount_gallons));
        tap(screen, R.id.btn_get_delivery);
        assertEquals("7 Barn Ln, Springfield, IL, 62702", invoice(R.id.tv_preview_address));
        assertEquals("178.00", invoice(R.id.tv_total_cost));
    }

    @Test
    public void refillFromThePreviousOrder() throws Exception {
        View screen = open("FuelTank");
        // The same reading and gallons as the first tank test, so the refilled total must again
        // come to 961.95.
        reading(tank(0, 0), "30%");
        type(tank(0, 1), R.id.et_gallons, "80");
        ((Spinner) screen.findViewById(R.id.sp_payment_type)).setSelection(1);
        idle();
        tap(screen, R.id.btn_get_delivery);
        tap(activity.findViewById(R.id.container), R.id.btn_place_order);
        // Placing the order uploads it. Only once its server id is positive is the success dialog
        // closed, returning the app to home.
        StandIn.await("the order uploaded", () -> new OrderDeliveryDao(activity).getRecentOrderDelivery().getServerId() > 0);
        StandIn.settle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_success_ok);

        screen = open("FuelTank");
        // Opening the screen after a placed order prompts to fill from the previous order. The
        // positive button restores the address, the reading, the gallons and the payment type.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.show_fill_previous), shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Check", ((Spinner) screen.findViewById(R.id.sp_payment_type)).getSelectedItem());
        assertTrue(checked(row(0), R.id.cb_select_address));
        assertTrue(checked(tank(0, 0), R.id.rb_tank_reading));
        assertEquals("30%", ((Spinner) tank(0, 0).findViewById(R.id.sp_tank_gauge)).getSelectedItem());
        assertEquals("80", text(tank(0, 1), R.id.et_gallons));
        assertEquals("$961.95", text(screen, R.id.tv_total_amount_gallons));
    }

    @Test
    public void settingsRefreshRelabelsThePreviewAndTheEstimateShowsGallons() throws Exception {
        View screen = open("FuelTank");
        assertEquals("Preview Invoice", text(screen, R.id.btn_get_delivery));
        // The company's invoice title becomes EstimateGallon, and the settings refresh of the
        // start-up sync fetches it while the order screen is open.
        String data = System.getProperty("stub.data");
        File changed = new File("target/data-estimate.json");
        Files.write(changed.toPath(), new String(Files.readAllBytes(new File(data).toPath()), StandardCharsets.UTF_8)
                .replace("\"value\": \"Invoice\"", "\"value\": \"EstimateGallon\"").getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.data", changed.getPath());
        try {
            StandIn.restart();
        } finally {
            // The property is restored in finally, so later tests read the original file even if
            // the restart fails.
            System.setProperty("stub.data", data);
        }
        // The settings fetch runs while the order screen is still open, and the button must be
        // relabelled without reopening the screen.
        new GetCompanySettings(activity).getCompanySettings();
        StandIn.await("the relabelled button", () -> text(screen, R.id.btn_get_delivery).equals("Preview Estimate"));
        activity.onBackPressed();
        View reopened = open("FuelTank");
        assertEquals("Preview Estimate", text(reopened, R.id.btn_get_delivery));
        // In estimate mode the money total row is hidden.
        assertEquals(View.GONE, reopened.findViewById(R.id.ll_total_cost).getVisibility());
        // The preview is an estimate, which needs gallons for every tank: gallons in place of money, and no totals.
        type(tank(0, 0), R.id.et_gallons, "80");
        // Gallons for only one of the address's two tanks block the preview.
        assertEquals("Please enter the gallons for every tank of the selected address", previewToast(reopened));
        type(tank(0, 1), R.id.et_gallons, "50");
        tap(reopened, R.id.btn_get_delivery);
        assertEquals("Estimate", invoice(R.id.tv_title));
        assertEquals("Est. Gallons", invoice(R.id.tv_cost_gauge));
        ViewGroup lines = activity.findViewById(R.id.ll_preview_tank_fuel);
        // Lines show gallons with two decimals and "gal." in the cost column instead of money.
        assertEquals("Heating Oil 80.00 gal.", text(lines.getChildAt(0), R.id.tv_fuelName) + " " + text(lines.getChildAt(0), R.id.tv_cost));
        assertEquals("Diesel 50.00 gal.", text(lines.getChildAt(1), R.id.tv_fuelName) + " " + text(lines.getChildAt(1), R.id.tv_cost));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_cost_payment).getVisibility());
    }
}
