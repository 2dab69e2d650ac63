/*
 * One adapter serves two hosts, and the constructor used decides what a tap does. With a
 * CouponFrag the tap passes the coupon straight on. With a CouponDialog the adapter keeps a single
 * selected row, highlights it on rebind and reports its id and code. Each bind fills the row from
 * string templates using the coupon's fields.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelor.Activity.CouponDialog;
import com.welnelor.Activity.CouponFrag;
import com.welnelor.Model.Coupon;
import com.welnelor.jamfuel.R;

import java.util.ArrayList;

/**
 * Lists coupons: title, code, discount and end date. In the coupons screen a tap uses the coupon
 * at once (CouponFrag.getDiscount); in the coupon dialog a tap selects it (highlighted) and hands
 * its id and code to CouponDialog.sendCouponId, which Apply then uses.
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    private Context context;
    private ArrayList<Coupon> couponList;
    private CouponFrag couponFrag;
    private CouponDialog couponDialog;
    /**
     * NO_POSITION matches no row, so nothing is highlighted at first; only dialog mode ever
     * changes it.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public CouponAdapter(Context context, ArrayList<Coupon> couponList, CouponFrag couponFrag) {
        this.context = context;
        this.couponList = couponList;
        this.couponFrag = couponFrag;
    }

    public CouponAdapter(Context context, ArrayList<Coupon> couponList, CouponDialog couponDialog) {
        this.context = context;
        this.couponList = couponList;
        this.couponDialog = couponDialog;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
        return new CouponViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, final int position) {
        final Coupon coupon = couponList.get(position);
        holder.tvTitle.setText(coupon.getCouponTitle());
        // The code and the end date are placed into localized templates, not shown bare.
        holder.tvCode.setText(context.getString(R.string.coupon_code_label, coupon.getCouponCode()));
        // "amount" coupons read like "$5 off"; every other type reads like "10% off".
        holder.tvDiscount.setText(context.getString("amount".equalsIgnoreCase(coupon.getType()) ? R.string.coupon_amount_off : R.string.coupon_percent_off, coupon.getDiscount()));
        holder.tvValidTill.setText(context.getString(R.string.coupon_valid_till, coupon.getValidTill()));
        // Every bind sets the colour explicitly, because a recycled row would otherwise keep the
        // highlight of the row it showed before.
        holder.itemView.setBackgroundColor(context.getResources().getColor(position == selectedPosition ? R.color.light_blue : R.color.white));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // couponFrag is null only when the dialog constructor was used, and then
                // couponDialog is set.
                if (couponFrag != null) {
                    couponFrag.getDiscount(coupon);
                } else {
                    // The position is captured at bind time, and notifyDataSetChanged rebinds
                    // every row: tapping row 2 after row 0 turns row 0 white and row 2 light blue.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    // Tapping the selected row again sends the same id and code once more.
                    couponDialog.sendCouponId(coupon.getId(), coupon.getCouponCode());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return couponList.size();
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvCode, tvDiscount, tvValidTill;

        CouponViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_coupon_title);
            tvCode = (TextView) itemView.findViewById(R.id.tv_coupon_code);
            tvDiscount = (TextView) itemView.findViewById(R.id.tv_coupon_discount);
            tvValidTill = (TextView) itemView.findViewById(R.id.tv_coupon_valid_till);
        }
    }
}
