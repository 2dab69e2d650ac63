/*
 * An abstract AsyncTask that reads the device token stored under Constants.GCM_DEVICE_TOKEN in the
 * GCM preference file and hands it to the subclass's onTokenReceive on the main thread. The
 * background step reads the preference and always returns true. onPostExecute reads it again and
 * passes that value on, which is null when no token has been stored.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.welnelor.Utils.Constants;

public abstract class RegisterGCM extends AsyncTask<Void, Void, Boolean> {

    /* Context */
    private Context mContext;


    public RegisterGCM(Context context) {
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        getDeviceToken();
        return true;
    }


    @Override
    protected void onPostExecute(Boolean o) {
        super.onPostExecute(o);
        onTokenReceive(getDeviceToken());
    }

    /**
     * commit writes the preference synchronously and blocks until it is saved.
     */
    private void storeRegistrationId(String regId) {
        final SharedPreferences prefs = getGCMPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.GCM_DEVICE_TOKEN, regId);
        editor.commit();
    }

    private SharedPreferences getGCMPreferences() {
        return mContext.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
    }

    private String getDeviceToken() {
        final SharedPreferences prefs = getGCMPreferences();
        return prefs.getString(Constants.GCM_DEVICE_TOKEN, null);
    }

    /**
     * Called on the main thread with the stored token, or with null if there is none.
     */
    protected abstract void onTokenReceive(String token);


}
