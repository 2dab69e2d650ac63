/*
 * Order preview screen. It rebuilds the order, and an optional coupon chosen earlier, from its
 * arguments and renders the order through a child InvioceOrderFrag. Coupons come from CouponDialog
 * (a server list) or from CouponFrag, and every path ends in applyCoupon. applyCoupon posts the
 * total before discount together with the coupon code. A granted reply rewrites the order's
 * discount fields and renders the invoice again. The total is read from the invoice's text, so the
 * child must be showing first. Placing the order stores it as unsent, starts the upload and shows
 * SuccessDialog, whose OK leads to a fresh home screen.
 */
package com.welnelor.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Model.Coupon;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.callback.ISuccessDialog;
import com.welnelor.jamfuel.R;
import com.welnelor.server.ConnectServer;
import com.welnelor.server.CreateRequest;
import com.welnelor.server.GetCoupons;
import com.welnelor.server.ServerRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the order about to be placed (an InvioceOrderFrag child), applies coupons to it and
 * places it.
 */
public class PreviewOrderPaymentInvoiceFrag extends Fragment implements CouponDialog.ICouponDialog, ISuccessDialog {

    /**
     * Set in onCreate to the newest preview, so getInstance returns whichever preview was created
     * last.
     */
    private static PreviewOrderPaymentInvoiceFrag instance;
    /**
     * The working order. Coupon replies change its fields, showInvoice renders it, and placeOrder
     * stores it.
     */
    private OrderDelivery order;
    /** Coupon picked before the preview opened; applied once the invoice is on screen. */
    private Coupon pendingCoupon;
    /**
     * The child now showing; replaced on each showInvoice and read by orderTotal.
     */
    private InvioceOrderFrag invoice;

    public PreviewOrderPaymentInvoiceFrag() {
    }

