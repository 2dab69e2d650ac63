/*
 * Syncs the propane cylinder list from the server into local storage, then sends each saved
 * address's cylinder selections through AddressEditCylinder. getCylinderApi starts
 * GetCylinderDetails. Its background step replaces the PropaneCylinder table and, unless isNotify
 * is set, reconciles the TankCylinder rows against the server list. onPostExecute then reads the
 * stored cylinders and addresses, builds one request object per address with
 * getCylinderTankRequest, and passes the raw body to the callback if one was given.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.TankCylinderDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCylinder {

    IServerRequest mServerRequest;
    private Context context;
    private boolean type;
    /**
     * When true, the background step only refreshes the cylinder table and leaves tank rows
     * untouched.
     */
    private boolean isNotify;

    public GetCylinder(Context mContext, IServerRequest serverRequest, boolean isNotify) {
        context = mContext;
        mServerRequest = serverRequest;
        this.isNotify = isNotify;
    }

    public void getCylinderApi() {
        SharedPreferences preferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
        String device_id = preferences.getString(Constants.DEVICE_ID, null);
        String url = "https://app.fuelportal.example/api/v1/companies/" + Constants.COMPANY_ID + "/propane_cylinders?device_id=" + device_id;
        new GetCylinderDetails(context, url, mServerRequest).execute();
    }


    class GetCylinderDetails extends AsyncTask<Void, Void, String> {

        private Context mContext;
        private String mUrl;
        IServerRequest mServerRequest;

        GetCylinderDetails(Context context, String url, IServerRequest serverRequest) {
            mContext = context;
            mUrl = url;
            mServerRequest = serverRequest;
            Log.i("URL--->>", mUrl);
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection connection = null;
            String res = "";
            try {
                URL url = new URL(mUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("accept", "application/json");
                connection.setRequestMethod("GET");

                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                Utils.print(response.toString());
                res = response.toString();
                ArrayList<PropaneCylinder> cylindersArray = Parsing.parsePropaneCylinder(response.toString());
                PropaneCylinderDao cylinderDao = new PropaneCylinderDao(mContext);
                TankCylinderDao tankDao = new TankCylinderDao(mContext);
                // Snapshot of the tank rows taken before any insert or delete below, so the
                // reconcile loop walks only tanks that existed when the response arrived.
                ArrayList<TankCylinder> db_list = new TankCylinderDao(mContext).getTankCylinder();


                // Reached only after parsing succeeded above, so a malformed body leaves the old
                // cylinder rows in place.
                cylinderDao.clearTable();

                for (PropaneCylinder cylinder : cylindersArray) {
                    cylinderDao.insertPropaneCylinder(cylinder);
                }

                for (TankCylinder tank : db_list) {

                    Log.e("push_message", " and the size is : " + tank.getPropaneCylinderId());
                }

                if (!isNotify) {

                    // Local tanks whose cylinder is missing from the server list are deleted
                    for (TankCylinder savedTank : db_list) {
                        // Example: saved tanks hold cylinder ids 3 and 7, and the server sends ids
                        // 3 and 5. Tank 3 matches 3, and a tank for 5 is added if no row holds 5
                        // yet. Tank 7 matches nothing, skips 3 and 5 because both now have rows,
                        // and is deleted, leaving tanks for 3 and 5. With no saved tanks the outer
                        // loop never runs, so nothing is added.
                        boolean isFound = false;
                        for (PropaneCylinder serverCylinder : cylindersArray) {
                            if (savedTank.getPropaneCylinderId() == serverCylinder.getId()) {
                                isFound = true;
                                continue;
                            }
                            // A server cylinder is added once, and only while no tank holds it.
                            if (!tankDao.getPropaneCylinderFromId(serverCylinder.getId()).isEmpty())
                                continue;
                            TankCylinder tobeInserted = new TankCylinder();
                            tobeInserted.setTankSize(serverCylinder.getTankSize());
                            tobeInserted.setFuelTypePrice(serverCylinder.getPrice());
                            tobeInserted.setPropaneCylinderId(serverCylinder.getId());
                            tankDao.insertCylinder(tobeInserted);

                        }

                        // Decided only after every server cylinder was checked, because a match
                        // can come at any position.
                        if (!isFound) {
                            TankCylinderDao deleteCylinder = new TankCylinderDao(mContext);
                            deleteCylinder.deleteRowByPorpaneId(savedTank.getPropaneCylinderId());
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
            return res;
        }


        /**
         * Runs on the UI thread even after a failed fetch, working from whatever the cylinder
         * table now holds. Addresses with id 0 or less are skipped and get no request.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            PropaneCylinderDao cylinderDao = new PropaneCylinderDao(mContext);
            ArrayList<PropaneCylinder> cylindersArray = cylinderDao.getPropaneCylinder();
            AddressDao addressDao = new AddressDao(mContext);
            ArrayList<Address> addressArray = addressDao.getAddress();
            for (Address address : addressArray) {
                JSONObject jsonObject = new JSONObject();
                if (address.getId() > 0) {
                    if (cylindersArray != null) {
                        for (int i1 = 0; i1 < cylindersArray.size(); i1++) {

                            TankCylinder singleTank = null;
                            try {
                                // If the lookup fails, singleTank stays null, so the entry is sent
                                // with tank id "0" and _destroy false.
                                singleTank = new TankCylinderDao(mContext).getTankFromCylinder(cylindersArray.get(i1).getId(), address.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Keys are list positions as strings, giving {"0": {...}, "1":
                                // {...}} with one entry per stored cylinder. An exception while
                                // building one entry drops only that key.
                                jsonObject.put(i1 + "", getCylinderTankRequest(address.getId(), "1", cylindersArray.get(i1) != null ? cylindersArray.get(i1).getId() + "" : "0", singleTank != null ? singleTank.getId() + "" : "0", singleTank != null ? singleTank.isRemove() : false));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Sent once per address, even when no cylinders are stored and the object is
                    // empty.
                    new AddressEditCylinder(mContext, address, jsonObject).GetEditCylinders();
                }

            }
            if (mServerRequest != null)
                mServerRequest.onReceived(response);

        }
    }

    /**
     * Builds one cylinder entry. quantity and propane_cylinder_id are always written. For an
     * address id above 0, _destroy is added, and id is added when cylinderId parses to a positive
     * number. E.g. (12, "1", "5", "8", true) gives {quantity:"1", propane_cylinder_id:"5", id:"8",
     * _destroy:1}; cylinderId "0" with false gives no id and _destroy false. A non-numeric
     * cylinderId throws NumberFormatException, which the JSONException catch does not take, so it
     * reaches the caller's catch.
     */
    private JSONObject getCylinderTankRequest(int id, String quantity, String propaneId, String cylinderId, boolean isRemove) {

        JSONObject addTank = new JSONObject();
        try {
            addTank.put("quantity", quantity);
            addTank.put("propane_cylinder_id", propaneId);
            if (id > 0) {
                if (cylinderId != null && !cylinderId.equalsIgnoreCase("null") && Integer.parseInt(cylinderId) > 0)
                    addTank.put("id", cylinderId);
                addTank.put("_destroy", isRemove ? 1 : false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return addTank;
    }
}
