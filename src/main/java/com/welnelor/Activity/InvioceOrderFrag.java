/*
 * Shows a read-only invoice, or a gallon estimate, for one delivery order. onCreateView inflates
 * the layout once, decodes the order from its JSON argument and reads the stored preferences.
 * initVariables then binds the views and calls setDataOnUi and setTitle in that order. setDataOnUi
 * first merges repeated addresses, then builds one row per address and one child row per tank or
 * cylinder. It adds each line total into the shared totalCost field, adds delivery fees and tax,
 * and applies any coupon discount. When the invoice title is "EstimateGallon" the fuel sums are
 * gallons instead of money, and setTitle hides the cost, total and balance rows.
 */
package com.welnelor.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropotionalPrice;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.ISuccessDialog;
import com.welnelor.jamfuel.R;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Keeps the bound views and the parsed preference strings as fields because initVariables fills
 * them once and setDataOnUi and setTitle read them later.
 */
public class InvioceOrderFrag extends Fragment {

    /**
     * Cached root view. onCreateView inflates and fills it only while it is null, so returning to
     * this fragment reuses the same tree without recomputing the totals.
     */
    private View view;

    private DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
    private TextView tvFullName, tvEmail, tvPhone, tvBillStreet, tvPaymentType, tvDeliveryFee, tv_title;
    private TextView tvTax, tvTotal, tvBalanceDue, tvNotes, tvDeliveryAccountNo, tvDiscount, tvCouponCode, tvDiscountType;
    /**
     * Preference strings that may carry a "$" sign. setDataOnUi strips it before parsing, and an
     * empty string counts as zero.
     */
    private String  deliveryFee, deliveryTax;
    private SharedPreferences pref;
    private SharedPreferences.Editor sEdit;
    private String paymentType, title,fuelTankCylinderType;

    private FuelTypeDao fuelTypeDao;
    private ArrayList<FuelTank> fuelTankArrayList;

    private LinearLayout llMain;
    private BroadcastReceiver receiver;
    private SuccessDialog successDialog;
    private ProgressDialog dialog;
    private SharedPreferences sPerfs;
    /**
     * Pricing mode for fuel tank lines. "propotional_price" uses the proportional tiers and
     * "range_price" uses the quantity range table. Any other value, including empty, leaves each
     * fuel tank line total at 0.
     */
    private String fuelPriceSelection;
    /**
     * Decoded from the fragment arguments. setAddressUniqueList replaces its address list with the
     * merged one, and every later read sees the merged list.
     */
    private OrderDelivery orderDelivery;
    private OrderDeliveryDao orderDeliveryDao;
    private TextView tvTotalCost, tvCostName;
    private LinearLayout llCostTotal, llDiscount, llCouponCode, llTotal;
    /**
     * Holds the fragment that most recently inflated its view. getInstance returns it.
     */
    private static InvioceOrderFrag instance;

    private boolean isClickOrderItem = false;
    private LinearLayout layout_Balancedue;
    /**
     * Running sum over all addresses. It holds money on an invoice and gallons for the fuel tank
     * lines of an estimate. It is never reset, which holds only because setDataOnUi runs once per
     * inflated view.
     */
    private Float totalCost= 0.0f;
    private String convertedString;
    private String convertedCostString;
    /**
     * Fallback reference type taken from the "fuelCylindeTank_" preference. It is used only when
     * the order carries no reference type of its own.
     */
    private String fuelTankCylinder;
    /**
     * Empty for a plain invoice, "EstimateGallon" for a gallon estimate, or any other text shown
     * as the heading.
     */
    private String invoice_title;
    private int orderId;
    private ProgressDialog progressDialog;
    private ISuccessDialog iSuccessDialog;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only the first. The host activity and the
        // shared fragment marker are refreshed even when onCreateView skips its setup because the
        // view already exists.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 8;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole setup runs only on the first inflation, so the views, the order and the
        // computed totals survive later onCreateView calls.
        if (view == null) {
            // Inflated with attachToRoot false because the fragment framework adds the returned
            // view to the container itself.
            view = inflater.inflate(R.layout.activity_invioce_order_frag, container, false);
            instance = this;
            tv_title = view.findViewById(R.id.tv_title);
            sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sEdit = sPerfs.edit();
            fuelPriceSelection = sPerfs.getString("fuel_price_enabled_", "");
            fuelTankCylinder = sPerfs.getString("fuelCylindeTank_", "");
            Bundle bundle = getArguments();
            if (bundle != null) {
                Gson gson = new Gson();
                // Gson rebuilds the full order, including its addresses, tanks and cylinders, from
                // the JSON string stored under Utils.DELIVERY_DATA.
                orderDelivery = gson.fromJson(bundle.getString(Utils.DELIVERY_DATA), OrderDelivery.class);
            }
            isClickOrderItem = getArguments().getBoolean(Utils.IS_ORDER_CLICK_ITEM);

            // Must come after orderDelivery and fuelTankCylinder are set, because initVariables
            // and the methods it calls read both of them.
            initVariables(view);
        }

