/*
 * Shows the notes attached to one order delivery as a chat list and posts new notes to the server.
 * The delivery id and its JSON come from the fragment arguments, and setadapter loads the stored
 * notes for that id from NotesDao. Sending builds a JSON note with getJsonRequestNotes and posts
 * it through ServerRequest, which calls onReceived with the reply. A broadcast receiver exists
 * only while the view does, and it replaces the list contents when an intent carrying a notes list
 * arrives.
 */
package com.welnelor.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Notes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Constants;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.ChatMessageAdapter;
import com.welnelor.jamfuel.R;
import com.welnelor.server.ServerRequest;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConversationScreen extends Fragment implements IServerRequest {
    RecyclerView lvMsg;
    ImageView ivMsgSend;
    EditText etMsg;
    private IServerRequest IserverRequest;
    private ChatMessageAdapter chatMessageAdapter;
    private ArrayList<Notes> notesArrayList = null;
    private ArrayList<OrderDelivery> orderDeliveries;
    private Customer customer = null;
    /**
     * This stays 0 when no arguments are given, so notes are then loaded and posted for id 0.
     */
    private int serviceid;
    private String msg;
    String orderJson;
    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_screen, container, false);
        lvMsg = (RecyclerView) view.findViewById(R.id.lv_chat);
        ivMsgSend = (ImageView) view.findViewById(R.id.iv_message_send);
        etMsg= (EditText) view.findViewById(R.id.et_message);
        customer = new CustomerDao(getActivity()).getCustomer();

        receiver=new MyBroadcastReceiver();
        // The filter uses the same action string as MyBroadcastReceiver.ACTION, and onReceive only
        // runs for broadcasts of that action.
        IntentFilter intentFilter= new IntentFilter("com.example.ACTION_NOTES");
        getActivity().registerReceiver(receiver,intentFilter);
        Bundle bundle = getArguments();
        if (bundle!= null)
        {
            serviceid=bundle.getInt("serviceid");
            orderJson=bundle.getString("orderDelivery");

            Log.e("value", "value=========" + serviceid);
            Log.e("orderDelivery", "orderDelivery=========" + orderJson);

        }
        // This must run after the arguments are read, because it loads notes by serviceid.
        setadapter();
        ivMsgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so a message of only spaces is not sent. The field is
                // cleared as soon as the request starts, before any reply arrives.
                msg = etMsg.getText().toString().trim();
                if (msg.length() > 0) {
                    // The stored order JSON is parsed at click time and passed along with the
                    // message. The company id is part of the request path.
                    new ServerRequest(getActivity(), "https://app.fuel-delivery.example/companies/" + Constants.COMPANY_ID + "/notes", ServerType.ServerRequestType.POST, getJsonRequestNotes(new Gson().fromJson(ConversationScreen.this.orderJson, OrderDelivery.class), msg), ConversationScreen.this, true).execute();
                    etMsg.setText("");
                }
            }
        });

        return view;
    }

    /**
     * The receiver registered with this view goes with it; the next view registers its own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Builds {device_id, order_propane: true, note: {customer_id, commentable_id, message,
     * commentable_type}}. customer_id is 0 when no customer is stored, and device_id is "" when
     * none is saved in the GCM preferences. Returns null if any step throws.
     */
    private JSONObject getJsonRequestNotes(OrderDelivery deliveries,String msg)
    {
        JSONObject request=null;
        try
        {
            SharedPreferences sPref = getActivity().getSharedPreferences(Constants.GCM_PREF,
                    Context.MODE_PRIVATE);
            request=new JSONObject();
            JSONObject   note=new JSONObject();
            note.put("customer_id",customer!=null?customer.getId():0);
            note.put("commentable_id",serviceid);
            note.put("message",msg);
            note.put("commentable_type","OrderDelivery");
            request.put("device_id",sPref.getString(Constants.DEVICE_ID,""));
            request.put("order_propane",true);
            request.put("note",note);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return request;
    }
    private void setadapter()
    {
        // The list is kept in a field so that the receiver can refill it in place later.
        notesArrayList = new NotesDao(getActivity()).getNotesFromId(serviceid);
        chatMessageAdapter =new ChatMessageAdapter(notesArrayList,getActivity());
        lvMsg.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        lvMsg.setAdapter(chatMessageAdapter);
        // Nested scrolling is set only when at least one note was loaded.
        if(notesArrayList.size()>0)
        Utils.setNestedScrolling(lvMsg);
    }

    @Override
    public void onReceived(String response) {
        try
        {
            JSONObject  jsonObject=new JSONObject(response);
            // The reply is parsed as a single note object and passed to Parsing with the activity
            // context. A reply that isn't a JSON object is caught and only logged, and the list is
            // left as it was.
            Parsing.getSingleNotes(jsonObject,getActivity());
            chatMessageAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public class MyBroadcastReceiver extends BroadcastReceiver {

        public static final String ACTION = "com.example.ACTION_NOTES";

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Notes> listNotes = intent
                    .getParcelableArrayListExtra("notes");
            // The existing list is cleared and refilled rather than replaced. This way the list
            // object the adapter was built with is the one that changes before
            // notifyDataSetChanged.
            if(notesArrayList!=null && notesArrayList.size()>0)
                notesArrayList.clear();
            notesArrayList.addAll(listNotes);
            chatMessageAdapter.notifyDataSetChanged();
        }
    }
}
