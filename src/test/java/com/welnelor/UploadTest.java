/*
 * Drives the upload queue through a start with the server stopped and a start with it running,
 * then checks each queued row against the server's records. Setup starts StandIn and launches a
 * signed-in HomeActivity. The test inserts a quote, a feedback and an order row straight into
 * their tables, then relaunches twice, waiting each time for the rows to settle. The queue and row
 * helpers each take the shared DbHelper for one statement and close it after.
 */
package com.welnelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.Dao.QuotationDao;
import com.welnelor.Model.Quotation;
import com.welnelor.dbadapter.DbHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * ConnectServer uploads the quotes, feedback and orders waiting in their tables each time
 * the app starts; "ok" stores the server's record or id, a refusal puts the row back in the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Replaced at each relaunch; queue and row use whichever activity is current as their Context.
     */
    private HomeActivity activity;

    @Before
    public void startServer() throws Exception {
        StandIn.start();
        activity = StandIn.launchSignedIn();
    }

    @After
    public void stopServer() throws Exception {
        StandIn.stop();
    }

    /** Queues a row the way a screen would, with progress 0 and no server id; returns its local id. */
    private long queue(String sql, String data) {
        DbHelper helper = DbHelper.getInstance(activity);
        try (SQLiteStatement insert = helper.openToWrite().compileStatement(sql)) {
            insert.bindString(1, data);
            // executeInsert gives the new row's id, or -1 if the insert fails; the test later
            // looks rows up with id=? using this value.
            return insert.executeInsert();
        } finally {
            helper.close();
        }
    }

    /** {progress, server_id} of the row with that local id, or null when there is none. */
    private int[] row(String table, long id) {
        DbHelper helper = DbHelper.getInstance(activity);
        try (Cursor c = helper.openToRead().rawQuery("SELECT progress, server_id FROM " + table + " WHERE id=?", new String[]{String.valueOf(id)})) {
            // Callers index the result at once, so a missing row fails the test with a
            // NullPointerException.
            return c.moveToFirst() ? new int[]{c.getInt(0), c.getInt(1)} : null;
        } finally {
            helper.close();
        }
    }

    @Test
    public void queuedRecordsAreUploadedAtStartAndRequeuedWhenRefused() throws Exception {
        queue("INSERT INTO quotation_table(server_id, progress, updated_at, data) VALUES(0, 0, '', ?)",
                "{\"userNotes\":\"Price for 300 gallons?\",\"name\":\"Dana Miller\",\"emailAddress\":\"dana.miller@example.com\","
                        + "\"tankSize\":\"275\",\"is_customer\":1,\"fuelType\":\"1\",\"customerId\":1,\"readingValue\":\"gallon\"}");
        long feedback = queue("INSERT INTO feedback_table(server_id, progress, data) VALUES(0, 0, ?)",
                "{\"message\":\"Friendly driver, très bien\",\"emailAddress\":\"dana.miller@example.com\",\"rating\":\"5\",\"customerId\":1}");
        // An order for a customer the server does not know: it answers with an error status.
        long order = queue("INSERT INTO order_delivery_table(order_id, customer_id, server_id, progress, created_at, data) VALUES(-7, 99, 0, 0, '', ?)",
                "{\"orderId\":-7,\"customerId\":99,\"referenceType\":\"FuelTank\",\"discount\":\"\",\"addressArrayList\":[]}");
        QuotationDao quotes = new QuotationDao(activity);
        // getAsyncQuotes lists the one queued quote before any upload; the later wait expects it
        // gone once the upload succeeds.
        assertEquals(1, quotes.getAsyncQuotes().size());

        // Server down: the app starts, tries each upload (progress 1), and each fails back to 0.
        StandIn.stop();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The test expects one log under this tag per attempted upload, three in all, with every
        // row then back at progress 0.
        StandIn.await("three failed uploads", () -> ShadowLog.getLogsForTag("URL======>>>").size() == 3
                && quotes.getAsyncQuotes().size() == 1 && row("feedback_table", feedback)[0] == 0 && row("order_delivery_table", order)[0] == 0);
        assertEquals(0, row("feedback_table", feedback)[1]);

        // Server up: the next start uploads the quote and the feedback; the order is refused.
        StandIn.restart();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.await("the replies to be stored", () -> quotes.getAsyncQuotes().isEmpty() && row("feedback_table", feedback)[1] > 0
                && row("order_delivery_table", order)[0] == 0);
        StandIn.settle();
        JSONObject records = StandIn.records();
        // The quote is found by its query field, which must carry the userNotes text.
        JSONObject quote = StandIn.find(records, "quotes", "query", "Price for 300 gallons?");
        assertEquals(1, quote.getInt("customer_id"));
        boolean stored = false;
        for (Quotation q : quotes.getQuotations())
            stored |= q.getServerId() == quote.getInt("id") && q.getProgress() == 2 && quote.getString("status").equals(q.getStatus());
        assertTrue("the quote row holds the server's record", stored);
        JSONObject sent = StandIn.find(records, "feed_backs", "id", row("feedback_table", feedback)[1]);
        // The accented word must come back from the server's records unchanged.
        assertEquals("Friendly driver, très bien", sent.getString("message"));
        assertEquals("5", sent.getString("rating"));
        assertEquals(2, row("feedback_table", feedback)[0]);
        // The refused order is back at progress 0 and has no server id.
        assertArrayEquals(new int[]{0, 0}, row("order_delivery_table", order));
    }
}
