/*
 * Refreshes the PropaneCylinder table from a JSON response, reconciles saved TankCylinder rows
 * against it, and then prepares per-address cylinder request objects. In doInBackground,
 * GetCylinderDetails does the fetch, the table replacement and the reconciliation. Its
 * onPostExecute reads back the stored cylinders and addresses, builds one JSON object per address
 * through getCylinderTankRequest, and hands the raw body to the optional callback. The constructor
 * only stores the context, the callback and an Address.
 */
package com.welnelor.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.TankCylinderDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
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

public class GetCylindertTankByid {

    IServerRequest mServerRequest;
    private Context context;
    private boolean type;
    /**
     * Never assigned in this class, so it stays false and the tank reconcile step always runs.
     */
    private boolean isNotify;
    private Address address;


    public GetCylindertTankByid(Context mContext, IServerRequest serverRequest, Address address) {
        context = mContext;
        mServerRequest = serverRequest;
        this.address= address;
    }

    public void getCylinderTankByAddressId() {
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

        /**
         * Returns the body, or "" if the request fails before the body is read. Because res is set
         * first, a failure in the database work that follows does not change the returned text.
         */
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
                // Read before the cylinder table is replaced and before any tank insert or delete,
                // so the loop below walks only tanks that already existed.
                ArrayList<TankCylinder> db_list = new TankCylinderDao(mContext).getTankCylinder();


                // Parsing happens above, so a malformed body throws before this point and the old
                // cylinder rows stay.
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
                        // Set when any server cylinder carries this tank's cylinder id. With an
                        // empty server list it stays false, and every saved tank is deleted.
                        boolean isFound = false;
                        for (PropaneCylinder serverCylinder : cylindersArray) {
                            if (savedTank.getPropaneCylinderId() == serverCylinder.getId()) {
                                isFound = true;
                                continue;
                            }
                            // Runs for every server cylinder whose id differs from the current
                            // saved tank, copying that cylinder's size, price and id into a new
                            // tank row.
                            TankCylinder tobeInserted = new TankCylinder();
                            tobeInserted.setTankSize(serverCylinder.getTankSize());
                            tobeInserted.setFuelTypePrice(serverCylinder.getPrice());
                            tobeInserted.setPropaneCylinderId(serverCylinder.getId());
                            tankDao.insertCylinder(tobeInserted);

                        }

                        // Checked after the inner loop so that a match at any position counts.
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


        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            PropaneCylinderDao cylinderDao = new PropaneCylinderDao(mContext);
            ArrayList<PropaneCylinder> cylindersArray = cylinderDao.getPropaneCylinder();
            AddressDao addressDao = new AddressDao(mContext);
            ArrayList<Address> addressArray = addressDao.getAddress();
            for (Address address : addressArray) {
                JSONObject jsonObject = new JSONObject();
                // Addresses with id 0 or less get no entries.
                if (address.getId() > 0) {
                    if (cylindersArray != null) {
                        for (int i1 = 0; i1 < cylindersArray.size(); i1++) {

                            TankCylinder singleTank = null;
                            try {
                                // If the lookup throws, singleTank stays null, and the entry falls
                                // back to tank id "0" with _destroy false.
                                singleTank = new TankCylinderDao(mContext).getTankFromCylinder(cylindersArray.get(i1).getId(), address.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Entries are keyed "0", "1" and so on by list position. An
                                // exception for one cylinder drops only that key.
                                jsonObject.put(i1 + "", getCylinderTankRequest(address.getId(), "1", cylindersArray.get(i1) != null ? cylindersArray.get(i1).getId() + "" : "0", singleTank != null ? singleTank.getId() + "" : "0", singleTank != null ? singleTank.isRemove() : false));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
            // The callback is optional; when one is given, it receives the same string
            // doInBackground returned.
            if (mServerRequest != null)
                mServerRequest.onReceived(response);

        }
    }

    /**
     * Always writes quantity and propane_cylinder_id. For an id above 0 it adds _destroy (1 when
     * removing, otherwise false), and it adds id only for a positive numeric cylinderId. E.g.
     * address 4, cylinder "5", tank "0" and false give {quantity:"1", propane_cylinder_id:"5",
     * _destroy:false}. A cylinderId of "abc" throws NumberFormatException past the JSONException
     * catch to the caller.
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
