/*
 * Sends an edited delivery address with its cylinder-tank attributes to the server as a PUT, then
 * rebuilds the local copy of that address from the reply. The constructor loads the stored
 * customer and keeps the cylinder JSON. GetEditCylinders builds the body with
 * getJsonRequestAddress and hands it to ServerRequest, with this object as the callback.
 * onReceived parses the reply into an Address and saves it. It then clears that address's
 * fuel-tank and cylinder rows and inserts the lists the reply carries. A customer must be stored
 * before the request is sent, because its id is read for both the URL and the body.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.TankCylinderDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.callback.IServerRequest;

import org.json.JSONObject;

public class AddressEditCylinder implements IServerRequest
{
	private Context context;
	private Address address;
	private Customer customer;
	private JSONObject cylinderObj;
	private TankCylinderDao tankCylinderDao;
	private IServerRequest iServerRequest;
	private SharedPreferences sPerfs;
	private SharedPreferences.Editor sEdit;
	private String fuelTankCylinder;
	
	public AddressEditCylinder(Context context,Address address,JSONObject cylinderObj)
	{
		this.context= context;
		this.address = address;
		customer = new CustomerDao(context).getCustomer();
		this.cylinderObj = cylinderObj;
		sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
		sEdit = sPerfs.edit();
		// The object is its own callback, so the server reply comes back to onReceived below.
		iServerRequest = this;
		
		fuelTankCylinder = sPerfs.getString("fuelCylindeTank_", "");
		tankCylinderDao = new TankCylinderDao(context);
	}
	
	public JSONObject getJsonRequestAddress()
	{
		try
		{
			// The device id is read from a separate private preferences file, not from the default
			// preferences opened in the constructor. A missing entry sends an empty string.
			SharedPreferences prefs = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
			JSONObject request = new JSONObject();
			JSONObject delivery_addressObj = new JSONObject();
			
			request.put("customer_id",customer.getId());
			request.put("company_id",Constants.COMPANY_ID);

			delivery_addressObj.put("street", address.getStreet());
			delivery_addressObj.put("city", address.getCity());
			delivery_addressObj.put("state", address.getState());
			delivery_addressObj.put("zip_code", address.getZip());
			delivery_addressObj.put("sub_account_number", address.getSubAccountNo());
			// The cylinder JSON given to the constructor is nested unchanged under the address.
			delivery_addressObj.put("cylinder_tanks_attributes", cylinderObj);
			
			request.put("device_id",prefs.getString(Constants.DEVICE_ID, ""));
			request.put("order_propane", true);
			request.put("delivery_address", delivery_addressObj);
			return request;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Null is returned when building the JSON fails, and GetEditCylinders passes that null on
		// as the PUT body.
		return null;
	}
	
	public void GetEditCylinders()
	{
		// The path names the address by its id, so the PUT updates that existing address on the
		// server.
		String url = "https://app.fuel-delivery.example/companies/"+Constants.COMPANY_ID+"/customers/"+customer.getId()+"/delivery_addresses/"+address.getId();
		
		ServerRequest request = new ServerRequest(context, url, ServerType.ServerRequestType.PUT, getJsonRequestAddress(), iServerRequest,false);
		request.execute();
	}

	@Override
	public void onReceived(String Response)
	{
		// The ids used from here on come from the parsed reply, not from the address given to the
		// constructor.
		Address address = Parsing.getNewAddress(Response,context,false);
		new AddressDao(context).insertAddress(address,customer.getId());
		// Old tank and cylinder rows for the address are removed before the reply's lists are
		// inserted. This stops rows dropped on the server from lingering and stops kept rows from
		// being stored twice.
		new FuelTankDao(context).clearTableWithAddressId(address.getId());
		new TankCylinderDao(context).clearTableWithAddressId(address.getId());
		
		// Both lists the reply carries are inserted again.
		if(address.getTankCylinderArrayList() != null)
		{
			for (int i = 0; i < address.getTankCylinderArrayList().size(); i++)
			{
				tankCylinderDao.insertCylinder(address.getTankCylinderArrayList().get(i));
			}
		}
		if(address.getFuelTypesArrayList() != null)
		{
			for (int i = 0; i < address.getFuelTypesArrayList().size(); i++)
			{
				new FuelTankDao(context).insertFuelTank(address.getFuelTypesArrayList().get(i));
			}
		}
	}
}
