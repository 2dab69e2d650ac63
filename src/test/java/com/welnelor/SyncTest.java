/*
 * Checks under Robolectric that the local tables and default preferences match StandIn.records().
 * The check runs once after a signed-in launch with a pinned ANDROID_ID, and again after a
 * relaunch that must refetch the emptied per-customer tables. StandIn.start and StandIn.stop run
 * around each test. The comparison helper turns both sides into pipe-joined lines, sorts the two
 * lists and compares them as one newline-joined string, so row order never matters and a failure
 * shows every line.
 */
package com.welnelor;

import static com.welnelor.StandIn.objects;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.Dao.*;
import com.welnelor.Model.*;
import com.welnelor.Utils.Constants;
import com.welnelor.dbadapter.DbHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** After launch and sign-in, and after a signed-in start, the app's tables and preferences hold what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Before
    public void startServer() throws Exception {
        StandIn.start();
    }

    @After
    public void stopServer() throws Exception {
        StandIn.stop();
    }

    @Test
    public void launchAndSignInCopyTheServersRecords() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Set before the launch so it can be read then; the asserts expect "device-7" under
        // DEVICE_ID in GCM_PREF and as device_id=device-7 somewhere in the request log.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        HomeActivity activity = StandIn.launchSignedIn();
        assertEquals("device-7", activity.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE).getString(Constants.DEVICE_ID, null));
        assertTrue(StandIn.log().toString().contains("device_id=device-7"));
        assertTablesHoldTheServersRecords(activity);

        // The next start with the customer stored fetches the customer's addresses, quotes, orders and notes again.
        SQLiteDatabase tables = DbHelper.getInstance(activity).openToWrite();
        // Company, price, zip and customer tables are kept, so the relaunch still finds a stored
        // customer and must refetch only these.
        for (String table : new String[]{"quotation_table", "order_delivery_table", "notes_table", "address_table", "fuel_tank_table", "tank_Cylinder_table"})
            tables.execSQL("DELETE FROM " + table);
        DbHelper.getInstance(activity).close();
        HomeActivity relaunched = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The wait counts on StandIn's data giving two addresses and notes stored for id 501; the
        // full comparison follows only once these are back.
        StandIn.await("the addresses, quotes, order and notes to be stored again", () -> new AddressDao(relaunched).getAddress().size() == 2
                && !new QuotationDao(relaunched).getQuotations().isEmpty() && new OrderDeliveryDao(relaunched).getRecentSentOrder() != null
                && !new NotesDao(relaunched).getNotesFromId(501).isEmpty());
        StandIn.settle();
        assertTablesHoldTheServersRecords(relaunched);
    }

    /**
     * Both sides go through the same join, so a number must print alike from the JSON and from the
     * getter: 4 and 4 match, 4 and 4.0 do not.
     */
    private static void assertTablesHoldTheServersRecords(HomeActivity activity) throws Exception {
        JSONObject db = StandIn.records();
        JSONObject company = db.getJSONArray("companies").getJSONObject(0);
        JSONObject customer = db.getJSONArray("customers").getJSONObject(0);
        List<String> remote = new ArrayList<>(), local = new ArrayList<>();
        remote.add(join(company, "id", "name", "phone_number", "street_address", "city", "state", "email", "latitude", "longitude"));
        Company c = new CompanyDao(activity).getCompanyDetails();
        local.add(join(c.getId(), c.getName(), c.getPhoneNumber(), c.getStreetAddress(), c.getCity(), c.getState(), c.getEmail(), c.getLatititue(), c.getLongitude()));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int payments = 0;
        for (JSONObject s : objects(company, "company_settings")) {
            // payment_type settings are read from numbered keys in the order they appear, others
            // from their name plus "_": settings payment_type, zip_enabled, payment_type map to
            // paymentType_0, zip_enabled_, paymentType_1, and payments ends at 2.
            boolean payment = s.getString("name").equals("payment_type");
            remote.add(join(s, "name", "value"));
            local.add(join(s.get("name"), prefs.getString(payment ? "paymentType_" + payments++ : s.getString("name") + "_", null)));
        }
        remote.add("payment types " + payments);
        // The count must also be stored as the int preference paymentType; an absent one reads as
        // 0.
        local.add("payment types " + prefs.getInt("paymentType", 0));
        for (JSONObject o : objects(company, "fuel_types")) remote.add(join("fuel", o.get("id"), o.get("name"), o.get("price")));
        for (FuelTypes f : new FuelTypeDao(activity).getFuelTypes()) local.add(join("fuel", f.getId(), f.getName(), f.getPrice()));
        for (JSONObject o : objects(company, "delivery_zips")) remote.add(join("zip", o.get("zip_code")));
        for (DeliveryZip z : new DeliveryZipDao(activity).getDeliveryZip()) local.add(join("zip", z.getZipCode()));
        for (JSONObject o : objects(company, "propane_cylinders")) remote.add(join("cylinder", o.get("id"), o.get("tank_size"), o.get("price")));
        for (PropaneCylinder p : new PropaneCylinderDao(activity).getPropaneCylinder()) local.add(join("cylinder", p.getId(), p.getTankSize(), p.getPrice()));
        for (JSONObject p : objects(company, "propotional_fuel_prices")) {
            remote.add(join(p, "fuel_type_id", "min_price", "max_price", "steady_price", "minimum_surcharge", "maximum_surcharge"));
            // A server row with no local row for its fuel type id makes l null and fails the test.
            PropotionalPrice l = new PropotionalPriceDao(activity).getPriceByFuelId(p.getInt("fuel_type_id"));
            local.add(join(l.getFuelTypeId(), l.getMinPrice(), l.getMaxPrice(), l.getSteadyPrice(), l.getMinimumSurcharge(), l.getMaximumSurcharge()));
        }
        for (JSONObject r : objects(company, "range_fuel_prices")) {
            remote.add(join(r, "id", "ppg"));
            // The midpoint lies inside the server's range, so the lookup must land on that range:
            // start 100 and end 200 give 150, and that range's local id and ppg must equal the
            // server's.
            float inside = (Float.parseFloat(r.getString("gallon_start_range")) + Float.parseFloat(r.getString("gallon_end_range"))) / 2;
            RangeFuelPrice l = new RangeFuelPriceDao(activity).getRangePriceByQuantity(r.getInt("fuel_type_id"), inside);
            local.add(join(l.getId(), l.getPpg()));
        }

        remote.add(join(customer, "id", "name", "email", "phone_number", "street", "city", "state", "zip_code", "account_number"));
        Customer stored = new CustomerDao(activity).getCustomer();
        local.add(join(stored.getId(), stored.getName(), stored.getEmail(), stored.getPhoneNumber(), stored.getStreet(), stored.getCity(), stored.getState(), stored.getZip(), stored.getAccountNumber()));
        for (JSONObject a : objects(customer, "delivery_addresses")) {
            remote.add(join(a, "id", "street", "zip_code", "sub_account_number"));
            // Tank and cylinder lines lead with their address id, so each must sit under the right
            // address.
            for (JSONObject t : objects(a, "fuel_tanks")) remote.add(join(a.get("id"), "tank", t.get("id"), t.get("tank_size"), t.get("fuel_type_id")));
            for (JSONObject t : objects(a, "cylinder_tanks")) remote.add(join(a.get("id"), "cylinder", t.get("id"), t.get("propane_cylinder_id"), t.get("quantity")));
        }
        // Fuel tanks come with each local address; cylinder tanks come from their own table and
        // carry the address id themselves.
        for (Address a : new AddressDao(activity).getAddress()) {
            local.add(join(a.getId(), a.getStreet(), a.getZip(), a.getSubAccountNo()));
            for (FuelTank t : a.getFuelTypesArrayList()) local.add(join(a.getId(), "tank", t.getId(), t.getTankSize(), t.getFuelTypeId()));
        }
        for (TankCylinder t : new TankCylinderDao(activity).getTankCylinder())
            local.add(join(t.getAddressId(), "cylinder", t.getId(), t.getPropaneCylinderId(), t.getQuantity()));

        for (JSONObject q : objects(db, "quotes")) if (q.getInt("customer_id") == stored.getId()) remote.add(join(q, "id", "status", "price"));
        for (Quotation q : new QuotationDao(activity).getQuotations()) local.add(join(q.getServerId(), q.getStatus(), q.getPrice()));
        for (JSONObject o : objects(db, "order_deliveries")) remote.add(join(o, "id", "orderid", "payment_type", "order_notes"));
        // Every server order is listed but only the latest local one, so the comparison holds only
        // while the records have exactly one order.
        OrderDelivery o = new OrderDeliveryDao(activity).getRecentOrderDelivery();
        local.add(join(o.getServerId(), o.getOrderId(), o.getPaymentType(), o.getOrderNote()));
        for (JSONObject n : objects(db, "notes")) remote.add(join(n, "id", "commentable_id", "message", "user_name"));
        // Every server note is listed but only local notes of that order, so all notes in the
        // records must belong to it.
        for (Notes n : new NotesDao(activity).getNotesFromId(o.getServerId())) local.add(join(n.getId(), n.getServiceId(), n.getMessage(), n.getUserName()));
        Collections.sort(remote);
        Collections.sort(local);
        assertEquals(String.join("\n", remote), String.join("\n", local));
    }

    private static String join(JSONObject o, String... keys) {
        Object[] values = new Object[keys.length];
        // opt gives null for a missing key and JSONObject.NULL for a JSON null; both print "null",
        // so the two look alike.
        for (int i = 0; i < keys.length; i++) values[i] = o.opt(keys[i]);
        return join(values);
    }

    private static String join(Object... values) {
        StringBuilder s = new StringBuilder();
        // Every value, the last too, is followed by '|', and null prints as "null": join(1, "a")
        // gives "1|a|".
        for (Object v : values) s.append(v).append('|');
        return s.toString();
    }
}
