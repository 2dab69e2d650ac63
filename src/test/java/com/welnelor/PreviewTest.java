/*
 * Tests the invoice preview reached from Order Fuel, and coupon use from home and from the
 * preview, each ending with placing the order. Every test signs in and sets tank mode.
 * orderGallonsAndPreview types 100 and 50 gallons for the first address's two tanks and opens the
 * preview. placeOrder taps Place Order, waits until the newest local order has a server id, and
 * returns the server's record of it. tap runs idle and settle after each click, so the next screen
 * is in place before it is read.
 */
package com.welnelor;

import static com.welnelor.StandIn.idle;
import static com.welnelor.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.jamfuel.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Preview an order, apply coupons to it and place it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    private HomeActivity activity;

    @Before
    public void startServer() throws Exception {
        StandIn.start();
        activity = StandIn.launchSignedIn();
        // Tank mode, as the company settings would set it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("fuelCylindeTank_", "FuelTank").commit();
    }

    @After
    public void stopServer() throws Exception {
        StandIn.stop();
    }

    /** The screen on top of R.id.container (the preview, not its invoice child). */
    private View screen() {
        // The container's fragment is looked up on every call, since taps replace it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private void tap(View view) throws Exception {
        view.performClick();
        idle();
        StandIn.settle();
    }

    /** Order Fuel is open: gallons for the two tanks of the first address (Heating Oil, Diesel), then Preview. */
    private void orderGallonsAndPreview() throws Exception {
        RecyclerView addresses = screen().findViewById(R.id.rv_address_list_delivery);
        // getChildAt(0) reads the first laid-out row, which is the first address.
        ViewGroup tanks = addresses.getChildAt(0).findViewById(R.id.ll_delivery_tank_fuel);
        ((EditText) tanks.getChildAt(0).findViewById(R.id.et_gallons)).setText("100");
        ((EditText) tanks.getChildAt(1).findViewById(R.id.et_gallons)).setText("50");
        // The typed gallons must already total 589.50 before Preview: 360.00 for Heating Oil plus
        // 229.50 for Diesel.
        assertEquals("$589.50", text(screen(), R.id.tv_total_amount_gallons));
        tap(screen().findViewById(R.id.btn_get_delivery));
    }

    /** The coupon list's rows, by title. */
    private View coupon(RecyclerView list, String title) {
        // idle runs first so the list's rows are bound before titles are matched; only laid-out
        // rows are searched.
        idle();
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.tv_coupon_title).equals(title)) return list.getChildAt(i);
        throw new AssertionError("no coupon " + title);
    }

    private void assertInvoice(String discount, String label, String total) {
        assertEquals(discount, text(screen(), R.id.tv_discount));
        assertEquals(label, text(screen(), R.id.tv_discount_type));
        assertEquals(total, text(screen(), R.id.tv_total_amount));
    }

    private JSONObject placeOrder() throws Exception {
        tap(screen().findViewById(R.id.btn_place_order));
        OrderDeliveryDao orders = new OrderDeliveryDao(activity);
        StandIn.await("the order to be uploaded", () -> orders.getRecentOrderDelivery().getServerId() > 0);
        OrderDelivery placed = orders.getRecentOrderDelivery();
        // A placed and uploaded order must reach progress 2. The server's record is then found by
        // that order's server id.
        assertEquals(2, placed.getProgress());
        return StandIn.find(StandIn.records(), "order_deliveries", "id", placed.getServerId());
    }

    @Test
    public void previewShowsTheInvoiceAndPlaceOrderUploadsIt() throws Exception {
        tap(activity.findViewById(R.id.btn_home_order_fuel));
        orderGallonsAndPreview();
        View preview = screen();
        assertEquals("18 Oak Ave, Springfield, IL, 62701", text(preview, R.id.tv_preview_address));
        ViewGroup lines = preview.findViewById(R.id.ll_preview_tank_fuel);
        assertEquals("Heating Oil", text(lines.getChildAt(0), R.id.tv_fuelName));
        assertEquals("360.00", text(lines.getChildAt(0), R.id.tv_cost));
        assertEquals("Diesel", text(lines.getChildAt(1), R.id.tv_fuelName));
        assertEquals("229.50", text(lines.getChildAt(1), R.id.tv_cost));
        // 589.50 + 30.00 delivery fee + 2.50 tax = 622.00, which is also the balance due.
        assertEquals("589.50", text(preview, R.id.tv_total_cost));
        assertEquals("30.00", text(preview, R.id.tv_delivery_fee));
        assertEquals("2.50", text(preview, R.id.tv_total_tax));
        assertEquals("622.00", text(preview, R.id.tv_total_amount));
        assertEquals("$622.00", text(preview, R.id.tv_balance_due));

        JSONObject order = placeOrder();
        assertEquals(1, order.getInt("customer_id"));
        assertEquals("Cash", order.getString("payment_type"));
        JSONArray items = order.getJSONArray("line_items");
        assertEquals(2, items.length());
        // Line items keep the tank order. Reference ids 21 and 22 identify the tanks, and
        // remaining_fuel carries the gallons typed for each.
        assertEquals("21", items.getJSONObject(0).getString("reference_id"));
        assertEquals("100", items.getJSONObject(0).getString("remaining_fuel"));
        assertEquals("22", items.getJSONObject(1).getString("reference_id"));
        assertEquals("50", items.getJSONObject(1).getString("remaining_fuel"));
        // No order is left waiting for upload once this one is on the server.
        assertTrue(new OrderDeliveryDao(activity).getAsyncOrders().isEmpty());

        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        // OK on the success dialog returns to HomeFrag and empties the back stack, so Back does
        // not lead into the finished order.
        tap(success.findViewById(R.id.btn_success_ok));
        assertEquals("HomeFrag", activity.getCurrentFragment().getClass().getSimpleName());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void couponsFromHomeAndFromThePreviewApplyTheServersDiscount() throws Exception {
        // From home: the customer's coupons (not another customer's, not expired ones).
        tap(activity.findViewById(R.id.btn_home_coupons));
        RecyclerView list = screen().findViewById(R.id.rv_coupon_list);
        // getItemCount counts every adapter row, not only the visible ones, so exactly two coupons
        // must be offered.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("10% off", text(coupon(list, "Ten percent"), R.id.tv_coupon_discount));
        // Tapping a coupon from home opens the order screen with that coupon already shown as
        // applied.
        tap(coupon(list, "Five off"));
        assertEquals("DeliveryFrag", activity.getCurrentFragment().getClass().getSimpleName());
        assertEquals("$5 off", text(screen(), R.id.tv_discount_apply));
        orderGallonsAndPreview();
        // The fixed $5 coupon brings 622.00 down to 617.00.
        assertInvoice("-5.00", "Coupon Discount($):", "617.00");

        // My Coupons: 10% of 622.00, capped by the server at 25.
        tap(screen().findViewById(R.id.btn_my_coupons));
        tap(coupon(screen().findViewById(R.id.rv_coupon_list), "Ten percent"));
        // 10% of 622.00 would be 62.20, but the server's cap of 25.00 gives 597.00. The label
        // shows the percentage, not the capped amount.
        assertInvoice("-25.00", "Coupon Discount(10%):", "597.00");

        // Apply Coupon: nothing picked shows the toast and keeps the dialog; a pick applies.
        tap(screen().findViewById(R.id.btn_apply_coupon));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing the dialog's button with nothing picked only shows a toast; the dialog must
        // stay open.
        tap(dialog.findViewById(R.id.btn_coupon));
        assertEquals("Please select a coupon", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        tap(coupon(dialog.findViewById(R.id.rv_coupon_list), "Five off"));
        tap(dialog.findViewById(R.id.btn_coupon));
        // After a pick, the same button applies the coupon and closes the dialog, replacing the
        // percentage coupon with the $5 one.
        assertFalse(dialog.isShowing());
        assertInvoice("-5.00", "Coupon Discount($):", "617.00");

        JSONObject order = placeOrder();
        // The placed order carries the coupon applied last: id 1, its code and a discount of 5.00.
        assertEquals(1, order.getInt("coupon_id"));
        assertEquals("SAVE5", order.getString("coupon_code"));
        assertEquals("5.00", order.getString("discount"));
    }
}
