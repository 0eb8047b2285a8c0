/*
 * Launches the app with nothing served and checks the first screen. The test expects the web
 * view's last loaded URL to be the brand page and the action bar to be hidden. It also expects
 * exactly three permissions, requested in a fixed order. It then recreates the activity and checks
 * that the new instance loads the same page again.
 */
package bet.adv.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PAGE = "https://brand.example/?utm_source=vendor-mobile-app";

    @Test
    public void launchShowsTheBrandSiteFullScreenAndAsksForPermissions() throws Exception {
        ActivityController<MainActivity> controller = Device.launch(null);
        MainActivity activity = controller.get();
        assertEquals(PAGE, shadowOf((WebView) activity.findViewById(R.id.geckoview)).getLastLoadedUrl());
        assertFalse(activity.getSupportActionBar().isShowing());
        // assertArrayEquals compares element by element, so a different order or count of
        // permissions fails.
        assertArrayEquals(new String[] {"android.permission.REQUEST_INSTALL_PACKAGES",
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // recreate builds a new activity instance, which must load the page itself rather than
        // keep the old view.
        activity = controller.recreate().get();
        assertEquals(PAGE, shadowOf((WebView) activity.findViewById(R.id.geckoview)).getLastLoadedUrl());
    }
}
