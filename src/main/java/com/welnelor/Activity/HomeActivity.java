/*
 * Hosts every screen in one container and runs the launch sequence. It stores the device id, then
 * registers for push messages. Once a token arrives, it fetches company settings, prices and
 * cylinders, plus the signed-in customer's data, and then calls ConnectServer to push local
 * changes. Fragments reach the activity through the static instance and report themselves from
 * onResume, so getCurrentFragment tracks the visible screen. When no customer is stored, a
 * LoginDialog opens over the home screen.
 */
package com.welnelor.Activity;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.Customer;
import com.welnelor.Utils.Constants;
import com.welnelor.callback.IServerRequest;
import com.welnelor.jamfuel.R;
import com.welnelor.server.ConnectServer;
import com.welnelor.server.GetCompanySettings;
import com.welnelor.server.GetCustomerInformation;
import com.welnelor.server.GetCylinder;
import com.welnelor.server.GetPropotionalPrice;
import com.welnelor.server.GetQuotes;
import com.welnelor.server.RegisterGCM;

/**
 * The app's only activity: hosts every screen in R.id.container, starting with HomeFrag, and
 * refreshes the local data from the server at launch.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the newest activity; fragments read it from onResume, which always runs
     * after the activity's onCreate.
     */
    private static HomeActivity instance;
    private Fragment currentFragment;

    /**
     * Told which gallon reading was picked for a tank row.
     */
    public interface GallonSeleted {
        void onSelectedGallons(String reading, int pos);
    }

    public static HomeActivity getInstance() {
        return instance;
    }

    /**
     * Each screen calls this from onResume, so it always holds the screen now shown.
     */
    public void setOnItemSelected(Fragment fragment) {
        currentFragment = fragment;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_home);
        // Only on a fresh start: after a recreation the fragment manager restores the earlier
        // screens itself, and replacing here would throw them away.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFrag()).commit();

        // Every request names this device, so the id is stored before anything is fetched.
        getSharedPreferences(Constants.GCM_PREF, MODE_PRIVATE).edit()
                .putString(Constants.DEVICE_ID, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).commit();
        // The sync waits for a push token, so no server fetch in syncWithServer runs until
        // RegisterGCM reports one; without a token nothing here is synced.
        new RegisterGCM(this) {
            @Override
            protected void onTokenReceive(String token) {
                syncWithServer();
            }
        }.execute();

        // This check does not wait for the token, so the login dialog can appear while the launch
        // fetches are still pending.
        if (new CustomerDao(this).getCustomer() == null)
            new LoginDialog(this);
    }

    private void syncWithServer() {
        new GetCompanySettings(this).getCompanySettings();
        new GetPropotionalPrice(this, false).getPropotionalPrice();
        new GetCylinder(this, null, false).getCylinderApi();
        // Customer-specific fetches need a stored customer id; before the first sign-in they are
        // skipped here, and LoginDialog starts the quotes fetch after sign-in.
        Customer customer = new CustomerDao(this).getCustomer();
        if (customer != null) {
            // Nothing is done with the reply here; the callback is empty.
            new GetCustomerInformation(this, customer.getId(), new IServerRequest() {
                @Override
                public void onReceived(String response) {
                }
            }).getCustomerInfoApi();
            new GetQuotes(this, customer.getId(), null, 1).GetQuotesApi();
        }
        // Uploads what is queued locally, such as orders stored with progress 0 by
        // PreviewOrderPaymentInvoiceFrag.placeOrder.
        new ConnectServer(this).sendToServer();
    }
}
