/*
 * Tests the data rules without the UI, calling DAOs, Parsing and GetCustomerInformation directly
 * on the Robolectric application context. Every test starts from an emptied database. Only the
 * customer-reply test starts the server, and the stop after each test does nothing when no server
 * runs. The tests write the same ids twice, store price ranges twice and query quantities at and
 * around their bounds, and seed stale rows before fetching two customers in turn and comparing a
 * sorted dump of what is stored.
 */
package com.welnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.welnelor.Dao.*;
import com.welnelor.Model.*;
import com.welnelor.Utils.Parsing;
import com.welnelor.server.GetCustomerInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the start-up sync and the screens rest on: DAO upserts, range prices, the customer reply. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Each test is a fresh install. */
    @Before
    public void freshInstall() throws Exception {
        StandIn.freshInstall();
    }

    @After
    public void stopServer() throws Exception {
        StandIn.stop();
    }

    @Test
    public void storingAnExistingIdAgainKeepsOneRowWithTheNewValues() {
        // Two passes store the same ids, first with 275 values and then with 500. One row holding
        // 500 in each table means the second write replaced the first.
        for (String size : new String[]{"275", "500"}) {
            Address address = new Address();
            address.setId(11);
            address.setStreet(size + " Oak Ave");
            new AddressDao(app).insertAddress(address, 1);
            FuelTank tank = new FuelTank();
            tank.setId("21");
            tank.setAddressId(11);
            tank.setTankSize(size);
            new FuelTankDao(app).insertFuelTank(tank);
            TankCylinder cylinder = new TankCylinder();
            cylinder.setId(31);
            cylinder.setAddressId(11);
            cylinder.setQuantity(size);
            new TankCylinderDao(app).insertCylinder(cylinder);
            PropaneCylinder propane = new PropaneCylinder();
            propane.setId(1);
            propane.setPrice(size);
            new PropaneCylinderDao(app).insertPropaneCylinder(propane);
            Notes note = new Notes();
            note.setId(71);
            note.setServiceId(501);
            note.setMessage(size);
            new NotesDao(app).insertNotes(note);
            Quotation quote = new Quotation();
            quote.setServerId(41);
            quote.setPrice(size);
            new QuotationDao(app).insertGetQuotation(quote);
        }
        // A failed address reply parses to an address without an id: it is not stored.
        new AddressDao(app).insertAddress(Parsing.getNewAddress(null, app, false), 1);
        List<String> rows = new ArrayList<>();
        for (Address a : new AddressDao(app).getAddress()) rows.add("address " + a.getId() + " " + a.getStreet());
        for (FuelTank t : new FuelTankDao(app).getFuelTanksByAddressId(11)) rows.add("tank " + t.getId() + " " + t.getTankSize());
        for (TankCylinder c : new TankCylinderDao(app).getTankCylinder()) rows.add("cylinder tank " + c.getId() + " " + c.getQuantity());
        for (PropaneCylinder p : new PropaneCylinderDao(app).getPropaneCylinder()) rows.add("cylinder " + p.getId() + " " + p.getPrice());
        // Notes are read back by service id 501, the service id set on the note above.
        for (Notes n : new NotesDao(app).getNotesFromId(501)) rows.add("note " + n.getId() + " " + n.getMessage());
        for (Quotation q : new QuotationDao(app).getQuotations()) rows.add("quote " + q.getServerId() + " " + q.getPrice());
        assertEquals("[address 11 500 Oak Ave, tank 21 500, cylinder tank 31 500, cylinder 1 500, note 71 500, quote 41 500]",
                rows.toString());
    }

    @Test
    public void aRangePriceIsFoundOnlyForAQuantityInsideItsRange() {
        // Each range is {id, fuelTypeId, start gallons, end gallons, ppg}: fuel type 1 has 1–99
        // and 100–299, fuel type 2 has 1–5000, and fuel type 3 has none.
        String[][] ranges = {{"1", "1", "1", "99", "3.70"}, {"2", "1", "100", "299", "3.45"}, {"3", "2", "1", "5000", "3.95"}};
        for (String ppg : new String[]{"9.99", null}) // stored twice, as each refresh does: the second ppg replaces the first
            for (String[] r : ranges) {
                RangeFuelPrice range = new RangeFuelPrice();
                range.setId(Integer.parseInt(r[0]));
                range.setFuelTypeId(Integer.parseInt(r[1]));
                range.setGallonStartRange(r[2]);
                range.setGallonEndRange(r[3]);
                range.setPpg(ppg != null ? ppg : r[4]);
                new RangeFuelPriceDao(app).insertRangeFuelPriceTank(range);
            }
        RangeFuelPriceDao dao = new RangeFuelPriceDao(app);
        // 50 falls in 1–99, giving 3.70; 99 gives 3.70 too, so the end gallon counts as inside the
        // range.
        assertEquals("3.70", dao.getRangePriceByQuantity(1, 50f).getPpg());
        assertEquals("3.70", dao.getRangePriceByQuantity(1, 99f).getPpg());
        // 100 opens fuel type 1's second range, giving 3.45, and the fractional 250.5 is compared
        // against the bounds as a float.
        assertEquals("3.45", dao.getRangePriceByQuantity(1, 100f).getPpg());
        assertEquals("3.45", dao.getRangePriceByQuantity(1, 250.5f).getPpg());
        // The same 250.5 under fuel type 2 falls in 1–5000 and gives 3.95, so the fuel type
        // decides which ranges are searched.
        assertEquals("3.95", dao.getRangePriceByQuantity(2, 250.5f).getPpg());
        // 300 is past 299, 0.5 is below 1, and fuel type 3 has no ranges: each gives null rather
        // than the nearest range.
        assertNull(dao.getRangePriceByQuantity(1, 300f));
        assertNull(dao.getRangePriceByQuantity(1, 0.5f));
        assertNull(dao.getRangePriceByQuantity(3, 50f));
    }

    @Test
    public void aCustomerReplyStoresTheCustomerWithItsAddressesAndTanksInPlaceOfTheOldOnes() throws Exception {
        StandIn.start();
        // Only fuel type 1 is known locally, so in stored() tanks of any other type show a null
        // name.
        FuelTypes heatingOil = new FuelTypes();
        heatingOil.setId(1);
        heatingOil.setName("Heating Oil");
        new FuelTypeDao(app).insertFuelType(heatingOil);
        // Address 99 and cylinder 97 are not on the server. Their absence in the dump below shows
        // that a reply replaces the stored addresses and cylinders instead of merging with them.
        Address stale = new Address();
        stale.setId(99);
        new AddressDao(app).insertAddress(stale, 1);
        TankCylinder staleCylinder = new TankCylinder();
        staleCylinder.setId(97);
        staleCylinder.setAddressId(99);
        new TankCylinderDao(app).insertCylinder(staleCylinder);

        assertEquals("Dana Miller", fetchCustomer(1).getName());
        assertEquals("[address 11 18 Oak Ave, address 12 7 Barn Ln, cylinder 31 at 11 of 1 20, cylinder 32 at 11 of 2 30,"
                + " cylinder 33 at 12 of 3 100, tank 21 275 Heating Oil, tank 22 500 null, tank 23 1000 null]", stored());

        // Fetching the second customer drops all of the first customer's addresses, tanks and
        // cylinders.
        assertEquals("Lee Carter", fetchCustomer(2).getName());
        assertEquals("[address 13 3 River Rd, tank 24 330 null]", stored());
        // An id the server does not know leaves the last stored customer and its rows unchanged.
        assertEquals("Lee Carter", fetchCustomer(404).getName());
        assertEquals("[address 13 3 River Rd, tank 24 330 null]", stored());
    }

    private Customer fetchCustomer(int id) throws Exception {
        // A one-element array lets the callback lambda write the reply, and "none" marks that no
        // reply has come yet. The result is read back from CustomerDao, not parsed from the reply.
        String[] reply = {"none"};
        new GetCustomerInformation(app, id, response -> reply[0] = response).getCustomerInfoApi();
        StandIn.await("the customer reply", () -> !"none".equals(reply[0]));
        return new CustomerDao(app).getCustomer();
    }

    /**
     * Lists every stored address followed by its tanks, then every cylinder, and sorts the lines
     * by text so the expected strings do not depend on database order.
     */
    private String stored() {
        List<String> rows = new ArrayList<>();
        for (Address a : new AddressDao(app).getAddress()) {
            rows.add("address " + a.getId() + " " + a.getStreet());
            for (FuelTank t : a.getFuelTypesArrayList()) rows.add("tank " + t.getId() + " " + t.getTankSize() + " " + t.getFuelTypeName());
        }
        for (TankCylinder c : new TankCylinderDao(app).getTankCylinder())
            rows.add("cylinder " + c.getId() + " at " + c.getAddressId() + " of " + c.getPropaneCylinderId() + " " + c.getTankSize());
        rows.sort(null);
        return rows.toString();
    }
}