    public static PreviewOrderPaymentInvoiceFrag getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Gson gson = new Gson();
        order = gson.fromJson(getArguments().getString(Utils.DELIVERY_DATA), OrderDelivery.class);
        // Gson reads the text "null" (no coupon) back as null.
        pendingCoupon = gson.fromJson(getArguments().getString(CouponFrag.DISCOUNT_VALUE), Coupon.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        return inflater.inflate(R.layout.fragment_preview_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_apply_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetCoupons(getActivity(), new IServerRequest() {
                    @Override
                    public void onReceived(String response) {
                        // The coupon list can arrive after the user has left this screen; isAdded
                        // stops the dialog from being built when there is no activity.
                        if (isAdded())
                            new CouponDialog(getActivity(), PreviewOrderPaymentInvoiceFrag.this, parseCoupons(response));
                    }
                }).GetCouponApi();
            }
        });
        view.findViewById(R.id.btn_my_coupons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CouponFrag reads the order's amount as the sum to check a coupon against.
                Gson gson = new Gson();
                // The Gson round trip builds a separate object, so setting its amount leaves the
                // preview's own order unchanged.
                OrderDelivery forCoupons = gson.fromJson(gson.toJson(order), OrderDelivery.class);
                // Locale.US keeps a dot as the decimal mark: 123.5 becomes 123.50 on every device,
                // never 123,50.
                forCoupons.setAmount(String.format(Locale.US, "%.2f", orderTotal()));
                Bundle bundle = new Bundle();
                bundle.putString(Utils.DELIVERY_DATA, gson.toJson(forCoupons));
                Fragment couponFrag = new CouponFrag();
                couponFrag.setArguments(bundle);
                Utils.navigateFragAdd(getActivity(), couponFrag);
            }
        });
        view.findViewById(R.id.btn_place_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
        // Rendered here so the invoice exists before onResume, which may apply a pending coupon
        // and then needs orderTotal.
        showInvoice();
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        // Cleared before applying, so coming back to this screen later does not send the same
        // coupon a second time.
        if (pendingCoupon != null) {
            Coupon coupon = pendingCoupon;
            pendingCoupon = null;
            getDiscountedValueAfterChooseen(coupon);
        }
    }

    private void showInvoice() {
        Bundle bundle = new Bundle();
        bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(order));
        bundle.putBoolean(Utils.IS_ORDER_CLICK_ITEM, false);
        invoice = new InvioceOrderFrag();
        invoice.setArguments(bundle);
        // commitNow runs the transaction before returning rather than scheduling it for later.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_invoice, invoice).commitNow();
    }

    /**
     * The invoice's total before any coupon: the shown total with the applied discount added back.
     */
    private float orderTotal() {
        // With no child view the total is 0, so a coupon check made at that moment would send
        // 0.00.
        View view = invoice != null ? invoice.getView() : null;
        if (view == null)
            return 0f;
        // Removes separators and units so only a number is left; for example $1,234.50 becomes
        // 1234.50. Any other character left in the text makes parseFloat throw.
        String total = ((TextView) view.findViewById(R.id.tv_total_amount)).getText().toString()
                .replace(",", "").replace("$", "").replace("gal.", "").trim();
        float amount = TextUtils.isEmpty(total) ? 0f : Float.parseFloat(total);
        String discount = order.getDiscount();
        // The discount is stored negative, so its minus is dropped and the amount added back. A
        // shown 90.00 with discount -10.00 gives 100.00, the total a new coupon is checked
        // against.
        if (!TextUtils.isEmpty(discount) && !discount.equalsIgnoreCase("null"))
            amount += Float.parseFloat(discount.replace("-", ""));
        return amount;
    }

    /** Chosen in CouponFrag (opened by My Coupons) or passed in when the preview opened. */
    public void getDiscountedValueAfterChooseen(Coupon coupon) {
        applyCoupon(coupon.getCouponCode(), coupon.getId());
    }

    /** Chosen in CouponDialog (opened by Apply Coupon). */
    @Override
    public void onCoupon(int couponid, String couponCode) {
        applyCoupon(couponCode, couponid);
    }

    private void applyCoupon(final String code, final int couponId) {
        String url = "https://app.fuelportal.example/api/v1/companies/" + Constants.COMPANY_ID + "/coupons/apply";
        // orderTotal puts any current discount back, so the request carries the total before any
        // coupon.
        JSONObject body = CreateRequest.getRequestForCoupon(getActivity(), String.format(Locale.US, "%.2f", orderTotal()), code, couponId);
        new ServerRequest(getActivity(), url, ServerType.ServerRequestType.POST, body, new IServerRequest() {
            @Override
            public void onReceived(String response) {
                onCouponReply(response, code, couponId);
            }
        }, true).execute();
    }

    /**
     * A granted coupon goes into the order's discount fields: amount holds the coupon type
     * ("amount"/"percentage"), discount the money off as a negative number.
     */
    private void onCouponReply(String response, String code, int couponId) {
        // The reply can arrive after the screen is gone; then the order is left untouched.
        if (!isAdded())
            return;
        JSONObject reply = null;
        try {
            reply = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (reply != null && "ok".equalsIgnoreCase(reply.optString("status"))) {
            String discount = reply.optString("discount", "0");
            // Values from the reply win; the code and id that were sent are only used when the
            // reply lacks them.
            order.setCouponId(reply.optInt("coupon_id", couponId));
            order.setCouponCode(reply.optString("code", code));
            order.setAmount(reply.optString("type"));
            order.setPercentageValue(reply.optString("percentage_value"));
            // Stored as a negative string: 5.00 becomes -5.00, and -5.00 stays as it is.
            // orderTotal depends on this sign.
            order.setDiscount(discount.startsWith("-") ? discount : "-" + discount);
            // A new child is built from the changed order, so the invoice shows the discount.
            showInvoice();
            Toast.makeText(getActivity(), R.string.preview_coupon_applied, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), reply != null && reply.has("message") ? reply.optString("message") : getString(R.string.server_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A reply that is not a JSON array gives an empty list. If an element is not an object,
     * parsing stops there and returns the coupons read so far.
     */
    private ArrayList<Coupon> parseCoupons(String json) {
        ArrayList<Coupon> coupons = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                Coupon coupon = new Coupon();
                coupon.setId(obj.optInt("id"));
                coupon.setCouponTitle(obj.optString("name"));
                coupon.setCouponCode(obj.optString("code"));
                coupon.setDescription(obj.optString("description"));
                coupon.setDiscount(obj.optString("amount"));
                coupon.setRedemptionLimit(obj.optString("redemption_limit"));
                coupon.setValidTill(obj.optString("valid_until"));
                coupon.setMaxAmount(obj.optString("maximum_amount"));
                coupon.setType(obj.optString("type"));
                coupons.add(coupon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return coupons;
    }

    /** Queues the order for upload (progress 0, no server id) and starts the upload. */
    private void placeOrder() {
        order.setProgress(0);
        order.setServerId(0);
        // Stored before the upload starts, so it sits in the table when ConnectServer runs.
        new OrderDeliveryDao(getActivity()).insertOrderDelivery(order);
        new ConnectServer(getActivity()).sendToServer();
        new SuccessDialog(getActivity(), this);
    }

    @Override
    public void onSuccessOk() {
        FragmentActivity activity = getActivity();
        // OK can come after the activity is gone, and then there is nothing to navigate.
        if (activity == null)
            return;
        FragmentManager manager = activity.getSupportFragmentManager();
        // Empties the whole back stack, then puts a new HomeFrag in the container, so Back from
        // home cannot return to the order screens.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.container, new HomeFrag()).commitNow();
    }
}
