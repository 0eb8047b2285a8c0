/*
 * Runs the app once as a test and prints each visible result instead of asserting it. It prints
 * the page loaded in the web view, the action bar state, the requested permissions and the update
 * dialog if one shows within five seconds. When a tap is given, it also prints what tapping did,
 * the files in Download and the install intent, along with how many bytes an installer could read
 * through it.
 */
package bet.adv.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: opens the app the way the launcher does, with Robolectric as its Android host, and prints what the user sees.
 * -Dserve=DIR: the folder the update server serves; -Dtap=positive|negative: the button to tap in the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        String serve = System.getProperty("serve");
        // A relative -Dserve path is resolved against the JVM's working directory before it
        // reaches the server.
        MainActivity activity = Device.launch(serve == null ? null : new File(serve).getAbsoluteFile()).get();
        System.out.println("page loaded: " + shadowOf((WebView) activity.findViewById(R.id.geckoview)).getLastLoadedUrl());
        System.out.println("action bar showing: " + activity.getSupportActionBar().isShowing());
        System.out.println("permissions asked: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // Whatever dialog was shown last within 5 s is taken as the update dialog and cast to
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) Device.await(ShadowDialog::getLatestDialog, 5000);
        System.out.println("update dialog: " + (dialog == null ? "none" : "\"" + shadowOf(dialog).getMessage() + "\""));
        String tap = System.getProperty("tap");
        // Without a dialog or a tap property, the run ends after the dialog line.
        if (dialog == null || tap == null) return;
        // Any tap value other than "positive" taps the negative button.
        Device.tap(dialog, "positive".equals(tap) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        System.out.println("tapped " + tap + "; dialog showing: " + dialog.isShowing());

        // A positive tap waits up to 30 s for the download and install intent; a negative tap
        // expects none, so 1 s is enough.
        Intent install = Device.await(shadowOf(activity)::getNextStartedActivity, "positive".equals(tap) ? 30000 : 1000);
        // launch created this folder, so listFiles gives an array here.
        for (File file : Device.downloads().listFiles()) {
            System.out.println("saved: " + file + " (" + file.length() + " bytes)");
        }
        if (install == null) return;
        System.out.println("install intent: " + install.getAction() + " " + install.getData() + " " + install.getType());
        // Reads the APK through the content resolver from the intent's URI, the same way an
        // installer would receive it.
        try (InputStream apk = activity.getContentResolver().openInputStream(install.getData())) {
            System.out.println("installer reads: " + apk.readAllBytes().length + " bytes");
        }
    }
}
