/*
 * Static helpers turn reply bodies into model objects: each public method reads one top-level key
 * and maps its elements through a private parser shared by the list and single forms. Ids and
 * top-level keys are read with get* and throw JSONException when missing; other fields use opt*,
 * so absent text becomes "" and absent numbers become 0. getCustomer, getCompanySettings and
 * getSingleNotes also replace or add local rows through the DAOs, and parseOrder reads stored
 * addresses and tanks to fill in details, so these need the database and a Context.
 */
package com.welnelor.Utils;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.DeliveryZipDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Dao.TankCylinderDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Company;
import com.welnelor.Model.CompanySettings;
import com.welnelor.Model.Customer;
import com.welnelor.Model.DeliveryZip;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.Notes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.PropotionalPrice;
import com.welnelor.Model.Quotation;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.Model.TankCylinder;
import com.welnelor.dbadapter.DbHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's replies (shapes in stubs/API.md) into models. Replies that carry more than the
 * caller stores (company details, customer, posted note) store the rest here through the DAOs.
 */
public class Parsing {

    /** Reply {"propane_cylinders":[...]}. */
    public static ArrayList<PropaneCylinder> parsePropaneCylinder(String body) throws JSONException {
        ArrayList<PropaneCylinder> list = new ArrayList<>();
        // Takes a raw body, while the two price parsers take an already parsed object; a body
        // without "propane_cylinders" throws JSONException.
        JSONArray array = new JSONObject(body).getJSONArray("propane_cylinders");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            PropaneCylinder cylinder = new PropaneCylinder();
            // optInt gives 0 for a missing id, so such a cylinder is kept with id 0 rather than
            // rejected.
            cylinder.setId(obj.optInt("id"));
            cylinder.setTankSize(obj.optString("tank_size"));
            cylinder.setPrice(obj.optString("price"));
            cylinder.setColorCode(obj.optString("color_code"));
            cylinder.setCreatedAt(obj.optString("created_at"));
            cylinder.setUpdatedAt(obj.optString("updated_at"));
            list.add(cylinder);
        }
        return list;
    }

    /** Reply {"propotional_fuel_prices":[...]}. */
    public static ArrayList<PropotionalPrice> getProptionalPrices(JSONObject json) throws JSONException {
        ArrayList<PropotionalPrice> list = new ArrayList<>();
        // Takes a parsed JSONObject, so one parsed body can feed both this and getRangeFuelPrices,
        // each reading only its own array; a missing array throws.
        JSONArray array = json.getJSONArray("propotional_fuel_prices");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            PropotionalPrice price = new PropotionalPrice();
            // Each field is optional: missing ids become 0 and missing amounts become "".
            price.setId(obj.optInt("id"));
            price.setFuelTypeId(obj.optInt("fuel_type_id"));
            price.setMinPrice(obj.optString("min_price"));
            price.setMaxPrice(obj.optString("max_price"));
            price.setSteadyPrice(obj.optString("steady_price"));
            price.setMinimumSurcharge(obj.optString("minimum_surcharge"));
            price.setMaximumSurcharge(obj.optString("maximum_surcharge"));
            list.add(price);
        }
        return list;
    }

    /** Reply {"range_fuel_prices":[...]}. */
    public static ArrayList<RangeFuelPrice> getRangeFuelPrices(JSONObject json) throws JSONException {
        ArrayList<RangeFuelPrice> list = new ArrayList<>();
        JSONArray array = json.getJSONArray("range_fuel_prices");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            RangeFuelPrice price = new RangeFuelPrice();
            price.setId(obj.optInt("id"));
            price.setFuelTypeId(obj.optInt("fuel_type_id"));
            price.setPpg(obj.optString("ppg"));
            // Range bounds are copied as text; no numeric check or ordering happens here.
            price.setGallonStartRange(obj.optString("gallon_start_range"));
            price.setGallonEndRange(obj.optString("gallon_end_range"));
            price.setCreatedAt(obj.optString("created_at"));
            price.setUpdatedAt(obj.optString("updated_at"));
            list.add(price);
        }
        return list;
    }

    /**
     * Reply {"customer":{...,"delivery_addresses":[...]}}. The stored addresses, fuel tanks and
     * cylinder tanks are replaced by the customer's.
     */
    public static Customer getCustomer(JSONObject json, Context context) throws JSONException {
        // The customer object and its id are required and read before anything is stored, so a
        // reply missing either throws with the local tables untouched.
        JSONObject obj = json.getJSONObject("customer");
        Customer customer = new Customer();
        customer.setId(obj.getInt("id"));
        customer.setName(obj.optString("name"));
        customer.setEmail(obj.optString("email"));
        customer.setPhoneNumber(obj.optString("phone_number"));
        customer.setStreet(obj.optString("street"));
        customer.setCity(obj.optString("city"));
        customer.setState(obj.optString("state"));
        customer.setZip(obj.optString("zip_code"));
        customer.setAccountNumber(obj.optString("account_number"));
        customer.setSubAccount(obj.optString("sub_account_number"));

        // When "delivery_addresses" is absent or not an array, the stored addresses, tanks and
        // cylinders are kept; an empty array still clears all three tables.
        JSONArray addresses = obj.optJSONArray("delivery_addresses");
        if (addresses != null) {
            // One transaction: a reader on another thread sees the old rows or the new, never none.
            SQLiteDatabase db = DbHelper.getInstance(context).openToWrite();
            db.beginTransaction();
            try {
                // Clearing everything first means addresses the server no longer lists vanish
                // locally instead of lingering beside the new ones.
                new AddressDao(context).clearTable();
                new FuelTankDao(context).clearTable();
                new TankCylinderDao(context).clearTable();
                for (int i = 0; i < addresses.length(); i++) {
                    // store is true, so each address and its tanks are written under this
                    // customer's id. An address without an id throws and skips
                    // setTransactionSuccessful, so endTransaction ends the transaction without
                    // committing before the exception reaches the caller.
                    parseAddress(addresses.getJSONObject(i), context, true, customer.getId());
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                // Runs on success and failure alike, after the transaction has ended.
                DbHelper.getInstance(context).close();
            }
        }
        return customer;
    }

    /**
     * Reply {"status":"ok","delivery_address":{...}} of an address POST/PUT. Never throws: an
     * unreadable reply gives an Address with id 0. The cylinder list is null when the reply carries
     * no "cylinder_tanks" at all, and empty when it carries an empty one. Nothing is stored here
     * (store is unused); the callers store the address.
     */
    public static Address getNewAddress(String body, Context context, boolean store) {
        Address address = new Address();
        // Set before parseAddress runs, because parseAddress always sets a list, empty when the
        // key is absent; this flag keeps the two cases apart afterwards.
        boolean hasCylinders = false;
        try {
            JSONObject obj = new JSONObject(body).getJSONObject("delivery_address");
            hasCylinders = obj.has("cylinder_tanks");
            // With store false and customer 0, parseAddress only builds objects here.
            address = parseAddress(obj, context, false, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also runs after a failed parse, unless the key had already been seen before the failure.
        if (!hasCylinders)
            address.setTankCylinderArrayList(null);
        return address;
    }

    /**
     * Builds one Address with its fuel tanks and cylinders from a delivery address object; the
     * address id and each tank and cylinder id are required, and everything else is optional. With
     * store true it also writes the address under customerId and swaps that address's stored tanks
     * and cylinders for the ones in the object.
     */
    private static Address parseAddress(JSONObject obj, Context context, boolean store, int customerId) throws JSONException {
        Address address = new Address();
        address.setId(obj.getInt("id"));
        address.setStreet(obj.optString("street"));
        address.setCity(obj.optString("city"));
        address.setState(obj.optString("state"));
        address.setZip(obj.optString("zip_code"));
        address.setSubAccountNo(obj.optString("sub_account_number"));

        ArrayList<FuelTank> fuelTanks = new ArrayList<>();
        JSONArray tanks = obj.optJSONArray("fuel_tanks");
        // The null test in the loop condition turns a missing or non-array "fuel_tanks" into an
        // empty list instead of an error.
        for (int i = 0; tanks != null && i < tanks.length(); i++) {
            JSONObject t = tanks.getJSONObject(i);
            FuelTank fuelTank = new FuelTank();
            // FuelTank keeps its id as text, so the numeric id is converted.
            fuelTank.setId(String.valueOf(t.getInt("id")));
            // Tanks and cylinders take the parent address id, not one from their own object.
            fuelTank.setAddressId(address.getId());
            fuelTank.setFuelTypeId(t.optInt("fuel_type_id"));
            fuelTank.setTankSize(t.optString("tank_size"));
            fuelTanks.add(fuelTank);
        }
        address.setFuelTypesArrayList(fuelTanks);

        ArrayList<TankCylinder> cylinders = new ArrayList<>();
        JSONArray cylinderTanks = obj.optJSONArray("cylinder_tanks");
        for (int i = 0; cylinderTanks != null && i < cylinderTanks.length(); i++) {
            JSONObject c = cylinderTanks.getJSONObject(i);
            TankCylinder cylinder = new TankCylinder();
            cylinder.setId(c.getInt("id"));
            cylinder.setAddressId(address.getId());
            cylinder.setPropaneCylinderId(c.optInt("propane_cylinder_id"));
            cylinder.setQuantity(c.optString("quantity"));
            cylinder.setTankSize(c.optString("tank_size"));
            // The cylinder's "price" lands in fuelTypePrice.
            cylinder.setFuelTypePrice(c.optString("price"));
            cylinder.setCreatedAt(c.optString("created_at"));
            cylinder.setUpdatedAt(c.optString("updated_at"));
            cylinders.add(cylinder);
        }
        address.setTankCylinderArrayList(cylinders);

        // The address row is written before its tanks are cleared and reinserted. The clears only
        // touch rows of this address id, so inside getCustomer, where all three tables were
        // emptied already, they find nothing.
        if (store) {
            FuelTankDao fuelTankDao = new FuelTankDao(context);
            TankCylinderDao tankCylinderDao = new TankCylinderDao(context);
            new AddressDao(context).insertAddress(address, customerId);
            fuelTankDao.clearTableWithAddressId(address.getId());
            tankCylinderDao.clearTableWithAddressId(address.getId());
            for (FuelTank fuelTank : fuelTanks)
                fuelTankDao.insertFuelTank(fuelTank);
            for (TankCylinder cylinder : cylinders)
                tankCylinderDao.insertCylinder(cylinder);
        }
        return address;
    }

    /** Reply {"quotes":[...]} of both quote lists. */
    public static ArrayList<Quotation> getQuotations(String body, Context context) throws JSONException {
        ArrayList<Quotation> list = new ArrayList<>();
        // Every element goes through parseQuotation; one without an "id" throws and no list is
        // returned.
        JSONArray array = new JSONObject(body).getJSONArray("quotes");
        for (int i = 0; i < array.length(); i++) {
            list.add(parseQuotation(array.getJSONObject(i)));
        }
        return list;
    }

    /** Reply {"status":"ok","quote":{...}} of a quote POST. */
    public static Quotation getQuotation(String body, Context context) throws JSONException {
        // Uses the same mapping as the list form, so a freshly posted quote comes back with its
        // server id and progress 2.
        return parseQuotation(new JSONObject(body).getJSONObject("quote"));
    }

    private static Quotation parseQuotation(JSONObject obj) throws JSONException {
        Quotation quotation = new Quotation();
        // The server id is required; the local id field is not set and stays 0.
        quotation.setServerId(obj.getInt("id"));
        // A fixed 2 for every server quote, whereas the local waiting state needs progress 0.
        quotation.setProgress(2);
        quotation.setUserNotes(obj.optString("query"));
        quotation.setName(obj.optString("user_name"));
        quotation.setEmailAddress(obj.optString("email"));
        quotation.setPhone(obj.optString("phone_number"));
        quotation.setAddress(obj.optString("street"));
        quotation.setCity(obj.optString("city"));
        quotation.setState(obj.optString("state"));
        quotation.setZip(obj.optString("zip"));
        quotation.setTankSize(obj.optString("tank_size"));
        // optBoolean gives false for a missing or unreadable value, which is stored as 0.
        quotation.setIs_customer(obj.optBoolean("existing_customer") ? 1 : 0);
        quotation.setCurrentFuel(obj.optString("remaining_fuel"));
        quotation.setScheduleNext(obj.optString("return_date"));
        quotation.setAccountNumber(obj.optString("account_number"));
        // The fuel type id is stored as text in fuelType.
        quotation.setFuelType(obj.optString("fuel_type_id"));
        quotation.setCustomerId(obj.optInt("customer_id"));
        quotation.setReadingValue(obj.optString("gallon_reading_type"));
        quotation.setPrice(obj.optString("price"));
        quotation.setStatus(obj.optString("status"));
        quotation.setCreatedAt(obj.optString("created_at"));
        quotation.setUpdatedAt(obj.optString("updated_at"));
        return quotation;
    }

    /** Reply {"status":"ok","order_delivery":{...}} of an order POST. */
    public static OrderDelivery getOrderDeliveryFromServer(String body, Context context) throws JSONException {
        // Orders that are posted and orders that are listed share parseOrder, so both need the
        // stored addresses and tanks to show full details.
        return parseOrder(new JSONObject(body).getJSONObject("order_delivery"), context);
    }

    /** Reply {"order_deliveries":[...],"page":P,"total_pages":T} of the order list. */
    public static ArrayList<OrderDelivery> getOrderDeliveries(String body, Context context) throws JSONException {
        ArrayList<OrderDelivery> list = new ArrayList<>();
        // Only this page's orders are returned; "page" and "total_pages" are not read here.
        JSONArray array = new JSONObject(body).getJSONArray("order_deliveries");
        for (int i = 0; i < array.length(); i++) {
            list.add(parseOrder(array.getJSONObject(i), context));
        }
        return list;
    }

    /**
     * The order's line items become its addresses (one per delivery_address_id) with the tanks
     * (FuelTank: gauge and reading type) or cylinders (CylinderTank: quantity) ordered; address and
     * tank details come from the stored ones when known.
     */
    private static OrderDelivery parseOrder(JSONObject obj, Context context) throws JSONException {
        OrderDelivery order = new OrderDelivery();
        order.setServerId(obj.getInt("id"));
        // Same fixed progress 2 as quotes read from the server.
        order.setProgress(2);
        order.setOrderId(obj.optInt("orderid"));
        order.setCustomerId(obj.optInt("customer_id"));
        order.setUserName(obj.optString("user_name"));
        order.setUserEmail(obj.optString("email"));
        order.setUserCompanyName(obj.optString("company_name"));
        order.setPhone(obj.optString("phone_number"));
        order.setOrderNote(obj.optString("order_notes"));
        order.setDiscount(obj.optString("discount"));
        order.setCouponCode(obj.optString("coupon_code"));
        order.setCouponId(obj.optInt("coupon_id"));
        order.setPaymentType(obj.optString("payment_type"));
        order.setPaymentStatus(obj.optString("payment_status"));
        order.setUserAccountNumber(obj.optString("account_number"));
        order.setRetRef(obj.optString("retref"));
        order.setReferenceType(obj.optString("reference_type"));
        order.setCreatedAt(obj.optString("created_at"));
        order.setUpdatedAt(obj.optString("updated_at"));
        // billing_address is optional; without it the billing fields keep whatever a new
        // OrderDelivery starts with.
        JSONObject billing = obj.optJSONObject("billing_address");
        if (billing != null) {
            order.setBillingStreetAddress(billing.optString("street_address"));
            order.setBillingCity(billing.optString("city"));
            order.setBillingState(billing.optString("state"));
            order.setBillingZip(billing.optString("zip_code"));
        }

        ArrayList<Address> addresses = new ArrayList<>();
        JSONArray items = obj.optJSONArray("line_items");
        // The DAOs are made once per order and reused for every line item.
        AddressDao addressDao = new AddressDao(context);
        FuelTankDao fuelTankDao = new FuelTankDao(context);
        // Items are grouped by delivery_address_id: items for addresses 7, 9, 7 give two
        // addresses, 7 holding two entries and 9 one, in first-seen order.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            int addressId = item.optInt("delivery_address_id");
            Address address = null;
            // Each id is added to the list once, so at most one entry matches.
            for (Address a : addresses) {
                if (a.getId() == addressId)
                    address = a;
            }
            if (address == null) {
                address = new Address();
                address.setId(addressId);
                // Address details come from the local table; an address not stored there keeps
                // only its id.
                Address stored = addressDao.getAddressFromId(addressId);
                if (stored != null) {
                    address.setStreet(stored.getStreet());
                    address.setCity(stored.getCity());
                    address.setState(stored.getState());
                    address.setZip(stored.getZip());
                    address.setSubAccountNo(stored.getSubAccountNo());
                }
                addresses.add(address);
            }
            int referenceId = item.optInt("reference_id");
            // Any other reference_type, including a missing one, is handled as a fuel tank.
            if ("CylinderTank".equalsIgnoreCase(item.optString("reference_type"))) {
                TankCylinder cylinder = new TankCylinder();
                cylinder.setId(referenceId);
                cylinder.setAddressId(addressId);
                // The line item's remaining_fuel doubles as the ordered cylinder quantity; size
                // and price are not filled here.
                cylinder.setQuantity(item.optString("remaining_fuel"));
                // Appends to the address's own list, so a new Address must start with non-null
                // lists.
                address.getTankCylinderArrayList().add(cylinder);
            } else {
                // A stored tank supplies its size and fuel type; when none is found, a bare tank
                // with only the two ids stands in.
                FuelTank fuelTank = fuelTankDao.getFuelTypesById(referenceId, addressId);
                if (fuelTank == null) {
                    fuelTank = new FuelTank();
                    fuelTank.setId(String.valueOf(referenceId));
                    fuelTank.setAddressId(addressId);
                }
                // For tanks, remaining_fuel becomes the gauge value and gallon_reading_type is
                // copied to readingValue.
                fuelTank.setTankGauge(item.optString("remaining_fuel"));
                fuelTank.setReadingValue(item.optString("gallon_reading_type"));
                address.getFuelTypesArrayList().add(fuelTank);
            }
        }
        order.setAddressArrayList(addresses);
        return order;
    }

    /** Reply {"company":{...},...} of the company details. */
    public static Company getCompany(String body) throws JSONException {
        // A reply without "company" throws; the fields inside are all optional.
        return parseCompany(new JSONObject(body).getJSONObject("company"));
    }

    /** "sub_companies" of the company details. */
    public static ArrayList<Company> getSubCompanies(String body) throws JSONException {
        // Reads the same company details body as getCompany, parsing the text again on each call.
        ArrayList<Company> list = new ArrayList<>();
        JSONArray array = new JSONObject(body).getJSONArray("sub_companies");
        for (int i = 0; i < array.length(); i++) {
            list.add(parseCompany(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Uses only opt*, so it never throws: a missing id gives 0 and missing text gives "".
     */
    private static Company parseCompany(JSONObject obj) {
        Company company = new Company();
        company.setId(obj.optInt("id"));
        company.setName(obj.optString("name"));
        company.setPhoneNumber(obj.optString("phone_number"));
        company.setStreetAddress(obj.optString("street_address"));
        company.setCity(obj.optString("city"));
        company.setState(obj.optString("state"));
        company.setEmail(obj.optString("email"));
        company.setLatititue(obj.optString("latitude"));
        company.setLongitude(obj.optString("longitude"));
        return company;
    }

    /**
     * "company_settings" of the company details. The reply's fuel types and delivery zips replace
     * the stored ones.
     */
    public static ArrayList<CompanySettings> getCompanySettings(String body, Context context) throws JSONException {
        // One body carries three arrays: the settings are returned, and the fuel types and
        // delivery zips are written locally; all three keys are required.
        JSONObject json = new JSONObject(body);
        ArrayList<CompanySettings> list = new ArrayList<>();
        JSONArray array = json.getJSONArray("company_settings");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            CompanySettings settings = new CompanySettings();
            settings.setId(obj.optInt("id"));
            settings.setName(obj.optString("name"));
            settings.setValue(obj.optString("value"));
            list.add(settings);
        }

        // Order matters: a missing "fuel_types" throws before any table is cleared, but a missing
        // "delivery_zips" throws after the fuel types have already been replaced.
        JSONArray fuelTypes = json.getJSONArray("fuel_types");
        FuelTypeDao fuelTypeDao = new FuelTypeDao(context);
        // The stored fuel types are replaced wholesale, so types the server dropped disappear; an
        // empty array leaves the table empty.
        fuelTypeDao.clearTable();
        for (int i = 0; i < fuelTypes.length(); i++) {
            JSONObject obj = fuelTypes.getJSONObject(i);
            FuelTypes fuelType = new FuelTypes();
            fuelType.setId(obj.optInt("id"));
            fuelType.setName(obj.optString("name"));
            fuelType.setPrice(obj.optString("price"));
            fuelType.setUpdatedAt(obj.optString("updated_at"));
            fuelTypeDao.insertFuelType(fuelType);
        }

        JSONArray zips = json.getJSONArray("delivery_zips");
        DeliveryZipDao deliveryZipDao = new DeliveryZipDao(context);
        // Delivery zips are replaced wholesale in the same way.
        deliveryZipDao.clearTable();
        for (int i = 0; i < zips.length(); i++) {
            JSONObject obj = zips.getJSONObject(i);
            DeliveryZip deliveryZip = new DeliveryZip();
            deliveryZip.setId(obj.optInt("id"));
            deliveryZip.setZipCode(obj.optString("zip_code"));
            deliveryZipDao.insertDeliveryZip(deliveryZip);
        }
        return list;
    }

    /** Reply {"notes":[...]} of the notes list. */
    public static ArrayList<Notes> getNotes(String body) throws JSONException {
        ArrayList<Notes> list = new ArrayList<>();
        JSONArray array = new JSONObject(body).getJSONArray("notes");
        for (int i = 0; i < array.length(); i++) {
            // A note without "id" throws and the whole list is lost.
            list.add(parseNote(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Reply {"status":"ok","note":{...}} of a note POST: the note is stored and the order's notes
     * are sent as the com.example.ACTION_NOTES broadcast ("notes" extra).
     */
    public static Notes getSingleNotes(JSONObject json, Context context) throws JSONException {
        // The note is stored before the broadcast, so the list sent with it already includes the
        // new note.
        Notes note = parseNote(json.getJSONObject("note"));
        NotesDao notesDao = new NotesDao(context);
        notesDao.insertNotes(note);
        Intent intent = new Intent("com.example.ACTION_NOTES");
        // Notes are looked up by serviceId, the commentable_id of the posted note, so receivers
        // get every stored note of that item, not only the new one.
        intent.putParcelableArrayListExtra("notes", notesDao.getNotesFromId(note.getServiceId()));
        context.sendBroadcast(intent);
        return note;
    }

    private static Notes parseNote(JSONObject obj) throws JSONException {
        Notes note = new Notes();
        // Only the note id is required; a missing commentable_id becomes 0.
        note.setId(obj.getInt("id"));
        note.setServiceId(obj.optInt("commentable_id"));
        note.setMessage(obj.optString("message"));
        note.setUserName(obj.optString("user_name"));
        note.setCreatedAt(obj.optString("created_at"));
        return note;
    }
}
