/*
 * Static builders for the JSON bodies the server expects for quotes, orders, feedback and coupon
 * requests, plus getFuels for a single order line item. The device id and push token come from the
 * private preferences file named by Constants.GCM_PREF and default to empty strings. Each builder
 * catches any exception, prints it and returns the object as filled so far, so callers get a
 * partial or empty body instead of an error. ConnectServer sends the quote, order and feedback
 * bodies.
 */
package com.welnelor.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Feedback;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.Quotation;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRequest
{
	public static JSONObject getRequestForQuote(Context context,Quotation quotation)
	{
		SharedPreferences prefs = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
		
		JSONObject main= new JSONObject();
		JSONObject quoteInfo = new JSONObject();
		
		try
		{	
			quoteInfo.put("query",quotation.getUserNotes());
			quoteInfo.put("user_name",quotation.getName());
			quoteInfo.put("email",quotation.getEmailAddress());
			quoteInfo.put("phone_number",quotation.getPhone());
			quoteInfo.put("street",quotation.getAddress());
			quoteInfo.put("city",quotation.getCity());
			quoteInfo.put("state",quotation.getState());
			quoteInfo.put("zip",quotation.getZip());
			quoteInfo.put("tank_size",quotation.getTankSize());
			// is_customer is stored as an int, and only the value 1 maps to true.
			quoteInfo.put("existing_customer",quotation.getIs_customer()==1?true:false);
			quoteInfo.put("remaining_fuel",quotation.getCurrentFuel());
			quoteInfo.put("return_date",quotation.getScheduleNext());
			quoteInfo.put("account_number",quotation.getAccountNumber());
			quoteInfo.put("fuel_type_id",quotation.getFuelType());
			quoteInfo.put("customer_id",quotation.getCustomerId());
			quoteInfo.put("gallon_reading_type",quotation.getReadingValue());
			
			main.put("device_id", prefs.getString(Constants.DEVICE_ID, ""));
			main.put("gcm_device_id", prefs.getString(Constants.GCM_DEVICE_TOKEN, ""));
			main.put("quote", quoteInfo);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		return main;
	}
	
	public static JSONObject getRequestForOrder(Context context,OrderDelivery order)
	{
		JSONObject order_delivery = new JSONObject();
		JSONObject billing_address = new JSONObject();
		JSONObject lineItems = new JSONObject();
		JSONObject objectmain = new JSONObject();
		SharedPreferences prefs = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
	
		// Until order_delivery is attached near the end, objectmain stays empty, so any exception
		// before that point returns an empty object.
		try
		{
			String referenceType = order.getReferenceType();
			
			billing_address.put("street_address", order.getBillingStreetAddress());
			billing_address.put("city", order.getBillingCity());
			billing_address.put("state", order.getBillingState());
			billing_address.put("zip_code",order.getBillingZip());
			
			order_delivery.put("user_name", order.getUserName());
			order_delivery.put("email", order.getUserEmail());
			order_delivery.put("company_name", order.getUserCompanyName());
			order_delivery.put("phone_number", order.getPhone());
			order_delivery.put("order_notes", order.getOrderNote());
			
			// A minus sign is removed from the discount, so "-5.00" is sent as "5.00".
			order_delivery.put("discount",order.getDiscount().contains("-")?order.getDiscount().replace("-", ""):order.getDiscount());
			order_delivery.put("coupon_code", order.getCouponCode());
			
			// Line items are keyed by a running index across all addresses
			int count = 0;
			for(int j = 0; j < order.getAddressArrayList().size(); j++)
			{
				Address address = order.getAddressArrayList().get(j);
				
				// Orders of type "CylinderTank", in any letter case, use each address's cylinders;
				// every other type uses its fuel tanks.
				if(referenceType.equalsIgnoreCase("CylinderTank"))
				{ 
					if(address.getTankCylinderArrayList() != null)
					{
						for(int i = 0; i < address.getTankCylinderArrayList().size(); i++)
						{
							TankCylinder tankCylinder = address.getTankCylinderArrayList().get(i);
							String cylinderGauge = tankCylinder.getQuantity();
							
							// Cylinders with an empty or zero quantity are left out, but count
							// still advances, so keys can skip. For example, quantities 2, 0 and 3
							// give keys "0" and "2". A non-numeric quantity throws
							// NumberFormatException.
							if(!TextUtils.isEmpty(cylinderGauge) && Integer.parseInt(cylinderGauge) > 0)
							{
								lineItems.put(count+"", getFuels(cylinderGauge, tankCylinder.getId() + "", address.getId(),"",order.getReferenceType()));
							}						
							count++;
						}
					}
				}
				else
				{
					if(address.getFuelTypesArrayList() != null )
					{
						for(int i = 0; i < address.getFuelTypesArrayList().size(); i++)
						{
							FuelTank fuelTank = address.getFuelTypesArrayList().get(i);
							String tankGauge = fuelTank.getTankGauge();
							
							// Every fuel tank is sent whatever its gauge, together with its
							// reading type, while cylinders send an empty reading type.
							lineItems.put(count+"", getFuels(tankGauge, fuelTank.getId(), address.getId(),fuelTank.getReadingValue(),order.getReferenceType()));
							count++;
						}
					}
				}
			}
			
			order_delivery.put("customer_id", order.getCustomerId());
			order_delivery.put("payment_type", order.getPaymentType());
			order_delivery.put("payment_status", order.getPaymentStatus());
			order_delivery.put("account_number", order.getUserAccountNumber());
			order_delivery.put("billing_address", billing_address);
			// The line items go as an object with string index keys, not as a JSON array.
			order_delivery.put("line_items_attributes",lineItems);
			
			objectmain.put("order_delivery", order_delivery);
			objectmain.put("gcm_device_id", prefs.getString(Constants.GCM_DEVICE_TOKEN, ""));
			objectmain.put("device_id", prefs.getString(Constants.DEVICE_ID, ""));
			objectmain.put("coupon_id", order.getCouponId());
			objectmain.put("orderid", order.getOrderId());
			objectmain.put("retref", order.getRetRef());
			
			Utils.print("JMAIN OBJECT-->>"+objectmain.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return objectmain;
	}

	/**
	 * Builds one line item. A null gauge becomes an empty string, and the address id is sent as
	 * text, so address 12 goes as "12".
	 */
	public static JSONObject getFuels(String gauge,String id,int address_id,String gallon_reading,String referenceType)
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("remaining_fuel", gauge == null ? "" : gauge);
			obj.put("reference_id", id);
			obj.put("reference_type",referenceType);
			obj.put("delivery_address_id", address_id + "");
			obj.put("gallon_reading_type", gallon_reading);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return obj;
	}
	
	
	/**
	 * Wraps the message, email, rating and customer id under feed_back, next to the device id.
	 */
	public static JSONObject getRequestForFeedback(Context context,Feedback feedback)
	{
		SharedPreferences prefs = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
//		feedback: {:message :customer_email,:rating,:customer_id},
//		device_id: xxxx (android\ios device id)
		JSONObject request = new JSONObject();
		JSONObject feedbackObj = new JSONObject();
		try
		{
			Utils.print("=======================>>"+feedback.getMessage());
			Utils.print("=======================>>"+feedback.getEmailAddress());
			
			feedbackObj.put("message", feedback.getMessage());
			feedbackObj.put("customer_email", feedback.getEmailAddress());
			feedbackObj.put("rating", feedback.getRating());
			feedbackObj.put("customer_id", feedback.getCustomerId());
			
			request.put("device_id", prefs.getString(Constants.DEVICE_ID, ""));
			request.put("feed_back", feedbackObj);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return request;
	}
	
	/**
	 * Builds a coupon body from the given amount, code and coupon id plus the company, customer
	 * and device ids. The amount and code are sent as strings exactly as passed.
	 */
	public static JSONObject getRequestForCoupon(Context context,String amount,String code,int couponId){
		JSONObject request = new JSONObject();
		
		SharedPreferences pref = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);		
		try {
			Customer customer = new CustomerDao(context).getCustomer();
			
			// With no stored customer, customer_id is sent as 0.
			int customerId = customer != null ? customer.getId() : 0;
			
			request.put("amount", amount);
			request.put("coupon_id", couponId);
			request.put("code", code);
			request.put("company_id", Constants.COMPANY_ID);
			request.put("customer_id",customerId);
			request.put("device_id",pref.getString(Constants.DEVICE_ID, ""));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return request;
	}
	
}