        return view;
    }

    /**
     * Runs after setDataOnUi, so its visibility choices win. It first resets the cost, total and
     * balance rows to visible and the cost label to its default. An empty title then shows
     * "Invoice", "EstimateGallon" hides the money rows, and any other title is shown as it is.
     */
    private void setTitle() {
        llCostTotal.setVisibility(View.VISIBLE);
        llTotal.setVisibility(View.VISIBLE);
        layout_Balancedue.setVisibility(View.VISIBLE);
        tvCostName.setText(getContext().getResources().getString(R.string.cost));
        if (TextUtils.isEmpty(invoice_title)) {
            tv_title.setText("Invoice");
        } else if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            tv_title.setText("Estimate");
            tvCostName.setText(getContext().getResources().getString(R.string.estimate_gallons));

            llCostTotal.setVisibility(View.GONE);
            llTotal.setVisibility(View.GONE);
            layout_Balancedue.setVisibility(View.GONE);

            // For an estimate, a percentage coupon hides the discount value and any other coupon
            // type shows it.
            if (orderDelivery.getAmount().equalsIgnoreCase("percentage")) {
                tvDiscount.setVisibility(View.GONE);
            } else {
                tvDiscount.setVisibility(View.VISIBLE);
            }
        } else {
            tv_title.setText(invoice_title);
        }


    }

    public static InvioceOrderFrag getInstance() {
        return instance;
    }

    /**
     * Binds every view, reads the fee, tax and payment preferences, and creates the DAOs that
     * setDataOnUi needs. It then fills the data and only afterwards adjusts the title.
     */
    private void initVariables(View v) {
        tvFullName = v.findViewById(R.id.tv_full_name);
        tvEmail = v.findViewById(R.id.tv_email_address);
        tvPhone = v.findViewById(R.id.tv_phone);
        tvBillStreet = v.findViewById(R.id.tv_Street_address_billing);
        tvPaymentType = v.findViewById(R.id.tv_payment_type);
        tvDeliveryFee = v.findViewById(R.id.tv_delivery_fee);
        tvTax = v.findViewById(R.id.tv_total_tax);
        tvTotal = v.findViewById(R.id.tv_total_amount);
        tvNotes = v.findViewById(R.id.tv_notes);
        tvBalanceDue = v.findViewById(R.id.tv_balance_due);
        tvDeliveryAccountNo = v.findViewById(R.id.tv_account_number);
        llMain = v.findViewById(R.id.ll_fuel_from_address);
        tvTotalCost = v.findViewById(R.id.tv_total_cost);
        llCostTotal = v.findViewById(R.id.ll_cost_payment);
        tvCostName = v.findViewById(R.id.tv_cost_name);
        layout_Balancedue = v.findViewById(R.id.layout_Balancedue);
        tvDiscount = v.findViewById(R.id.tv_discount);
        llDiscount = v.findViewById(R.id.ll_discount);
        tvCouponCode = v.findViewById(R.id.tv_coupon_code);
        llCouponCode = v.findViewById(R.id.ll_couon_code);
        llTotal = v.findViewById(R.id.ll_total);
        tvDiscountType = v.findViewById(R.id.tv_discount_type);
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = pref.edit();
        // Both are kept as the raw strings stored in preferences. setDataOnUi strips "$" and
        // treats an empty string as 0.
        deliveryFee = pref.getString("deliveryFee_", "");
        deliveryTax = pref.getString("deliveryTax_", "");
        paymentType = pref.getString("payment_", "");
        fuelTankCylinderType = sPerfs.getString("fuelCylindeTank_", "");
        orderDeliveryDao = new OrderDeliveryDao(getActivity());
        fuelTypeDao = new FuelTypeDao(getActivity());
        // invoice_title is set before setDataOnUi, which checks it for "EstimateGallon"
        // throughout. A missing title reads as "", the plain invoice.
        invoice_title = orderDelivery.getInvoice_title() != null ? orderDelivery.getInvoice_title() : "";
        // setDataOnUi fills the rows and totals first, and setTitle then hides or relabels them.
        // Reversing the two would let later row setup undo the title's choices.
        setDataOnUi();
        setTitle();
    }

    /**
     * Fills the customer block, then builds one row per merged address. Cylinder rows cost price
     * times quantity and add a size-based delivery fee. Fuel tank rows are priced by the selected
     * pricing mode, or counted in gallons for an estimate. Finally it adds one preference delivery
     * fee per distinct fuel at each address, the tax, and any coupon discount.
     */
    private void setDataOnUi() {
        tvFullName.setText(orderDelivery.getUserName());
        tvEmail.setText(orderDelivery.getUserEmail());
        String phone = orderDelivery.getPhone();
        // Adds dashes only to a phone number with no dash and more than 6 characters. For example
        // "8765551234" becomes "876-555-1234", and "5551234" becomes "555-123-4".
        if (orderDelivery.getPhone() != null && !orderDelivery.getPhone().contains("-") && orderDelivery.getPhone().length() > 6) {
            phone = orderDelivery.getPhone().substring(0, 3) + "-" + orderDelivery.getPhone().substring(3, 6) + "-" +
                    orderDelivery.getPhone().substring(6, orderDelivery.getPhone().length());
        }
        tvPhone.setText(phone);
        CustomerDao customerDao = new CustomerDao(getActivity());
        Customer customer = customerDao.getCustomer();
        tvNotes.setText(orderDelivery.getOrderNote());
        Log.e("Address", "address====" + orderDelivery.getBillingStreetAddress());
        tvBillStreet.setText(
                orderDelivery.getBillingStreetAddress() + ", " + orderDelivery.getBillingCity() + ", " + orderDelivery.getBillingState() + ", " + orderDelivery.getBillingZip());
        // The account number comes from the locally stored customer, not from the order, and is
        // empty when no customer row exists.
        tvDeliveryAccountNo.setText(customer != null ? customer.getAccountNumber() : "");

        tvPaymentType.setText(orderDelivery.getPaymentType());
        // Shows the tax with two decimals, so "$3.5" displays as "3.50". The same value is parsed
        // again into deliveryTaxD for the grand total.
        tvTax.setText(String.format("%.2f", deliveryTax.length() > 0 ? Float.parseFloat(deliveryTax.replace("$", "")) : 0f));
        Float deliveryTaxD = 0f;
        if (deliveryTax.length() > 0) {
            deliveryTaxD = Float.parseFloat(deliveryTax.replace("$", ""));
        }
        // Clearing the rows matters because the loop below finds each address row with
        // llMain.getChildAt(i), which only matches row i when llMain starts empty.
        if (llMain.getChildCount() > 0)
            llMain.removeAllViews();
        // Must run before the loop, which walks the merged address list that this call stores back
        // on the order.
        setAddressUniqueList();

        // Collects the cylinder fees per address. After the loop it also gets one preference
        // delivery fee for each entry in final_fuel.
        Float deliveryFeeTot = 0.0f;
        // Receives the distinct fuel names of each address in turn. A fuel repeated at one address
        // counts once, while the same fuel at two addresses counts twice.
        ArrayList<String> final_fuel = new ArrayList<>();
        for (int i = 0; i < orderDelivery.getAddressArrayList().size(); i++) {
            ArrayList<String> innerFuel = new ArrayList<>();
            Address address = orderDelivery.getAddressArrayList().get(i);

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View linearView = inflater.inflate(R.layout.preview_fuel_tank_from_address, null, false);


            llMain.addView(linearView);
            TextView tv_delivery_address = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_delivery_address);
            TextView tv_preview_address = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_preview_address);
            TextView tv_cost_gauge = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_cost_gauge);
            LinearLayout ll_preview_tank_fuel = (LinearLayout) llMain.getChildAt(i).findViewById(R.id.ll_preview_tank_fuel);
            TextView tv_ppg = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_ppg);
            LinearLayout ll_fuel_preview = (LinearLayout) llMain.getChildAt(i).findViewById(R.id.ll_fuel_preview);
            LinearLayout ll_cylinder_preview = (LinearLayout) llMain.getChildAt(i).findViewById(R.id.ll_cylinder_preview);
            TextView tv_header_price = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_header_price);

            // Address rows are numbered from 1 in display order.
            tv_delivery_address.setText("Delivery Address " + (i + 1) + ":");
            if (address != null) {
                tv_preview_address.setText(
                        address.getStreet() + ", " + address.getCity() + ", " + address.getState() + ", " + address.getZip());

                // The order's own reference type wins over the preference. "CylinderTank" selects
                // the cylinder layout, and any other value selects the fuel tank layout.
                String type = orderDelivery.getReferenceType() != null ? orderDelivery.getReferenceType() : fuelTankCylinder;
                if (type.equalsIgnoreCase("CylinderTank")) {
                    ll_cylinder_preview.setVisibility(View.VISIBLE);
                    ll_fuel_preview.setVisibility(View.GONE);
                    if (invoice_title.equalsIgnoreCase("EstimateGallon"))
                        tv_header_price.setVisibility(View.GONE);
                    else
                        tv_header_price.setVisibility(View.VISIBLE);
                    // Keeps only cylinders that have a size and a quantity above 0, sorted by
                    // ascending numeric size. For example, a "100 lb" cylinder with quantity "2"
                    // is kept and a "20 lb" cylinder with quantity "0" is dropped.
                    ArrayList<TankCylinder> tempArrayList = new ArrayList<>();
                    ll_preview_tank_fuel.removeAllViews();
                    if (address.getTankCylinderArrayList() != null) {
                        for (int j = 0; j < address.getTankCylinderArrayList().size(); j++) {
                            if (!TextUtils.isEmpty(address.getTankCylinderArrayList().get(j).getTankSize())) {
                                // An empty quantity is read as "0", so that cylinder is skipped.
                                if (Float.parseFloat(!TextUtils.isEmpty(address.getTankCylinderArrayList().get(j).getQuantity()) ? address.getTankCylinderArrayList().get(j).getQuantity() : "0") > 0) {
                                    tempArrayList.add(address.getTankCylinderArrayList().get(j));
                                }
                            }
                        }
                        Collections.sort(tempArrayList, new Comparator<TankCylinder>() {
                            @Override
                            public int compare(TankCylinder t1, TankCylinder t2) {
                                // Removes every character except digits and dots before comparing,
                                // so "33.5 lb" compares as 33.5.
                                Float size1 = Float.valueOf(t1.getTankSize().replaceAll("[^\\d.]", ""));
                                Float size2 = Float.valueOf(t2.getTankSize().replaceAll("[^\\d.]", ""));
                                return size1.compareTo(size2);
                            }
                        });


                        float maxFuelSize = 0.0f;
                        for (int j = 0; j < tempArrayList.size(); j++) {
                            if (!TextUtils.isEmpty(tempArrayList.get(j).getTankSize())) {
                                LayoutInflater inflaterChild = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View linearViewChild = inflaterChild.inflate(R.layout.cylinder_value_preview_address, null, false);
                                ll_preview_tank_fuel.addView(linearViewChild);
                                // getChildAt(j) lines up with tempArrayList because the container
                                // was cleared and every kept entry already passed the non-empty
                                // size check, so one child is added for each j.
                                TextView tv_tank_size = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_tank_size);
                                TextView tv_price = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_price);
                                TextView tv_cost = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_cost);
                                TextView tv_cost_total = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_cost_total);


                                if (invoice_title.equalsIgnoreCase("EstimateGallon"))
                                    tv_price.setVisibility(View.GONE);
                                else
                                    tv_price.setVisibility(View.VISIBLE);
                                TankCylinder obj = tempArrayList.get(j);
                                tv_tank_size.setText(!TextUtils.isEmpty(obj.getTankSize()) ? obj.getTankSize() : "");
                                tv_price.setText(Utils.convert2DecimalPlace(Float.parseFloat(!TextUtils.isEmpty(obj.getFuelTypePrice()) ? obj.getFuelTypePrice() : "0")));
                                // A quantity with a decimal point is shown rounded to a whole
                                // number, so "2.0" shows as "2" and "2.6" as "3".
                                if (obj.getQuantity().contains(".")) {
                                    tv_cost.setText(String.format("%.0f", Float.parseFloat(obj.getQuantity())));
                                } else {
                                    tv_cost.setText(obj.getQuantity());
                                }

                                // Tracks the largest numeric cylinder size at this address, which
                                // picks the delivery fee after the loop.
                                if (Float.parseFloat(!TextUtils.isEmpty(obj.getTankSize()) ? obj.getTankSize().replaceAll("[^\\d.]", "") : "0") > maxFuelSize) {
                                    maxFuelSize = Float.parseFloat(!TextUtils.isEmpty(obj.getTankSize()) ? obj.getTankSize().replaceAll("[^\\d.]", "") : "0");
                                }
                                // Line total is unit price times quantity. For example, price
                                // "3.50" and quantity "2" give 7.00, and an empty price counts as
                                // 0.
                                float total = Float.parseFloat(!TextUtils.isEmpty(obj.getFuelTypePrice()) ? obj.getFuelTypePrice() : "0") * Float.parseFloat(obj.getQuantity());
                                tv_cost_total.setText(Utils.convert2DecimalPlace(total));
                                totalCost += total;
                            }
                        }
                        // Delivery fee per address depends on the largest cylinder size
                        if (maxFuelSize <= 20)
                            deliveryFeeTot = deliveryFeeTot + 10;
                        else
                            deliveryFeeTot = deliveryFeeTot + 25;
                    }
                } else {
                    // Fuel tank layout. Each tank gets a gauge row, and its fuel name goes into
                    // innerFuel for the per-fuel delivery fee.
                    ll_cylinder_preview.setVisibility(View.GONE);
                    ll_fuel_preview.setVisibility(View.VISIBLE);

                    // An estimate relabels the quantity column and hides the price per gallon
                    // column.
                    if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                        tv_cost_gauge.setText(getContext().getResources().getString(R.string.Estimate_gallon));
                        tv_ppg.setVisibility(View.GONE);
                    } else {
                        tv_cost_gauge.setText(getContext().getResources().getString(R.string.cost));
                        tv_ppg.setVisibility(View.VISIBLE);
                    }
                    ll_preview_tank_fuel.removeAllViews();
                    if (address.getFuelTypesArrayList() != null) {

                        for (int j = 0; j < address.getFuelTypesArrayList().size(); j++) {
                            LayoutInflater inflaterChild = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View linearViewChild = inflaterChild.inflate(R.layout.preview_tank_fuel_gauge, null, false);
                            ll_preview_tank_fuel.addView(linearViewChild);
                            TextView tv_fuelName = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_fuelName);
                            TextView tv_tank_gauge = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_tank_gauage);
                            TextView tv_tank_size = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_tank_size);
                            TextView tv_cost = (TextView) ll_preview_tank_fuel.getChildAt(j).findViewById(R.id.tv_cost);

                            // Looks up the fuel type row by id. It can be null, which the name and
                            // price fallbacks below allow for.
                            FuelTypes fuelTypes = fuelTypeDao.getFuelTypes(address.getFuelTypesArrayList().get(j).getFuelTypeId());
                            // The name stored on the tank wins, and the fuel type row is used only
                            // when that name is null. With neither, the name is empty.
                            String fuelTypeName = address.getFuelTypesArrayList().get(j).getFuelTypeName() != null ? address.getFuelTypesArrayList().get(j).getFuelTypeName() : fuelTypes != null ? fuelTypes.getName() : "";
                            tv_fuelName.setText(fuelTypeName);

                            FuelTank obj = address.getFuelTypesArrayList().get(j);
                            if (invoice_title.equalsIgnoreCase("EstimateGallon"))
                                tv_tank_gauge.setVisibility(View.GONE);
                            else
                                tv_tank_gauge.setVisibility(View.VISIBLE);

                            String tankGauge = address.getFuelTypesArrayList().get(j).getTankGauge();
                            String tankSize = address.getFuelTypesArrayList().get(j).getTankSize();
                            String currentSelection = address.getFuelTypesArrayList().get(j).getReadingValue();
                            // The price stored on the tank wins over the current fuel type price.
                            // With neither, the price is 0.
                            String fuelTypePrice = address.getFuelTypesArrayList().get(j).getFuelTypePrice() != null ? address.getFuelTypesArrayList().get(j).getFuelTypePrice() : fuelTypes != null ? fuelTypes.getPrice() : "0";
                            String selectedGauge = "";
                            // "tank_reading" means the gauge is a fill percentage, which
                            // calculateGallons turns into gallons to deliver. For example, gauge
                            // "40%" on a "500 gal" non-propane tank gives (95-40)*500/100 = 275.0.
                            // Any other reading keeps only the gauge digits as gallons. Stripping
                            // non-digits also drops a decimal point, so "12.5" reads as 125.
                            if (currentSelection.equalsIgnoreCase("tank_reading")) {
                                float total = calculateGallons(tankGauge, tankSize, tv_fuelName.getText().toString(), fuelTypePrice);
                                selectedGauge = String.valueOf(total);
                            } else {
                                selectedGauge = tankGauge.replaceAll("\\D+", "");
                            }
                            tv_tank_size.setText(selectedGauge);

                            float total = 0.0f;
                            // Proportional pricing uses the tier table for this fuel when one
                            // exists. Otherwise it falls back to quantity times the fuel price.
                            if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                PropotionalPriceDao priceDao = new PropotionalPriceDao(getActivity());
                                PropotionalPrice propotionalPrice = priceDao.getPriceByFuelId(fuelTypes != null ? fuelTypes.getId() : 0);

                                if (propotionalPrice != null) {
                                    total = calculateTotal(Float.parseFloat(!TextUtils.isEmpty(selectedGauge) ? selectedGauge : "0.0"), propotionalPrice);
                                } else {
                                    float quantity = Float.parseFloat(!TextUtils.isEmpty(selectedGauge) ? selectedGauge : "0.0");
                                    total = quantity * Float.parseFloat(fuelTypePrice);
                                }
                            } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(getActivity());
                                // Looks up the range row matching this fuel and quantity. For
                                // example, a ppg of "3.00" with 100 gallons gives 300. With no
                                // matching row it falls back to quantity times the fuel price.
                                RangeFuelPrice rangeFuelPrice = rangeFuelPriceDao.getRangePriceByQuantity(fuelTypes != null ? fuelTypes.getId() : 0, Float.parseFloat(!TextUtils.isEmpty(selectedGauge) ? selectedGauge : "0.0"));

                                if (rangeFuelPrice != null) {
                                    float price = Float.parseFloat(rangeFuelPrice.getPpg());
                                    total = price * Float.parseFloat(selectedGauge);
                                } else {
                                    float quantity = Float.parseFloat(!TextUtils.isEmpty(selectedGauge) ? selectedGauge : "0.0");
                                    total = quantity * Float.parseFloat(fuelTypePrice);
                                }

                            }
                            Float perGallon = total / Float.parseFloat(!TextUtils.isEmpty(selectedGauge) ? selectedGauge : "0.0");
                            tv_tank_gauge.setText(TextUtils.isEmpty(selectedGauge) ? "0.0" : selectedGauge);
                            // Replaces the value set earlier, so the size column ends up showing
                            // the stored tank size while the gauge column shows the computed
                            // quantity.
                            tv_tank_size.setText(obj.getTankSize());
                            // An estimate shows and sums gallons instead of money. A "gallon"
                            // reading uses the gauge digits directly. Any other reading asks
                            // setQuantityCost for the gallons needed to fill the tank.
                            if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                if (address.getFuelTypesArrayList().get(j).getReadingValue().equalsIgnoreCase("gallon")) {
                                    selectedGauge = obj.getTankGauge().replaceAll("\\D+", "");
                                    tv_cost.setText(obj.getTankGauge() != null ?
                                            Utils.convert2DecimalPlace(Float.parseFloat(selectedGauge)) + " gal." : "0 gal.");
                                    this.totalCost = this.totalCost + Float.parseFloat(selectedGauge != null ? selectedGauge : "0");
                                } else {
                                    // An empty result from setQuantityCost, when the gauge or fuel
                                    // name is missing, shows "0 gal." and adds nothing to the
                                    // total.
                                    String calculateGallons = setQuantityCost(obj, obj.getTankGauge(), fuelTypeName, obj.getTankSize().toLowerCase());
                                    tv_cost.setText(calculateGallons.length() > 0 ? Utils.convert2DecimalPlace(Float.parseFloat(calculateGallons)) + " gal." : "0 gal.");
                                    this.totalCost = this.totalCost + Float.parseFloat(calculateGallons.length() > 0 ? calculateGallons : "0");
                                }

                            } else {
                                // An invoice shows the priced line total and adds it to the money
                                // sum.
                                tv_cost.setText(Utils.convert2DecimalPlace(total));
                                totalCost += total;
                            }
                            innerFuel.add(fuelTypeName);
                        }
                    }

                    // Dedupes fuel names within this address only. Only the count matters
                    // afterwards, so the set's order has no effect.
                    HashSet<String> uniqueFuel = new HashSet<>(innerFuel);
                    final_fuel.addAll(new ArrayList<String>(uniqueFuel));
                }
            }
        }
        // Adds one preference delivery fee per collected fuel. For example, a fee of "$15" with
        // three entries adds 45 on top of any cylinder fees.
        for (int i = 0; i < final_fuel.size(); i++) {
            System.out.println("final_fuel===>" + final_fuel.size());
            deliveryFeeTot = deliveryFeeTot + (deliveryFee.length() > 0 ? Float.parseFloat(deliveryFee.replace("$", "")) : 0f);
        }
        tvDeliveryFee.setText(String.format("%.2f", deliveryFeeTot));
        convertedString = null;
        // "#,###.00" groups thousands and keeps two decimals, so 1234.5 formats as "1,234.50" and
        // 0.5 as ".50" with no leading zero.
        DecimalFormat formatter = new DecimalFormat("#,###.00");
        convertedString = formatter.format(totalCost);
        if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            tvTotalCost.setText(convertedString + " gal.");
        } else {
            tvTotalCost.setText(convertedString);
        }

        Float totalAmount = 0.0f;
        // Grand total is the line sum plus the delivery fees plus the tax.
        totalAmount = totalCost + deliveryFeeTot + deliveryTaxD;
        String totalString = formatter.format(totalAmount);
        if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            tvTotal.setText(totalString + " gal.");
        } else {
            tvTotal.setText(totalString);
        }
        // The balance due is always prefixed with "$", whatever the mode.
        tvBalanceDue.setText("$" + totalString);


        // A discount applies only when it is non-empty and not the literal "null". The displayed
        // total is turned back into a number by removing commas, "$" and "gal.". The discount's
        // magnitude is then subtracted. For example, a total of "1,234.50" with discount "-10"
        // gives 1224.50, shown as "1,224.50".
        if (!TextUtils.isEmpty(orderDelivery.getDiscount()) && !orderDelivery.getDiscount().equalsIgnoreCase("null")) {
            llDiscount.setVisibility(View.VISIBLE);
            llCouponCode.setVisibility(View.GONE);
            tvCouponCode.setText(orderDelivery.getCouponCode());
            String newTotal = !tvTotal.getText().toString().contains(",") ? tvTotal.getText().toString() : tvTotal.getText().toString().replace(",", "");
            newTotal = !newTotal.contains("$") ? newTotal : newTotal.replace("$", "");
            // Removing "gal." leaves a trailing space, which Float.parseFloat ignores because it
            // trims surrounding whitespace.
            newTotal = !newTotal.contains("gal.") ? newTotal : newTotal.replace("gal.", "");
            totalAmount = Float.parseFloat(newTotal) - Float.parseFloat(orderDelivery.getDiscount().replace("-", ""));
            String discountedString = formatter.format(totalAmount);
            if (orderDelivery.getAmount().equalsIgnoreCase("amount")) {
                tvDiscountType.setText("Coupon Discount($):");
            } else {
                // A percentage value stored as the literal "null" is shown as 0%.
                String perValue = !orderDelivery.getPercentageValue().equalsIgnoreCase("null") ? orderDelivery.getPercentageValue() : "0";
                if (invoice_title.equalsIgnoreCase("EstimateGallon"))
                    tvDiscountType.setText("Coupon Discount(" + perValue + "%)");
                else
                    tvDiscountType.setText("Coupon Discount(" + perValue + "%):");
            }

            // The stored discount is shown as parsed, keeping its sign.
            tvDiscount.setText(Utils.convert2DecimalPlace(Float.parseFloat(orderDelivery.getDiscount())));
            tvTotal.setText(discountedString);
            tvBalanceDue.setText("$" + discountedString);
        }
    }

    /**
     * Tiered proportional price. Example with min 3, max 2.5, steady 2, minimum surcharge 5 and
     * maximum surcharge 20: 50 gal gives 50*3+20 = 170, 80 gal gives 240+5 = 245, and 100 gal
     * gives 300. 150 gal gives 100*3+50*2.5 = 425, and 300 gal gives 300*2 = 600. A quantity of 0
     * or less returns 0.
     */
    private float calculateTotal(float quantity, PropotionalPrice propotionalPrice) {
        Log.d("minprice==>", propotionalPrice.getMinPrice());
        Log.d("maxprice==>", propotionalPrice.getMaxPrice());
        Log.d("steady==>", propotionalPrice.getSteadyPrice());
        Log.d("minsurcharge==>", propotionalPrice.getMinimumSurcharge());
        Log.d("maxsurcharge==>", propotionalPrice.getMaximumSurcharge());
        float totalAmount = 0;
        if (quantity > 0 && quantity < 75) {
            totalAmount = quantity * Float.parseFloat(propotionalPrice.getMinPrice()) + Float.parseFloat(propotionalPrice.getMaximumSurcharge());
        } else if (quantity >= 75 && quantity < 100) {
            totalAmount = (quantity * Float.parseFloat(propotionalPrice.getMinPrice())) + Float.parseFloat(propotionalPrice.getMinimumSurcharge());
        } else if (quantity == 100) {
            totalAmount = quantity * Float.parseFloat(propotionalPrice.getMinPrice());
        } else if (quantity > 100 && quantity <= 250) {
            totalAmount = ((100 * Float.parseFloat(propotionalPrice.getMinPrice())) + ((Float.parseFloat(propotionalPrice.getMaxPrice())) * (quantity - 100)));
        } else if (quantity > 250) {
            totalAmount = quantity * Float.parseFloat(propotionalPrice.getSteadyPrice());
        }

        Log.d("propotionalwithtoal===>", "" + totalAmount);
        return totalAmount;
    }

    /**
     * @param obj            fuel tank
     * @param tankGauge      selected tank gauge
     * @param selectedFuel   selected fuel name
     * @param selectedSize   selected tank size
     * @return quantity in gallons needed to fill the tank, or empty when gauge or fuel is missing
     */
    public String setQuantityCost(FuelTank obj, String tankGauge, String selectedFuel, String selectedSize) {
        String gallons = "";
        if (!TextUtils.isEmpty(tankGauge) && tankGauge != null) {
            if (!TextUtils.isEmpty(selectedFuel) && selectedFuel != null) {
                String selectedGauge = "";
                // Keeps only digits, so a gauge of "40%" gives 40 and a size of "500 gal" gives
                // 500. A missing value becomes 0.
                selectedGauge = tankGauge.replaceAll("\\D+", "");
                selectedSize = selectedSize.replaceAll("\\D+", "");
                Float gauge = 0.0f, size = 0.0f;
                gauge = !TextUtils.isEmpty(selectedGauge) ? Float.parseFloat(selectedGauge) : 0.0f;
                size = !TextUtils.isEmpty(selectedSize) ? Float.parseFloat(selectedSize) : 0.0f;

                FuelTypeDao fuelTypeDao = new FuelTypeDao(getActivity());
                FuelTypes fuelTypes = fuelTypeDao.getFuelTypeId(selectedFuel);

                String fuelTypePrice = fuelTypes != null ? fuelTypes.getPrice() : "";
                PropotionalPriceDao dao = new PropotionalPriceDao(getActivity());
                PropotionalPrice propotionalPrice = dao.getPriceByFuelId(fuelTypes != null ? fuelTypes.getId() : 0);

                // The result depends only on the fuel name, the gauge and the size.
                gallons = getEachQuantity(selectedFuel, gauge, size);
            }
        }
        return gallons;
    }

    // Gallons needed to fill the tank up to 80% (propane) or 95% (other fuels)
    private String getEachQuantity(String fuelName, float orgGauge, float size) {
        String quantity = "";
        if (fuelName != null && !TextUtils.isEmpty(fuelName) && fuelName.toLowerCase().contains("propane")) {
            // Example: a propane tank at 30% with size 250 needs (80-30)*250/100 = 125.0 gallons.
            // A gauge above the target level gives a negative quantity. String.valueOf returns
            // text such as "125.0".
            quantity = String.valueOf((80 - orgGauge) * size / 100);
        } else {
            quantity = String.valueOf((95 - orgGauge) * size / 100);
        }
        return quantity;
    }

    /**
     * Merges address entries that share an id into one entry holding all of their tanks (when the
     * reference type is "FuelTank") or all of their cylinders (any other type). Example: [A(id 1,
     * tank X), B(id 2, tank Y), A'(id 1, tank Z)] becomes [A with X and Z, B with Y]. The first
     * occurrence keeps its place, and later duplicates are dropped. A null entry, or one with no
     * list to merge, is dropped too.
     */
    private void setAddressUniqueList() {
        // One list per address id. Because each kept address is given the map's own list, later
        // duplicates of that id append into the list the first address already holds.
        HashMap<Integer, ArrayList<FuelTank>> map_fuelTank = new HashMap<Integer, ArrayList<FuelTank>>();
        HashMap<Integer, ArrayList<TankCylinder>> map_cylinder = new HashMap<Integer, ArrayList<TankCylinder>>();
        ArrayList<Address> addressArrayList = new ArrayList<>();

        for (int i = 0; i < orderDelivery.getAddressArrayList().size(); i++) {
            Address address = orderDelivery.getAddressArrayList().get(i);
            // A missing reference type falls back to the preference, as in setDataOnUi.
            if ((orderDelivery.getReferenceType() != null ? orderDelivery.getReferenceType() : fuelTankCylinder).equalsIgnoreCase("FuelTank") && address != null && address.getFuelTypesArrayList() != null) {
                for (FuelTank e : address.getFuelTypesArrayList()) {
                    if (map_fuelTank.size() == 0) {
                        ArrayList<FuelTank> pList = new ArrayList<FuelTank>();
                        pList.add(e);
                        map_fuelTank.put(address.getId(), pList);
                    } else {
                        if (!map_fuelTank.containsKey(address.getId())) {
                            ArrayList<FuelTank> pList = new ArrayList<FuelTank>();
                            pList.add(e);
                            map_fuelTank.put(address.getId(), pList);
                        } else {
                            ArrayList<FuelTank> pList = map_fuelTank.get(address.getId());
                            pList.add(e);
                            map_fuelTank.put(address.getId(), pList);
                        }
                    }
                }
                // Points the address at the shared merged list for its id, so the first kept
                // occurrence sees every later tank of the same id.
                address.setFuelTypesArrayList(new ArrayList<>());
                address.setFuelTypesArrayList(map_fuelTank.get(address.getId()));
                // Only the first address with a given id is kept, so its position in the order is
                // preserved.
                if (findAddressById(addressArrayList, address.getId()) == null) {
                    addressArrayList.add(address);
                }
            } else if (address != null && address.getTankCylinderArrayList() != null) {
                for (TankCylinder e : address.getTankCylinderArrayList()) {
                    if (map_cylinder.size() == 0) {
                        ArrayList<TankCylinder> pList = new ArrayList<TankCylinder>();
                        pList.add(e);
                        map_cylinder.put(address.getId(), pList);
                    } else {
                        if (!map_cylinder.containsKey(address.getId())) {
                            ArrayList<TankCylinder> pList = new ArrayList<TankCylinder>();
                            pList.add(e);
                            map_cylinder.put(address.getId(), pList);
                        } else {
                            ArrayList<TankCylinder> pList = map_cylinder.get(address.getId());
                            pList.add(e);
                            map_cylinder.put(address.getId(), pList);
                        }
                    }

                }
                address.setTankCylinderArrayList(new ArrayList<>());
                address.setTankCylinderArrayList(map_cylinder.get(address.getId()));
                if (findAddressById(addressArrayList, address.getId()) == null) {
                    addressArrayList.add(address);
                }
            }
        }
        // Replaces the order's list, so setDataOnUi walks the merged addresses from here on.
        orderDelivery.setAddressArrayList(addressArrayList);
    }

    /**
     * Linear search by id that returns the first match, or null when none matches. The id is
     * unboxed before comparing.
     */
    private Address findAddressById(ArrayList<Address> addressArrayList, Integer id) {
        for (Address e : addressArrayList) {
            if (e.getId() == id.intValue()) {
                return e;
            }
        }
        return null;
    }

    /**
     * Converts a gauge percentage into the gallons needed to reach 80% for propane or 95%
     * otherwise, using only the digits of both strings. Example: gauge "60%" on a "120 gal"
     * propane tank gives (80-60)*120/100 = 24.0.
     */
    private Float calculateGallons(String tankGauge, String tankSize, String fuelName, String fuelTypePrice) {
        Float quantity = 0f;
        Float totalPrice = 0.0f;
        tankGauge = tankGauge.replaceAll("\\D+", "");
        tankSize = tankSize.replaceAll("\\D+", "");
        Float orgGauge = 0.0f, orgSize = 0.0f;
        orgGauge = !TextUtils.isEmpty(tankGauge) ? Float.parseFloat(tankGauge) : 0.0f;
        orgSize = !TextUtils.isEmpty(tankSize) ? Float.parseFloat(tankSize) : 0.0f;

        if (!TextUtils.isEmpty(fuelName) && fuelName.toLowerCase().contains("propane")) {
            quantity = (80 - orgGauge) * orgSize / 100;
        } else {
            quantity = (95 - orgGauge) * orgSize / 100;
        }
        return quantity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
