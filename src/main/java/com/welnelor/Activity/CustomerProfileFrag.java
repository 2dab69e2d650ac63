/*
 * Shows the stored customer's profile and delivery addresses, and, for the selected address,
 * either its fuel tanks or its propane cylinders. initVariables loads the customer and addresses
 * from local DAOs and selects the first address through getAddressId. getAddressId chooses
 * cylinder or fuel-tank mode from the "referenceType" argument or the "fuelCylindeTank_"
 * preference, then fills the matching section. The buttons open AddNewAddressDialog, which reports
 * back through addNewAddress or addNewAddressForCylinder, or they send a DELETE request whose
 * reply reaches onReceived. A static instance field gives other classes the most recently created
 * fragment.
 */
package com.welnelor.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.jamfuel.R;
import com.welnelor.server.ServerRequest;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons, as the AddNewAddressDialog callback and as the
 * receiver of its server replies. The address list, the selected index and the selected Address
 * are shared state that all three paths read and change.
 */
public class CustomerProfileFrag extends Fragment implements View.OnClickListener, AddNewAddressDialog.IAddNewAddressDialog, IServerRequest {

    private TextView tvName, tvEmail, tvPhoneNumber, tvAccountNumber, tvSubAccountNumber, tvBillAddress, tvTabNew;
    private Button btnNew, btnEdit, btnDlt, btnOrder,btnHome;
    private RecyclerView rvAddressList, rvCylinderList;
    /**
     * Despite its name, this holds FuelTank rows for the selected address. getAddressId rebuilds
     * it on each call, and addNewAddress replaces it after an edit.
     */
    private ArrayList<FuelTank> fuelTypesArrayList;
    private ArrayList<TankCylinder> tankCylinderArrayList;
    private FuelTypes fuelType;
    private IServerRequest iServerRequest;
    private LinearLayout llTankFuels, llCylinderHeader, llCylinders, llTankHeader, llFuelTankMain;
    private Address address;
    private CustomerDao customerDao;
    private Customer customer;
    private AddressAdapter addressAdapter;
    private ArrayList<Address> addressArrayList;
    private AddressDao addressDao;
    /**
     * addressId is the id of the selected address. selectedPosition is that address's index in
     * addressArrayList, which the edit button, the edit callbacks and the delete removal all use.
     */
    private int addressId = 0, selectedPosition = 0;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    /**
     * The value "CylinderTank", compared without regard to case, selects cylinder mode. Any other
     * value selects fuel-tank mode.
     */
    private String fuelTankCylinder;
    private static CustomerProfileFrag instance;
    private AddNewAddressDialog.IAddNewAddressDialog iAddNewAddressDialog;
    /**
     * isFuelEdit is true while the fragment was opened to edit an address, and it skips the
     * missing fuel type alert in addFuelTanksList. isEdit keeps the last checkAddressEdit passed
     * to addNewAddressForCylinder.
     */
    private boolean isFuelEdit = false,isEdit;

    public CustomerProfileFrag() {
        // Required empty public constructor
    }


