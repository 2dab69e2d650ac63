/*
 * Builds and runs the fuel order form: it loads the stored customer, company, saved delivery
 * addresses with their fuel tanks or propane cylinders, delivery zips and payment types, then
 * turns the user's choices into an OrderDelivery. The mode string fuelTankCylinder decides which
 * path the form takes. "CylinderTank" shows cylinder quantities and money totals through
 * CylinderAddressAdapter, and any other value shows tank gauge readings through AddressAdapter.
 * The cylinder adapter and the tank and cylinder code paths all read and change the same
 * addressArrayList. The preview button validates billing, builds the order and the saved-form
 * strings, stores them through SharedPrefDelivery, and opens the preview screen with the order and
 * coupon as JSON. A dialog can refill the form from the most recent stored order, and a broadcast
 * receiver keeps the preview button's label in step with the invoice title.
 */
package com.welnelor.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CompanyDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DeliveryZipDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Company;
import com.welnelor.Model.Coupon;
import com.welnelor.Model.Customer;
import com.welnelor.Model.DeliveryZip;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.GenericTextWatcher;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.GetCheckedState;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.dbadapter.CylinderAdapter;
import com.welnelor.dbadapter.CylinderAddressAdapter;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.jamfuel.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Callbacks from the address dialog, server requests, the cylinder adapter and the checked-state
 * listener all arrive here. The last instance that built its view can be reached through
 * getInstance().
 */
public class DeliveryFrag extends Fragment implements AddNewAddressDialog.IAddNewAddressDialog, IServerRequest, CylinderAdapter.GetQuantity, GetCheckedState {

    public static boolean isExitZip = false;

    private TextView tvTitle;
    private CheckBox chBillSame;
    private EditText etName;
    private EditText etEmail;
    private EditText etPhone;
    private EditText etCompanyName;
    private EditText etBillingStreetAddress;
    private EditText etBillingCity;
    private EditText etBillingState;
    private EditText etBillingZip;
    private EditText etDeliveryStreetAddress;
    private EditText etDeliveryCity;
    private EditText etDeliveryState;
    private AppCompatAutoCompleteTextView etDeliveryZip;
    private EditText etDeliveryNote;
    private EditText etDeliveryAccountNo;
    private LinearLayout llMain;
    private RecyclerView rvAddressList;
    private LinearLayout llNoAddress;
    private Button btnAddNew;
    private Button btnGetDelivery;
    private TextView tvTotalAmountGallons;
    /**
     * Names for a fuel type picker. A placeholder sits at index 0, followed by one name per
     * fuelTypeList entry, and addValueInFuelType rebuilds the list.
     */
    private ArrayList<String> fuelTypes = new ArrayList<>();
    /**
     * Gets the cylinder list of every address passed to showTotal appended to it, and nothing in
     * this class clears it.
     */
    private ArrayList<TankCylinder> tempTankCylinderArrayList = new ArrayList<>();
    private CylinderAddressAdapter cylinderAddressAdapter;
    private LinearLayout llTotalCost;
    private ArrayList<FuelTypes> fuelTypeList = new ArrayList<>();
    /**
     * Read from the "payment_" preference key when the view is first built, with "" when the key
     * is absent.
     */
    private String paymentType = "";
    /**
     * Holds the cylinder list of the address most recently processed by either totals method,
     * since both methods overwrite it as they loop.
     */
    private ArrayList<TankCylinder> tankCylinderArrayList;
    private FuelTypeDao fuelTypeDao;
    private LinearLayout llCouponApply;
    private Coupon coupon;
    private Spinner spPaymentType;
    private ArrayAdapter<String> paymentTypeAdapter;
    /**
     * The running sum of price times quantity over every selected address, rebuilt from zero by
     * each setFinalTotalByQuantityEdit call.
     */
    private float quantityPrice = 0;
    /**
     * The money total for a single address in setFinalTotalByQuantity. setFinalTotalByQuantityEdit
     * also resets it to 0.
     */
    private float finalCost = 0.0f;

    private LinearLayout llQty;
    private ArrayAdapter<DeliveryZip> adapter;
    private TextView tvDiscountApply;

    private RadioGroup rgFuelCylinder;
    private RadioButton rbFuelTank;
    private RadioButton rbCylinderTank;

    private AddressDao addressDao;
    private ArrayList<Address> addressArrayList;
    private CheckBox chFillFromPrevious;


    /**
     * Set in onCreateView only when the view is first inflated, so getInstance() returns null
     * until then.
     */
    private static DeliveryFrag instance;
    /**
     * Starts as the stored mode preference. In "both" mode it is narrowed to FuelTank or
     * CylinderTank by whichever radio button is checked, and it stays "both" when neither is
     * checked.
     */
    private String currentFuelTank;
    private SharedPreferences sPerfs;
    private SharedPrefDelivery sharedPrefDelivery;
    private Customer customer;
    private CustomerDao customerDao;
    private DeliveryZipDao deliveryZipDao;
    /**
     * Mode string read from the "fuelCylindeTank_" preference: "FuelTank", "CylinderTank", "both"
     * or "" by default. Most checks compare it case-insensitively, but fillPreviousAlert tests
     * equals("both") exactly.
     */
    private String fuelTankCylinder;
    private String fuelTankCylinderBoth;
    private ArrayList<DeliveryZip> deliveryZipArrayList;
    private AddressAdapter addressAdapter;
    /**
     * Index into addressArrayList of the address the last quantity or total callback referred to.
     */
    private int addressPos;
    /**
     * Total cylinder count over all selected addresses, recomputed by setFinalTotalByQuantityEdit.
     */
    private float finalQuant = 0.0f;
    /**
     * Rebuilt on every preview click as "id," for each selected address, e.g. "3,7," when
     * addresses 3 and 7 are selected, and stored by SaveFormInformation.
     */
    private StringBuilder addressIds;
    /**
     * For each selected tank address this holds "id," followed by one reading type per recorded
     * tank and then "/". For example, address 7 with one gallon reading gives "7,gallon,/".
     */
    private StringBuilder radioBtnTypes;
    /**
     * Parallel to radioBtnTypes, holding the parsed quantity in the same slots. In the address 7
     * example with a 50 gallon reading it is "7,50.0,/".
     */
    private StringBuilder gallonValues;
    /**
     * Starts as the most recent stored order, which the refill and radio-switch logic read. A
     * preview click replaces it with the newly built order.
     */
    private OrderDelivery order;
    /**
     * Reassigned by several methods, and every assignment is an editor on the default shared
     * preferences.
     */
    private SharedPreferences.Editor sEdit;
    /**
     * Tank gauge labels kept in preferences as "TG_0", "TG_1", and so on, with their count stored
     * under "sizeTG".
     */
    private ArrayList<String> tankGaugeReadings;
    /**
     * Payment type labels shown in spPaymentType, filled from preferences by addPayment.
     */
    private ArrayList<String> paymentList = new ArrayList<>();
    /**
     * The invoice title from the "invoice_title_" preference, or from the broadcast. It sets the
     * button label and decides whether the cost row is shown.
     */
    private String invoice_title;

