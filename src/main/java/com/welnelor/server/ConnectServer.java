/*
 * Uploads quotes, orders and feedback that are stored locally but not yet sent, with one
 * background task per record. sendToServer asks each DAO for its pending records, marks each one
 * in progress (1) and queues a ServerThread for it. Each task POSTs the record's JSON, built by
 * CreateRequest, to the matching endpoint. On an "ok" status the task stores what the server
 * returned for the record; otherwise, or on any exception, it sets progress back to 0. All tasks
 * of one instance share its DAOs and its connection checker.
 */
package com.welnelor.server;

import android.content.Context;
import android.util.Log;

import com.welnelor.Dao.FeedbackDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Model.Feedback;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.Quotation;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Parsing;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ConnectServer
{
	private Context context;
	private QuotationDao quotationDao;
	private OrderDeliveryDao orderDao;
	private FeedbackDao feedbackDao;
	/**
	 * This field is replaced by a new pool on each call that finds work.
	 */
	private ExecutorService executors;
	private InternetConnection iConnect;
	
	public ConnectServer(Context context)
	{
		quotationDao = new QuotationDao(context);
		orderDao = new OrderDeliveryDao(context);
		feedbackDao = new FeedbackDao(context);
		iConnect = new InternetConnection(context);
		this.context = context;
	}
	
	public void sendToServer()
	{
		// All three lists must be non-null, because size() is called on each of them.
		ArrayList<Quotation> quotesList= quotationDao.getAsyncQuotes();
		ArrayList<OrderDelivery> ordersList = orderDao.getAsyncOrders();
		ArrayList<Feedback> feedbackList = feedbackDao.getAsyncFeedbacks();
		// Nothing is created or sent when all three lists are empty.
		if(quotesList.size()>0 || ordersList.size()>0 ||  feedbackList.size()>0)
		{
			// A new pool of five threads is created on each call that finds pending records, and
			// shut down once the tasks are queued; the queued tasks still run.
			executors = Executors.newFixedThreadPool(5);
			if(iConnect.isConnectingToInternet())
			{
				for (Quotation quote : quotesList)
				{
					// Progress is set to 1 before the task is queued, so the record is marked as
					// taken while it waits for a thread.
					quotationDao.updateProgress(quote.getId(), 1);
					executors.execute(new ServerThread(context, quote));
				}
				
				for (OrderDelivery order : ordersList)
				{
					orderDao.updateProgress(order.getId(), 1);
					executors.execute(new ServerThread(context, order));

				}
				for (Feedback feedback : feedbackList)
				{
					feedbackDao.updateProgress(feedback.getId(), 1);
					executors.execute(new ServerThread(context, feedback));

				}
			}
			else
			{
				Log.i(getClass().getName(), "Internet connection error");
			}
			executors.shutdown();
		}
	}
	
	
	/**
	 * Carries exactly one record, because each constructor sets only one of quote, order or
	 * feedback. run checks them in that order to pick the endpoint, the body and how the result is
	 * handled.
	 */
	class ServerThread implements Runnable
	{
		private Context context;
		private Quotation quote;
		private OrderDelivery order;
		private Feedback feedback;
		
		public ServerThread(Context context,Quotation quote)
		{
			this.quote = quote;
			this.context = context;
		}
		
		public ServerThread(Context context,Feedback feedback)
		{
			this.feedback = feedback;
			this.context = context;
		}
		
		public ServerThread(Context context,OrderDelivery order)
		{
			this.order = order;
			this.context = context;
		}
		
		@Override
		public void run()
		{
			HttpURLConnection connection = null;
			try
			{
				// Rechecked because the task may run later than it was queued. If offline here,
				// the catch below puts the record back in the queue (progress 0).
				if(iConnect.isConnectingToInternet())
				{
					JSONObject jsonPostData = new JSONObject();
					String apiUrl = "";
					if(quote != null)
					{
						apiUrl = "https://app.fuel-delivery.example/companies/"+Constants.COMPANY_ID+"/quotes";
						jsonPostData = CreateRequest.getRequestForQuote(context, quote);
					}
					else if(order != null)
					{
						apiUrl = "https://app.fuel-delivery.example/companies/"+Constants.COMPANY_ID+"/order_deliveries";
						jsonPostData = CreateRequest.getRequestForOrder(context, order);
					}	
					else if(feedback != null)
					{
						apiUrl = "https://app.fuel-delivery.example/companies/"+ Constants.COMPANY_ID+"/feed_backs/fuel_feedback";
						jsonPostData = CreateRequest.getRequestForFeedback(context, feedback);
					}
					
					Log.i("URL======>>>",apiUrl);
					URL url = new URL(apiUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestProperty("Content-Type", "application/json");
					connection.setRequestProperty("accept", "application/json");
					connection.setUseCaches(false);
					connection.setDoInput(true);
					connection.setDoOutput(true);

					// Send request
					connection.setRequestMethod("POST");
					// Opening the output stream starts the request. The body is the JSON text
					// encoded as UTF-8 bytes.
					DataOutputStream wr = new DataOutputStream (connection.getOutputStream ());
					wr.write(jsonPostData.toString().getBytes("UTF-8"));
					wr.flush ();
					wr.close ();

					// Get Response
					InputStream is = connection.getInputStream();
					BufferedReader rd = new BufferedReader(new InputStreamReader(is));
					StringBuffer response = new StringBuffer();
			        String line;
			        while((line = rd.readLine()) != null) 
			        {
			        	response.append(line);
			        	// Lines are joined with a carriage return, which JSON parsing treats as
			        	// whitespace.
			        	response.append('\r');
			        }
			        rd.close();
			        
			        Log.e(getClass().getName(),response.toString());
			        
			        String responseString = response.toString();
			        JSONObject responseObj = new JSONObject(responseString);
					// Only a top-level status of "ok" counts as success. A missing status reads as
					// an empty string and falls to the reset branch.
					if(responseObj.optString("status").equals("ok"))
					{
						if(quote != null)
						{ 
							Quotation quotation = Parsing.getQuotation(responseString, context);
							// The local record is found by its local id and updated with what
							// Parsing extracts from the reply.
							quotationDao.updateQuotation(quote.getId(), quotation);
						}
						else if(order != null)
						{
							OrderDelivery orderDeliveryFromServer = Parsing.getOrderDeliveryFromServer(responseString,context);
							orderDao.updateServerId(order.getId(), orderDeliveryFromServer);
						}
						else if(feedback != null)
						{
							// Feedback is marked done (2) first, and its server id is then read
							// from feed_back.id. If that object is missing, the lookup throws and
							// the catch sets progress back to 0.
							feedbackDao.updateProgress(feedback.getId(), 2);
							feedbackDao.updateServerId(feedback.getId(), responseObj.optJSONObject("feed_back").getInt("id"));
						}
					}
					else
					{
						// These are separate ifs, unlike the else-if chains, but only one field is
						// ever set, so at most one reset runs.
						if(quote != null)
						{ 
							quotationDao.updateProgress(quote.getId(), 0);
						}
						
						if(order != null)
						{
							orderDao.updateProgress(order.getId(), 0);
						}
						
						if(feedback != null)
						{
							feedbackDao.updateProgress(feedback.getId(), 0);
						}
					}
				}
				else
				{
					throw new Exception("Internet connection error");
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				if(quote != null)
				{ 
					quotationDao.updateProgress(quote.getId(), 0);
				}
				else if(order != null)
				{
					orderDao.updateProgress(order.getId(), 0);
				}
				else if(feedback != null)
				{
					feedbackDao.updateProgress(feedback.getId(), 0);
				}
			}
			finally
			{
				// connection is still null when the connectivity check fails before
				// openConnection.
				if(connection != null)
				{
					connection.disconnect();
				}
			}
		}
	}
}