    @Override
    public void onResume() {
        super.onResume();
        // Passes this fragment to HomeActivity's setOnItemSelected on every resume, and stores 10
        // in the shared CURRENT_FRAGMENT field.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 10;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_customer_profile, container, false);
        // instance and iServerRequest are assigned before the edit dialog below can be opened.
        instance = this;
        iServerRequest = this;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.customer_details));
        // When the arguments carry OpenEditDialog="openDialog", the edit dialog opens at once for
        // the argument's addressId. The address field is passed as it stands, because
        // initVariables has not yet selected an address.
        if(getArguments() !=null && "openDialog".equals(getArguments().getString("OpenEditDialog"))){
            isFuelEdit = true;
            new AddNewAddressDialog(getActivity(), this, getActivity().getResources().getString(R.string.edit_Address), getArguments().getInt("addressId"),"openDialog",getArguments().getString("referenceType"), address);
        }
        // initVariables binds the views and loads the customer, so it has to run before
        // setCustomerDetails fills them.
        initVariables(view);
        setCustomerDetails();
        // Kept so the UPDATE button in showAlertDialogForFuel can hand this fragment to the dialog
        // from inside an anonymous listener.
        iAddNewAddressDialog = this;
        return view;
    }

    public static CustomerProfileFrag getInstance() {
        return instance;
    }

    private void initVariables(View view) {
        tvName = (TextView) view.findViewById(R.id.tv_cust_name);
        tvEmail = (TextView) view.findViewById(R.id.tv_cust_email);
        tvPhoneNumber = (TextView) view.findViewById(R.id.tv_phone_no);
        tvAccountNumber = (TextView) view.findViewById(R.id.tv_account);
        tvSubAccountNumber = (TextView) view.findViewById(R.id.tv_subaccount);
        tvBillAddress = (TextView) view.findViewById(R.id.tv_billing_address);
        llTankFuels = (LinearLayout) view.findViewById(R.id.ll_tank_fuel);
        rvAddressList = (RecyclerView) view.findViewById(R.id.rv_address_list);
        llCylinders = (LinearLayout) view.findViewById(R.id.ll_cylinders);
        btnNew = (Button) view.findViewById(R.id.btn_new);
        btnEdit = (Button) view.findViewById(R.id.btn_edit);
        btnDlt = (Button) view.findViewById(R.id.btn_dlt);
        llFuelTankMain = (LinearLayout) view.findViewById(R.id.ll_fuel_tank_main);
        llTankHeader = (LinearLayout) view.findViewById(R.id.ll_tank_header);
        llCylinderHeader = (LinearLayout) view.findViewById(R.id.ll_cylinder_heading);
        tvTabNew = (TextView) view.findViewById(R.id.tv_tab_new);
        btnOrder = (Button) view.findViewById(R.id.btn_order);
        btnHome = (Button) view.findViewById(R.id.btn_home);
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = sPerfs.edit();
        // An edit launch takes its mode from the arguments. Otherwise the mode comes from the
        // stored preference, or "" when it is absent, which selects fuel-tank mode.
        if (getArguments() != null && "openDialog".equals(getArguments().getString("OpenEditDialog"))) {
            fuelTankCylinder = getArguments().getString("referenceType");
        } else {
            fuelTankCylinder = sPerfs.getString("fuelCylindeTank_", "");
        }
        btnNew.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnDlt.setOnClickListener(this);
        btnOrder.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        customerDao = new CustomerDao(getActivity());
        addressDao = new AddressDao(getActivity());
        customer = customerDao.getCustomer();
        // When no customer is stored, no addresses are loaded and no address is selected.
        if (customer != null) {
            addressArrayList = addressDao.getAddress();
            if (addressArrayList.size() > 0) {
                // Selects the first address; passing false resets selectedPosition to 0.
                getAddressId(addressArrayList.get(0).getId(), selectedPosition, false);
            }
        }
        // Both calls come after the addresses are loaded, so the button state and the adapter
        // reflect the loaded list.
        disableButton();
        setAdapter();
    }

    private void setAdapter() {
        rvAddressList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter is given the same ArrayList instance, so later add, remove and reverse calls
        // on addressArrayList show up after notifyDataSetChanged.
        addressAdapter = new AddressAdapter(getActivity(), addressArrayList, true);
        rvAddressList.setAdapter(addressAdapter);
    }

    private void addFuelTanksList() {
        // A check pass: the first tank whose fuel type id has no local FuelTypes record raises the
        // update alert once, and the loop stops there. It is skipped during an edit launch.
        if(!isFuelEdit) {
            if (fuelTypesArrayList != null) {
                for (int i = 0; i < fuelTypesArrayList.size(); i++) {
                    fuelType = new FuelTypeDao(getActivity()).getFuelTypes(fuelTypesArrayList.get(i).getFuelTypeId());
                    if (fuelType == null) {
                        showAlertDialogForFuel(addressId);
                        break;
                    }
                }
            }
        }
        // Clearing first keeps repeated calls from stacking rows, and it makes child index i match
        // the row just added below.
        llTankFuels.removeAllViews();
        if (fuelTypesArrayList!= null) {
            for (int i = 0; i < fuelTypesArrayList.size(); i++) {
                llTankHeader.setVisibility(View.VISIBLE);
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.layout_fuel_tank_customer_details, null, false);
                llTankFuels.addView(view);
                TextView tvFuel = llTankFuels.getChildAt(i).findViewById(R.id.tv_fuel_type);
                TextView tvSize = llTankFuels.getChildAt(i).findViewById(R.id.tv_tank_size);
                ImageView ivRemove = llTankFuels.getChildAt(i).findViewById(R.id.iv_remove);
                tvSize.setText(fuelTypesArrayList.get(i).getTankSize());
                fuelType = new FuelTypeDao(getActivity()).getFuelTypes(fuelTypesArrayList.get(i).getFuelTypeId());
                // A tank whose fuel type is not found shows an empty fuel name but still shows its
                // size.
                tvFuel.setText(fuelType != null ? fuelType.getName() : "");
            }
        }
    }

    /**
     * The alert cannot be cancelled and has only the UPDATE button, which opens the edit dialog
     * for the given address with an empty open flag.
     */
    private void showAlertDialogForFuel(final int addressId) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.update_address_alert)
                .setCancelable(false)
                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        new AddNewAddressDialog(getActivity(), iAddNewAddressDialog, getActivity().getResources().getString(R.string.edit_Address),addressId,"",fuelTankCylinder, address);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void addCylinderTanksList() {
        llCylinders.removeAllViews();
        // The cylinder header is shown only when there is at least one cylinder; otherwise it is
        // hidden and no rows are added.
        if (tankCylinderArrayList != null && tankCylinderArrayList.size() > 0) {
            llCylinderHeader.setVisibility(View.VISIBLE);
            for (int i = 0; i < tankCylinderArrayList.size(); i++) {
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.cylinder_address, null, false);
                llCylinders.addView(view);
                TextView tvCylinder = llCylinders.getChildAt(i).findViewById(R.id.tv_cylinder);
                TextView tvQuantity = llCylinders.getChildAt(i).findViewById(R.id.tv_quantity);
                PropaneCylinder propaneCylinder = new PropaneCylinderDao(getActivity()).getCylinderByPropaneId(tankCylinderArrayList.get(i).getPropaneCylinderId());
                // For example, a tank size of 20 and a price of 15 give "20 Pound Tank Exchange
                // ($15)". When no cylinder matches the id, the label is left unset.
                if (propaneCylinder != null)
                    tvCylinder.setText(propaneCylinder.getTankSize() + " Pound Tank Exchange " + "($" + propaneCylinder.getPrice() + ")");
                // A quantity containing a dot is rounded to a whole number, so "3.0" shows as "3"
                // and "2.6" as "3". Text without a dot, such as "2", is shown unchanged.
                tvQuantity.setText(tankCylinderArrayList.get(i).getQuantity().contains(".") ? String.format("%.0f", Float.parseFloat(tankCylinderArrayList.get(i).getQuantity())) : tankCylinderArrayList.get(i).getQuantity());
            }
        } else {
            llCylinderHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnNew.getId()) {
            // A new address uses id 0 and a null Address, so the dialog starts empty.
            new AddNewAddressDialog(getActivity(), this, getActivity().getResources().getString(R.string.add_new_address),0,"",fuelTankCylinder, null);
        } else if (view.getId() == btnEdit.getId()) {
            // Edits the address at selectedPosition. disableButton turns this button off whenever
            // the list is empty.
            new AddNewAddressDialog(getActivity(), this, getActivity().getResources().getString(R.string.edit_Address), addressArrayList.get(selectedPosition).getId(),"",fuelTankCylinder, address);
        } else if (view.getId() == btnDlt.getId()) {
            showAlertDialog();
        }else if(view.getId() == btnOrder.getId()){
            DeliveryFrag deliveryFrag = new DeliveryFrag();
            // commitNow replaces the fragment in R.id.container immediately instead of queuing the
            // transaction.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, deliveryFrag).commitNow();
        }else if(view.getId() == btnHome.getId()){
            HomeFrag homeFragment = new HomeFrag();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment).commitNow();
        }
    }

    private void showAlertDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dlt_address)
                .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The request path is built from the company id, the customer id and the
                        // selected address's id. The reply arrives in onReceived through
                        // iServerRequest.
                        String url = "https://app.delivery-service.example/companies/" + Constants.COMPANY_ID + "/customers/" + customer.getId() + "/delivery_addresses/" + address.getId();
                        new ServerRequest(getActivity(), url, ServerType.ServerRequestType.DELETE, getParms(), iServerRequest, true).execute();
                    }
                })
                .setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Builds the DELETE body from the customer, the company, the stored device id (empty if none
     * is saved) and the selected address id. It returns null if any step throws.
     */
    private JSONObject getParms() {
        try {
            SharedPreferences gcmpreferences = getActivity().getSharedPreferences(Constants.GCM_PREF,
                    Context.MODE_PRIVATE);
            JSONObject parms = new JSONObject();
            parms.put("customer_id", customer.getId());
            parms.put("company_id", Constants.COMPANY_ID);
            parms.put("device_id", gcmpreferences.getString(Constants.DEVICE_ID, ""));
            parms.put("id", address.getId());
            return parms;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void setCustomerDetails() {
        if (customer != null) {
            tvName.setText(customer.getName() != null ? customer.getName() : "");
            tvEmail.setText(customer.getEmail() != null ? customer.getEmail() : "");
            // The phone number is split as 3-3-rest, so "1234567890" becomes "123-456-7890" and
            // "1234567" becomes "123-456-7". Six or fewer characters, or none, show as empty.
            String number = customer.getPhoneNumber() != null && customer.getPhoneNumber().length() > 6 ? customer.getPhoneNumber().substring(0, 3)+"-" + customer.getPhoneNumber().substring(3, 6)+"-" +customer.getPhoneNumber().substring(6,customer.getPhoneNumber().length()): "";
            // The billing line joins street, city, state and zip with ", ", for example "1 Main
            // St, Springfield, IL, 62701".
            tvPhoneNumber.setText(number);
            tvAccountNumber.setText(customer.getAccountNumber() != null ? customer.getAccountNumber() : "");
            tvSubAccountNumber.setText(customer.getSubAccount() != null ? customer.getSubAccount() : "");
            tvBillAddress.setText(customer.getStreet() + ", " + customer.getCity() + ", " + customer.getState() + ", " + customer.getZip());
        }
    }

    /**
     * This selects the address with the given id and fills the tank or cylinder section for it.
     * When keepPosition is false, the selection index is reset to 0 and position is ignored.
     * fuelTankCylinder must be non-null, and the DAO must return an address for the id.
     */
    public void getAddressId(int id, int position, boolean keepPosition) {
        // A fresh list on each call keeps the previously selected address's tanks from carrying
        // over.
        fuelTypesArrayList = new ArrayList<>();
        addressId = id;
        if (keepPosition)
            selectedPosition = position;
        else
            selectedPosition = 0;

        // The address field now holds the selected Address, which the delete request, getParms and
        // the edit dialog use.
        address = addressDao.getAddressFromId(addressId);
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            tankCylinderArrayList = address.getTankCylinderArrayList();

            llCylinders.setVisibility(View.VISIBLE);
            llTankFuels.setVisibility(View.GONE);
            if(tankCylinderArrayList.size()==0){
                llCylinderHeader.setVisibility(View.GONE);
            }else{
                llCylinderHeader.setVisibility(View.VISIBLE);
                llTankHeader.setVisibility(View.GONE);
            }
            addCylinderTanksList();


            // The order and home buttons are made visible only in cylinder mode.
            btnOrder.setVisibility(View.VISIBLE);
            btnHome.setVisibility(View.VISIBLE);


        } else {
            // Keeps only the fuel tanks that FuelTankDao finds for this address id. Each tank id
            // is parsed from text, so a non-numeric id throws NumberFormatException.
            ArrayList<FuelTank> list = new ArrayList<>();
            if(address.getFuelTypesArrayList()!=null) {
                for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                    FuelTank fuelTank = new FuelTankDao(getActivity()).getFuelTypesById(Integer.parseInt(address.getFuelTypesArrayList().get(i).getId()), addressId);
                    if (fuelTank != null) {
                        list.add(address.getFuelTypesArrayList().get(i));
                    }
                }
            }
            fuelTypesArrayList.addAll(list);
            // The filtered list is written back, so the Address object and the fragment share one
            // list instance.
            address.setFuelTypesArrayList(fuelTypesArrayList);
            llFuelTankMain.setVisibility(View.VISIBLE);

            llTankFuels.setVisibility(View.VISIBLE);
            llCylinders.setVisibility(View.GONE);

            // The tank header is hidden when no tanks remain after filtering; otherwise it is
            // shown and the cylinder header is hidden.
            if(fuelTypesArrayList!=null && fuelTypesArrayList.size() == 0 ) {
                llTankHeader.setVisibility(View.GONE);
            }else{
                llCylinderHeader.setVisibility(View.GONE);
                llTankHeader.setVisibility(View.VISIBLE);
            }

            // This may raise the missing fuel type alert unless isFuelEdit is set.
            addFuelTanksList();
        }
    }

    /**
     * Left empty. The list changes in this class happen in addNewAddress, addNewAddressForCylinder
     * and onReceived.
     */
    @Override
    public void onNewAddress(int id) {

    }

    /**
     * A non-empty "message" in the reply counts as a successful delete. Any other reply, or a
     * parse error, leaves the list unchanged, and the exception is only printed.
     */
    @Override
    public void onReceived(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                // Removes the address from the local database by addressId and logs the number of
                // rows deleted.
                int numOfRow = addressDao.deleteAddressInfo(addressId);
                Log.e("xyz", "no of rows deleted ===>" + numOfRow);

                // With a single entry, the index is forced to 0 so the removal below takes that
                // entry.
                if (addressArrayList.size() == 1) {
                    selectedPosition = 0;
                }
                // Removes by index rather than by id, so selectedPosition must still point at the
                // deleted address.
                addressArrayList.remove(selectedPosition);
                disableButton();
                addressAdapter.notifyDataSetChanged();
                llTankFuels.removeAllViews();
                llCylinders.removeAllViews();
                llTankHeader.setVisibility(View.GONE);
                llCylinderHeader.setVisibility(View.GONE);
                // After a delete, the first remaining address becomes selected at index 0, and
                // setAdapter then rebinds the list.
                if (addressArrayList.size() > 0) {
                    getAddressId(addressArrayList.get(0).getId(), selectedPosition, false);
                }
                setAdapter();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty list hides the RecyclerView, shows the tvTabNew text, and greys out and disables
     * edit and delete. A null list takes the else branch.
     */
    private void disableButton() {
        rvAddressList.setVisibility(View.GONE);
        tvTabNew.setVisibility(View.GONE);
        if (addressArrayList != null && addressArrayList.size() == 0) {
            tvTabNew.setVisibility(View.VISIBLE);
            btnEdit.setEnabled(false);
            btnDlt.setEnabled(false);
            setTintLightDrawable(btnEdit);
            setTintLightDrawable(btnDlt);
        } else {
            rvAddressList.setVisibility(View.VISIBLE);
            btnEdit.setEnabled(true);
            btnDlt.setEnabled(true);
            setTintDarkDrawable(btnEdit);
            setTintDarkDrawable(btnDlt);
        }
    }

    private void setTintLightDrawable(Button button) {
        button.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.light_grey));
    }

    private void setTintDarkDrawable(Button button) {
        // The background is wrapped so DrawableCompat can apply the theme tint on all API levels.
        Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground());
        DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.app_theme_main));
        button.setBackground(wrappedDrawable);
    }

    /**
     * Handles the dialog result for fuel-tank addresses; checkAddressEdit true means an existing
     * address was edited. It also clears isFuelEdit so later refreshes run the fuel type check.
     */
    public void addNewAddress(Address address, boolean checkAddressEdit) {
        isFuelEdit = false;
        if (checkAddressEdit) {
            if (address != null && addressArrayList != null && addressArrayList.size() > 0) {
                // Copies the edited fields, including the id, into the list entry at
                // selectedPosition instead of reloading it from the database.
                addressArrayList.get(selectedPosition).setSubAccountNo(address.getSubAccountNo());
                addressArrayList.get(selectedPosition).setStreet(address.getStreet());
                addressArrayList.get(selectedPosition).setCity(address.getCity());
                addressArrayList.get(selectedPosition).setState(address.getState());
                addressArrayList.get(selectedPosition).setZip(address.getZip());
                addressArrayList.get(selectedPosition).setId(address.getId());
                // Empties the old list before switching to the edited address's tanks, then
                // redraws the rows.
                if (fuelTypesArrayList != null)
                    fuelTypesArrayList.clear();
                fuelTypesArrayList = address.getFuelTypesArrayList();
                addressAdapter.notifyDataSetChanged();
                addFuelTanksList();
            } else {
                // With no list to update, the adapter is rebound and the returned address is
                // selected.
                setAdapter();
                getAddressId(address.getId(), selectedPosition, false);
            }
        } else {
            // The new address is appended and the list is reversed, so [A, B] plus C becomes [C,
            // B, A]. The new address then sits at index 0, which matches the selection reset in
            // getAddressId.
            addressArrayList.add(address);
            Collections.reverse(addressArrayList);
            addressAdapter.notifyDataSetChanged();
            getAddressId(address.getId(), selectedPosition, false);
            setAdapter();
        }
        disableButton();
    }

    /**
     * The cylinder counterpart of addNewAddress. It records isEdit but leaves isFuelEdit
     * unchanged.
     */
    public void addNewAddressForCylinder(Address address, boolean checkAddressEdit) {
        isEdit = checkAddressEdit;
        if (isEdit) {
            if (address != null && addressArrayList != null && addressArrayList.size() > 0) {
                addressArrayList.get(selectedPosition).setSubAccountNo(address.getSubAccountNo());
                addressArrayList.get(selectedPosition).setStreet(address.getStreet());
                addressArrayList.get(selectedPosition).setCity(address.getCity());
                addressArrayList.get(selectedPosition).setState(address.getState());
                addressArrayList.get(selectedPosition).setZip(address.getZip());
                addressArrayList.get(selectedPosition).setId(address.getId());
                if (tankCylinderArrayList != null)
                    tankCylinderArrayList.clear();
                // Switches to the edited address's cylinders before addCylinderTanksList redraws
                // the rows.
                tankCylinderArrayList = address.getTankCylinderArrayList();
                addressAdapter.notifyDataSetChanged();
                addCylinderTanksList();
            } else {
                setAdapter();
                getAddressId(address.getId(), selectedPosition, false);
            }
        } else {
            addressArrayList.add(address);
            Collections.reverse(addressArrayList);
            addressAdapter.notifyDataSetChanged();
            getAddressId(address.getId(), selectedPosition, false);
            setAdapter();
        }
        disableButton();
    }

    /**
     * Clears isFuelEdit so that later addFuelTanksList calls run the missing fuel type check
     * again.
     */
    public void getCancelCallBack(){
        isFuelEdit = false;
    }
}