    private TextView tvTotalQty;
    private SharedPreferences sPref;
    private BroadcastReceiver receiver;
    /**
     * Number of selected tank addresses that hold at least one fuel type FuelTypeDao cannot find.
     * It is reset on each preview click, and a non-zero value blocks the preview.
     */
    private int count = 0;
    /**
     * The inflated layout is kept so that onCreateView does the full setup only once per fragment
     * object and returns the same view on later calls.
     */
    private View view;
    /**
     * The resolved order mode from the last preview click: FuelTank or CylinderTank in "both"
     * mode, otherwise the stored mode.
     */
    private String referenceType;

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The receiver registered with the first view goes with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is created only on the first onCreateView, so it stays null, and nothing is
        // unregistered, if no view was ever built.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.delivery, container, false);
            instance = this;
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

            sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sEdit = sPerfs.edit();
            paymentType = sPerfs.getString("payment_", "");
            Log.e("paymentType", "paymentType=====" + paymentType);
            sharedPrefDelivery = new SharedPrefDelivery(getActivity());
            customerDao = new CustomerDao(getActivity());
            // Clears the refill dialog answer for this session. fillPreviousAlert sets it to "yes"
            // or "no" later, and any radio change sets it back to "no".
            sharedPrefDelivery.setDialogValue("no");
            receiver = new MyBroadcast();
            // From here on, every broadcast with MyBroadcast.ACTION updates the invoice title
            // while this fragment is alive.
            getActivity().registerReceiver(receiver, new IntentFilter(MyBroadcast.ACTION));
            btnGetDelivery = (Button) view.findViewById(R.id.btn_get_delivery);
            invoice_title = sPerfs.getString("invoice_title_", "");
            fuelTankCylinder = sPerfs.getString("fuelCylindeTank_", "");
            Bundle bundle = getArguments();
            // With no arguments, or no coupon entry in them, coupon stays null and no discount
            // badge is shown.
            if (bundle != null) {
                String discount = bundle.getString(CouponFrag.DISCOUNT_VALUE);
                coupon = new Gson().fromJson(discount, Coupon.class);
            }
            setTitleInvoice();
            fuelTypeDao = new FuelTypeDao(getActivity());
            fuelTypeList = fuelTypeDao.getFuelTypes();
            addValueInFuelType();
            // Rebinds sPref and sEdit to the default preferences of the HomeActivity instance.
            // Later methods reassign sEdit again.
            sPref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.getInstance());
            sEdit = sPref.edit();
            initView(view);
        }
        return view;
    }

    private void setTitleInvoice() {
        // The button label follows the title. Empty gives "Preview Invoice", "EstimateGallon" in
        // any case gives "Preview Estimate", and any other title t gives "Preview " + t.
        if (TextUtils.isEmpty(invoice_title)) {
            btnGetDelivery.setText("Preview Invoice");
        } else if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            btnGetDelivery.setText("Preview Estimate");
        } else {
            btnGetDelivery.setText("Preview " + invoice_title);
        }
    }

    /**
     * An inner, non-static receiver, so it writes this fragment's preferences editor and title
     * field directly.
     */
    public class MyBroadcast extends BroadcastReceiver {
        public static final String ACTION = "com.example.ACTION_ESTIMATE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "type" extra is ignored. Otherwise the title is committed
            // synchronously to "invoice_title_", so a view built later reads it, and the button
            // label is updated straight away.
            String invoiceTitle = intent.getStringExtra("type");
            if (invoiceTitle != null) {
                sEdit.putString("invoice_title_", invoiceTitle);
                sEdit.commit();
                invoice_title = invoiceTitle;
                setTitleInvoice();
            }
        }
    }

    /**
     * Cylinder adapter callback for an edited quantity. It records the value on the cylinder with
     * the matching propane cylinder id, then redraws the total across all selected addresses.
     */
    public void setQuantity(String quantity, int configId, int addressPos, Address address) {
        this.addressPos = addressPos;

        // The guard checks the passed address's cylinders, but the loop walks the cylinders of
        // addressArrayList at addressPos. Only the first cylinder whose id equals configId is
        // updated, because of the break.
        if (addressArrayList != null && addressArrayList.size() > 0 && address.getTankCylinderArrayList() != null && address.getTankCylinderArrayList().size() > 0)
            for (int i = 0; i < addressArrayList.get(addressPos).getTankCylinderArrayList().size(); i++) {
                if (addressArrayList.get(addressPos).getTankCylinderArrayList().get(i).getPropaneCylinderId() == configId) {
                    addressArrayList.get(addressPos).getTankCylinderArrayList().get(i).setQuantity(quantity);
                    break;
                }
            }
        // The displayed money total is the sum over every selected address, not just the edited
        // one.
        tvTotalAmountGallons.setText(Utils.convert2DecimalPlace(setFinalTotalByQuantityEdit()));
    }

    public void setFinalQuantity(int qty) {
        tvTotalQty.setText(qty + "");
    }

    /**
     * Sums price times quantity for every cylinder of every selected address that has a
     * PropaneCylinder row, with a blank quantity counting as 0. For example, cylinders priced 20
     * with quantity 2 and priced 15 with quantity 1 give 55 and a count of 3. The count goes to
     * tvTotalQty and the money total is returned.
     */
    private float setFinalTotalByQuantityEdit() {

        quantityPrice = 0;
        finalQuant = 0;
        finalCost = 0.0f;
        tvTotalAmountGallons.setText("");
        float price;
        float qty = 0;
        for (int j = 0; j < addressArrayList.size(); j++) {
            Address address = addressArrayList.get(j);
            if (address.isSelected()) {
                tankCylinderArrayList = address.getTankCylinderArrayList();
                for (int i = 0; i < tankCylinderArrayList.size(); i++) {
                    TankCylinder tankCylinder = tankCylinderArrayList.get(i);
                    // A non-numeric price or quantity makes Float.parseFloat throw
                    // NumberFormatException, and nothing in this method catches it.
                    PropaneCylinderDao propaneCylinderDao = new PropaneCylinderDao(getActivity());
                    PropaneCylinder propaneCylinder = propaneCylinderDao.getCylinderByPropaneId(tankCylinder.getPropaneCylinderId());
                    if (propaneCylinder != null) {
                        price = Float.parseFloat(propaneCylinder.getPrice());
                        quantityPrice = quantityPrice + price * Float.parseFloat((TextUtils.isEmpty(tankCylinder.getQuantity()) ? "0" : tankCylinder.getQuantity()));
                        qty = Float.parseFloat(TextUtils.isEmpty(tankCylinder.getQuantity()) ? "0" : tankCylinder.getQuantity());
                        finalQuant = finalQuant + qty;
                    }
                }
            }
        }
        // "%.0f" rounds the summed count to a whole number, so fractional quantities such as 2.5
        // display as "3".
        String totalQty = String.format("%.0f", finalQuant);
        tvTotalQty.setText(totalQty);
        return quantityPrice;
    }

    /**
     * Shows only the total of the given address, not the sum across addresses.
     * setFinalTotalByQuantity also stores that total and count on the address at the given
     * position.
     */
    public void showTotal(final Address address, final boolean isSelected, final int position) {
        addressPos = position;
        tempTankCylinderArrayList.addAll(address.getTankCylinderArrayList());
        tvTotalAmountGallons.setText(Utils.convert2DecimalPlace(setFinalTotalByQuantity(address, addressPos, isSelected)));
    }

    public void openProfile() {
        // Replaces the current screen with the customer profile through navigateFrag.
        Fragment fragment = new CustomerProfileFrag();
        Utils.navigateFrag(getActivity(), fragment);
    }

    @Override
    public void onGettingCheckedState(ArrayList<Address> addresses) {
        // This local count shadows the field, so the preview click's missing-fuel-type counter is
        // left untouched.
        int count = 0;

        for (Address address : addresses) {
            if (address.isSelected()) {
                count++;
            }
        }
        // Both totals are zeroed only when no address is selected. Otherwise the figures already
        // shown stay as they are.
        if (count <= 0) {
            tvTotalQty.setText("0");
            tvTotalAmountGallons.setText("0.00");
        }
    }

    @Override
    public void getQuanityValue(String quantity, int position, int addressPos) {

    }

    @Override
    public void getRemove(boolean isRemoveAdd, int position, int addressId) {

    }

    /**
     * Returns the last instance that inflated its view, or null if none has yet.
     */
    public static DeliveryFrag getInstance() {
        return instance;
    }

    public void openDirectEditProfileDialog(int id) {
        // Tells the profile screen to open its edit dialog for the given address id, passing the
        // current mode as referenceType. The screen is opened with navigateFragAdd, as the preview
        // screen is.
        Bundle bundle = new Bundle();
        bundle.putString("OpenEditDialog", "openDialog");
        bundle.putInt("addressId", id);
        bundle.putString("referenceType", fuelTankCylinder);
        Fragment fragment = new CustomerProfileFrag();
        fragment.setArguments(bundle);
        Utils.navigateFragAdd(getActivity(), fragment);
    }

    public void setTotalGallons(float totalCost) {
        // Unlike the other total setters, this one puts a dollar sign before the formatted value.
        tvTotalAmountGallons.setText("$" + Utils.convert2DecimalPlace(totalCost));
    }

    /**
     * Index 0 holds the placeholder, so each fuel type name sits one position after its index in
     * fuelTypeList.
     */
    private void addValueInFuelType() {
        // Clearing first lets repeated calls rebuild the list without duplicate names.
        fuelTypes.clear();
        fuelTypes.add(0, "Select Fuel Type");
        for (int i = 0; i < fuelTypeList.size(); i++) {
            fuelTypes.add(fuelTypeList.get(i).getName());
        }
    }

    private void setTitle() {
        // Sets the screen heading from the order_fuel string resource.
        tvTitle.setText(getResources().getString(R.string.order_fuel));
    }

    private void initView(View view) {

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        setTitle();

        chFillFromPrevious = (CheckBox) view.findViewById(R.id.chFillPrevious);
        chBillSame = (CheckBox) view.findViewById(R.id.chBillingDetails);
        etName = (EditText) view.findViewById(R.id.et_name);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        etPhone = (EditText) view.findViewById(R.id.et_phone);
        etCompanyName = (EditText) view.findViewById(R.id.et_company_name);
        etBillingStreetAddress = (EditText) view.findViewById(R.id.et_address);
        etBillingCity = (EditText) view.findViewById(R.id.et_city);
        etBillingState = (EditText) view.findViewById(R.id.et_state);
        etBillingZip = (EditText) view.findViewById(R.id.et_zip);

        etDeliveryStreetAddress = (EditText) view.findViewById(R.id.et_delivery_address);
        etDeliveryCity = (EditText) view.findViewById(R.id.et_delivery_city);
        etDeliveryState = (EditText) view.findViewById(R.id.et_delivery_state);
        etDeliveryZip = (AppCompatAutoCompleteTextView) view.findViewById(R.id.et_delivery_zip);
        etDeliveryNote = (EditText) view.findViewById(R.id.et_delivery_note);
        etDeliveryAccountNo = (EditText) view.findViewById(R.id.et_account_number);

        llMain = (LinearLayout) view.findViewById(R.id.ll_main);
        rvAddressList = (RecyclerView) view.findViewById(R.id.rv_address_list_delivery);
        llNoAddress = (LinearLayout) view.findViewById(R.id.ll_no_address);
        btnAddNew = (Button) view.findViewById(R.id.btn_add_new);
        tvTotalAmountGallons = view.findViewById(R.id.tv_total_amount_gallons);
        llTotalCost = view.findViewById(R.id.ll_total_cost);
        llCouponApply = view.findViewById(R.id.ll_coupon_apply);
        tvDiscountApply = view.findViewById(R.id.tv_discount_apply);
        llQty = view.findViewById(R.id.ll_total_qty);
        tvTotalQty = view.findViewById(R.id.tv_total_qty);
        rgFuelCylinder = (RadioGroup) view.findViewById(R.id.rg_fuel_cylinder);
        rbFuelTank = (RadioButton) view.findViewById(R.id.rb_fuel_tank);
        rbCylinderTank = (RadioButton) view.findViewById(R.id.rb_cylinder);
        // Read before the refill prompt and the radio listener, which both compare against this
        // stored order's fields and reference type.
        order = new OrderDeliveryDao(getActivity()).getRecentOrderDelivery();
        // The tank or cylinder radio group stays hidden unless the stored mode is "both" or
        // setSelectedRadioButton shows it.
        rgFuelCylinder.setVisibility(View.GONE);
        Utils.hideSoftKeyboard(getActivity(), llMain);
        // The badge shows for a coupon with a non-empty discount. A type of "amount" with discount
        // "5" reads "$5 off", and any other type reads "5% off".
        if (coupon != null && coupon.getDiscount().length() > 0) {
            llCouponApply.setVisibility(View.VISIBLE);
            tvDiscountApply.setText(coupon.getType().equalsIgnoreCase("amount") ? ("$" + coupon.getDiscount() + " off") : (coupon.getDiscount() + "% off"));
        }
        etDeliveryNote.setHint(getResources().getString(R.string.order_note_hint));
        etPhone.addTextChangedListener(new GenericTextWatcher(etPhone));
        // Declared final because the preview click handler reads the company name from it later.
        final Company company = new CompanyDao(getActivity()).getCompanyDetails();
        etCompanyName.setText(company != null ? company.getName() : "");

        spPaymentType = (Spinner) view.findViewById(R.id.sp_payment_type);

        etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        deliveryZipDao = new DeliveryZipDao(getActivity());
        addressDao = new AddressDao(getActivity());

        customer = customerDao.getCustomer();

        // invoice_title is never null here, because getString defaults to "". An estimate hides
        // the cost row, and any other title shows it.
        if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            llTotalCost.setVisibility(View.GONE);
        } else {
            llTotalCost.setVisibility(View.VISIBLE);
        }

        // Addresses are loaded only when a customer is stored. Otherwise addressArrayList stays
        // null and the no-address layout is shown below.
        if (customer != null) {

            addressArrayList = addressDao.getAddress();
            // Each address keeps only the tanks for which FuelTankDao finds a row by tank id and
            // address id. The filtered list replaces the original, and an address with a null list
            // ends up with an empty one.
            for (int j = 0; j < addressArrayList.size(); j++) {
                ArrayList<FuelTank> fuelTanks = new ArrayList<>();
                Address address = addressArrayList.get(j);
                if (address.getFuelTypesArrayList() != null)
                    for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                        FuelTankDao fuelTankDao = new FuelTankDao(getActivity());
                        // The tank id is stored as a string, and a non-numeric id makes
                        // Integer.parseInt throw.
                        FuelTank fuelTank = fuelTankDao.getFuelTypesById(Integer.parseInt(address.getFuelTypesArrayList().get(i).getId()), address.getId());
                        if (fuelTank != null) {
                            fuelTanks.add(address.getFuelTypesArrayList().get(i));
                        }
                    }
                address.setFuelTypesArrayList(fuelTanks);
            }

        }
        // Loads or seeds the gauge labels. It also rebinds sPerfs and sEdit.
        addTankGaugeReading();
        // Cleared here and set to true only by getValueFromPreviousForm. While it is true, billing
        // copying follows the saved same-as-billing choice instead of forcing the box on.
        sharedPrefDelivery.setPreviousFormForAddress(false);

        if (addressArrayList != null && addressArrayList.size() > 0) {
            setAdapter();
        } else {
            llNoAddress.setVisibility(View.VISIBLE);
            rvAddressList.setVisibility(View.GONE);
        }
        // A stored mode of "both" is narrowed to the checked radio button, so the saved choice can
        // be compared with a concrete mode.
        currentFuelTank = sPerfs.getString("fuelCylindeTank_", "");
        if (currentFuelTank.equalsIgnoreCase("both")) {
            rgFuelCylinder.setVisibility(View.VISIBLE);
            if (rgFuelCylinder.getCheckedRadioButtonId() == rbFuelTank.getId()) {
                currentFuelTank = "FuelTank";
            } else if (rgFuelCylinder.getCheckedRadioButtonId() == rbCylinderTank.getId()) {
                currentFuelTank = "CylinderTank";
            }
        }
        // The refill prompt appears when a previous form was saved, the AddressAdapter update
        // dialog is not showing, and the saved choice equals the current mode. In "both" mode, no
        // saved choice or a matching one shows the radio group without prompting, and a different
        // saved choice still prompts. In other modes nothing happens.
        if (sharedPrefDelivery.getIsPreviousForm() && !AddressAdapter.isFuelUpdateDialogShow && sharedPrefDelivery.getFuelCylinderBoth().equalsIgnoreCase(currentFuelTank)) {
            fillPreviousAlert();
        } else {
            if (fuelTankCylinder.equalsIgnoreCase("both")) {
                if (TextUtils.isEmpty(sharedPrefDelivery.getFuelCylinderBoth()) || sharedPrefDelivery.getFuelCylinderBoth().equalsIgnoreCase(currentFuelTank)) {
                    setSelectedRadioButton("No");
                } else {
                    fillPreviousAlert();
                }
            }
        }
        setCustomerInfo();
        // The payment list must be filled here before any refill selects a saved payment type.
        // fillPreviousAlert only shows a dialog, and its YES handler runs after this method
        // returns.
        intializeAdapter();

        // Clears any earlier zip list before the DAO's current list replaces it.
        if (deliveryZipArrayList != null && deliveryZipArrayList.size() > 0) {
            deliveryZipArrayList.clear();
        }

        deliveryZipArrayList = deliveryZipDao.getDeliveryZip();

        // ArrayAdapter shows each DeliveryZip through its toString(), and the threshold of 1
        // starts suggestions after the first typed character.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, deliveryZipArrayList);
        etDeliveryZip.setThreshold(1);
        etDeliveryZip.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        etDeliveryZip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 5) {
                    if (isExitZip) {
                    }
                }
            }
        });

        spPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each press rebuilds the order from scratch: it validates billing, requires a stored
        // customer, collects the data of the selected addresses, saves the form, then either opens
        // the preview or shows one toast explaining why not.
        btnGetDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count = 0;
                if (validationSuccess()) {
                    customer = customerDao.getCustomer();

                    // With no stored customer a login dialog is shown, and no order is built.
                    if (customer == null) {
                        new LoginDialog(getActivity());
                    } else {
                        int orderId;
                        // The millisecond clock is cut to its low 32 bits and made non-positive,
                        // so local order ids are never above zero. For example, low bits of
                        // 123456789 give -123456789, while a value that is already negative or
                        // zero is kept as it is.
                        orderId = ((int) new Date().getTime() > 0 ? (int) new Date().getTime() * (-1) : (int) new Date().getTime());
                        // Formatting in UTC and then parsing with the shorter pattern in the
                        // default zone yields a Date whose local fields equal the UTC wall-clock
                        // time. parse stops at the end of the pattern, so the trailing " zzz yyyy"
                        // text is ignored.
                        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z' zzz yyyy", Locale.US);
                        // "SSSSSS" is the millisecond field padded to six digits, so 45 ms prints
                        // as "000045".
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US);

                        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String dateString = utcFormat.format(new Date());

                        Date date = null;
                        try {
                            date = dateFormat.parse(dateString);
                            Log.i(getClass().getName(), "formatted Date -->>" + dateString);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If parsing fails, the current local time is used instead.
                        if (date == null) {
                            date = new Date();
                        }

                        String currentDate = dateFormat.format(date);
                        int point = 0;
                        // The order takes its name, email, phone and account number from the
                        // stored customer and its addresses from the fields. Status is "Open", and
                        // in "both" mode the reference type is resolved from the radio buttons.
                        order = new OrderDelivery(orderId, customerDao.getCustomer().getId(),
                                customer.getName(), customer.getEmail(), company != null ? company.getName() : "", customer.getPhoneNumber(),
                                etDeliveryStreetAddress.getText().toString().trim(), etDeliveryCity.getText().toString().trim(),
                                etDeliveryState.getText().toString(), etDeliveryZip.getText().toString().trim(), etBillingStreetAddress.getText().toString().trim(),
                                etBillingCity.getText().toString().trim(), etBillingState.getText().toString().trim(),
                                etBillingZip.getText().toString().trim(), etDeliveryNote.getText().toString().trim(),
                                point, currentDate, currentDate, spPaymentType.getSelectedItem().toString(),
                                "Open", customer.getAccountNumber(), 0, "", "", "", "", fuelTankCylinder.equalsIgnoreCase("both") ? (rbFuelTank.isChecked() ? "FuelTank" : "CylinderTank") : fuelTankCylinder, invoice_title);
                        referenceType = fuelTankCylinder.equalsIgnoreCase("both") ? (rbFuelTank.isChecked() ? "FuelTank" : "CylinderTank") : fuelTankCylinder;

                        // Only addresses that carry usable readings or positive cylinder
                        // quantities are added to this list below.
                        order.setAddressArrayList(new ArrayList<Address>());
                        addressIds = new StringBuilder();
                        radioBtnTypes = new StringBuilder();
                        gallonValues = new StringBuilder();
                        // Counts gallon tanks whose reading was not recorded. Any non-zero count
                        // blocks the preview with the select_gallon toast.
                        int checkGallon = 0;
                        boolean isAddressSelected = false;

                        for (Address address : addressArrayList) {
                            if (address.isSelected()) {
                                isAddressSelected = true;
                                addressIds.append(address.getId()).append(",");

                                // Any mode other than CylinderTank, including an unresolved value,
                                // takes this tank branch.
                                if (!fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {

                                    radioBtnTypes.append(address.getId()).append(",");
                                    gallonValues.append(address.getId()).append(",");


                                    boolean isDataAdd = false;
                                    for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                                        // true once the reading was taken (also when it failed to parse and counts as 0)
                                        boolean isReadingTaken = false;
                                        FuelTank fuelTank = address.getFuelTypesArrayList().get(i);
                                        // Copies the fuel type's name and price onto the tank, or
                                        // "" when the type is missing, so the serialized order
                                        // carries them.
                                        FuelTypes types = new FuelTypeDao(getActivity()).getFuelTypes(address.getFuelTypesArrayList().get(i).getFuelTypeId());
                                        address.getFuelTypesArrayList().get(i).setFuelTypeName(types != null ? types.getName() : "");
                                        address.getFuelTypesArrayList().get(i).setFuelTypePrice(types != null ? types.getPrice() : "");
                                        // This parse sits outside the try below, so a gallon gauge
                                        // such as "12.5" throws here. An empty gauge, or a
                                        // tank_reading one, gives 0.
                                        int gallonValue = (fuelTank.getReadingValue().equalsIgnoreCase("gallon") && !TextUtils.isEmpty(fuelTank.getTankGauge()) ? Integer.parseInt(fuelTank.getTankGauge()) : 0);
                                        float quantity = 0.0f;
                                        try {
                                            // Gauge labels are stripped to digits and dots. "40%"
                                            // gives 40.0, "Less than 10%" gives 10.0, and
                                            // "Unknown" strips to "" and so gives 0.
                                            if (fuelTank.getReadingValue().equalsIgnoreCase("tank_reading") && address.getFuelTypesArrayList().get(i).getTankGauge() != null && !TextUtils.isEmpty(address.getFuelTypesArrayList().get(i).getTankGauge())) {
                                                quantity = Float.parseFloat(TextUtils.isEmpty(address.getFuelTypesArrayList().get(i).getTankGauge().replaceAll("[^\\d.]", "")) ? "0" : address.getFuelTypesArrayList().get(i).getTankGauge().replaceAll("[^\\d.]", ""));
                                                isReadingTaken = true;
                                            } else if (fuelTank.getReadingValue().equalsIgnoreCase("gallon") && gallonValue > 0) {
                                                // A gallon gauge of "50" records 50.0 and also
                                                // stores "50.0" as the tank's quantity.
                                                quantity = Float.parseFloat(TextUtils.isEmpty(address.getFuelTypesArrayList().get(i).getTankGauge().replaceAll("[^\\d.]", "")) ? "0" : address.getFuelTypesArrayList().get(i).getTankGauge().replaceAll("[^\\d.]", ""));
                                                isReadingTaken = true;
                                                address.getFuelTypesArrayList().get(i).setQuantity(quantity + "");
                                            }
                                        } catch (Exception ex) {
                                            Log.i("Quantity Fuel::", "Quantity Fuel wrong");
                                            isReadingTaken = true;
                                        }
                                        boolean isReadingAdded = false;
                                        // A tank with a recorded reading adds its type and
                                        // quantity to the parallel builders. After stripping, the
                                        // quantity is never negative, so the tank_reading test
                                        // rests on isReadingTaken.
                                        if (address.getFuelTypesArrayList().get(i).getReadingValue().equalsIgnoreCase("gallon") && isReadingTaken) {
                                            radioBtnTypes.append("gallon").append(",");
                                            gallonValues.append(quantity).append(",");
                                            isDataAdd = true;
                                            isReadingAdded = true;
                                        } else if (address.getFuelTypesArrayList().get(i).getReadingValue().equalsIgnoreCase("tank_reading") && (quantity >= 0f) && isReadingTaken) {
                                            radioBtnTypes.append("tank_reading").append(",");
                                            gallonValues.append(quantity).append(",");
                                            isDataAdd = true;
                                            isReadingAdded = true;
                                        }
                                        if (address.getFuelTypesArrayList().get(i).getReadingValue().equalsIgnoreCase("gallon") && !isReadingAdded) {
                                            checkGallon = checkGallon + 1;
                                        }
                                    }
                                    // Both builders are created just before this loop, so the "/"
                                    // separator is always appended once per selected tank address.
                                    if (radioBtnTypes != null && gallonValues != null) {
                                        radioBtnTypes.append("/");
                                        gallonValues.append("/");
                                    }
                                    // The address is added to the order only if at least one of
                                    // its tanks produced a reading.
                                    if (isDataAdd) {
                                        order.getAddressArrayList().add(address);
                                    }
                                    // Adds at most one to count per address, the first time a fuel
                                    // type id is not found, which stops the preview with the
                                    // select_fuel_type toast.
                                    for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                                        try {
                                            FuelTypes types = new FuelTypeDao(getContext()).getFuelTypes(address.getFuelTypesArrayList().get(i).getFuelTypeId());
                                            if (types == null) {
                                                count++;
                                                break;
                                            }
                                        } catch (Exception ex) {
                                            Log.i("Tank Fuel::", "======>" + ex.getMessage());
                                        }
                                    }
                                } else {
                                    // In cylinder mode each cylinder gets its tank size and price
                                    // from its PropaneCylinder row, or "" when there is none. The
                                    // address joins the order when any quantity parses as an int
                                    // above 0, and a value like "2.0" fails that parse and counts
                                    // as 0.
                                    boolean isQuantityAdded = false;
                                    for (int i = 0; i < address.getTankCylinderArrayList().size(); i++) {
                                        int quantity = 0;
                                        PropaneCylinderDao propaneCylinderDao = new PropaneCylinderDao(getActivity());
                                        PropaneCylinder propaneCylinder = propaneCylinderDao.getCylinderByPropaneId(address.getTankCylinderArrayList().get(i).getPropaneCylinderId());

                                        address.getTankCylinderArrayList().get(i).setTankSize(propaneCylinder != null ? propaneCylinder.getTankSize() : "");
                                        address.getTankCylinderArrayList().get(i).setFuelTypePrice(propaneCylinder != null ? propaneCylinder.getPrice() : "");

                                        try {
                                            quantity = Integer.parseInt(address.getTankCylinderArrayList().get(i).getQuantity());
                                        } catch (Exception ex) {
                                            Log.i("Quantity::", "Quantity wrong");
                                        }
                                        if (quantity > 0) {
                                            isQuantityAdded = true;
                                        }
                                    }
                                    if (isQuantityAdded) {
                                        order.getAddressArrayList().add(address);
                                    }
                                }
                            }
                        }

                        // The form is saved before the outcome checks, so the previous-form data
                        // is kept even when a toast stops the preview.
                        SaveFormInformation();


                        // The checks run in order: no selected address shows select_address, a
                        // missing fuel type shows select_fuel_type, and an unrecorded gallon
                        // reading shows select_gallon. Otherwise the preview opens with the order,
                        // the coupon (which Gson writes as "null" when absent) and the mode.
                        if (isAddressSelected) {
                            if (count == 0) {
                                if (checkGallon > 0) {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_gallon), Toast.LENGTH_SHORT).show();
                                } else {
                                    Fragment fragment = new PreviewOrderPaymentInvoiceFrag();
                                    Bundle bundle = new Bundle();
                                    bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(order));
                                    bundle.putString(CouponFrag.DISCOUNT_VALUE, new Gson().toJson(coupon));
                                    bundle.putString(Utils.FUEL_OPTION, fuelTankCylinder);
                                    fragment.setArguments(bundle);
                                    Utils.navigateFragAdd(getActivity(), fragment);
                                }
                            } else {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_fuel_type), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_address), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the user to the customer profile screen to add an address.
                Fragment fragment = new CustomerProfileFrag();
                Utils.navigateFrag(getActivity(), fragment);
            }
        });

        // With shouldSet true this goes straight to setCustDetails(true), filling billing from the
        // first selected address or else from the customer.
        setInDeliveryDetails(true, true);

        chBillSame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Re-derives the billing fields whenever the box changes, including changes made
                // in code by setCustDetails.
                setInDeliveryDetails(b, true);
            }
        });

        spPaymentType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false hides the keyboard but still lets the spinner handle the touch
                // as usual.
                Utils.hideKeyBoard(getActivity());
                return false;
            }
        });
    }

    @Override
    public void onReceived(String message) {
    }

    private void setSelectedRadioButton(String questionAnswer) {

        if (!questionAnswer.equalsIgnoreCase("No")) {
            if (!TextUtils.isEmpty(sharedPrefDelivery.getFuelCylinderBoth())) {
                fuelTankCylinder = sharedPrefDelivery.getFuelCylinderBoth();
            } else {
                fuelTankCylinder = "FuelTank";
            }

            if (fuelTankCylinder.equalsIgnoreCase("both")) {
                fuelTankCylinder = rbFuelTank.isChecked() ? "FuelTank" : "CylinderTank";
            }
        }

        rgFuelCylinder.setVisibility(View.VISIBLE);
        rgFuelCylinder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any radio change resets the dialog answer to "no".
                sharedPrefDelivery.setDialogValue("no");
                if (i == rbFuelTank.getId()) {
                    // When the recent order used the other mode, switching clears every address's
                    // selected and previous flags so the old order's selections are not carried
                    // over.
                    if (order != null && order.getReferenceType().equalsIgnoreCase("CylinderTank")) {
                        for (Address address : addressArrayList) {
                            address.setSelected(false);
                            address.setIsPrevious(false);
                        }
                    }
                    fuelTankCylinder = "FuelTank";
                    llQty.setVisibility(View.GONE);

                } else if (i == rbCylinderTank.getId()) {
                    if (order != null && order.getReferenceType().equalsIgnoreCase("FuelTank")) {
                        for (Address address : addressArrayList) {
                            address.setSelected(false);
                            address.setIsPrevious(false);
                        }
                    }
                    fuelTankCylinder = "CylinderTank";
                    llQty.setVisibility(View.VISIBLE);

                }
                // Rebuilds the list adapter for the new mode, so quantity or reading controls
                // match the choice.
                setAdapter();
            }
        });
    }

    /**
     * A new adapter is created on every call. Cylinder mode resets Constants.QUANTITY, passes this
     * fragment as the quantity callback and shows the quantity row, and any other mode uses
     * AddressAdapter.
     */
    private void setAdapter() {
        rvAddressList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            llQty.setVisibility(View.VISIBLE);
            Constants.QUANTITY = 0;
            cylinderAddressAdapter = new CylinderAddressAdapter(getActivity(), addressArrayList, false, false, this);
            rvAddressList.setAdapter(cylinderAddressAdapter);
        } else {
            addressAdapter = new AddressAdapter(getActivity(), addressArrayList, false);
            rvAddressList.setAdapter(addressAdapter);
        }
    }


    @Override
    public void onNewAddress(int addressId) {
    }

    private float setFinalTotalByQuantity(Address address, int position, boolean isSelected) {
        // Only addresses with a positive id are costed. The totals are computed only while the
        // address is selected, so a deselected address stores 0 cost and 0 count. For example, a
        // cylinder priced 12 with quantity 3 gives 36 and a count of 3.
        finalCost = 0.0f;
        tvTotalAmountGallons.setText("");
        float price;
        float qty = 0;
        if (address.getId() > 0) {
            tankCylinderArrayList = address.getTankCylinderArrayList();
            if (address.isSelected()) {
                for (int i = 0; i < tankCylinderArrayList.size(); i++) {
                    TankCylinder tankCylinder = tankCylinderArrayList.get(i);
                    PropaneCylinderDao propaneCylinderDao = new PropaneCylinderDao(getActivity());
                    PropaneCylinder propaneCylinder = propaneCylinderDao.getCylinderByPropaneId(tankCylinderArrayList.get(i).getPropaneCylinderId());
                    // Cylinders with no PropaneCylinder row are skipped, and a blank quantity
                    // counts as 0.
                    if (propaneCylinder != null) {
                        // The quantity is written only onto this freshly loaded PropaneCylinder
                        // object, which goes out of scope at the end of the loop body.
                        propaneCylinder.setQuantity(tankCylinderArrayList.get(i).getQuantity());
                        price = Float.parseFloat(propaneCylinder.getPrice());
                        float quantity = Float.parseFloat(TextUtils.isEmpty(tankCylinder.getQuantity()) ? "0" : tankCylinder.getQuantity());
                        qty = qty + quantity;
                        finalCost = finalCost + price * quantity;
                    }
                }
            }
            // The cylinder list is written back onto the entry at position, which the caller
            // passes as this address's index.
            addressArrayList.get(position).setTankCylinderArrayList(tankCylinderArrayList);
        }

        // The address's own cost and count are kept on it and shown.
        addressArrayList.get(position).setTotal(finalCost);
        addressArrayList.get(position).setQty(qty);
        String totalQty = String.format("%.0f", qty);

        tvTotalQty.setText(totalQty);
        return finalCost;
    }

    private boolean checkZipCode() {
        // The DAO result must be non-null, since getZipCode is called on it directly. A result
        // with an empty zip code means the area is not served.
        DeliveryZip deliveryZip = deliveryZipDao.getDeliveryZipParticular(etDeliveryZip.getText().toString().trim());
        System.out.println("====>delivery");
        if (TextUtils.isEmpty(deliveryZip.getZipCode())) {
            // The dialog cannot be cancelled. OK returns focus to the zip field, and false is
            // returned immediately while the dialog is still showing.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.service_area)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            etDeliveryZip.requestFocus();
                        }
                    }).show();
            return false;
        }
        return true;
    }


    private void setCustomerInfo() {
        // Capitalizes the first letter of each space-separated word and keeps the rest as typed.
        // "john  smith" splits with an empty middle word, which is skipped, giving "John Smith",
        // and "mcDONALD" becomes "McDONALD".
        if (customer != null) {
            String[] words = customer.getName().trim().split(" ");
            StringBuilder ret = new StringBuilder();
            for (int i = 0; i < words.length; i++) {
                if (words[i].trim().length() > 0) {
                    Log.e("words[i].trim", "" + words[i].trim().charAt(0));
                    ret.append(Character.toUpperCase(words[i].trim().charAt(0)));
                    ret.append(words[i].trim().substring(1));
                    if (i < words.length - 1) {
                        ret.append(' ');
                    }
                }
            }
            etName.setText(ret.toString());

            // When the phone number equals the email, ignoring case, the value goes only into the
            // phone field and the email field is cleared.
            if (customer.getPhoneNumber() != null && customer.getPhoneNumber().equalsIgnoreCase(customer.getEmail())) {
                etPhone.setText(customer.getPhoneNumber());
                etEmail.setText("");
            } else {
                etEmail.setText(customer.getEmail());
                etPhone.setText(customer.getPhoneNumber());
            }
            etDeliveryStreetAddress.setText(customer.getStreet());
            etDeliveryCity.setText(customer.getCity());
            etDeliveryState.setText(customer.getState());
            etDeliveryZip.setText(customer.getZip());
            etDeliveryAccountNo.setText(customer.getAccountNumber());
        }
    }

    private void intializeAdapter() {
        // paymentList must be filled before it is handed to the adapter, because addPayment
        // replaces the list object.
        addPayment();
        paymentTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_view, paymentList);
        paymentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPaymentType.setAdapter(paymentTypeAdapter);
    }

    private void addTankGaugeReading() {
        // The first run, with "sizeTG" absent, seeds twelve default labels as "TG_0" to "TG_11"
        // and commits them. Later runs read the stored labels back, and any missing key comes back
        // as null.
        tankGaugeReadings = new ArrayList<>();
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = sPerfs.edit();
        int size = sPerfs.getInt("sizeTG", 0);
        if (size == 0) {
            tankGaugeReadings = new ArrayList<>();
            tankGaugeReadings.add("Tank Reading");
            tankGaugeReadings.add("Out Of Propane");
            tankGaugeReadings.add("Less than 10%");
            tankGaugeReadings.add("20%");
            tankGaugeReadings.add("30%");
            tankGaugeReadings.add("40%");
            tankGaugeReadings.add("50%");
            tankGaugeReadings.add("60%");
            tankGaugeReadings.add("70%");
            tankGaugeReadings.add("More than 70%");
            tankGaugeReadings.add("Unknown");
            tankGaugeReadings.add("Other");
            for (int i = 0; i < tankGaugeReadings.size(); i++) {
                sEdit.putString("TG_" + i, tankGaugeReadings.get(i));
            }
            sEdit.putInt("sizeTG", tankGaugeReadings.size());
            sEdit.commit();
        } else {
            tankGaugeReadings = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                tankGaugeReadings.add(sPerfs.getString("TG_" + i, null));
            }
        }
    }

    private void SaveFormInformation() {
        // Stores the form fields and the three builder strings made by the preview click, so it
        // must run only after that click has built them. The call is then recorded as a previous
        // form.
        sharedPrefDelivery.setUser_NAME(etName.getText().toString().trim());
        sharedPrefDelivery.setUSER_EMAIL(etEmail.getText().toString().trim());
        sharedPrefDelivery.setUSER_COMPANY_NAME(etCompanyName.getText().toString().trim());
        sharedPrefDelivery.setUSER_PHONE(etPhone.getText().toString().trim());
        sharedPrefDelivery.setBILLING_ADDRESS(etBillingStreetAddress.getText().toString().trim());
        sharedPrefDelivery.setBILLING_CITY(etBillingCity.getText().toString().trim());
        sharedPrefDelivery.setBILLING_STATE(etBillingState.getText().toString());
        sharedPrefDelivery.setBILLING_ZIP(etBillingZip.getText().toString().trim());
        sharedPrefDelivery.setDELIVERY_ADDRESS_SELECTED(addressIds.toString());
        sharedPrefDelivery.setIS_SAME_AS_BILLING_ADDRESS_CHECK(chBillSame.isChecked());
        sharedPrefDelivery.setRADIO_BTN_TYPE(radioBtnTypes.toString());
        sharedPrefDelivery.setGALLON_VAL(gallonValues.toString());
        sharedPrefDelivery.setPAYMENT_TYPE(spPaymentType.getSelectedItem().toString());
        sharedPrefDelivery.setDELIVERY_ACCOUNT_NUMBER(etDeliveryAccountNo.getText().toString().trim());
        // Records whether the fuel tank button is checked, even when the radio group is hidden.
        sharedPrefDelivery.setIsFuelCylinder(rbFuelTank.isChecked());
        sharedPrefDelivery.setPreviousForm(true);
        // Commits the default-preferences editor, which this method itself leaves with no pending
        // edits.
        sEdit.commit();
    }

    private void getValueFromPreviousForm() {
        // Marks the refill as active, so later billing copying follows the saved same-as-billing
        // choice.
        sharedPrefDelivery.setPreviousFormForAddress(true);
        if (order != null) {

            etName.setText(order.getUserName());
            etEmail.setText(order.getUserEmail());
            etPhone.setText(order.getPhone());

            etBillingStreetAddress.setText(order.getBillingStreetAddress());
            etBillingCity.setText(order.getBillingCity());
            etBillingState.setText(order.getBillingState());
            etBillingZip.setText(order.getBillingZip());
            etDeliveryAccountNo.setText(order.getUserAccountNumber());
            chBillSame.setChecked(sharedPrefDelivery.getIS_SAME_AS_BILLING_ADDRESS_CHECK());

            // The spinner is matched on the payment type's exact text in paymentList.
            spPaymentType.setSelection(paymentList.indexOf(order.getPaymentType()));

            if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                llTotalCost.setVisibility(View.GONE);
            } else {
                llTotalCost.setVisibility(View.VISIBLE);
            }

            // The radio buttons are restored only while the group is visible. Fuel tank is chosen
            // only when the mode is FuelTank and the saved flag says so, and otherwise cylinder is
            // chosen and the quantity row shown.
            if (rgFuelCylinder.getVisibility() == View.VISIBLE) {
                if (fuelTankCylinder.equalsIgnoreCase("FuelTank") && sharedPrefDelivery.getIsFuelCylinder()) {
                    rbFuelTank.setChecked(true);
                    llQty.setVisibility(View.GONE);
                } else {
                    rbCylinderTank.setChecked(true);
                    llQty.setVisibility(View.VISIBLE);
                }
            }

            // The delivery note is always left empty on refill.
            etDeliveryNote.setText("");
            // Every address is first cleared. Those whose id appears in the previous order are
            // selected again and collect that order's tanks or cylinders, depending on the mode.
            for (Address address : addressArrayList) {
                address.setSelected(false);
                address.setIsPrevious(false);

                ArrayList<FuelTank> previousTanks = new ArrayList<>();

                ArrayList<TankCylinder> previousCylinders = new ArrayList<>();

                for (int i = 0; i < order.getAddressArrayList().size(); i++) {
                    if (address.getId() == order.getAddressArrayList().get(i).getId()) {
                        address.setSelected(true);
                        address.setIsPrevious(true);
                        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
                            previousCylinders.addAll(order.getAddressArrayList().get(i).getTankCylinderArrayList());
                        } else {
                            previousTanks.addAll(order.getAddressArrayList().get(i).getFuelTypesArrayList());
                        }

                    }
                }

                if (previousTanks.size() > 0) {
                    // Duplicates are removed only as far as the model's equals and hashCode define
                    // them, and HashSet does not keep the list order.
                    Set<FuelTank> uniqueTanks = new HashSet<FuelTank>();
                    uniqueTanks.addAll(previousTanks);

                    previousTanks.clear();
                    previousTanks.addAll(uniqueTanks);

                    for (int i = 0; i < previousTanks.size(); i++) {
                        for (int j = 0; j < address.getFuelTypesArrayList().size(); j++) {
                            FuelTank previousTank = previousTanks.get(i);
                            FuelTank tank = address.getFuelTypesArrayList().get(j);
                            // For each previous tank, the first current tank with the same numeric
                            // id takes its gauge, reading type and quantity.
                            if (Integer.parseInt(tank.getId()) == Integer.parseInt(previousTank.getId())) {
                                tank.setTankGauge(previousTank.getTankGauge());
                                tank.setReadingValue(previousTank.getReadingValue());
                                tank.setQuantity(previousTank.getQuantity());
                                break;
                            }
                        }

                    }

                }

                if (previousCylinders.size() > 0) {

                    Set<TankCylinder> uniqueCylinders = new HashSet<TankCylinder>();
                    uniqueCylinders.addAll(previousCylinders);

                    previousCylinders.clear();
                    previousCylinders.addAll(uniqueCylinders);


                    // Every cylinder of the address is reset to "0" and then takes the quantity of
                    // any previous cylinder with the same id. If several match, the last one wins.
                    for (int i = 0; i < address.getTankCylinderArrayList().size(); i++) {
                        address.getTankCylinderArrayList().get(i).setQuantity("0");
                        for (int j = 0; j < previousCylinders.size(); j++) {
                            TankCylinder cylinder = previousCylinders.get(j);

                            if (cylinder.getId() == address.getTankCylinderArrayList().get(i).getId()) {
                                address.getTankCylinderArrayList().get(i).setQuantity(cylinder.getQuantity());
                            }
                        }
                    }
                }
            }

            // Rebuilds the adapter so the list shows the restored selections and values.
            setAdapter();

        }
    }

    public void setInDeliveryDetails(boolean isSame, boolean shouldSet) {
        // Both calls in this class pass shouldSet true and so go straight to setCustDetails. With
        // false, the first selected address is copied into billing when the saved choice, or the
        // default of true, allows it.
        if (!shouldSet && addressArrayList != null && addressArrayList.size() > 0) {
            int selectedIndex = 0;
            boolean checked = false;
            for (int i = 0; i < addressArrayList.size(); i++) {
                if (addressArrayList.get(i).isSelected()) {
                    if (sharedPrefDelivery.getIsPreviousFormForAddress()) {
                        checked = sharedPrefDelivery.getIS_SAME_AS_BILLING_ADDRESS_CHECK();
                        selectedIndex = i;
                        chBillSame.setChecked(sharedPrefDelivery.getIS_SAME_AS_BILLING_ADDRESS_CHECK());
                    } else {
                        checked = true;
                        selectedIndex = i;
                        chBillSame.setChecked(true);
                    }
                    break;
                }
            }
            // After copying the selected address the method returns, without calling
            // setCustDetails.
            if (checked) {
                etBillingStreetAddress.setText(addressArrayList.get(selectedIndex).getStreet());
                etBillingCity.setText(addressArrayList.get(selectedIndex).getCity());
                etBillingState.setText(addressArrayList.get(selectedIndex).getState());
                etBillingZip.setText(addressArrayList.get(selectedIndex).getZip());
                return;
            } else {
                chBillSame.setChecked(isSame);
                setCustDetails(isSame);
            }
        } else {
            setCustDetails(isSame);
        }
    }

    /**
     * Billing falls back to the customer's address when isSame is false or no address is selected.
     * With no customer stored, billing is left as it is.
     */
    public void setCustDetails(boolean isSame) {
        if (isSame) {
            boolean checked = false;
            int selectedIndex = 0;
            // Only the first selected address is used. During a refill the checkbox and the
            // copying follow the saved choice, and otherwise the box is forced on. A checkbox
            // change fires its listener, which re-enters this method through setInDeliveryDetails.
            if (addressArrayList != null && addressArrayList.size() > 0) {
                for (int i = 0; i < addressArrayList.size(); i++) {
                    if (addressArrayList.get(i).isSelected()) {
                        if (sharedPrefDelivery.getIsPreviousFormForAddress()) {
                            checked = sharedPrefDelivery.getIS_SAME_AS_BILLING_ADDRESS_CHECK();
                            selectedIndex = i;
                            chBillSame.setChecked(sharedPrefDelivery.getIS_SAME_AS_BILLING_ADDRESS_CHECK());
                        } else {
                            checked = true;
                            selectedIndex = i;
                            chBillSame.setChecked(true);
                        }
                        break;
                    }
                }
            }
            if (checked) {
                etBillingStreetAddress.setText(addressArrayList.get(selectedIndex).getStreet());
                etBillingCity.setText(addressArrayList.get(selectedIndex).getCity());
                etBillingState.setText(addressArrayList.get(selectedIndex).getState());
                etBillingZip.setText(addressArrayList.get(selectedIndex).getZip());
            } else if (customer != null) {
                etBillingStreetAddress.setText(customer.getStreet());
                etBillingCity.setText(customer.getCity());
                etBillingState.setText(customer.getState());
                etBillingZip.setText(customer.getZip());
            }
        } else if (customer != null) {
            etBillingStreetAddress.setText(customer.getStreet());
            etBillingCity.setText(customer.getCity());
            etBillingState.setText(customer.getState());
            etBillingZip.setText(customer.getZip());
        }
    }

    private boolean validationSuccess() {
        // Checks stop at the first failure and show its toast. In cylinder mode the displayed
        // total count must not read "0", and then the billing street, city, state and zip must all
        // be non-empty after trimming.
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank") && tvTotalQty.getText().toString().trim().equalsIgnoreCase("0")) {
            Utils.showToast(getActivity(), "Cylinder quantity must be at least 1");
            return false;
        }else if (TextUtils.isEmpty(etBillingStreetAddress.getText().toString().trim())) {
            Utils.showToast(getActivity(),"Please fill Billing street address");
            return false;
        } else if (TextUtils.isEmpty(etBillingCity.getText().toString().trim())) {
            Utils.showToast(getActivity(),"Please fill Billing city");
            return false;
        } else if (TextUtils.isEmpty(etBillingState.getText().toString().trim())) {
            Utils.showToast(getActivity(),"Please fill Billing State");
            return false;
        } else if (TextUtils.isEmpty(etBillingZip.getText().toString().trim())) {
            Utils.showToast(getActivity(),"Please fill Billing Zip");
            return false;
        }
        return true;
    }

    public void fillPreviousAlert() {
        // The dialog cannot be dismissed without an answer. YES refills from the recent order, and
        // NO keeps the current form. In "both" mode, either answer first narrows the mode to the
        // checked radio button and shows the radio group.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(getActivity().getResources().getString(R.string.show_fill_previous));
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (fuelTankCylinder.equals("both")) {
                    fuelTankCylinder = rbFuelTank.isChecked() ? "FuelTank" : "CylinderTank";
                    setSelectedRadioButton("Yes");
                }
                // Runs after the mode is narrowed, so the restored tanks or cylinders match the
                // chosen mode.
                getValueFromPreviousForm();
                sharedPrefDelivery.setDialogValue("yes");
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (fuelTankCylinder.equals("both")) {
                    fuelTankCylinder = rbFuelTank.isChecked() ? "FuelTank" : "CylinderTank";
                    setSelectedRadioButton("No");
                }
                // NO rebuilds the adapter so the list reflects the narrowed mode.
                setAdapter();
                dialog.dismiss();
                sharedPrefDelivery.setDialogValue("no");
            }
        });

        alert.setCancelable(false);
        alert.show();
    }

    public void CheckFuelCylinderAlert() {
        // Shows the previous_fuel message with a single OK button, and nothing changes in the
        // form.
        AlertDialog.Builder previousFuel = new AlertDialog.Builder(getActivity());
        previousFuel.setMessage(getActivity().getResources().getString(R.string.previous_fuel));
        previousFuel.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        previousFuel.setCancelable(false);
        previousFuel.show();
    }

    private void addPayment() {
        // Rebuilds the list from the "paymentType" count and the "paymentType_i" entries. A count
        // of 0 gives an empty list, and a missing entry is added as null.
        paymentList = new ArrayList<>();
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getContext());
        sEdit = sPerfs.edit();
        int size = sPerfs.getInt("paymentType", 0);
        for (int i = 0; i < size; i++) {
            paymentList.add(sPerfs.getString("paymentType_" + i, null));
        }
    }
}
