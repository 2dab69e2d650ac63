/*
 * Launches the home activity through Robolectric's full lifecycle and checks where it lands: an
 * action bar, HomeFrag in the container that is also the activity's current fragment, and every
 * home screen button visible.
 */
package com.welnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.Button;

import com.welnelor.Activity.HomeActivity;
import com.welnelor.jamfuel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher shows the home screen with a button for each screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void startServer() throws Exception {
        StandIn.start();
    }

    @After
    public void stopServer() throws Exception {
        StandIn.stop();
    }

    @Test
    public void launchShowsHomeWithOneButtonPerScreen() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(activity.getSupportActionBar());
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("HomeFrag", home.getClass().getSimpleName());
        // getCurrentFragment must return the very fragment instance in the container, not just one
        // of the same class.
        assertSame(home, activity.getCurrentFragment());
        int[] buttons = {R.id.btn_home_order_fuel, R.id.btn_home_profile, R.id.btn_home_coupons,
                R.id.btn_home_quotes, R.id.btn_home_messages, R.id.btn_home_contact_us};
        for (int id : buttons) {
            Button button = activity.findViewById(id);
            // isShown also needs every ancestor to be visible, so a button inside a hidden layout
            // fails this check.
            assertTrue(button.isShown());
        }
    }
}
