/*
 * Home menu screen. It wires six buttons to one click handler, which picks the screen to open and
 * hands it to Utils.navigateFrag. On every resume it registers itself with HomeActivity as the
 * current screen. The messages button is the only one that needs data first. It looks up the
 * newest sent order and passes it to ConversationScreen, or shows a toast when there is none.
 */
package com.welnelor.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Utils;
import com.welnelor.jamfuel.R;

/**
 * The home screen: one button for each screen the user can open.
 */
public class HomeFrag extends Fragment implements View.OnClickListener {

    public HomeFrag() {
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.home_title);
        int[] buttons = {R.id.btn_home_order_fuel, R.id.btn_home_profile, R.id.btn_home_coupons,
                R.id.btn_home_quotes, R.id.btn_home_messages, R.id.btn_home_contact_us};
        // Every id in the array must exist in fragment_home; otherwise findViewById returns null
        // and the loop throws.
        for (int id : buttons)
            view.findViewById(id).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        int id = v.getId();
        if (id == R.id.btn_home_order_fuel) {
            fragment = new DeliveryFrag();
        } else if (id == R.id.btn_home_profile) {
            fragment = new CustomerProfileFrag();
        } else if (id == R.id.btn_home_coupons) {
            fragment = new CouponFrag();
        } else if (id == R.id.btn_home_quotes) {
            fragment = new PreviousQuotesFrag();
        } else if (id == R.id.btn_home_messages) {
            // Notes belong to an order the server knows: the newest order that has been sent.
            OrderDelivery order = new OrderDeliveryDao(getActivity()).getRecentSentOrder();
            if (order == null) {
                Toast.makeText(getActivity(), R.string.home_no_orders, Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle bundle = new Bundle();
            // A queued order still has server id 0 (see placeOrder), which is why only a sent
            // order can open a conversation. The whole order also travels as Gson JSON.
            bundle.putInt("serviceid", order.getServerId());
            bundle.putString("orderDelivery", new Gson().toJson(order));
            fragment = new ConversationScreen();
            fragment.setArguments(bundle);
        } else {
            fragment = new ContactUsFrag();
        }
        Utils.navigateFrag(getActivity(), fragment);
    }
}
