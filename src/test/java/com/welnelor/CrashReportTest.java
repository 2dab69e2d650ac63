/*
 * Checks that an exception given to ACRA's error reporter reaches the server as a JSON report, and
 * that the crash toast appears. The activity is built and settled before anything is reported. The
 * test then waits for one entry under "reports" in the server's records and compares its fields.
 * Last, it checks the newest logged request and waits for the toast.
 */
package com.welnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.jamfuel.R;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An error is reported to the server's reports URL as JSON, with the crash toast. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Before
    public void startServer() throws Exception {
        StandIn.start();
    }

    @After
    public void stopServer() throws Exception {
        StandIn.stop();
    }

    @Test
    public void errorReportReachesTheServerWithTheCrashToast() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.settle();
        // The exception is passed straight to the reporter; nothing is thrown in the test itself.
        ACRA.getErrorReporter().handleException(new IllegalStateException("tank gauge broke"));

        StandIn.await("the report to arrive", () -> StandIn.records().getJSONArray("reports").length() == 1);
        JSONObject report = StandIn.records().getJSONArray("reports").getJSONObject(0).getJSONObject("report");
        assertEquals(1, report.getInt("APP_VERSION_CODE"));
        assertEquals("1.0", report.getString("APP_VERSION_NAME"));
        // ANDROID_VERSION is compared with the release string of the SDK the test runs on, not
        // with a fixed value.
        assertEquals(Build.VERSION.RELEASE, report.getString("ANDROID_VERSION"));
        assertTrue(report.has("PHONE_MODEL") && report.has("CUSTOM_DATA"));
        assertTrue(report.getString("STACK_TRACE").contains("IllegalStateException: tank gauge broke"));
        // In ACRA an IS_SILENT field marks a silent report. Its absence goes with the crash toast
        // awaited below, and the message argument prints the whole report on failure.
        assertTrue(report.toString(), !report.has("IS_SILENT"));
        JSONArray log = StandIn.log();
        // The newest entry in the request log must be the report upload: a POST to /reports on the
        // expected host.
        JSONObject request = log.getJSONObject(log.length() - 1);
        assertEquals("POST /reports app.fuel-delivery.example", request.getString("method") + " " + request.getString("path") + " " + request.getString("host"));
        StandIn.await("the crash toast", () -> activity.getString(R.string.crash_toast_text).equals(ShadowToast.getTextOfLatestToast()));
    }
}
