/*
 * Shows the stored company's name, phone and address, pins the company on an embedded Google map,
 * and opens a mail chooser addressed to the company. The company record is read once from
 * CompanyDao when the view is built and kept in the company field. The map callback and the e-mail
 * click handler both read that field later. initView fills the text views, then adds a
 * SupportMapFragment and asks it for the map, and onMapReady runs afterwards to place the marker
 * and camera. If no company is stored, the text views keep their layout defaults.
 */
package com.welnelor.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelor.Dao.CompanyDao;
import com.welnelor.Model.Company;
import com.welnelor.Utils.Constants;
import com.welnelor.jamfuel.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ContactUsFrag extends Fragment implements OnMapReadyCallback {
    private TextView tvPhone, tvAddress, tvName;
    private LinearLayout llEmail;
    private GoogleMap map;
    private CompanyDao comDao;
    Company company;

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only the first. HomeActivity's singleton is pointed back
        // at this fragment and CURRENT_FRAGMENT is written again after the user returns from
        // another screen.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 5;
    }

    public ContactUsFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_us, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.contact_us));
        // The DAO must exist before initView runs, because initView reads the company from it at
        // once.
        comDao = new CompanyDao(getActivity());
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        // This may be null when nothing is stored. The null check below and the catch block in
        // onMapReady both handle that case.
        company = comDao.getCompanyDetails();
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvName = (TextView) view.findViewById(R.id.tv_company_name);
        llEmail = (LinearLayout) view.findViewById(R.id.ll_email);
        if (company != null) {
            tvName.setText(company.getName());
            tvPhone.setText(company.getPhoneNumber());
            // Each address part falls back to "" when null or empty and is trimmed otherwise. For
            // example, street "12 Main St ", city null and state "CA" give "12 Main St, , CA",
            // since the separators are always written.
            String street = "";
            if (!TextUtils.isEmpty(company.getStreetAddress())) {
                street = company.getStreetAddress().trim();
            }
            String city = "";
            if (!TextUtils.isEmpty(company.getCity())) {
                city = company.getCity().trim();
            }
            String state = "";
            if (!TextUtils.isEmpty(company.getState())) {
                state = company.getState().trim();
            }
            tvAddress.setText(street + ", " + city + ", " + state);
        }
        // The map fragment goes into R.id.map through the activity's fragment manager. getMapAsync
        // hands the map to onMapReady once it is ready, so no marker code runs inside initView.
        SupportMapFragment fragment = new SupportMapFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.map, fragment).commit();
        fragment.getMapAsync(this);

        llEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_SENDTO with a mailto: URI narrows the chooser to apps that handle e-mail
                // addresses.
                // With no company stored, the mail app opens with no address.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (company != null ? company.getEmail() : "")));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Customer Request");
                startActivity(Intent.createChooser(intent, "Chooser Title"));
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override

    public void onMapReady(GoogleMap googleMap) {
        try {
            map = googleMap;
            // Coordinates are stored as strings. A null company, a null string or text that isn't
            // a number throws here and sends control to the catch block.
            LatLng coordinate = new LatLng(Double.parseDouble(company.getLatititue()), Double.parseDouble(company.getLongitude()));

            map.addMarker(new MarkerOptions()
                    .position(coordinate)
                    .title(company.getName()+"\n"+company.getStreetAddress() + "," + company.getCity() + "," + company.getState()));
            map.getUiSettings().isZoomControlsEnabled();

            // This centres the camera on the marker at zoom level 12, and the fallback path below
            // uses the same zoom.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 12.0f));
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to a marker at 0,0 when the company coordinates can't be parsed, untitled
            // when no company is stored
            LatLng coordinate = new LatLng(0.0, 0.0);
            map.addMarker(new MarkerOptions()
                    .position(coordinate)
                    .title(company != null ? company.getName()+"\n"+company.getStreetAddress() + "," + company.getCity() + "," + company.getState() : ""));
            map.getUiSettings().isZoomControlsEnabled();

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 12.0f));
        }
    }
}
