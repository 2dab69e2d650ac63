/*
 * Shows one row per propane cylinder and keeps three things in step: the quantity on each
 * PropaneCylinder, a per-row removed flag, and the remove flag on the address's matching
 * TankCylinder. Typing and the Remove/Add link both go through setQuantity, which updates the
 * model before telling the listener. A holder-level binding flag keeps text set during binding
 * from being reported as an edit.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelor.Model.Address;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.jamfuel.R;

import java.util.ArrayList;

/**
 * One row per propane cylinder: size, price, an editable quantity and a Remove/Add toggle.
 * A typed quantity is stored on the PropaneCylinder and reported through
 * getQuanityValue(quantity, row, addressPos). Remove sets the quantity to "0" (Add sets "1"),
 * flags the address's own TankCylinder of that size (setRemove, so an address edit sends it as
 * deleted) and reports getRemove(removed, row, tankCylinderId or 0).
 */
public class CylinderAdapter extends RecyclerView.Adapter<CylinderAdapter.CylinderViewHolder> {

    private Context context;
    private Address address;
    private int addressPos;
    private ArrayList<PropaneCylinder> cylinderList;
    private GetQuantity getQuantity;
    /**
     * Indexed like cylinderList and sized once in the constructor, so the list must keep its size
     * while this adapter is in use.
     */
    private boolean[] removed;

    /**
     * @param address      the address whose cylinders these are (null for a new address)
     * @param addressPos   position of that address in the caller's list, passed back as the last
     *                     argument of getQuanityValue
     */
    public CylinderAdapter(Context context, Address address, int addressPos, ArrayList<PropaneCylinder> cylinderList, boolean isReadOnly, boolean isHideRemove, GetQuantity getQuantity) {
        // The removed flags start from the address's TankCylinders, so a size already marked for
        // removal shows as removed when the screen opens.
        this.context = context;
        this.address = address;
        this.addressPos = addressPos;
        this.cylinderList = cylinderList;
        this.getQuantity = getQuantity;
        removed = new boolean[cylinderList.size()];
        for (int i = 0; i < cylinderList.size(); i++) {
            TankCylinder tankCylinder = getTankCylinder(cylinderList.get(i));
            // A cylinder with no matching TankCylinder, including every row when address is null,
            // starts as not removed.
            removed[i] = tankCylinder != null && tankCylinder.isRemove();
        }
    }

    /**
     * The address's cylinder of this size, or null.
     */
    private TankCylinder getTankCylinder(PropaneCylinder propaneCylinder) {
        if (address != null && address.getTankCylinderArrayList() != null) {
            for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
                // Matches on the catalogue id; if the address holds that size twice, the first
                // entry wins.
                if (tankCylinder.getPropaneCylinderId() == propaneCylinder.getId()) {
                    return tankCylinder;
                }
            }
        }
        return null;
    }

    @Override
    public CylinderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cylinder, parent, false);
        return new CylinderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CylinderViewHolder holder, int position) {
        PropaneCylinder propaneCylinder = cylinderList.get(position);
        holder.tvSize.setText(context.getString(R.string.cylinder_size_label, propaneCylinder.getTankSize()));
        holder.tvPrice.setText(context.getString(R.string.cylinder_price_label, propaneCylinder.getPrice()));
        // setText fires afterTextChanged synchronously, so without this flag every bind would
        // report the row's stored quantity back as a user edit.
        holder.isBinding = true;
        holder.etQuantity.setText(propaneCylinder.getQuantity());
        holder.isBinding = false;
        // A removed row's quantity cannot be typed into until Add is tapped.
        holder.etQuantity.setEnabled(!removed[position]);
        holder.tvRemove.setText(removed[position] ? R.string.cylinder_add : R.string.cylinder_remove);
        // Removed rows are drawn at half opacity.
        holder.itemView.setAlpha(removed[position] ? 0.5f : 1f);
    }

    @Override
    public int getItemCount() {
        return cylinderList.size();
    }

    /**
     * The model is updated before the listener is called, so the listener reads the new value from
     * the list.
     */
    private void setQuantity(int position, String quantity) {
        cylinderList.get(position).setQuantity(quantity);
        getQuantity.getQuanityValue(quantity, position, addressPos);
    }

    /**
     * The order is: flip the flag, mark the TankCylinder, report getRemove, then set the quantity.
     * For a row showing "3", Remove calls getRemove(true, row, id) and then getQuanityValue("0",
     * row, addressPos); Add afterwards sets "1", not the earlier 3.
     */
    private void toggleRemove(int position) {
        removed[position] = !removed[position];
        TankCylinder tankCylinder = getTankCylinder(cylinderList.get(position));
        if (tankCylinder != null) {
            tankCylinder.setRemove(removed[position]);
        }
        // Sizes the address doesn't own report 0 as the tank cylinder id.
        getQuantity.getRemove(removed[position], position, tankCylinder != null ? tankCylinder.getId() : 0);
        setQuantity(position, removed[position] ? "0" : "1");
        // The rebind sets the new text while isBinding is true, so the quantity is not reported a
        // second time.
        notifyItemChanged(position);
    }

    class CylinderViewHolder extends RecyclerView.ViewHolder {
        TextView tvSize, tvPrice, tvRemove;
        EditText etQuantity;
        /**
         * True only while onBindViewHolder sets the quantity text.
         */
        boolean isBinding;

        CylinderViewHolder(View itemView) {
            super(itemView);
            tvSize = (TextView) itemView.findViewById(R.id.tv_cylinder_size);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_cylinder_price);
            etQuantity = (EditText) itemView.findViewById(R.id.et_cylinder_quantity);
            tvRemove = (TextView) itemView.findViewById(R.id.tv_cylinder_remove);
            // One watcher per holder; text set while binding is not a user edit.
            etQuantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // NO_POSITION during layout changes, when the row no longer maps to a list
                    // entry; such edits are dropped.
                    int position = getAdapterPosition();
                    if (!isBinding && position != RecyclerView.NO_POSITION) {
                        // An emptied field counts as 0.
                        setQuantity(position, editable.length() == 0 ? "0" : editable.toString());
                    }
                }
            });
            tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same guard: a tap on a row being removed or rebuilt is ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        toggleRemove(position);
                    }
                }
            });
        }
    }

    /**
     * Told about quantity edits and Remove/Add taps.
     */
    public interface GetQuantity {
        /**
         * @param quantity   the new quantity text ("0" for an emptied field)
         * @param position   row of the cylinder in the adapter's list
         * @param addressPos the addressPos the adapter was made with
         */
        void getQuanityValue(String quantity, int position, int addressPos);

        /**
         * @param isRemove       true for Remove, false for Add
         * @param position       row of the cylinder in the adapter's list
         * @param tankCylinderId id of the address's TankCylinder of that size, 0 if it has none
         */
        void getRemove(boolean isRemove, int position, int tankCylinderId);
    }
}
