/*
 * Fetches the available coupons from the server, lists them, and applies the one the user picks.
 * initView starts the GetCoupons request with this fragment as the callback, and onReceived turns
 * the JSON array into Coupon objects for CouponAdapter. getDiscount handles a picked coupon in one
 * of two ways, depending on whether an order delivery was passed in the arguments. With an order,
 * it checks the coupon amount against the order amount and returns to the previous screen. Without
 * one, it opens DeliveryFrag carrying the coupon.
 */
package com.welnelor.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelor.Model.Coupon;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.CouponAdapter;
import com.welnelor.jamfuel.R;
import com.welnelor.server.GetCoupons;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponFrag extends Fragment implements IServerRequest {

    /**
     * This is the bundle key under which the chosen coupon travels to DeliveryFrag as Gson JSON.
     */
    public static String DISCOUNT_VALUE = "discount_value";

    private RecyclerView rvCoupon;
    private ArrayList<Coupon> couponList;
    private CouponAdapter couponAdapter;
    private TextView tvNoCoupon;
    private IServerRequest iServerRequest;
    public ProgressBar progress_circular;
    private String total = "";
    private OrderDelivery orderDelivery;

    @Override
    public void onResume() {
        super.onResume();
        // This re-registers with HomeActivity and rewrites CURRENT_FRAGMENT on every resume, so
        // both point at this screen again after navigating back.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 11;
    }

    public CouponFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_coupon_frag, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.my_coupon));

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // When present, the order arrives as Gson JSON under Utils.DELIVERY_DATA. Without
            // arguments, orderDelivery stays null and getDiscount takes the DeliveryFrag path.
            orderDelivery = new Gson().fromJson(bundle.getString(Utils.DELIVERY_DATA), OrderDelivery.class);

        }
        initView(view);
        return view;
    }

    private void initView(View view) {
        iServerRequest = this;
        progress_circular = (ProgressBar) view.findViewById(R.id.progress_circular);
        progress_circular.setVisibility(View.VISIBLE);
        // Each view starts with a fresh list, and onReceived appends every coupon from the reply
        // to it.
        couponList = new ArrayList<>();
        rvCoupon = (RecyclerView) view.findViewById(R.id.rv_coupon_list);
        tvNoCoupon = (TextView) view.findViewById(R.id.tv_no_coupon);
        rvCoupon.setLayoutManager(new LinearLayoutManager(getContext()));
        new GetCoupons(getActivity(), iServerRequest).GetCouponApi();
    }

    @Override
    public void onReceived(String response) {
        // The spinner is hidden before parsing, so it also goes away when parsing fails.
        progress_circular.setVisibility(View.GONE);
        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {

                // Missing keys don't throw here: optInt gives 0 and optString gives "" for an
                // absent field.
                JSONObject couponObj = jsonArray.optJSONObject(i);
                Coupon coupon = new Coupon();
                coupon.setId(couponObj.optInt("id"));
                coupon.setCouponTitle(couponObj.optString("name"));
                coupon.setCouponCode(couponObj.optString("code"));
                coupon.setDescription(couponObj.optString("description"));
                coupon.setDiscount(couponObj.optString("amount"));
                coupon.setRedemptionLimit(couponObj.optString("redemption_limit"));
                coupon.setValidTill(couponObj.optString("valid_until"));
                coupon.setMaxAmount(couponObj.optString("maximum_amount"));
                coupon.setType(couponObj.optString("type"));

                couponList.add(coupon);
            }


            // The adapter is created only when the reply held at least one coupon. Otherwise the
            // no-coupon text replaces the list.
            if (couponList.size() > 0) {
                rvCoupon.setVisibility(View.VISIBLE);
                tvNoCoupon.setVisibility(View.GONE);
                couponAdapter = new CouponAdapter(CouponFrag.this.getActivity(), couponList, this);
                rvCoupon.setAdapter(couponAdapter);
            } else {
                rvCoupon.setVisibility(View.GONE);
                tvNoCoupon.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A reply that can't be read shows as no coupons.
            tvNoCoupon.setVisibility(View.VISIBLE);
        }
    }

    public void getDiscount(Coupon coupon) {

        Bundle bundle = new Bundle();
        DeliveryFrag deliveryFrag;
        if (orderDelivery != null) {
            String amount_tmp = "";
            // The order amount is text such as "1,250 gal.". Removing "gal." and then "," leaves
            // "1250 ", which Float.parseFloat reads as 1250 because it ignores surrounding spaces.
            // A coupon amount of "25" passes the check below, while any amount above 1250 shows
            // the toast.
            if (orderDelivery.getAmount().contains("gal.")) {
                amount_tmp = orderDelivery.getAmount().replace("gal.", "");
            } else {
                amount_tmp = orderDelivery.getAmount();
            }
            float couponAmount = Float.parseFloat(coupon.getDiscount());
            if (amount_tmp.contains(","))
                amount_tmp = amount_tmp.replace(",", "");
            float amount = Float.parseFloat(amount_tmp);
            // Equal amounts pass. On success the screen pops back and the coupon goes straight to
            // PreviewOrderPaymentInvoiceFrag's shared instance.
            if (couponAmount <= amount) {
                bundle.putString(DISCOUNT_VALUE, new Gson().toJson(coupon));
                bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(orderDelivery));
                Utils.onBackPressed(getActivity());
                PreviewOrderPaymentInvoiceFrag.getInstance().getDiscountedValueAfterChooseen(coupon);
            } else {
                Toast.makeText(getActivity(), "Amount is not sufficient for Coupon", Toast.LENGTH_SHORT).show();
            }

        } else {
            bundle.putString(DISCOUNT_VALUE, new Gson().toJson(coupon));
            deliveryFrag = new DeliveryFrag();
            deliveryFrag.setArguments(bundle);
            // commitNow performs the replacement at once instead of queuing it.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, deliveryFrag).commitNow();
        }
    }
}
