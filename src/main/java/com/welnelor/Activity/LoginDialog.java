/*
 * Sign-in dialog that cannot be dismissed until the server accepts the customer. signIn checks
 * that both fields are filled and posts them together with the stored device id. The reply comes
 * back to onReceived. On success it fetches the customer record and closes the dialog once that
 * record arrives. On failure it shows the server's message, or a generic error, in the dialog and
 * as a toast. The dialog stays open after any failure, so the user can simply try again.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelor.Utils.Constants;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;
import com.welnelor.jamfuel.R;
import com.welnelor.server.GetCustomerInformation;
import com.welnelor.server.GetNotificationFromServer;
import com.welnelor.server.GetQuotes;
import com.welnelor.server.ServerRequest;

import org.json.JSONObject;

/**
 * Asks for the customer's e-mail and account number and checks them with the server. A known
 * customer is fetched and stored through GetCustomerInformation, then the dialog closes.
 */
class LoginDialog extends Dialog implements IServerRequest {

    private Context context;
    private EditText etEmail, etAccount;
    private TextView tvMessage;

    /**
     * Showing from the constructor means creating the object is enough; onCreate runs as part of
     * show, so the views exist before any click can reach signIn.
     */
    LoginDialog(Context context) {
        super(context);
        this.context = context;
        // Not cancelable, so Back and outside taps do nothing; the only way out is a successful
        // sign-in.
        setCancelable(false);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);
        etEmail = (EditText) findViewById(R.id.et_login_email);
        etAccount = (EditText) findViewById(R.id.et_login_account);
        tvMessage = (TextView) findViewById(R.id.tv_login_message);
        findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        String email = etEmail.getText().toString().trim();
        String account = etAccount.getText().toString().trim();
        // Only emptiness is checked; the format of either value is left to the server. Both fields
        // are trimmed first, so whitespace-only input counts as empty.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(context, R.string.login_empty_email, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(account)) {
            Toast.makeText(context, R.string.login_empty_account, Toast.LENGTH_SHORT).show();
        } else {
            JSONObject body = new JSONObject();
            try {
                body.put("email", email);
                body.put("account_number", account);
                // HomeActivity stores the device id before it opens this dialog; the empty-string
                // default only applies if that value is missing.
                body.put("device_id", context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE).getString(Constants.DEVICE_ID, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = "https://app.fuelportal.example/companies/" + Constants.COMPANY_ID + "/customers/sign_in";
            // The dialog itself is the callback, so the server's reply arrives in onReceived
            // below.
            new ServerRequest(context, url, ServerType.ServerRequestType.POST, body, this, true).execute();
        }
    }

    @Override
    public void onReceived(String response) {
        // Stays null when the response is not JSON, which sends the flow to the generic error
        // branch below.
        JSONObject reply = null;
        try {
            reply = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success needs both status ok and a positive customer_id. A reply of {"status":"ok"}
        // alone gives optInt 0, has no message, and so ends in the generic server error.
        if (reply != null && "ok".equalsIgnoreCase(reply.optString("status")) && reply.optInt("customer_id") > 0) {
            final int customerId = reply.optInt("customer_id");
            new GetCustomerInformation(context, customerId, new IServerRequest() {
                @Override
                public void onReceived(String customer) {
                    // A null customer reply keeps the dialog open with an error, so the user can
                    // sign in again.
                    if (customer != null) {
                        dismiss();
                        // The customer's part of the start-up sync: quotes, then orders.
                        new GetQuotes(context, customerId, null, 1).GetQuotesApi();
                        // The launch sync fetched no notes while nobody was signed in.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new GetNotificationFromServer(context).getNotifications();
                            }
                        }).start();
                    } else
                        showMessage(context.getString(R.string.server_error));
                }
            }).getCustomerInfoApi();
        } else if (reply != null && reply.has("message")) {
            showMessage(reply.optString("message"));
        } else {
            showMessage(context.getString(R.string.server_error));
        }
    }

    /**
     * Puts the text in the dialog, where it stays until the next message, and also shows it as a
     * short toast.
     */
    private void showMessage(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
