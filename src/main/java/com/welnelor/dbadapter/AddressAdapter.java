/*
 * Shows a list of addresses in a RecyclerView in one of two modes, chosen at construction. In
 * profile mode, tapping a row highlights it and reports its id to CustomerProfileFrag. In delivery
 * mode, each address has a checkbox and an expandable panel with one row per fuel tank; each tank
 * row takes either a gauge reading from a spinner or a typed gallon amount. Every edit recomputes
 * that row's quantity and dollar estimate from stored fuel prices, using proportional tiers or
 * quantity ranges and otherwise price times gallons. Row estimates are read back from the panel's
 * TextViews to give the address total, and address totals are summed into a grand total pushed to
 * DeliveryFrag. Shared fields such as isExpand, selectedPosition, isSelected and tankGaugeAdapter
 * carry state from one call to the next, so the order in which callers set them matters.
 */
package com.welnelor.dbadapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnelor.Activity.CustomerProfileFrag;
import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropotionalPrice;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.Utils.Utils;
import com.welnelor.jamfuel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The GallonSeleted callback is implemented by onSelectedGallons, whose body is empty, so every
 * change to a tank row arrives through the listeners attached while rows are built.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> implements HomeActivity.GallonSeleted {

    /**
     * Kept by reference from the caller. Binding changes its Address objects in place (selection
     * flag, total, tank list), and setGrandTotal sums over every entry, including rows that are
     * not on screen.
     */
    private ArrayList<Address> addressList;
    /**
     * Chooses both the inflated layout and which views AddressViewHolder looks up; the other
     * mode's view fields stay null.
     */
    private boolean isCustProfile;
    private Context context;
    private ArrayList<FuelTank> fuelTankArrayList = new ArrayList<>();
    /**
     * Loaded once in the constructor from FuelTypeDao; addValueInFuelType copies its names into
     * fuelTypes behind a "Select Fuel Type" entry at index 0.
     */
    private ArrayList<FuelTypes> fuelTypeList = new ArrayList<>();
    private ArrayList<String> fuelTypes = new ArrayList<>();
    /**
     * Rebuilt by addTankGaugeReading for every tank row, so after a panel is built it holds the
     * list of the last row built; getOtherValueInTankGauge inserts custom readings into this list.
     */
    private ArrayList<String> tankGaugeReadings;
    /**
     * Static and replaced each time showAlertDialogEmptyTankFuel runs, so it refers to the most
     * recently built builder from any adapter instance.
     */
    public static android.support.v7.app.AlertDialog.Builder emptyTankFuelDialog;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    /**
     * Overwritten for every tank row, so only the last row's adapter is reachable from this field;
     * each spinner keeps its own adapter reference.
     */
    private ArrayAdapter<String> tankGaugeAdapter;
    private String otherSize;
    private Float estimateCost;
    /**
     * Rebuilt with the same six suggestions for every tank row before setAdapter hands it to the
     * gallons field.
     */
    private ArrayList<String> gallonList;
    private ArrayAdapter<String> adapter;
    private String selectedValue = "";
    private FuelTypeDao fuelTypeDao;
    /**
     * In profile mode this is the highlighted row and starts at 0, so the first address is
     * highlighted before any tap. In delivery mode showFuelViewByExpand moves it to whichever
     * address was last expanded or collapsed.
     */
    private int selectedPosition = 0;
    private float total;
    private ArrayList<String> tankSizes;
    /**
     * Read by showFuelViewByExpand to decide between expanding and collapsing; every caller
     * assigns it just before the call.
     */
    private boolean isExpand = true;
    /**
     * Set to true when the user taps a gauge area. No code here sets it back to false, so from
     * then on every spinner selection may add its tank to the kept list.
     */
    private boolean isSelected = false;
    private View lastView = null;
    private float finalCost;
    private EditText[] etValue;
    private HashMap<Integer, Float> hasTotal = new HashMap<>();
    /**
     * Static flag set when the update-address dialog is built, readable from outside this adapter.
     */
    public static boolean isFuelUpdateDialogShow;
    /**
     * Set just before the delete handler unchecks an address whose last tank was removed.
     * clickAddress then skips the no-fuel dialog once and resets the flag.
     */
    private boolean isUpdateFuel = false;
    Address tempAddress = null;
    /**
     * Read once at construction. Only "propotional_price" and "range_price" select a pricing rule;
     * for any other value the estimate in checkTankSize and in the binding path stays 0.
     */
    private String fuelPriceSelection;
    /**
     * An invoice title of "EstimateGallon" hides each tank row's estimated-cost section; any other
     * value shows it.
     */
    private String invoice_title;


    /**
     * Loads fuel types from the database and reads the pricing and invoice preferences once.
     * Changes to those preferences after construction do not reach this adapter.
     */
    public AddressAdapter(Context context, ArrayList<Address> addressList, boolean isCustProfile) {
        this.context = context;
        this.addressList = addressList;
        this.isCustProfile = isCustProfile;
        fuelTypeDao = new FuelTypeDao(context);
        fuelTypeList = fuelTypeDao.getFuelTypes();
        addValueInFuelType();
        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();
        fuelPriceSelection = sPerfs.getString("fuel_price_enabled_", "");
        invoice_title = sPerfs.getString("invoice_title_", "");
        isUpdateFuel = false;
        Log.d("fuelPriceSelection===>", fuelPriceSelection);
    }

    /**
     * Inflates the profile or delivery layout according to isCustProfile; viewType is not used, so
     * every row in one adapter has the same layout.
     */
    @Override
    public AddressViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = null;
        if (isCustProfile) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.address_view, parent, false);

        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.choose_multiple_address, parent, false);

        }

        return new AddressViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AddressViewHolder cardViewHolder, final int i) {
        // The position is captured by the click listeners below, so a tap acts on the position the
        // row had when it was last bound.
        final Address address = addressList.get(i);
        if (isCustProfile) {
            cardViewHolder.tvAddress.setText(address.getStreet() + ", " + address.getCity() + ", " + address.getState() + ", " + address.getZip());
            cardViewHolder.tvSubAccount.setText(" " + address.getSubAccountNo());
            // Only the row equal to selectedPosition gets the light blue background; every other
            // row is reset to white, because recycled views keep their previous colour.
            if (selectedPosition == i) {
                cardViewHolder.llAddress.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
            } else {
                cardViewHolder.llAddress.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            cardViewHolder.llAddress.setTag(addressList.get(i));
            cardViewHolder.llAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The address comes from the row's tag and the position from the captured i.
                    // notifyDataSetChanged then rebinds every row so the highlight moves to the
                    // tapped address.
                    Address address = (Address) view.getTag();
                    selectedPosition = i;
                    CustomerProfileFrag.getInstance().getAddressId(address.getId(), i, true);
                    notifyDataSetChanged();
                }
            });
        } else {
            cardViewHolder.cbDeliveryAddress.setText(address.getStreet() + ", " + address.getCity() + ", " + address.getState() + ", " + address.getZip());
            // A new SharedPrefDelivery is created on each bind; it supplies the dialog flag, the
            // same-as-billing check and the previous-form flag used below.
            final SharedPrefDelivery sharedpref = new SharedPrefDelivery(context);

            // A selected address is expanded immediately with isExpand true, and its divider turns
            // white; unselected addresses get a light blue divider.
            if (address.isSelected()) {
                isExpand = address.isSelected();
                cardViewHolder.vvView.setBackgroundColor(context.getResources().getColor(R.color.white));
                showFuelViewByExpand(cardViewHolder, i, address);
            } else {
                cardViewHolder.vvView.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
            }


            // The listener is detached before any programmatic setChecked below. Otherwise
            // clickAddress would fire, toggling the panel or showing the no-fuel dialog during
            // binding.
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(null);

            // The first address is handled separately. When the dialog preference is "yes", its
            // saved selection is restored and DeliveryFrag gets the same-as-billing flag.
            // Otherwise it is forced checked, every tank entry is blanked and the panel is
            // expanded.
            if(i ==0){
                if(sharedpref.getDiaogValue().equalsIgnoreCase("yes")) {
                    isExpand = address.isSelected();
                    cardViewHolder.cbDeliveryAddress.setChecked(address.isSelected());
                    showFuelViewByExpand(cardViewHolder, i, address);
                    DeliveryFrag.getInstance().setInDeliveryDetails(sharedpref.getIS_SAME_AS_BILLING_ADDRESS_CHECK(), false);

                }else {

                    isExpand = true;
                    cardViewHolder.cbDeliveryAddress.setChecked(isExpand);

                    // Each tank is reset to blank gauge, cost and quantity, with reading mode
                    // "gallon", and the address and DeliveryFrag totals drop to 0 before
                    // showFuelViewByExpand rebuilds the rows.
                    for (int k = 0; k < address.getFuelTypesArrayList().size(); k++) {
                        setByDefaultForUncheckFill(k,address);
                    }

                    showFuelViewByExpand(cardViewHolder, i, address);
                    DeliveryFrag.getInstance().setInDeliveryDetails(true, false);
                }

            }else {
                // Unselected addresses other than the first have their tank entries cleared unless
                // the form is being refilled from a previous order. The delivery total is then
                // summed again from the addresses.
                if (!sharedpref.getIsPreviousFormForAddress() && !address.isSelected()) {
                    for (int k = 0; k < address.getFuelTypesArrayList().size(); k++) {
                        setByDefaultForUncheckFill(k,address);
                    }
                    setGrandTotal();
                }

                // The checkbox shows the stored selection while the listener is still detached, so
                // restoring it fires nothing.
                cardViewHolder.cbDeliveryAddress.setChecked(address.isSelected());

            }

            // A fresh listener is attached only after the checkbox state is final, so only user
            // taps reach clickAddress.
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(new clickAddress(cardViewHolder, i, address));
            cardViewHolder.ivExpand.setTag(i);
            cardViewHolder.ivExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With at least one tank, the arrow toggles the panel using the current
                    // isExpand. With none, the no-fuel dialog offers to open the address editor
                    // instead.
                    if (address.getFuelTypesArrayList() != null && address.getFuelTypesArrayList().size() > 0) {

                        showFuelViewByExpand(cardViewHolder, i, address);
                    } else {
                        showAlertDialogForNoFuel(address.getId());
                    }

                }
            });
        }

    }

    /**
     * Handles user taps on an address checkbox in delivery mode. Expanding or collapsing the panel
     * follows the new checked state; an address without tanks gets the no-fuel dialog instead.
     */
    class clickAddress implements CompoundButton.OnCheckedChangeListener {
        AddressViewHolder cardViewHolder;
        int i;
        Address address;

        clickAddress(AddressViewHolder cardViewHolder, int i, Address address) {
            this.cardViewHolder = cardViewHolder;
            this.i = i;
            this.address = address;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (address.getFuelTypesArrayList() != null && address.getFuelTypesArrayList().size() > 0) {
                // The new checked state becomes isExpand, so checking expands the panel and
                // unchecking collapses it, which also zeros this address's total.
                isExpand = b;
                address.setSelected(isExpand);
                DeliveryFrag.getInstance().setInDeliveryDetails(isExpand, false);
                showFuelViewByExpand(cardViewHolder, i, address);
                setSelectedValue(address, b);
            } else {
                // isUpdateFuel is true only when the delete handler unchecked the box itself; that
                // single call is consumed here without showing the dialog.
                if (!isUpdateFuel) {
                showAlertDialogForNoFuel(address.getId());
                }else {
                    isUpdateFuel = false;
                }
            }
        }
    }

    /**
     * Blanks the tank at index k and zeros both the address total and DeliveryFrag's total
     * gallons. The grand total is only restored by a later setGrandTotal, which callers run
     * afterwards directly or through showFuelViewByExpand.
     */
    private void setByDefaultForUncheckFill(int k, Address address) {

        address.getFuelTypesArrayList().get(k).setTankGauge("");
        address.getFuelTypesArrayList().get(k).setEstimateCost("");
        address.getFuelTypesArrayList().get(k).setQuantity("");
        address.getFuelTypesArrayList().get(k).setReadingValue("gallon");
        address.setTotal(0.0f);
        DeliveryFrag.getInstance().setTotalGallons(0.0f);
    }

    /**
     * Expands or collapses one address depending on the shared isExpand flag. Callers set isExpand
     * before calling. Expanding leaves isExpand false and collapsing leaves it true, so the expand
     * arrow alternates on each tap. selectedPosition is also moved to this row.
     */
    private void showFuelViewByExpand(final AddressViewHolder cardViewHolder, final int position, Address address) {

        selectedPosition = position;

        if (isExpand) {
            cardViewHolder.ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.drwable_up));
            address.setSelected(isExpand);
            // The checkbox is set with its listener detached, then a new clickAddress is attached,
            // so expanding does not re-enter clickAddress.
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(null);
            cardViewHolder.cbDeliveryAddress.setChecked(isExpand);
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(new clickAddress(cardViewHolder, position, address));
            // A recycled holder may still hold rows from another address, so the panel is cleared
            // before rows are added.
            if (cardViewHolder.llTankFuel.getChildCount() > 0) {
                cardViewHolder.llTankFuel.removeAllViews();
            }
            final LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ArrayList<FuelTank> keptFuelTanks = new ArrayList<>();

            // First pass keeps only tanks that FuelTankDao still finds for this address id. The
            // tank id is parsed with Integer.parseInt, so it must be a whole number.
            for (int j = 0; j < address.getFuelTypesArrayList().size(); j++) {
                FuelTankDao fuelTankDao = new FuelTankDao(context);
                FuelTank fuelTank = fuelTankDao.getFuelTypesById(Integer.parseInt(address.getFuelTypesArrayList().get(j).getId()), address.getId());
                if (fuelTank != null) {
                    keptFuelTanks.add(address.getFuelTypesArrayList().get(j));
                }
            }
            address.setFuelTypesArrayList(keptFuelTanks);


             // A second list collects the tanks that actually get a row; it replaces the address's
             // tank list once the loop ends.
             keptFuelTanks = new ArrayList<>();

            for (int j = 0; j < address.getFuelTypesArrayList().size(); j++) {

                cardViewHolder.tvSelectFuel.setVisibility(View.GONE);

                FuelTank fuelTank;
                SharedPrefDelivery sharedpref = new SharedPrefDelivery(context);
                OrderDeliveryDao orderDeliveryDao = new OrderDeliveryDao(context);
                // The recent order is fetched for every tank, but it is only read when the form is
                // being refilled from a previous order and this address is marked as previous.
                OrderDelivery recentOrderDelivery = orderDeliveryDao.getRecentOrderDelivery();
                if (sharedpref.getIsPreviousFormForAddress() && address.getIsPrevious()) {
                    // Scans the recent order's addresses; the tank is reloaded from the database either way
                    for (int k = 0; k < recentOrderDelivery.getAddressArrayList().size(); k++) {
                        if (address.getId() == recentOrderDelivery.getAddressArrayList().get(k).getId()) {
                            break;
                        }
                    }
                    FuelTank temptFuelTank = address.getFuelTypesArrayList().get(j);
                    FuelTankDao fuelTankDao = new FuelTankDao(context);

                    fuelTank = fuelTankDao.getFuelTypesById(Integer.parseInt(temptFuelTank.getId()), address.getId());
                } else {
                    fuelTank = address.getFuelTypesArrayList().get(j);
                }


                // When a tank was found, the address's own FuelTank object replaces the one just
                // looked up. The row is then bound to the object the address holds, and edits are
                // stored there.
                if (fuelTank != null && Integer.parseInt(fuelTank.getId()) == Integer.parseInt(address.getFuelTypesArrayList().get(j).getId())) {
                    fuelTank = address.getFuelTypesArrayList().get(j);
                }

                // Rows are added to llTankFuel in the same order as keptFuelTanks. The delete
                // handler relies on that order, because a row's child index is its list index.
                if (fuelTank != null) {

                    keptFuelTanks.add(fuelTank);

                    // A final copy of j for the listeners below, which look up the row's tank by
                    // this index while the first-pass list is still the address's list.
                    final int i = j;

                    // Inflated without a parent and then added, so the row's index in llTankFuel
                    // follows the order of keptFuelTanks.
                    View view = layoutInflater.inflate(R.layout.add_fuel_tank_gauge, null, false);
                    cardViewHolder.llTankFuel.addView(view);

                    final TextView tvTankFuel = (TextView) view.findViewById(R.id.tv_tank_fuel);
                    final TextView tvTankSize = (TextView) view.findViewById(R.id.tv_tank_size);
                    final Spinner spGauage = (Spinner) view.findViewById(R.id.sp_tank_gauge);

                    ImageView ivDeleteFuelTank = (ImageView) view.findViewById(R.id.iv_remove_tank_fuel);
                    RelativeLayout rlTankGauge = (RelativeLayout) view.findViewById(R.id.rl_tank_gauge);
                    final RadioGroup rgReadingsOrNoGallons = (RadioGroup) view.findViewById(R.id.rg_readings);
                    final RadioButton rbTankReading = (RadioButton) view.findViewById(R.id.rb_tank_reading);
                    RadioButton rbNoGallons = (RadioButton) view.findViewById(R.id.rb_no_gauge);
                    final LinearLayout llTankReadins = (LinearLayout) view.findViewById(R.id.ll_tank_readings);
                    final LinearLayout llNoGallons = (LinearLayout) view.findViewById(R.id.ll_no_gallons);
                    final AppCompatAutoCompleteTextView etGallons = (AppCompatAutoCompleteTextView) view.findViewById(R.id.et_gallons);
                    final TextView tvEstiamtedCost = (TextView) view.findViewById(R.id.tv_estimated_cost);
                    final TextView tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
                    final TextView tvGallonsText = (TextView) view.findViewById(R.id.tv_text_gallons);
                    final LinearLayout llGallons = (LinearLayout) view.findViewById(R.id.ll_gallons);
                    final LinearLayout llEstiamteCost = (LinearLayout) view.findViewById(R.id.ll_estimate_cost);


                    gallonList = new ArrayList<>();
                    gallonList.add("100");
                    gallonList.add("150");
                    gallonList.add("200");
                    gallonList.add("250");
                    gallonList.add("300");
                    gallonList.add("350");

                    // The estimated-cost section is hidden only when the invoice title is
                    // "EstimateGallon", ignoring case.
                    if (!invoice_title.equalsIgnoreCase("EstimateGallon")) {
                        llEstiamteCost.setVisibility(View.VISIBLE);

                    } else {
                        llEstiamteCost.setVisibility(View.GONE);

                    }

                    FuelTypeDao fuelTypeDao = new FuelTypeDao(context);
                    // The fuel type is looked up by the tank's fuel-type id. The name is shown
                    // only when a type with a name is found; otherwise the name view stays empty,
                    // which blocks the spinner later.
                    FuelTypes fuelTypes = fuelTypeDao.getFuelTypes(address.getFuelTypesArrayList().get(j).getFuelTypeId());

                    if (fuelTypes != null && fuelTypes.getName() != null) {
                        tvTankFuel.setText(fuelTypes != null ? fuelTypes.getName() : "");
                    }
                    tvTankSize.setText(fuelTank != null ? fuelTank.getTankSize() : "");
                    // Each row gets a freshly built readings list and its own adapter. The shared
                    // fields are overwritten, so after the loop they point at the last row.
                    addTankGaugeReading();
                    tankGaugeAdapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, tankGaugeReadings);
                    tankGaugeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spGauage.setAdapter(tankGaugeAdapter);

                    // Tapping anywhere on the gauge area opens the spinner and sets isSelected,
                    // which lets later spinner selections add their tank to the kept list.
                    rlTankGauge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isSelected = true;
                            spGauage.performClick();

                        }
                    });


                    if (fuelTank != null) {
                        // In reading mode "tank_reading" the spinner is shown and set to the
                        // stored gauge text. Any other mode shows the gallons field instead,
                        // filled with the stored gauge value.
                        if (fuelTank.getReadingValue().equalsIgnoreCase("tank_reading")) {
                            rbTankReading.setChecked(true);
                            tvGallonsText.setText(context.getResources().getString(R.string.reading));
                            llTankReadins.setVisibility(View.VISIBLE);
                            llNoGallons.setVisibility(View.GONE);
                            llGallons.setVisibility(View.VISIBLE);
                            if (fuelTank != null) {
                                spGauage.setSelection(tankGaugeReadings.indexOf(fuelTank.getTankGauge()));
                            }

                        } else {
                            rbNoGallons.setChecked(true);
                            llGallons.setVisibility(View.GONE);
                            tvGallonsText.setText(context.getResources().getString(R.string.gallons));
                            llTankReadins.setVisibility(View.GONE);
                            llNoGallons.setVisibility(View.VISIBLE);
                            // The text is set before the TextWatcher is attached further down, so
                            // restoring the stored gallons does not run checkTankSize.
                            etGallons.setText(fuelTank.getTankGauge());
                            selectedValue = etGallons.getText().toString();
                            setAdapter(etGallons);

                        }
                        // The first estimate is computed from the gallons field. In tank-reading
                        // mode that field is empty, so gallons is "0" and every rule gives 0;
                        // calculateTotal has no branch for 0.
                        if (fuelTank != null) {
                            String gallons ="";
                            String fuelPrice="0.0";
                            if(fuelTypes !=null && fuelTypes.getPrice() !=null){
                                fuelPrice = fuelTypes.getPrice();
                            }
                            if (!TextUtils.isEmpty(etGallons.getText().toString())) {
                                gallons = etGallons.getText().toString();
                            } else {
                                gallons = "0";
                            }
                            // Removes a "$" before parsing. In range mode a "%" is also removed;
                            // for example, "40%" becomes "40" and is looked up as 40 gallons.
                            if(gallons.contains("$")){
                                gallons = gallons.replace("$", "");
                            }

                            float estimated =0.0f;
                            if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                                PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelTypes !=null ? fuelTypes.getId() : 0);

                                if(propotionalPrice !=null){
                                    if(TextUtils.isEmpty(gallons)){
                                        gallons="0.0";
                                    }
                                    estimated = calculateTotal(Float.parseFloat(gallons),propotionalPrice);
                                }else {
                                    if(TextUtils.isEmpty(gallons)){
                                        gallons="0.0";
                                    }
                                     estimated =Float.parseFloat(gallons)*Float.parseFloat(fuelPrice);
                                }
                            } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {


                                if(gallons.contains("%")){
                                    gallons = gallons.replace("%", "");
                                }
                                // Range pricing multiplies the returned price per gallon by the
                                // whole amount. For example, a ppg of 2.50 and 200 gallons give
                                // 500, shown through convert2DecimalPlace with a "$" prefix.
                                RangeFuelPrice rangeFuelPrice = new RangeFuelPriceDao(context).getRangePriceByQuantity(fuelTypes !=null ? fuelTypes.getId() : 0, Float.parseFloat(gallons));
                                if(rangeFuelPrice !=null){
                                    estimated =  Float.parseFloat(rangeFuelPrice.getPpg()) * Float.parseFloat(gallons);
                                }else {
                                    if(TextUtils.isEmpty(gallons)){
                                        gallons="0.0";
                                    }
                                     estimated =Float.parseFloat(gallons)*Float.parseFloat(fuelPrice);
                                }


                            }
                            tvEstiamtedCost.setText("$"+Utils.convert2DecimalPlace(estimated));
                            // The tank stores exactly the "$"-prefixed text that calculateTotal
                            // later reads back and strips.
                            fuelTank.setEstimateCost(tvEstiamtedCost.getText().toString());
                            float tempTotal = 0.00f;
                            // The address total sums the rows added so far. It is recomputed after
                            // each row, so the value left after the last row covers the whole
                            // panel.
                            tempTotal = calculateTotal(cardViewHolder.llTankFuel);
                            address.setTotal(tempTotal);
                            Log.i("Total-->>", "" + tempTotal);
                            setGrandTotal();
                        }

                    }

                    // Refers to this pass's list, which becomes the address's tank list at the end
                    // of the method.
                    final ArrayList<FuelTank> finalFuelTankArrayList = keptFuelTanks;

                    // The spinner, gallons field, quantity view and radio group each carry the
                    // row's FuelTank as a tag, so each listener updates that object instead of
                    // looking it up by position.
                    spGauage.setTag(address.getFuelTypesArrayList().get(i));

                    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                            // A row without a fuel name has its spinner forced to the ninth entry
                            // (in the default list, "More than 70%") and made unclickable, so no
                            // quantity is computed for it.
                            if (tvTankFuel.getText().toString().equals("")) {
                                spGauage.setSelection(8);
                                spGauage.setClickable(false);
                                tvTankFuel.setFocusable(true);
                                tvTankFuel.setFocusableInTouchMode(true);
                            } else {

                                FuelTank fuelTank = (FuelTank) spGauage.getTag();
                                // Stores the chosen gauge text on the tank. setQuantityCost then
                                // turns it into a quantity, and setting that quantity text runs
                                // the quantity watcher, which prices it.
                                fuelTank.setTankGauge(spGauage.getSelectedItem().toString());
                                setQuantityCost(fuelTank, spGauage.getSelectedItem().toString(), tvTankFuel.getText().toString(), tvTankSize.getText().toString(), tvQuantity);
                                // The list is the address's own, which already holds the tank
                                // the row was built for.
                                if (isSelected) {
                                    if (finalFuelTankArrayList != null && !finalFuelTankArrayList.contains(fuelTank)) {
                                        finalFuelTankArrayList.add(fuelTank);
                                    }
                                }
                                // Choosing "Other" opens a dialog for a custom reading, which is
                                // then saved and selected on this spinner.
                                if (spGauage.getSelectedItem().equals("Other")) {
                                    getOtherValueInTankGauge(spGauage);
                                }

                                // The address and grand totals are recomputed from the rows'
                                // estimate views after every selection.
                                float tempTotal = 0.00f;
                                tempTotal = calculateTotal(cardViewHolder.llTankFuel);
                                address.setTotal(tempTotal);
                                Log.i("Total-->>", "" + tempTotal);
                                setGrandTotal();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    };

                    spGauage.setOnItemSelectedListener(onItemSelectedListener);


                    etGallons.setTag(address.getFuelTypesArrayList().get(i));

                    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            // Clearing focus when it is lost has no effect on the entered text;
                            // checkTankSize is driven by the TextWatcher alone.
                            if (!b) {
                                etGallons.clearFocus();
                            }
                        }
                    };
                    etGallons.setOnFocusChangeListener(onFocusChangeListener);

                    TextWatcher textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                             // Runs on every edit, including setText("0") from the radio group and
                             // the clearing done by the too-large dialog. Each run revalidates the
                             // amount against the tank size and reprices the row.
                             checkTankSize(cardViewHolder,address,tvTankSize, editable, tvEstiamtedCost, tvQuantity, tvTankFuel, etGallons);
                        }
                    };

                    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // Picking a suggested amount hides the keyboard; the TextWatcher has
                            // already handled the new text.
                            Utils.hideKeyBoard((Activity) context);

                        }
                    };
                    etGallons.setOnItemClickListener(onItemClickListener);
                    etGallons.addTextChangedListener(textWatcher);


                    tvQuantity.setTag(address.getFuelTypesArrayList().get(i));

                    tvQuantity.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                            // The fuel type is looked up by the displayed name. When none matches,
                            // the estimate is left as it was, because the pricing block below
                            // needs a fuel type.
                            String fuelName = tvTankFuel.getText().toString();
                            FuelTypeDao fuelTypeDao = new FuelTypeDao(context);
                            FuelTypes fuelTypes = fuelTypeDao.getFuelTypeId(tvTankFuel.getText().toString());
                            String fuelPrice = "";
                            if (fuelTypes != null) {
                                fuelPrice = fuelTypes.getPrice();
                            } else {
                                fuelPrice = address.getFuelTypesArrayList().get(i).getFuelTypePrice();
                            }
                            String estimatedPrice = "";
                            if (fuelTypes != null) {
                                String quantity;
                                if (!TextUtils.isEmpty(tvQuantity.getText().toString())) {
                                    quantity = tvQuantity.getText().toString();
                                } else {
                                    quantity = "0";
                                }

                                PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                                PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelTypes.getId());

                                // In proportional mode the tier rules apply when a proportional
                                // price exists for the fuel; otherwise quantity times the fuel
                                // price is used. In range mode, the price for the quantity's range
                                // is used, falling back the same way.
                                if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {

                                    if (propotionalPrice != null) {
                                        estimatedPrice = "" + calculateTotal(Float.parseFloat(quantity), propotionalPrice);

                                    } else {
                                        estimatedPrice = setFuelEstimated(quantity, fuelPrice);

                                    }
                                } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                    RangeFuelPrice rangeFuelPrice = new RangeFuelPriceDao(context).getRangePriceByQuantity(fuelTypes.getId(), Float.parseFloat(quantity));
                                    if (rangeFuelPrice != null) {
                                        estimatedPrice = String.valueOf(Float.parseFloat(rangeFuelPrice.getPpg()) * Float.parseFloat(quantity));

                                    } else {
                                        estimatedPrice = setFuelEstimated(quantity, fuelPrice);
                                    }

                                }

                                FuelTank fuelTank = (FuelTank) tvQuantity.getTag();
                                // When no rule matched, estimatedPrice stays empty and the row
                                // shows a 0 estimate. The tank stores the same text, so the totals
                                // below read the same value.
                                tvEstiamtedCost.setText("$" + Utils.convert2DecimalPlace(Float.parseFloat(TextUtils.isEmpty(estimatedPrice) ? "0" : estimatedPrice)));
                                fuelTank.setEstimateCost(tvEstiamtedCost.getText().toString());

                                float tempTotal = 0.00f;
                                tempTotal = calculateTotal(cardViewHolder.llTankFuel);
                                address.setTotal(tempTotal);
                                Log.i("Total-->>", "" + tempTotal);
                                setGrandTotal();
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    rgReadingsOrNoGallons.setTag(address.getFuelTypesArrayList().get(i));
                    rgReadingsOrNoGallons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int id) {

                            // Switching reading mode resets the row's estimate to $0.0 before
                            // either branch recomputes it.
                            String estiamtedCost = tvEstiamtedCost.getText().toString();
                            if(estiamtedCost.contains("$")){
                                estiamtedCost = estiamtedCost.replace("$","");
                            }

                            tvEstiamtedCost.setText("$0.0");
                            radioGroup.requestFocus();
                            FuelTank fuelTank = (FuelTank) rgReadingsOrNoGallons.getTag();
                            // Tank-reading mode selects the first spinner entry and recomputes the
                            // quantity from it. Gallon mode sets the gallons field to "0", which
                            // runs checkTankSize and reprices the row at 0 gallons.
                            if (id == rbTankReading.getId()) {
                                fuelTank.setReadingValue("tank_reading");
                                tvGallonsText.setText(context.getResources().getString(R.string.reading));
                                spGauage.setSelection(0);
                                llTankReadins.setVisibility(View.VISIBLE);
                                llNoGallons.setVisibility(View.GONE);
                                llGallons.setVisibility(View.VISIBLE);
                                setQuantityCost(fuelTank, spGauage.getSelectedItem().toString(), tvTankFuel.getText().toString(), tvTankSize.getText().toString(), tvQuantity);


                            } else {
                                fuelTank.setReadingValue("gallon");
                                llGallons.setVisibility(View.GONE);
                                etGallons.setText("0");
                                // Puts the cursor after the "0" so typing appends to it; the
                                // suggestion list is then reattached.
                                etGallons.setSelection(etGallons.getText().length());
                                tvGallonsText.setText(context.getResources().getString(R.string.gallons));
                                llTankReadins.setVisibility(View.GONE);
                                llNoGallons.setVisibility(View.VISIBLE);
                                selectedValue = "";
                                setAdapter(etGallons);

                            }
                        }
                    });

                    // The delete icon is tagged with its own row view, so the row's current index
                    // is found at click time even after earlier rows have been removed.
                    ivDeleteFuelTank.setTag(view);
                    ivDeleteFuelTank.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {

                            if (view.getTag() != null) {
                                int index = cardViewHolder.llTankFuel.indexOfChild((View) view.getTag());
                                cardViewHolder.llTankFuel.removeViewAt(index);

                                // The tank at the same index is removed from the address. When
                                // none remain, isUpdateFuel is set before unchecking, so
                                // clickAddress collapses nothing and shows no dialog.
                                address.getFuelTypesArrayList().remove(index);
                                if(address.getFuelTypesArrayList().size() == 0){

                                    isUpdateFuel = true;
                                    cardViewHolder.cbDeliveryAddress.setChecked(false);
                                }
                            }

                            // Totals are recomputed from the rows that remain; for example,
                            // deleting a $40 row from rows worth $40 and $60 leaves an address
                            // total of 60.
                            float tempTotal = 0.00f;
                            tempTotal = calculateTotal(cardViewHolder.llTankFuel);
                            address.setTotal(tempTotal);
                            Log.i("Total-->>", "" + tempTotal);
                            setGrandTotal();
                        }
                    });
                }

            }

            // Only tanks that got a row remain on the address, which keeps the list index and
            // llTankFuel child index in step for the delete handler.
            address.setFuelTypesArrayList(keptFuelTanks);

            isExpand = false;


        } else {
            // Collapsing removes every row, so calculateTotal finds no children and the address
            // total becomes 0. A collapsed address therefore adds nothing to the grand total, even
            // if its tanks still hold entries.
            cardViewHolder.ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.dwable_down));
            cardViewHolder.llTankFuel.removeAllViews();
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(null);
            cardViewHolder.cbDeliveryAddress.setChecked(isExpand);
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(new clickAddress(cardViewHolder, position, address));
            address.setSelected(isExpand);

            float tempTotal = 0.00f;
            tempTotal = calculateTotal(cardViewHolder.llTankFuel);
            address.setTotal(tempTotal);
            Log.i("Total-->>", "" + tempTotal);
            setGrandTotal();

            isExpand = true;

            cardViewHolder.tvSelectFuel.setVisibility(View.GONE);


        }

    }


    /**
     * Shown when the typed gallons exceed the tank size. OK clears the field, which runs
     * checkTankSize again with "0" and so resets the estimate.
     */
    private void showAlertDialog( final EditText etGallons) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setMessage(R.string.enter_less_tank_size).setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        etGallons.getText().clear();
                        dialogInterface.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();

    }

    /**
     * OK asks DeliveryFrag to open the address editor for this address id, so the user can add a
     * tank.
     */
    private void showAlertDialogForNoFuel(final int id) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setMessage(R.string.add_fuel).setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id1) {
                        dialogInterface.dismiss();
                        DeliveryFrag.getInstance().openDirectEditProfileDialog(id);

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();


    }


    /**
     * Sets the static flag first, then UPDATE opens the address editor for addressId; the dialog
     * has only this button and cannot be cancelled.
     */
    private void showAlertDialogForUpdatingAddres(final int addressId, final Address address) {
        isFuelUpdateDialogShow = true;
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setMessage(R.string.update_address_alert).setCancelable(false).setPositiveButton("UPDATE",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        DeliveryFrag.getInstance().openDirectEditProfileDialog(addressId);
                        dialogInterface.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();


    }


    /**
     * Stores the builder in the static field before showing it; OK hides the keyboard of the
     * hosting Activity, so the context must be an Activity.
     */
    private void showAlertDialogEmptyTankFuel(final EditText editText) {
        emptyTankFuelDialog = new android.support.v7.app.AlertDialog.Builder(context);
        emptyTankFuelDialog.setMessage(R.string.empty_tank_fuel);
        emptyTankFuelDialog.setCancelable(false);
        emptyTankFuelDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.hideKeyBoard((Activity) context);
                dialog.dismiss();
            }
        });
        emptyTankFuelDialog.setIcon(android.R.drawable.ic_dialog_alert);
        emptyTankFuelDialog.show();
    }


    @Override
    public int getItemCount() {
        // One row per address in the list, in either mode.
        return addressList.size();
    }

    /**
     * Looks up only the views of the current mode, so the other mode's fields stay null; vvView is
     * looked up in both.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder {
        TextView tvSubAccount;

        TextView tvAddress;
        LinearLayout llAddress, llCheckAddress, llAddressChangeColor;
        View vvView;

        CheckBox cbDeliveryAddress;
        LinearLayout llTankFuel;
        ImageView ivExpand;
        TextView tvSelectFuel;
        RecyclerView rvCylinderList;

        public AddressViewHolder(final View itemView) {
            super(itemView);
            vvView = itemView.findViewById(R.id.vv_view);
            if (isCustProfile) {
                tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
                tvSubAccount = (TextView) itemView.findViewById(R.id.tv_subaccount);
                llAddress = (LinearLayout) itemView.findViewById(R.id.ll_address);
                llCheckAddress = (LinearLayout) itemView.findViewById(R.id.ll_check_box_address);
                llAddressChangeColor = (LinearLayout) itemView.findViewById(R.id.ll_address_change_color);

            } else {
                cbDeliveryAddress = (CheckBox) itemView.findViewById(R.id.cb_select_address);
                llTankFuel = (LinearLayout) itemView.findViewById(R.id.ll_delivery_tank_fuel);
                ivExpand = (ImageView) itemView.findViewById(R.id.iv_expand);
                tvSelectFuel = (TextView) itemView.findViewById(R.id.tv_select_fuel);
                rvCylinderList = (RecyclerView) itemView.findViewById(R.id.rv_cylinder_list);

                // The tank panel is always visible and the cylinder list is always hidden, so
                // expanding and collapsing works only by adding and removing rows in llTankFuel.
                llTankFuel.setVisibility(View.VISIBLE);
                rvCylinderList.setVisibility(View.GONE);
            }

        }
    }



    private void addValueInFuelType() {

        // The placeholder is inserted at index 0 before the names, so fuel type n in fuelTypeList
        // appears at index n + 1.
        fuelTypes.add(0, "Select Fuel Type");
        for (int i = 0; i < fuelTypeList.size(); i++) {
            fuelTypes.add(fuelTypeList.get(i).getName());
        }

    }

    /**
     * Sums every address total and pushes the running sum to DeliveryFrag after each address, so
     * the last push carries the full sum. For totals of 120, 0 and 80.5 the pushes are 120, 120
     * and 200.5; an empty list pushes nothing.
     */
    private void setGrandTotal() {
        float grandTotal = 0.0f;
        for (int i = 0; i < addressList.size(); i++) {
            grandTotal = grandTotal + addressList.get(i).getTotal();
            Log.i("Grand total==>", "" + grandTotal);

            DeliveryFrag.getInstance().setTotalGallons(grandTotal);
        }
    }

    private void setAdapter(AppCompatAutoCompleteTextView etGallons) {
        adapter = new ArrayAdapter<String>(context,
                android.R.layout.select_dialog_item, gallonList);
        // With a threshold of 1, suggestions appear after the first typed character.
        etGallons.setThreshold(1);
        etGallons.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Reads every tank row's estimate view, strips the "$" and treats blank text as 0. For
     * example, "$12.50" and "$7.50" give 20.0. Every child of llTankFuel must contain a
     * tv_estimated_cost view.
     */
    private float calculateTotal(LinearLayout llTankFuel) {

        float total = 0.00f;
        for (int i = 0; i < llTankFuel.getChildCount(); i++) {
            TextView tvEstimatedCost = (TextView) llTankFuel.getChildAt(i).findViewById(R.id.tv_estimated_cost);
            total = total + Float.parseFloat(TextUtils.isEmpty(replace$Sign(tvEstimatedCost.getText().toString())) ? "0.0" : replace$Sign(tvEstimatedCost.getText().toString()));

        }
        return total;
    }


    private void setSelectedValue(Address address, boolean b) {
        address.setSelected(b);
    }

    /**
     * Needs both a gauge value and a fuel name. All non-digits are stripped: "Less than 10%"
     * becomes 10, "Out Of Propane" and "Unknown" become 0, and a size text whose digits are 500
     * becomes 500.
     */
    public void setQuantityCost(FuelTank fuelTank, String gauageValue, String fuelValue, String size, TextView tvQuantity) {

        if (!TextUtils.isEmpty(gauageValue) && gauageValue != null && !TextUtils.isEmpty(fuelValue) && fuelValue != null) {

            gauageValue = gauageValue.replaceAll("\\D+", "");
            size = size.replaceAll("\\D+", "");
            Float gaugePercent = !TextUtils.isEmpty(gauageValue) ? Float.parseFloat(gauageValue) : 0.0f;
            Float tankSize = !TextUtils.isEmpty(size) ? Float.parseFloat(size) : 0.0f;


            FuelTypeDao fuelTypeDao = new FuelTypeDao(context);
            FuelTypes fuelTypes = fuelTypeDao.getFuelTypeId(fuelValue);
            String eachQuantities = "";

            // The quantity is written to the view and the tank as the same string; writing the
            // view runs the quantity watcher, which prices it.
            eachQuantities = getEachQuantity(fuelValue, gaugePercent, tankSize);

            tvQuantity.setText(eachQuantities);
            fuelTank.setQuantity(eachQuantities);

        }

    }

    /**
     * Fuel whose name contains "propane" (any case) uses 80, any other uses 95. For example,
     * propane at 30% in a size-500 tank gives (80 - 30) × 500 / 100 = 250.0, and other fuel at 20%
     * in 1000 gives 750.0. A gauge above the constant gives a negative quantity.
     */
    private String getEachQuantity(String fuelValue, float gaugePercent, float tankSize) {

        String eachQuantities;
        if (fuelValue != null && !TextUtils.isEmpty(fuelValue) && fuelValue.toLowerCase().contains("propane")) {
            eachQuantities = String.valueOf(((80 - gaugePercent) * tankSize) / 100);
        } else {
            eachQuantities = String.valueOf(((95 - gaugePercent) * tankSize) / 100);
        }
        return eachQuantities;

    }

    /**
     * Proportional pricing, for example with minPrice 2.00 and maxPrice 1.80. Under 75 gallons it
     * is minPrice times quantity plus the maximum surcharge, and from 75 up to below 100 it is the
     * same plus the minimum surcharge. Exactly 100 costs 200. 150 costs 2.00 × 100 + 1.80 × 50 =
     * 290. Above 250 every gallon is charged at the steady price. Zero or negative quantities
     * return 0.
     */
    private float calculateTotal(float quantity, PropotionalPrice propotionalPrice) {

        Log.d("minprice==>", propotionalPrice.getMinPrice());
        Log.d("maxprice==>", propotionalPrice.getMaxPrice());
        Log.d("steady==>", propotionalPrice.getSteadyPrice());
        Log.d("minsurcharge==>", propotionalPrice.getMinimumSurcharge());
        Log.d("maxsurcharge==>", propotionalPrice.getMaximumSurcharge());


        float total=0.0f;

        if(quantity > 0 && quantity < 75){
            total = (Float.parseFloat(propotionalPrice.getMinPrice())*quantity) + (Float.parseFloat(propotionalPrice.getMaximumSurcharge()));
        }else if(quantity >= 75 && quantity< 100){
            total =(Float.parseFloat(propotionalPrice.getMinPrice())*quantity) + (Float.parseFloat(propotionalPrice.getMinimumSurcharge()));
        }else if(quantity == 100){
            total = Float.parseFloat(propotionalPrice.getMinPrice())*quantity;
        }else if(quantity > 100 && quantity <= 250){
            total = (Float.parseFloat(propotionalPrice.getMinPrice())*100.00f) + (Float.parseFloat(propotionalPrice.getMaxPrice())*(quantity-100.00f));

        }else if(quantity > 250){
            total = Float.parseFloat(propotionalPrice.getSteadyPrice())*quantity;

        }

        Log.d("propotionalwithtoal===>", ""+total);


        return total;
    }

    /**
     * Removes every "$" in the text; text without one is returned unchanged.
     */
    private String replace$Sign(String text) {
        if (text.contains("$")) {
            text = text.replace("$", "");
        }
        return text;
    }

    /**
     * The first run seeds preferences with the 11 default readings under TG_0 to TG_10 plus their
     * count in sizeTG. Later runs rebuild the list from those keys, so custom readings added
     * through "Other" appear in every new row and after restarts.
     */
    private void addTankGaugeReading() {
        tankGaugeReadings = new ArrayList<>();

        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();
        int sizeTG = sPerfs.getInt("sizeTG", 0);
        if (sizeTG == 0) {
            tankGaugeReadings = new ArrayList<>();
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
            for (int i = 0; i < sizeTG; i++) {
                tankGaugeReadings.add(sPerfs.getString("TG_" + i, null));
            }
        }
    }

    /**
     * Prompts for a custom reading. OK with blank text keeps the dialog open, and Cancel dismisses
     * it without changes.
     */
    private void getOtherValueInTankGauge(final Spinner spinner) {

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptView = layoutInflater.inflate(R.layout.dialog_userdefine_name,
                null);
        final EditText edtTxt = (EditText) promptView
                .findViewById(R.id.edtEnterApplianceName);
        TextView title = (TextView) promptView.findViewById(R.id.lblTitle);
        title.setText("Please fill Tank Gauge:");
        final Button btnOk = (Button) promptView.findViewById(R.id.btnOk);
        final Button btnCancel = (Button) promptView
                .findViewById(R.id.btnCancel);
        final Dialog alert = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);

        alert.setContentView(promptView);
        alert.show();

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                otherSize = edtTxt.getText().toString().trim();

                if (!otherSize.equalsIgnoreCase("")) {

                    sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
                    sEdit = sPerfs.edit();
                    int sizeTG = sPerfs.getInt("sizeTG", 0);

                    Log.i("sizeTG", String.valueOf(sizeTG));

                    // The custom reading goes just before the last entry ("Other")
                    if (sizeTG != 0) {
                        // The custom reading is added to the shared list only when preferences
                        // already hold a count. Every entry and the new count are then written
                        // back under the TG_ keys.
                        tankGaugeReadings.add((sizeTG) - 1, edtTxt.getText().toString());
                    }
                    for (int i = 0; i < tankGaugeReadings.size(); i++) {
                        sEdit.putString("TG_" + i, tankGaugeReadings.get(i));
                        sEdit.putInt("sizeTG", tankGaugeReadings.size());
                        sEdit.commit();
                    }

                    int size = sPerfs.getInt("sizeTG", 0);
                    Log.i("sizeTG", String.valueOf(size));

                    // Refreshes the last-built row's adapter, whose list is the one just changed.
                    tankGaugeAdapter.notifyDataSetChanged();
                    // The list above is the last row built; the tapped row keeps its own list.
                    ArrayAdapter<String> gaugeAdapter = (ArrayAdapter<String>) spinner.getAdapter();
                    if (gaugeAdapter != tankGaugeAdapter) gaugeAdapter.insert(edtTxt.getText().toString(), gaugeAdapter.getCount() - 1);
                    // Count - 2 is the index of the entry just inserted before "Other". For
                    // example, a count of 12 selects index 10.
                    spinner.setSelection(gaugeAdapter.getCount() - 2);
                    alert.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    @Override
    public void onSelectedGallons(String reading, int pos) {


    }


    private String setFuelEstimated(String quantity, String fuelPrice) {
        return String.valueOf(Float.parseFloat(TextUtils.isEmpty(quantity) ? "0.0" : quantity) * Float.parseFloat(TextUtils.isEmpty(fuelPrice) ? "0" : fuelPrice));
    }

    /**
     * The tank size's digits are the maximum, and the typed text is parsed with Integer.parseInt,
     * so it must be whole digits. Blank text on either side counts as 0. For example, with a size
     * of 500, typing 600 opens the too-large dialog and typing 200 reprices the row.
     */
    private void checkTankSize(final AddressViewHolder cardViewHolder, final Address address, TextView tvTankSize, Editable editable, final TextView tvEstiamtedCost, final TextView tvQuantity, TextView tvTankFuel, AppCompatAutoCompleteTextView etGallons){

        String maxValue = tvTankSize.getText().toString().replaceAll("\\D+", "");
        if(maxValue.equalsIgnoreCase("")){
            maxValue = "0";
        }
        String enterValue = editable.toString();
        if(enterValue.equals("")){
            enterValue = "0";
        }
        int maxTankSize = Integer.parseInt(maxValue);
        int enterTankSize = Integer.parseInt(enterValue);
        if(enterTankSize > maxTankSize)
        {
            showAlertDialog(etGallons);
        }
        else {

            FuelTypeDao fuelTypeDao = new FuelTypeDao(context);
            FuelTypes fuelTypes = fuelTypeDao.getFuelTypeId(tvTankFuel.getText().toString());
            String fuelPrice = "0.0";
            String gallons = "0";
            if (fuelTypes != null) {
                if (fuelTypes.getPrice() != null) {
                    fuelPrice = fuelTypes.getPrice();
                }
            }

            // Reads the field again instead of using editable; both hold the text that triggered
            // this call.
            if (!TextUtils.isEmpty(etGallons.getText().toString())) {
                gallons = etGallons.getText().toString();
            } else {
                gallons = "0";
            }
            if(gallons.contains("$")){
                gallons = gallons.replace("$", "");
            }

            float estimated =0.0f;
            if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelTypes !=null ? fuelTypes.getId() : 0);

                if(propotionalPrice !=null){
                    if(TextUtils.isEmpty(gallons)){
                        gallons="0.0";
                    }
                    estimated = calculateTotal(Float.parseFloat(gallons),propotionalPrice);
                }else {
                    if(TextUtils.isEmpty(gallons)){
                        gallons="0.0";
                    }
                     estimated =Float.parseFloat(gallons)*Float.parseFloat(fuelPrice);
                }
            } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {

                // Unlike the binding path, no "%" is removed here, so the typed gallons go to the
                // range lookup unchanged apart from a "$".
                RangeFuelPrice rangeFuelPrice = new RangeFuelPriceDao(context).getRangePriceByQuantity(fuelTypes !=null ? fuelTypes.getId() : 0, Float.parseFloat(gallons));
                if(rangeFuelPrice !=null){
                    estimated =  Float.parseFloat(rangeFuelPrice.getPpg()) * Float.parseFloat(gallons);
                }else {
                    if(TextUtils.isEmpty(gallons)){
                        gallons="0.0";
                    }
                    estimated =Float.parseFloat(gallons)*Float.parseFloat(fuelPrice);
                }


            }

            tvEstiamtedCost.setText("$" + Utils.convert2DecimalPlace(estimated));


            FuelTank fuelTank = (FuelTank) etGallons.getTag();
            fuelTank.setEstimateCost(tvEstiamtedCost.getText().toString());
            // Quantity equals the typed gallons. Setting it runs the quantity watcher, which
            // prices the row again from the fuel name and rewrites the estimate.
            tvQuantity.setText(gallons);

            fuelTank.setQuantity(gallons);
            // In gallon mode the tank's gauge field holds the typed amount, which the binding path
            // puts back into the gallons field when the panel is rebuilt.
            fuelTank.setTankGauge(etGallons.getText().toString().trim());

            // Totals are refreshed from all rows of this address, then summed across addresses for
            // DeliveryFrag.
            float tempTotal = 0.00f;
            tempTotal = calculateTotal(cardViewHolder.llTankFuel);
            address.setTotal(tempTotal);
            Log.i("Total-->>", "" + tempTotal);
            setGrandTotal();
        }
    }
}
