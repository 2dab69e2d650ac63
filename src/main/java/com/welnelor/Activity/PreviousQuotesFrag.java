/*
 * Quotes list screen. It draws whatever QuotationDao holds at once. When a customer is stored, it
 * also asks GetQuotationFromNetwork to refresh the table and shows a spinner meanwhile. When the
 * fetch ends, closeProgress redraws from the table on the UI thread. Rows are inflated by hand
 * into a LinearLayout, and label and join leave out fields that are empty or hold the text null.
 */
package com.welnelor.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Model.Quotation;
import com.welnelor.jamfuel.R;
import com.welnelor.server.GetQuotationFromNetwork;

import java.util.ArrayList;

/**
 * The customer's quotes: refreshed from the server, then listed from the local table.
 */
public class PreviousQuotesFrag extends Fragment {

    private ProgressBar progressBar;
    private LinearLayout llQuotes;
    private TextView tvNoQuotes;

    public PreviousQuotesFrag() {
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_previous_quotes, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        progressBar = (ProgressBar) view.findViewById(R.id.pb_quotes);
        llQuotes = (LinearLayout) view.findViewById(R.id.ll_quotes);
        tvNoQuotes = (TextView) view.findViewById(R.id.tv_no_quotes);
        // The stored quotes show at once (also when the refresh fails); the refresh asks for the
        // stored customer's quotes, so with nobody signed in there is none.
        showQuotes();
        if (new CustomerDao(getActivity()).getCustomer() != null) {
            progressBar.setVisibility(View.VISIBLE);
            new GetQuotationFromNetwork(getActivity(), this).getQuotes();
        }
        return view;
    }

    /**
     * Called by GetQuotationFromNetwork on its worker thread once the quotes are stored, or the
     * fetch has failed.
     */
    public void closeProgress() {
        // With no activity there is no UI thread to post to, so a fetch that finishes after the
        // fragment is detached is ignored.
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view can be destroyed before the posted runnable runs; the list is only
                // redrawn while it exists.
                if (getView() != null)
                    showQuotes();
            }
        });
    }

    private void showQuotes() {
        // Every draw ends with the spinner hidden. onCreateView turns it back on after the first
        // draw when a refresh starts.
        progressBar.setVisibility(View.GONE);
        // Cleared first, so the redraw after a refresh replaces the rows instead of adding a
        // second copy.
        llQuotes.removeAllViews();
        ArrayList<Quotation> quotations = new QuotationDao(getActivity()).getQuotations();
        tvNoQuotes.setVisibility(quotations.isEmpty() ? View.VISIBLE : View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Quotation quote : quotations) {
            View row = inflater.inflate(R.layout.item_quote, llQuotes, false);
            ((TextView) row.findViewById(R.id.tv_quote_name)).setText(join(" - ", quote.getName(), quote.getStatus(), quote.getCreatedAt()));
            ((TextView) row.findViewById(R.id.tv_quote_address)).setText(join(", ", quote.getAddress(), quote.getCity(), quote.getState(), quote.getZip()));
            ((TextView) row.findViewById(R.id.tv_quote_details)).setText(join("  ",
                    label("Tank size: ", quote.getTankSize()), label("Fuel left: ", quote.getCurrentFuel()), label("Price: $", quote.getPrice())));
            ((TextView) row.findViewById(R.id.tv_quote_notes)).setText(quote.getUserNotes());
            llQuotes.addView(row);
        }
    }

    private static String label(String label, String value) {
        // Returns null for a missing value, so join drops the whole labelled part: a price of null
        // loses its Price: $ label too.
        return TextUtils.isEmpty(value) || value.equalsIgnoreCase("null") ? null : label + value;
    }

    /** Joins the parts that have text. */
    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part) || part.equalsIgnoreCase("null"))
                continue;
            // Separators only go between kept parts: join(", ", "A", "", "C") gives A, C.
            if (builder.length() > 0)
                builder.append(separator);
            builder.append(part);
        }
        return builder.toString();
    }
}
