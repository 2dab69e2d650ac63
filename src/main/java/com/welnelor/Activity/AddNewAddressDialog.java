/*
 * Shows a non-cancelable dialog that adds a new customer delivery address or edits an existing
 * one, and sends it to the server. The address may carry fuel tanks, propane cylinders, or both.
 * The constructor stores its inputs and calls show(), which runs onCreate and then initView.
 * initView loads the lookup lists from the local DAOs, fills the form, and wires the listeners. On
 * save, apiCall turns the tank rows or the cylinder list into indexed JSON objects, and
 * getJsonRequestAddress wraps them in the request body. onReceived then replaces the address's
 * local tank and cylinder rows with the server's copy and hands the saved address to
 * CustomerProfileFrag.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DeliveryZipDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.TankCylinderDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.DeliveryZip;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.NumberTanks;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.dbadapter.CylinderAdapter;
import com.welnelor.jamfuel.R;
import com.welnelor.server.ServerRequest;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler, its own server response callback (iServerRequest is set to this),
 * and the quantity/remove callback for CylinderAdapter.
 */
public class AddNewAddressDialog extends Dialog implements View.OnClickListener, IServerRequest, CylinderAdapter.GetQuantity {
    private Context context;
    private EditText etSubAccount, etStreet, etCity, etState;
    private AutoCompleteTextView etZip;
    /**
     * addressId above zero means edit mode: it picks PUT over POST, edit_tank over add_tank_fuel,
     * the Update label, and adds "id"/"_destroy" to request entries. noOfTank is the count picked
     * in spNoTank.
     */
    private int addressId, noOfTank = 0, fuelId;
    /**
     * zip_enabled is read from default preferences and compared to the literal "true". Any other
     * value, including the empty default, turns off zip suggestions and zip checks.
     */
    private String title, zip_enabled;
    private IAddNewAddressDialog iAddNewAddressDialog;
    private Button btnCancel, btnSave;
    private TextView tvTitle;
    private ImageView ivCancel;
    private AppCompatSpinner spNoTank;
    private LinearLayout llTank, llMain, llTankFuel;
    private NumberTanks numberTank;
    /**
     * In edit mode this holds one NumberTanks per No_Tanks_Delivery option. Each is set as the tag
     * of a row's spinners, so a spinner's selection is written back to its entry.
     */
    private ArrayList<NumberTanks> numberTanks = new ArrayList<>();
    private ArrayList<FuelTypes> fuelTypeList = new ArrayList<>();
    private ArrayAdapter<String> fuelTypeAdapter;
    private ArrayAdapter<String> tankSizeAdapter;
    private FuelTypes fuelType;
    /**
     * fuelTypes (display names) and fuelTypesId (ids as strings) are parallel lists. A fuel
     * spinner position is used directly as an index into fuelTypesId.
     */
    private ArrayList<String> fuelTypes = new ArrayList<>();
    private ArrayList<String> fuelTypesId = new ArrayList<>();
    private ArrayList<String> tankSizes;
    private FuelTypeDao fuelTypeDao;
    private FuelTankDao fuelTankDao;
    private Address address;
    private Customer customer = null;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private AddressDao addressDao;
    private IServerRequest iServerRequest;
    private DeliveryZipDao deliveryZipDao;
    private ArrayList<DeliveryZip> deliveryZipArrayList;
    private ArrayAdapter<DeliveryZip> adapter;
    /**
     * Fuel tank entries keyed by row index as a string ("0", "1", ...). These become
     * delivery_address.fuel_tanks_attributes.
     */
    private JSONObject fuelTankObj = new JSONObject();
    /**
     * Cylinder entries keyed by index, sent as delivery_address.cylinder_tanks_attributes.
     */
    private JSONObject cylinderObj = new JSONObject();
    /**
     * Static flag read by the zip TextWatcher. While it is true, typing a 5-character zip does not
     * run checkZipCode.
     */
    public static boolean isExitZip;
    private boolean isRemove = false, isItemRemove = false;
    private RelativeLayout rlNoTanks;
    private RecyclerView rvCylinderList;
    private ArrayList<PropaneCylinder> propaneCylinderArrayList = new ArrayList<>();
    private TankCylinderDao tankCylinderDao;
    private CylinderAdapter cylinderAdapter;
    /**
     * Static copy of fuelTankCylinder, set in onReceived when a server response arrives.
     */
    public static String fuelCylinder = "";

/**
 * Every field is assigned before show(), because show() triggers onCreate and initView, which read
 * title, address, addressId, fuelTankCylinder and openFromOrder.
 */
public AddNewAddressDialog(Context context, IAddNewAddressDialog iAddNewAddressDialog, String title, int addressId, String openFromOrder, String fuelTankCylinder ,Address address) {
    super(context);
    this.context = context;
    this.iAddNewAddressDialog = iAddNewAddressDialog;
    this.title = title;
    this.address = address;
    this.addressId = addressId;
    this.iServerRequest = this;
    this.fuelTankCylinder = fuelTankCylinder;
    this.openFromOrder = openFromOrder;
    // Showing from the constructor means callers only create the dialog; they never call show()
    // themselves.
    show();
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_address);
        // A transparent window background lets the layout's own shape show. The width is set to
        // MATCH_PARENT so the dialog spans the screen rather than using the default narrow dialog
        // width.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        // Back and outside taps do not close the dialog; only ivCancel, btnCancel or a server
        // response dismiss it.
        setCancelable(false);
        initView();
    }

    /**
     * Initialize the views
     */
    private void initView() {
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llTank = (LinearLayout) findViewById(R.id.ll_tank);
        spNoTank = (AppCompatSpinner) findViewById(R.id.spTankList);
        this.btnCancel = (Button) findViewById(R.id.btn_cancel);
        this.btnSave = (Button) findViewById(R.id.btn_save);
        etStreet = (EditText) findViewById(R.id.et_Street);
        etCity = (EditText) findViewById(R.id.et_city);
        etState = (EditText) findViewById(R.id.et_state);
        etZip = (AutoCompleteTextView) findViewById(R.id.et_zip);
        etSubAccount = (EditText) findViewById(R.id.et_subaccount);
        llMain = (LinearLayout) findViewById(R.id.ll_main_address);
        rlNoTanks = (RelativeLayout) findViewById(R.id.rl_tank_list);
        rvCylinderList = (RecyclerView) findViewById(R.id.rv_cylinder_list);
        llTankFuel = (LinearLayout) findViewById(R.id.ll_tank_fuel);

        // Hides the keyboard when the main layout is touched. This uses a helper whose behavior
        // beyond its name is not shown.
        Utils.hideSoftKeyboardDialog(AddNewAddressDialog.this, llMain);
        // Must run before the next line, because addTankSize is what assigns sPerfs. It also fills
        // tankSizes, which every tank row's spinner needs.
        addTankSize();

        zip_enabled = sPerfs.getString("zip_enabled_", "");
        // "both" is collapsed to "FuelTank" here, so every later comparison sees only "FuelTank"
        // or "CylinderTank" in that case.
        if (fuelTankCylinder.equalsIgnoreCase("both")) {
            fuelTankCylinder = "FuelTank";
        }
        Log.e("zip_enabled", "zip_enabled=====" + zip_enabled);
        tvTitle.setText(title);
        // Example: addressId 7 gives the update_address label; addressId 0 gives save_address.
        btnSave.setText(addressId > 0 ? context.getResources().getString(R.string.update_address) : context.getResources().getString(R.string.save_address));
        customer = new CustomerDao(context).getCustomer();
        addressDao = new AddressDao(context);
        deliveryZipDao = new DeliveryZipDao(context);
        // A non-null address only marks edit mode. The object passed in is replaced by the locally
        // stored address with addressId.
        if (address != null) {
            address = addressDao.getAddressFromId(addressId);
        }
        setTintDarkDrawable(btnSave);
        setTintDarkDrawable(btnCancel);
        // With zip checks on, etZip offers delivery zips from the local table, starting after the
        // first typed character (threshold 1).
        if (zip_enabled.equals("true")) {
            if (deliveryZipArrayList != null && deliveryZipArrayList.size() > 0) {
                deliveryZipArrayList.clear();
            }
            deliveryZipArrayList = deliveryZipDao.getDeliveryZip();
            adapter = new ArrayAdapter<DeliveryZip>(context, android.R.layout.select_dialog_item, deliveryZipArrayList);
            etZip.setThreshold(1);
            etZip.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }

        fuelTypeDao = new FuelTypeDao(getContext());
        fuelTankDao = new FuelTankDao(getContext());
        tankCylinderDao = new TankCylinderDao(getContext());
        // Loads the fuel type and propane cylinder catalogs. They feed the fuel spinners and the
        // cylinder list and requests.
        fuelTypeList = fuelTypeDao.getFuelTypes();
        PropaneCylinderDao propaneCylinderDao = new PropaneCylinderDao(context);
        propaneCylinderArrayList = propaneCylinderDao.getPropaneCylinder();

        // Keeps only those address fuel tanks that FuelTankDao finds for this id and address.
        // fuelInfoDelivery then holds the tank rows that setAddressDetail will draw.
        if (address != null) {
                for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                    FuelTank fuelTank = new FuelTankDao(context).getFuelTypesById(Integer.parseInt(address.getFuelTypesArrayList().get(i).getId()), addressId);
                    if (fuelTank != null) {
                        finalFuelTankList.add(address.getFuelTypesArrayList().get(i));
                    }
                }

                fuelInfoDelivery.addAll(finalFuelTankList);
            if (addressId > 0) {
                // Saved cylinders are taken only in edit mode. An empty list later makes apiCall
                // send the whole cylinder catalog with quantity 1.
                tankCylinderDelivery = address.getTankCylinderArrayList();
            }
        }

        // Must run before the adapter below and before setAddressDetail, since both index into
        // fuelTypes and fuelTypesId.
        addValueInFuelType();
        fuelTypeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fuelTypes);
        fuelTypeAdapter.setDropDownViewResource(R.layout.spinner_item);
        // Cylinder mode hides the tank section and shows the cylinder list instead.
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            llTankFuel.setVisibility(View.GONE);
            setCylinderAdapter();
        } else {
            llTankFuel.setVisibility(View.VISIBLE);


        }
        // In edit mode this fills the text fields and draws the saved tank rows before the tank
        // count listener is attached below.
        setAddressDetail();
        etZip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (zip_enabled.equals("true")) {
                    // A zip is checked once it reaches 5 characters. Shorter or longer input is
                    // checked only on save.
                    if (s.length() == 5) {
                        if (!isExitZip) {
                            checkZipCode();
                        }
                    }
                }
            }
        });


        // Choosing a tank count rebuilds all tank rows from scratch. It restores each row from
        // numberTanks and preTempFuel and marks which saved tanks are still shown.
        spNoTank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner labels are assumed to be integer strings, so the selected label is
                // parsed as the row count.
                noOfTank = Integer.parseInt(spNoTank.getSelectedItem().toString());
                llTank.removeAllViews();

                // Resets every saved tank to state 0 before the loop decides which ones stay
                // visible (1) and which are dropped (2).
                for (FuelTank savedTank : preTempFuel) {
                    savedTank.setIsPrevious(0);
                }

                for (int i = 0; i < noOfTank; i++) {
                    // numberTanks is empty for a new address, so numberTank stays null there. In
                    // edit mode it has one entry per count option, so index i exists for any count
                    // chosen from that same array.
                    if (numberTanks.size() > 0) {
                        numberTank = numberTanks.get(i);
                    }
                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    // After removeAllViews, the view added in pass i is child i of llTank. That is
                    // why getChildAt(i) below finds this row's widgets.
                    View addView = addressId > 0 ? layoutInflater.inflate(R.layout.edit_tank, null, false) : layoutInflater.inflate(R.layout.add_tank_fuel, null, false);
                    llTank.addView(addView);

                    final RelativeLayout rlTankSize = (RelativeLayout) llTank.getChildAt(i).findViewById(R.id.rl_tank_size);
                    final RelativeLayout rlFuelType = (RelativeLayout) llTank.getChildAt(i).findViewById(R.id.rl_fuel_type);
                    final Spinner spinnerTankSize = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_tank_size);
                    final Spinner spinnerFuelType = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_fuel_type);
                    ImageView ivRemoveTank = (ImageView) llTank.getChildAt(i).findViewById(R.id.iv_remove_tank);

                    // Each row gets its own adapters over the shared tankSizes and fuelTypes
                    // lists.
                    spinnerTankSize.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tankSizes));
                    spinnerFuelType.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fuelTypes));

                    // Tapping the surrounding layout opens the spinner, so the whole row area
                    // responds.
                    rlTankSize.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            spinnerTankSize.performClick();
                        }
                    });

                    rlFuelType.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            spinnerFuelType.performClick();
                        }
                    });

                    // The tag links this spinner to the row's NumberTanks. It stays null for a new
                    // address, so the null checks in the listeners skip the write-back.
                    spinnerFuelType.setTag(numberTank);
                    spinnerFuelType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            // A position of -1 (no selection) is read as index 0, the placeholder
                            // id "0" when more than one fuel type exists.
                            int fuelTypeId = Integer.parseInt(fuelTypesId.get((pos == -1) ? 0 : pos));
                            if (spinnerFuelType.getTag() != null) {
                                ((NumberTanks) spinnerFuelType.getTag()).setFuelTypes(fuelTypeId);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });


                    spinnerTankSize.setTag(numberTank);
                    spinnerTankSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            String tankSize = spinnerTankSize.getSelectedItem().toString();
                            if (spinnerTankSize.getTag() != null) {
                                ((NumberTanks) spinnerTankSize.getTag()).setTankSize(tankSize);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Hides the keyboard before the dropdown opens. It returns false so the
                    // spinner still gets the touch and opens normally.
                    spinnerFuelType.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(etStreet.getWindowToken(), 0);
                            return false;
                        }
                    });

                    spinnerTankSize.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(etStreet.getWindowToken(), 0);
                            return false;
                        }
                    });

                    // Restores the row from the remembered NumberTanks. When a name is not found,
                    // indexOf gives -1.
                    if (numberTank != null && numberTank.getFuelTypes() > 0) {
                        fuelType = fuelTypeDao.getFuelTypes(numberTank.getFuelTypes());
                        spinnerFuelType.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
                    }

                    if (numberTank != null && !TextUtils.isEmpty(numberTank.getTankSize())) {
                        spinnerTankSize.setSelection(tankSizes.indexOf(numberTank.getTankSize()));
                    }

                    // When saved tanks exist for this row index, the saved tank's size and fuel
                    // type override the selection. The tank is also marked 1, still shown.
                    if (preTempFuel.size() > 0 && preTempFuel.size() >= i + 1) {
                        preTempFuel.get(i).setIsPrevious(1);
                        spinnerTankSize.setSelection(tankSizes.indexOf(preTempFuel.get(i).getTankSize()));
                        fuelType = fuelTypeDao.getFuelTypes(preTempFuel.get(i).getFuelTypeId());
                        spinnerFuelType.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
                    }
                }

                // Saved tanks not reached by the loop are marked 2, removed. Example: 3 saved
                // tanks and a count of 2 mark the first two 1 and the third 2, and apiCall then
                // sends the third with _destroy.
                for (FuelTank savedTank : preTempFuel) {
                    if (savedTank.getIsPrevious() != 1) {
                        savedTank.setIsPrevious(2);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        spNoTank.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(etStreet.getWindowToken(), 0);
                return false;
            }
        });

        ivCancel.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * Tanks of the passed address confirmed by FuelTankDao; copied into fuelInfoDelivery in
     * initView.
     */
    private ArrayList<FuelTank> finalFuelTankList = new ArrayList<>();

    /**
     * Every catalog cylinder's quantity is reset to "1" before it is handed to CylinderAdapter,
     * with this dialog as the adapter's callback.
     */
    private void setCylinderAdapter() {
        rvCylinderList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        for (int i = 0; i < propaneCylinderArrayList.size(); i++) {
            propaneCylinderArrayList.get(i).setQuantity("1");
        }
        cylinderAdapter = new CylinderAdapter(context, address, 0, propaneCylinderArrayList, false, false, this);
        rvCylinderList.setAdapter(cylinderAdapter);
    }

    /**
     * Wraps the button background so the theme tint applies on older API levels through
     * DrawableCompat.
     */
    private void setTintDarkDrawable(Button button) {
        Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground());
        DrawableCompat.setTint(wrappedDrawable, context.getResources().getColor(R.color.app_theme_main));
        button.setBackground(wrappedDrawable);
    }

    /**
     * preTempFuel holds the tanks saved for the address, with isPrevious state 0 (reset), 1 (shown
     * in a row) or 2 (dropped by a smaller count). fuelInfoDelivery holds the tanks drawn as rows
     * in edit mode.
     */
    private ArrayList<FuelTank> preTempFuel = new ArrayList<>(), fuelInfoDelivery = new ArrayList<>();
    private ArrayList<TankCylinder> tempTankCylinderDelivery = new ArrayList<>(), finalTempTankCylinderDelivery = new ArrayList<>(), validCheckFinalTempTankCylinderDelivery = new ArrayList<>();
    private ArrayList<TankCylinder> tankCylinderDelivery = new ArrayList<>();
    private String fuelTankCylinder, openFromOrder;

    /**
     * Builds the entry for tank row position from its spinners. It reuses the saved FuelTank at
     * that position, so its id goes into the request, and writes the new size and type onto that
     * object. Example: fuelTypesId ["0","3","5"] with fuel position 2 gives type 5 under key "2"
     * when position is 2.
     */
    private void setJsonFuelAttributeObject(Spinner spinnerFuelType, Spinner spinnerTankSize, int position, boolean isDestroy) {
        String tankSize, fuelTypeId;
        int iFuelTypeId;
        iFuelTypeId = Integer.parseInt(fuelTypesId.get((spinnerFuelType.getSelectedItemPosition() == -1) ? 0 : spinnerFuelType.getSelectedItemPosition()));
        tankSize = spinnerTankSize.getSelectedItem().toString();
        FuelTank fuelInfoDeliveryItem = new FuelTank();
        // A row beyond the saved tanks gets a fresh FuelTank with no id, so getFuelTankRequest
        // sees it as new.
        if (position > fuelInfoDelivery.size() - 1) {
            fuelInfoDeliveryItem.setFuelTypeId(iFuelTypeId);
            fuelInfoDeliveryItem.setTankSize(tankSize);
        } else {
            // This updates the shared FuelTank in fuelInfoDelivery in place, not a copy.
            fuelInfoDeliveryItem = fuelInfoDelivery.get(position);
            fuelInfoDeliveryItem.setFuelTypeId(iFuelTypeId);
            fuelInfoDeliveryItem.setTankSize(tankSize);
        }

        // Type id 0 (the placeholder) produces no entry, so that row is left out of fuelTankObj.
        if (iFuelTypeId > 0) {
            try {
                fuelTankObj.put("" + (position), getFuelTankRequest(spinnerTankSize.getSelectedItem().toString(),
                        fuelInfoDeliveryItem != null ? fuelInfoDeliveryItem.getFuelTypeId() + "" : "0",
                        fuelInfoDeliveryItem != null ? fuelInfoDeliveryItem.getId() + "" : "0",
                        isDestroy));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Adds a cylinder entry at position only when the cylinder already has a server id above zero.
     */
    private void setJsonCylinderAttributeObject(TankCylinder cylinder, int position, boolean isDestroy) {
        try {
            if (cylinder.getId() > 0) {
                cylinderObj.put("" + (position), getCylinderTankRequest(cylinder.getQuantity(), cylinder.getPropaneCylinderId() + "", cylinder.getId() + "", isDestroy));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * address detail set here
     */
    private void setAddressDetail() {
        // Does work only in edit mode. It fills the fields, draws one edit_tank row per tank in
        // fuelInfoDelivery, and records each row in numberTanks and preTempFuel for the tank count
        // listener.
        if (address != null) {
            // One blank NumberTanks per tank count option, so numberTanks.get(i) works for any
            // count the spinner offers.
            numberTanks = new ArrayList<NumberTanks>();
            for (int i = 0; i < Arrays.asList(context.getResources().getStringArray(R.array.No_Tanks_Delivery)).size(); i++) {
                numberTanks.add(new NumberTanks());
            }
            System.out.println("notanks==>" + numberTanks.size());
            etSubAccount.setText(address.getSubAccountNo());
            etStreet.setText(address.getStreet());
            etCity.setText(address.getCity());
            etState.setText(address.getState());
            etZip.setText(address.getZip());
            ArrayList<TankCylinder> tankCylinder = tankCylinderDao.getPropaneCylinderFromId(address.getId());
            // Selects the count option equal to the number of saved tanks. Example: 2 tanks
            // selects the option "2".
            spNoTank.setSelection(Arrays.asList(context.getResources().getStringArray(R.array.No_Tanks_Delivery)).indexOf(fuelInfoDelivery != null ? fuelInfoDelivery.size() + "" : 0));
            // preTempFuel is rebuilt here, so it holds exactly the tanks drawn below.
            preTempFuel = new ArrayList<>();
            isRemove = false;
            if (fuelInfoDelivery != null) {
                for (int position = 0; position < fuelInfoDelivery.size(); position++) {
                    FuelTank fuelTank = new FuelTankDao(context).getFuelTypesByFuelTypeId(fuelInfoDelivery.get(position).getFuelTypeId(), address.getId());
                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    View addView = layoutInflater.inflate(R.layout.edit_tank, null, false);
                    llTank.addView(addView);
                    final RelativeLayout rlTankSize = (RelativeLayout) llTank.getChildAt(position).findViewById(R.id.rl_tank_size);
                    final RelativeLayout rlFuelType = (RelativeLayout) llTank.getChildAt(position).findViewById(R.id.rl_fuel_type);
                    final Spinner spinnerTankSize = (Spinner) llTank.getChildAt(position).findViewById(R.id.sp_tank_size);
                    final Spinner spinnerFuelType = (Spinner) llTank.getChildAt(position).findViewById(R.id.sp_fuel_type);
                    ImageView ivRemove = (ImageView) llTank.getChildAt(position).findViewById(R.id.iv_remove);
                    spinnerTankSize.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tankSizes));
                    spinnerFuelType.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fuelTypes));

                    rlTankSize.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            spinnerTankSize.performClick();
                        }
                    });

                    rlFuelType.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            spinnerFuelType.performClick();
                        }
                    });

                    // A saved size missing from tankSizes falls back to index 1, the first real
                    // size after the placeholder.
                    if (tankSizes.indexOf((fuelInfoDelivery.get(position)).getTankSize()) == -1) {
                        spinnerTankSize.setSelection(1);
                    } else {
                        spinnerTankSize.setSelection(tankSizes.indexOf((fuelInfoDelivery.get(position)).getTankSize()));
                    }
                    fuelType = fuelTypeDao.getFuelTypes(fuelInfoDelivery.get(position).getFuelTypeId());
                    spinnerFuelType.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));

                    // The selected size and the saved type id are copied into numberTanks so a
                    // later count change can restore this row.
                    numberTanks.get(position).setTankSize(spinnerTankSize.getSelectedItem().toString());
                    numberTanks.get(position).setFuelTypes(fuelInfoDelivery.get(position).getFuelTypeId());
                    preTempFuel.add(fuelInfoDelivery.get(position));
                }
                }
            // Edit mode in cylinder mode shows the cylinder list again, resetting quantities to
            // "1".
            if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
                setCylinderAdapter();
            }
            }
        }

    /**
     * Builds one fuel tank entry of the address request
     */
    private JSONObject getFuelTankRequest(String tankSize, String fuelTypeID, String id, boolean isDestroy) {
        // Always holds tank_size and fuel_type_id. When editing and id is present and not the text
        // "null", it adds "id" and "_destroy" (1 when removing, otherwise false). A removed tank's
        // local row is deleted at once, before the request is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tank_size", tankSize);
            jsonObject.put("fuel_type_id", fuelTypeID);
            if (addressId > 0)
                if (id != null && !id.equalsIgnoreCase("null")) {
                    jsonObject.put("id", id);
                    jsonObject.put("_destroy", isDestroy ? 1 : false);
                    if (isDestroy) {
                        fuelTankDao.clearTableWithAddressFuelId(Integer.parseInt(id));
                    }
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Builds one cylinder entry of the address request
     */
    private JSONObject getCylinderTankRequest(String quantity, String propaneCylinderId, String id, boolean isDestroy) {
        // Always holds quantity and propane_cylinder_id. When editing an address with saved
        // cylinders, it adds "_destroy" (1 or false), and "id" only when the id parses above zero,
        // so "0" sends no id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("quantity", quantity);
            jsonObject.put("propane_cylinder_id", propaneCylinderId);
            if (addressId > 0) {
                if (tankCylinderDelivery != null && tankCylinderDelivery.size() > 0) {
                    if (id != null && !id.equalsIgnoreCase("null")) {
                        if (Integer.parseInt(id) > 0) {
                            jsonObject.put("id", id);
                        }
                    }
                    jsonObject.put("_destroy", isDestroy ? 1 : false);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * add fuel type value in string array
     */
    private void addValueInFuelType() {
        // Both lists are cleared first, so a repeat call does not duplicate entries.
        fuelTypes.clear();
        fuelTypesId.clear();
        // The placeholder is added only when there are two or more fuel types. Example: a single
        // type "Propane" sits at index 0 with its real id, so no row can show the placeholder, and
        // checkValidation skips the fuel check for the same reason.
        if (fuelTypeList.size() > 1) {
            fuelTypes.add(0, "Select Fuel Type");
            fuelTypesId.add(0, "0");
        }
        for (int i = 0; i < fuelTypeList.size(); i++) {
            fuelTypes.add(fuelTypeList.get(i).getName());
            fuelTypesId.add(String.valueOf(fuelTypeList.get(i).getId()));
        }

    }

    /**
     * Add  tank size to string array and preference
     */
    private void addTankSize() {
        // Tank sizes come from default preferences when "size" is stored. Otherwise the built-in
        // list of 14 labels is written as TankSize_0..TankSize_13 with size 14 and used directly.
        // Index 0 is always the placeholder, which checkValidation rejects.
        tankSizes = new ArrayList<>();
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getContext());
        sEdit = sPerfs.edit();
        int size = sPerfs.getInt("size", 0);
        if (size == 0) {
            tankSizes = new ArrayList<>();
            tankSizes.add("Select Tank/ Cage Size");
            tankSizes.add("100");
            tankSizes.add("120");
            tankSizes.add("150");
            tankSizes.add("200");
            tankSizes.add("250");
            tankSizes.add("320");
            tankSizes.add("500");
            tankSizes.add("1,000");
            tankSizes.add("2,000");
            tankSizes.add("18,000");
            tankSizes.add("30,000");
            tankSizes.add("Unknown");
            tankSizes.add("Other");
            for (int i = 0; i < tankSizes.size(); i++) {
                sEdit.putString("TankSize_" + i, tankSizes.get(i));
            }
            sEdit.putInt("size", tankSizes.size());
            // commit() writes synchronously, so the list is stored before the dialog goes on.
            sEdit.commit();
        } else {
            tankSizes = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // A missing key yields a null entry in tankSizes.
                tankSizes.add(sPerfs.getString("TankSize_" + i, null));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // btnCancel also clears AddressAdapter.isFuelUpdateDialogShow and notifies
        // CustomerProfileFrag. ivCancel only dismisses.
        if (view.getId() == btnCancel.getId()) {
            dismiss();
            AddressAdapter.isFuelUpdateDialogShow = false;
            CustomerProfileFrag.getInstance().getCancelCallBack();
        } else if (view.getId() == ivCancel.getId()) {
            dismiss();
        } else if (view.getId() == btnSave.getId()) {
            // && short-circuits, so the zip lookup and its alert run only once the fields pass
            // validation.
            if (zip_enabled.equals("true")) {
                if (checkValidation() && checkZipCode()) {
                    apiCall();
                }
            } else {
                if (checkValidation()) {
                    apiCall();
                }
            }
        }
    }

    /**
     * Created & call api for save address
     */
    private void apiCall() {
        // fuelTankObj is rebuilt on every save. cylinderObj is not, so earlier entries remain
        // unless the same index key is written again.
        fuelTankObj = new JSONObject();

        // Cylinder mode fills cylinderObj only; fuelTankObj stays the empty object created above.
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            if (addressId > 0) {
                // When editing an address with no saved cylinders, every catalog cylinder is sent
                // with quantity "1" and any id found locally for its propane id.
                if (tankCylinderDelivery.size() == 0) {
                    for (int i = 0; i < propaneCylinderArrayList.size(); i++) {
                        try {
                            PropaneCylinder propaneCylinder = propaneCylinderArrayList.get(i);
                            TankCylinder tankCylinder = new TankCylinderDao(context).getCylinderBySinglePropaneId(propaneCylinder.getId());
                            propaneCylinder.setQuantity("1");
                            cylinderObj.put("" + i, getCylinderTankRequest(propaneCylinder.getQuantity(),
                                    propaneCylinder != null ? propaneCylinder.getId() + "" : "0", tankCylinder != null ? tankCylinder.getId() + "" : "0", false));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Each saved cylinder is sent with quantity "1", its catalog id, its own id,
                    // and _destroy taken from its isRemove flag.
                    for (int i = 0; i < tankCylinderDelivery.size(); i++) {
                        try {
                            TankCylinder tankCylinder = tankCylinderDelivery.get(i);
                            PropaneCylinder propaneCylinder = new PropaneCylinderDao(context).getCylinderByPropaneId(tankCylinder.getPropaneCylinderId());
                            cylinderObj.put("" + i, getCylinderTankRequest("1", propaneCylinder != null ? propaneCylinder.getId() + "" : "0", tankCylinder != null ? tankCylinder.getId() + "" : "0", tankCylinder != null ? tankCylinder.isRemove() : false));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // A new address in cylinder mode sends every catalog cylinder with quantity "1".
                for (int i = 0; i < propaneCylinderArrayList.size(); i++) {
                    try {
                        PropaneCylinder propaneCylinder = propaneCylinderArrayList.get(i);
                        TankCylinder tankCylinder = new TankCylinderDao(context).getCylinderBySinglePropaneId(propaneCylinder.getId());
                        propaneCylinder.setQuantity("1");
                        cylinderObj.put("" + i, getCylinderTankRequest(propaneCylinder.getQuantity(), propaneCylinder != null ? propaneCylinder.getId() + "" : "0", tankCylinder != null ? tankCylinder.getId() + "" : "0", false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        } else {

            // In tank mode a new address also gets every catalog cylinder with quantity "1"; an
            // edited one gets none here.
            if (address == null) {
                for (int i = 0; i < propaneCylinderArrayList.size(); i++) {
                    try {
                        PropaneCylinder propaneCylinder = propaneCylinderArrayList.get(i);
                        TankCylinder tankCylinder = new TankCylinderDao(context).getCylinderBySinglePropaneId(propaneCylinder.getId());
                        propaneCylinder.setQuantity("1");
                        cylinderObj.put("" + i, getCylinderTankRequest(propaneCylinder.getQuantity(), propaneCylinder != null ? propaneCylinder.getId() + "" : "0", tankCylinder != null ? tankCylinder.getId() + "" : "0", false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // k counts the visible rows, and dropped tanks are keyed after them. Example: 2 rows
            // use keys "0" and "1", and k becomes 2; the first dropped tank is written under "3",
            // because ++k runs before the put.
            int k = 0;

            // Each row's key is its child index, so row i of llTank becomes entry "i".
            for (int i = 0; i < llTank.getChildCount(); i++) {
                final Spinner spinnerTankSize = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_tank_size);
                final Spinner spinnerFuelType = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_fuel_type);
                setJsonFuelAttributeObject(spinnerFuelType, spinnerTankSize, i, false);
                k++;
            }


            for (FuelTank fuelTank : preTempFuel) {
                // Only saved tanks with a real id can be destroyed; an empty id or the text "null"
                // is skipped.
                if (!TextUtils.isEmpty(fuelTank.getId()) && !fuelTank.getId().equals("null")) {
                    if (fuelTank.getIsPrevious() == 2) {
                        ++k;
                        try {
                            fuelTankObj.put(k + "", getFuelTankRequest(fuelTank.getTankSize(),
                                    fuelTank != null ? fuelTank.getFuelTypeId() + "" : "0",
                                    fuelTank != null ? fuelTank.getId() + "" : "0", true));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


        Log.d("mainjson==>", "::" + fuelTankObj.toString());
        Log.d("cylinderjson==>", "::" + cylinderObj.toString());
        ServerRequest serverRequest;

        // Editing sends PUT to the address's own path; a new address is sent by POST to the
        // collection path. Both paths need customer to be non-null.
        if (addressId > 0) {
            String url = "https://app.fuel-portal.example/companies/" + Constants.COMPANY_ID + "/customers/" + customer.getId() + "/delivery_addresses/" + addressId;
            serverRequest = new ServerRequest(context, url, ServerType.ServerRequestType.PUT, getJsonRequestAddress(), iServerRequest, true);
        } else {
            String url = "https://app.fuel-portal.example/companies/" + Constants.COMPANY_ID + "/customers/" + customer.getId() + "/delivery_addresses";
            serverRequest = new ServerRequest(context, url, ServerType.ServerRequestType.POST, getJsonRequestAddress(), iServerRequest, true);
        }
        serverRequest.execute();
    }

    /**
     * check data available or not in delivery zip code
     * if not available then show the service area message
     */
    private boolean checkZipCode() {
        // Looks the typed zip up in the local delivery zip table. An entry with an empty zip code
        // counts as unserved: an alert is shown, focus returns to etZip, and false is returned.
        String zipCode = etZip.getText().toString().trim();
        DeliveryZip deliveryZip = deliveryZipDao.getDeliveryZipParticular(zipCode);
        System.out.println("====>delivery");
        if (TextUtils.isEmpty(deliveryZip.getZipCode())) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.service_area)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            etZip.requestFocus();
                        }
                    }).show();
            return false;
        } else {
            return true;
        }
    }


    /**
     * Checking validation of each views which is required.
     */
    private boolean checkValidation() {
        // The fields are checked in order street, city, state, zip, then tank rows. Only the first
        // failure is shown as a toast.
        String street = etStreet.getText().toString().trim();
        if (TextUtils.isEmpty(street)) {
            Utils.showToast(context, "Please fill street address");
            return false;
        }
        String city = etCity.getText().toString().trim();
        if (TextUtils.isEmpty(city)) {
            Utils.showToast(context, "Please fill city");
            return false;
        }
        String state = etState.getText().toString().trim();
        if (TextUtils.isEmpty(state)) {
            Utils.showToast(context, "Please fill State");
            return false;
        }
        String zip = etZip.getText().toString().trim();
        if (TextUtils.isEmpty(zip)) {
            Utils.showToast(context, "Please fill Zip");
            return false;
        }

        // Tank rows are checked only in FuelTank mode, which also covers "both" after initView's
        // rewrite.
        if (fuelTankCylinder.equalsIgnoreCase("FuelTank")) {
            for (int i = 0; i < llTank.getChildCount(); i++) {
                final Spinner spinnerTankSize = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_tank_size);
                final Spinner spinnerFuelType = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_fuel_type);
                // Position 0 is the fuel placeholder only when more than one fuel type exists,
                // hence the size guard.
                if (fuelTypeList.size() > 1 && spinnerFuelType.getSelectedItemPosition() == 0) {
                    Utils.showToast(context, "Please select fuel type");
                    return false;
                }

                // Tank size index 0 is always the placeholder from addTankSize, so it is always
                // rejected.
                if (spinnerTankSize.getSelectedItemPosition() == 0) {
                    Utils.showToast(context, "Please select tank size");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * json request returned for web request
     */
    private JSONObject getJsonRequestAddress() {
        // Builds the top-level body with customer_id, company_id, device_id, order_propane true,
        // and a nested delivery_address holding the trimmed fields plus both attribute objects. It
        // returns null if any step throws.
        try {
            Log.e("city", "city==" + etCity.getText().toString().trim());
            SharedPreferences pref = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            JSONObject jsonObj = new JSONObject();
            JSONObject jsonObjAddress = new JSONObject();
            jsonObj.put("customer_id", customer.getId());
            jsonObj.put("company_id", Constants.COMPANY_ID);
            jsonObjAddress.put("street", etStreet.getText().toString().trim());
            jsonObjAddress.put("city", etCity.getText().toString().trim());
            jsonObjAddress.put("state", etState.getText().toString().trim());
            jsonObjAddress.put("zip_code", etZip.getText().toString().trim());
            jsonObjAddress.put("sub_account_number", etSubAccount.getText().toString().trim());
            // The index-keyed JSONObjects built in apiCall are nested here as they are, not as
            // arrays.
            jsonObjAddress.put("fuel_tanks_attributes", fuelTankObj);
            jsonObjAddress.put("cylinder_tanks_attributes", cylinderObj);
            jsonObj.put("device_id", pref.getString(Constants.DEVICE_ID, ""));
            jsonObj.put("order_propane", true);
            jsonObj.put("delivery_address", jsonObjAddress);
            return jsonObj;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onReceived(String result) {
        try {
            // The dialog closes on any response, including an error message from the server.
            dismiss();
            AddressAdapter.isFuelUpdateDialogShow = false;
            fuelCylinder = fuelTankCylinder;
            JSONObject jsonObject = new JSONObject(result);
            // A "message" key is treated as a failure reply and only toasted; nothing is stored.
            if (jsonObject.has("message")) {
                Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
            } else {
                Address savedAddress = Parsing.getNewAddress(result, context, false);
                // Local tank and cylinder rows for the address are cleared before insertAddress,
                // so the server's copy fully replaces them.
                fuelTankDao.clearTableWithAddressId(savedAddress.getId());
                tankCylinderDao.clearTableWithAddressId(savedAddress.getId());
                addressDao.insertAddress(savedAddress, customer.getId());

                // openFromOrder "openDialog" leaves AddressAdapter.isFuelUpdateDialogShow true
                // after saving; any other value clears it.
                if (openFromOrder.equalsIgnoreCase("openDialog")) {
                    AddressAdapter.isFuelUpdateDialogShow = true;
                } else {
                    AddressAdapter.isFuelUpdateDialogShow = false;
                }
                // Cylinder mode stores the returned cylinders and notifies the profile through
                // addNewAddressForCylinder. This is skipped when the response has no cylinder
                // list.
                if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
                    if (savedAddress.getTankCylinderArrayList() != null) {
                        for (int i = 0; i < savedAddress.getTankCylinderArrayList().size(); i++) {
                            tankCylinderDao.insertCylinder(savedAddress.getTankCylinderArrayList().get(i));
                        }
                        CustomerProfileFrag.getInstance().addNewAddressForCylinder(savedAddress, addressId > 0);


                    }

                } else {
                    // Tank mode stores each returned fuel tank and passes the address to
                    // addNewAddress. The boolean tells it whether this was an edit.
                    for (int i = 0; i < savedAddress.getFuelTypesArrayList().size(); i++) {
                        new FuelTankDao(context).insertFuelTank(savedAddress.getFuelTypesArrayList().get(i));
                    }
                    CustomerProfileFrag.getInstance().addNewAddress(savedAddress, addressId > 0);

                }


            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Callback for getting quantity  from adapter
     */
    @Override
    public void getQuanityValue(String quantity, int position, int addressPos) {
        // Sets the quantity of the entry at position in finalTempTankCylinderDelivery; an empty
        // list is left as it is.
        if (finalTempTankCylinderDelivery != null && finalTempTankCylinderDelivery.size() > 0) {
            finalTempTankCylinderDelivery.get(position).setQuantity(quantity);
        }
    }

    /**
     * Callback method getting removeValue & there position and id
     */
    @Override
    public void getRemove(boolean removeValue, int position, int id) {
        // Flags every entry whose id equals id, not only the one at position; an empty list is
        // left as it is.
        if (finalTempTankCylinderDelivery != null && finalTempTankCylinderDelivery.size() > 0) {
            for (int j = 0; j < finalTempTankCylinderDelivery.size(); j++) {
                if (id == finalTempTankCylinderDelivery.get(j).getId()) {
                    finalTempTankCylinderDelivery.get(j).setRemove(removeValue);
                }
            }
        }
    }

    /**
     * Interface callback class
     */
    interface IAddNewAddressDialog {
        /**
         * Callback type passed to the constructor and stored in iAddNewAddressDialog.
         */
        void onNewAddress(int addressId);
    }

}
