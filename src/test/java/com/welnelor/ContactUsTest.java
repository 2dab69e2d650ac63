/*
 * Drives the contact-us screen of a signed-in home activity and checks the company's name, phone
 * and address fields, the mail chooser and the map marker. The server is started before each test
 * and stopped after it. Between visits the test edits company_table through DbHelper, goes back
 * and reopens the screen so it shows the edited data: first with an unparseable latitude, then
 * with the table empty. openContactUs reopens the screen and captures its map. assertMarker checks
 * that one marker and the camera sit on the expected point.
 */
package com.welnelor;

import static com.welnelor.StandIn.idle;
import static com.welnelor.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.welnelor.Activity.ContactUsFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.dbadapter.DbHelper;
import com.welnelor.jamfuel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contact us shows the stored company, its e-mail link and its place on the map. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Before
    public void startServer() throws Exception {
        StandIn.start();
    }

    @After
    public void stopServer() throws Exception {
        StandIn.stop();
    }

    @Test
    public void contactUsShowsCompanyMailLinkAndMarker() throws Exception {
        HomeActivity activity = StandIn.launchSignedIn();
        GoogleMap map = openContactUs(activity);
        View screen = activity.findViewById(R.id.container);
        assertEquals("Prairie Fuel Co.", text(screen, R.id.tv_company_name));
        assertEquals("2175550100", text(screen, R.id.tv_phone));
        assertEquals("400 Depot Rd, Springfield, IL", text(screen, R.id.tv_address));

        // The e-mail row starts a chooser whose wrapped intent is a SENDTO with a mailto URI built
        // from the stored address.
        activity.findViewById(R.id.ll_email).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:office@prairiefuel.example", mail.getDataString());

        assertMarker(map, 39.7817, -89.6501);

        // Coordinates that do not parse put the marker at 0,0.
        SQLiteDatabase db = DbHelper.getInstance(activity).openToWrite();
        // Only latititue is changed, so the marker moving to 0,0 shows that an unparseable
        // coordinate is read as zero rather than skipped.
        db.execSQL("UPDATE company_table SET latititue = ?", new Object[]{"unknown"});
        DbHelper.getInstance(activity).close();
        // Going back and tapping the button again builds the screen anew, and it must show the
        // edited row, not the one seen before.
        activity.onBackPressed();
        idle();
        assertMarker(openContactUs(activity), 0, 0);

        // With no company stored: an untitled marker at 0,0, and mail with no address.
        DbHelper.getInstance(activity).openToWrite().delete("company_table", null, null);
        DbHelper.getInstance(activity).close();
        activity.onBackPressed();
        idle();
        map = openContactUs(activity);
        // With no row, the title is empty rather than the name-and-address text, and the mail link
        // below carries a bare mailto: with no address.
        assertEquals("", map.getMarkers().get(0).getTitle());
        assertEquals(0, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        activity.findViewById(R.id.ll_email).performClick();
        mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
    }

    private static GoogleMap openContactUs(HomeActivity activity) {
        activity.findViewById(R.id.btn_home_contact_us).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof ContactUsFrag);
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the anonymous callback hand the map back out. It is read only
        // after idle(), by which point the callback must have filled it, or the method returns
        // null.
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    private static void assertMarker(GoogleMap map, double latitude, double longitude) {
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        // The title must start with the name, a newline and the address parts joined by commas
        // with no spaces. The message argument prints the actual title when this fails.
        assertTrue(marker.getTitle(), marker.getTitle().startsWith("Prairie Fuel Co.\n400 Depot Rd,Springfield,IL"));
        assertEquals(latitude, marker.getPosition().latitude, 1e-9);
        assertEquals(longitude, marker.getPosition().longitude, 1e-9);
        // The camera must be centred on the marker at zoom 12, both for real coordinates and for
        // the 0,0 fallback.
        assertEquals(latitude, map.getCameraTarget().latitude, 1e-9);
        assertEquals(longitude, map.getCameraTarget().longitude, 1e-9);
        assertEquals(12f, map.getCameraZoom(), 0f);
    }
}
