/*
 * Pops up a list of coupons, lets the user pick one, and reports the pick to the caller through
 * ICouponDialog. The constructor shows the dialog itself, and onCreate builds the views from the
 * coupon list it was given. The dialog passes itself to CouponAdapter, and sendCouponId stores the
 * picked id and code. The apply button then dismisses the dialog and hands those values to
 * onCoupon. With an empty list the apply button is greyed and disabled, and a no-coupon message
 * shows instead.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Model.Coupon;
import com.welnelor.Model.FuelTypes;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.CouponAdapter;
import com.welnelor.jamfuel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CouponDialog extends Dialog
{
    private  RecyclerView rvCoupon;
    private ArrayList<Coupon> couponList;
    private CouponAdapter couponAdapter;
    private ImageView ivCross;
    private TextView tvNoCoupon;
    private String couponCode;
    private ProgressDialog dialog;
    private ArrayList<FuelTypes> fuelTypesList = new ArrayList<>();
    private Context context;
    private int couponId;
    private IServerRequest iServerRequest;
    private FuelTypeDao fuelTypeDao;
    private SharedPreferences sPref;
    private SharedPreferences.Editor sEdit;
    /**
     * couponList must be assigned before show(), because the first show runs onCreate and initView
     * reads the list there. iCouponDialog is only read on a click, so it can be set afterwards.
     */
    public CouponDialog(Context context,ICouponDialog iCouponDialog,ArrayList<Coupon> couponList) {
        super(context);
        this.context = context;
        this.couponList=couponList;
        show();
        this.iCouponDialog = iCouponDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.coupon_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches don't close the dialog. The cross icon and a successful
        // apply dismiss it.
        setCancelable(false);
        sPref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.getInstance());
        sEdit = sPref.edit();
        initView();
    }
    private void initView()
    {
        rvCoupon = (RecyclerView) findViewById(R.id.rv_coupon_list);
        ivCross = (ImageView) findViewById(R.id.iv_signup_cancel);
        applyCoupon = (Button) findViewById(R.id.btn_coupon);
        tvNoCoupon = (TextView) findViewById(R.id.tv_no_coupon);
        rvCoupon.setLayoutManager(new LinearLayoutManager(getContext()));
        couponAdapter = new CouponAdapter(context, couponList, this);
        rvCoupon.setAdapter(couponAdapter);
        dialog=new ProgressDialog(context);

        // couponList must not be null here, and its size decides which of the two layouts is
        // shown.
        if (couponList.size() > 0) {
            rvCoupon.setVisibility(View.VISIBLE);
            applyCoupon.setEnabled(true);
            tvNoCoupon.setVisibility(View.GONE);
        } else {
            applyCoupon.setBackgroundTintList(context.getResources().getColorStateList(R.color.grey));
            applyCoupon.setEnabled(false);
            rvCoupon.setVisibility(View.GONE);
            tvNoCoupon.setVisibility(View.VISIBLE);
        }

        applyCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // couponId stays 0 until sendCouponId is called, so only an id above 0 counts as
                // a selection.
                if (couponId>0)
                {
                    CouponDialog.this.dismiss();
                    iCouponDialog.onCoupon(couponId,couponCode);
                }
                else
                    Toast.makeText(context,context.getResources().getString(R.string.coupon_validation),Toast.LENGTH_SHORT).show();
            }
        });

        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponDialog.this.dismiss();
            }
        });
    }
    private ArrayList<FuelTypes> sortListByUpdatedAt() {
        Collections.sort(fuelTypesList, new Comparator<FuelTypes>() {
            @Override
            public int compare(FuelTypes r1, FuelTypes r2) {
                return r1.getUpdatedAt().compareTo(r2.getUpdatedAt());

            }
        });

        return fuelTypesList;

    }

    /**
     * This overwrites any earlier pick, so the apply button uses whichever coupon was sent last.
     */
    public void sendCouponId(int couponId,String couponCode)
    {
        this.couponId=couponId;
        this.couponCode=couponCode;
    }
    /**
     * This is the callback for the chosen coupon. onCoupon runs after the dialog is dismissed,
     * with the id and code from the last sendCouponId call.
     */
    interface ICouponDialog
    {
        void onCoupon(int couponid,String couponCode);
    }
    ICouponDialog iCouponDialog;
    private Button applyCoupon;
}
