/*
 * Binds each address as a checkbox, an edit link and a nested CylinderAdapter. The nested rows are
 * built from a catalogue map loaded once in the constructor. A checkbox change or a quantity edit
 * updates the Address model first and then calls updateTotals. updateTotals re-sums price times
 * quantity over every selected address and pushes the result, the rounded count and the list to
 * DeliveryFrag. Constants.QUANTITY is shared static state written on every recompute.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.jamfuel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cylinder mode of the delivery screen (AddressAdapter is the tank-mode counterpart). Per address:
 * a checkbox to include it in the order, an "edit address" link to the profile, and its cylinders
 * with quantity fields (a CylinderAdapter). Every change recomputes the order totals over the
 * selected addresses: price times quantity summed, quantity count into Constants.QUANTITY.
 */
public class CylinderAddressAdapter extends RecyclerView.Adapter<CylinderAddressAdapter.AddressViewHolder> {

    private Context context;
    private ArrayList<Address> addressList;
    private DeliveryFrag deliveryFrag;
    // The cylinder catalogue by id, read once.
    private HashMap<Integer, PropaneCylinder> catalogue = new HashMap<>();

    /**
     * The catalogue is filled before updateTotals runs, because the totals need each cylinder's
     * price.
     */
    public CylinderAddressAdapter(Context context, ArrayList<Address> addressList, boolean isReadOnly, boolean isHideRemove, DeliveryFrag deliveryFrag) {
        this.context = context;
        this.addressList = addressList;
        this.deliveryFrag = deliveryFrag;
        for (PropaneCylinder propaneCylinder : new PropaneCylinderDao(context).getPropaneCylinder()) {
            catalogue.put(propaneCylinder.getId(), propaneCylinder);
        }
        // Addresses already selected (e.g. a refilled previous order) count from the start.
        updateTotals();
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cylinder_address, parent, false);
        return new AddressViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, final int position) {
        final Address address = addressList.get(position);
        holder.cbAddress.setText(address.getStreet() + ", " + address.getCity() + ", " + address.getState() + ", " + address.getZip());
        // A recycled holder still has the previous row's listener.
        holder.cbAddress.setOnCheckedChangeListener(null);
        // The checked state is set while no listener is attached, so binding does not count as a
        // user toggle.
        holder.cbAddress.setChecked(address.isSelected());
        holder.cbAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The model is changed before updateTotals, which reads isSelected from the list.
                address.setSelected(isChecked);
                // Billing follows the first selected address, as in tank mode.
                deliveryFrag.setInDeliveryDetails(isChecked, false);
                updateTotals();
            }
        });
        holder.tvEditAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link only opens the profile; this adapter does not reload the list
                // afterwards.
                deliveryFrag.openProfile();
            }
        });

        // The address's cylinders as catalogue rows carrying the address's quantities.
        final ArrayList<PropaneCylinder> cylinders = new ArrayList<>();
        if (address.getTankCylinderArrayList() != null) {
            for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
                // Cylinders missing from the catalogue get no row, which matches updateTotals
                // skipping them too.
                PropaneCylinder entry = catalogue.get(tankCylinder.getPropaneCylinderId());
                if (entry != null) {
                    // A copy, as each row carries its own quantity.
                    PropaneCylinder propaneCylinder = new PropaneCylinder();
                    propaneCylinder.setId(entry.getId());
                    propaneCylinder.setTankSize(entry.getTankSize());
                    propaneCylinder.setPrice(entry.getPrice());
                    // Each row starts from the quantity stored on the address's TankCylinder.
                    propaneCylinder.setQuantity(tankCylinder.getQuantity());
                    cylinders.add(propaneCylinder);
                }
            }
        }
        // A new nested adapter is made on every bind, with the row position as addressPos and the
        // Address itself, so Remove/Add marks that address's TankCylinders.
        holder.rvCylinders.setAdapter(new CylinderAdapter(context, address, position, cylinders, false, false, new CylinderAdapter.GetQuantity() {
            @Override
            public void getQuanityValue(String quantity, int row, int addressPos) {
                // The row index maps back to a catalogue id through the cylinders list captured at
                // this bind.
                deliveryFrag.setQuantity(quantity, cylinders.get(row).getId(), addressPos, address);
                // setQuantity shows the total without "$" and leaves Constants.QUANTITY as it was.
                updateTotals();
            }

            @Override
            public void getRemove(boolean isRemove, int row, int tankCylinderId) {
                // Remove/Add also changes the quantity, which arrives through getQuanityValue.
            }
        }));
    }

    /**
     * Shows the totals of the selected addresses on the delivery screen (zeros when none is
     * selected). Cylinders without a catalogue row are skipped; a blank quantity counts as 0.
     */
    private void updateTotals() {
        // Example: one selected address holding a cylinder priced "20.00" with quantity "2" and
        // one priced "35.50" with quantity "1" gives a total of 75.0 and a quantity of 3.
        float total = 0f, quantity = 0f;
        for (Address address : addressList) {
            if (address.isSelected() && address.getTankCylinderArrayList() != null) {
                for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
                    PropaneCylinder propaneCylinder = catalogue.get(tankCylinder.getPropaneCylinderId());
                    if (propaneCylinder != null) {
                        // A price or quantity that is not a number makes parseFloat throw
                        // NumberFormatException.
                        float qty = TextUtils.isEmpty(tankCylinder.getQuantity()) ? 0f : Float.parseFloat(tankCylinder.getQuantity());
                        total = total + Float.parseFloat(propaneCylinder.getPrice()) * qty;
                        quantity = quantity + qty;
                    }
                }
            }
        }
        // Fractional quantities are rounded half up, so 1.5 plus 1 gives 3.
        Constants.QUANTITY = Math.round(quantity);
        // total is a sum of prices and is passed to setTotalGallons as it stands.
        deliveryFrag.setTotalGallons(total);
        deliveryFrag.setFinalQuantity(Constants.QUANTITY);
        // The whole list is passed, so the host can look at every address's selection.
        deliveryFrag.onGettingCheckedState(addressList);
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    class AddressViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbAddress;
        TextView tvEditAddress;
        RecyclerView rvCylinders;

        AddressViewHolder(View itemView) {
            super(itemView);
            cbAddress = (CheckBox) itemView.findViewById(R.id.cb_cylinder_address);
            tvEditAddress = (TextView) itemView.findViewById(R.id.tv_edit_address);
            rvCylinders = (RecyclerView) itemView.findViewById(R.id.rv_address_cylinders);
            // Each inner list has its own layout manager, and nested scrolling is off so it moves
            // with the outer list.
            rvCylinders.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            rvCylinders.setNestedScrollingEnabled(false);
        }
    }
}
