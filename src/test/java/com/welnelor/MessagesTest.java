/*
 * Signs in, then checks the messages screen. It must list the notes of the latest order that
 * already has a server id, and register its notes receiver once even when opened twice. A blank
 * message must be ignored and a real one sent. The sent note is checked three ways: in the list,
 * in the server's notes records and in the local NotesDao. messages() lays out every row before
 * reading, so rows beyond the viewport are counted too.
 */
package com.welnelor;

import static com.welnelor.StandIn.idle;
import static com.welnelor.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.welnelor.Activity.ConversationScreen;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Dao.NotesDao;
import com.welnelor.dbadapter.DbHelper;
import com.welnelor.jamfuel.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Messages lists the notes of the latest sent order and sends a new one. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void startServer() throws Exception {
        StandIn.start();
    }

    @After
    public void stopServer() throws Exception {
        StandIn.stop();
    }

    @Test
    public void messagesListsTheOrdersNotesAndSendsOne() throws Exception {
        HomeActivity activity = StandIn.launchSignedIn();
        // A newer order still waiting for upload has no notes yet: Messages stays with order 501.
        SQLiteDatabase db = DbHelper.getInstance(activity).openToWrite();
        // With order_id -1, server_id 0 and a later created_at, this row is the newest order but
        // has never been uploaded. Choosing by date alone would pick it and show no notes, so the
        // screen must stay with order 501.
        db.execSQL("INSERT INTO order_delivery_table(order_id, customer_id, server_id, progress, created_at, data)"
                + " VALUES (?, 1, 0, 0, ?, '{}')", new Object[]{-1, "2099-01-01T00:00:00.000Z"});
        DbHelper.getInstance(activity).close();

        // Opened a second time, the screen listens for notes once, not once per opening.
        activity.findViewById(R.id.btn_home_messages).performClick();
        idle();
        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.btn_home_messages).performClick();
        idle();
        // After two openings exactly one receiver matches the notes action; registering on each
        // opening would leave two.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent("com.example.ACTION_NOTES")).size());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConversationScreen);
        RecyclerView list = activity.findViewById(R.id.lv_chat);
        assertEquals(Arrays.asList("Please deliver before noon.", "Scheduled for tomorrow morning."), messages(list));

        EditText field = activity.findViewById(R.id.et_message);
        View send = activity.findViewById(R.id.iv_message_send);
        // The request count before sending is the baseline: a message of spaces only must add no
        // request to the log.
        int requests = StandIn.log().length();
        field.setText("   ");
        send.performClick();
        StandIn.settle();
        assertEquals(requests, StandIn.log().length());

        field.setText("Please call Zoë on arrival.");
        send.performClick();
        // The list must grow from the two listed notes to three once the sent note comes back, and
        // the input field is then cleared.
        StandIn.await("the sent note to show", () -> messages(list).size() == 3);
        assertEquals("Please call Zoë on arrival.", messages(list).get(2));
        assertEquals("", field.getText().toString());
        JSONArray notes = StandIn.records().getJSONArray("notes");
        JSONObject note = notes.getJSONObject(notes.length() - 1);
        assertEquals("Please call Zoë on arrival.", note.getString("message"));
        // The note is tied to order 501 and customer 1, the same order whose notes are listed.
        assertEquals(501, note.getInt("commentable_id"));
        assertEquals(1, note.getInt("customer_id"));
        // Locally, order 501 now holds three notes: the two listed before plus the one just sent.
        assertEquals(3, new NotesDao(activity).getNotesFromId(501).size());
    }

    /** The messages the list shows, top to bottom. */
    private static List<String> messages(RecyclerView list) {
        // Rows are laid out before reading, so getChildCount covers every note and not only those
        // that fit on screen.
        StandIn.layOutAllRows(list);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            messages.add(text(list.getChildAt(i), R.id.tv_note_message));
        return messages;
    }
}
