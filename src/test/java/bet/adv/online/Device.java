/*
 * Prepares the simulated device for a run and then drives it. launch creates the external Download
 * folder and registers an activity that accepts APK view intents. When given a folder, it has the
 * update server serve that folder. It then starts MainActivity through the package's launcher
 * intent. tap and await run the main looper so that queued work finishes before a caller checks
 * the result, and both act on an activity that launch has already started.
 */
package bet.adv.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import update.UpdateServer;

/** The device's part around the app, shared by the start and the tests: Download folder, package installer, update server. */
final class Device {
    /**
     * The MIME type that the installer's filter accepts; UpdateTest compares the install intent's
     * type with it.
     */
    static final String APK_TYPE = "application/vnd.android.package-archive";

    private Device() {
    }

    static File downloads() {
        return new File(Environment.getExternalStorageDirectory(), "Download");
    }

    static ActivityController<MainActivity> launch(File served) throws Exception {
        // Created before the app starts because the tests expect the downloaded APK to be saved in
        // this folder.
        downloads().mkdirs();
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager device = shadowOf(packageManager);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        // Registers an activity whose filter matches ACTION_VIEW with the APK type, so that an
        // install intent has a target on this device.
        device.addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType(APK_TYPE);
        device.addIntentFilterForActivity(installer, filter);
        // With null, serve is skipped; a server started by an earlier call in the same JVM stays
        // up, because UpdateServer keeps it in a static field.
        if (served != null) UpdateServer.serve(served);
        Intent launcher = packageManager.getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Taking the permission request off the queue here means a caller's later
        // getNextStartedActivity returns the install intent rather than this request.
        shadowOf(controller.get()).getNextStartedActivity(); // the permission request, taken by the permission controller
        return controller;
    }

    static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the tasks the click posted, such as the dismiss, before the caller checks
        // the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until poll gives a value or the time is up; null then. */
    static <T> T await(Supplier<T> poll, long millis) throws InterruptedException {
        // The deadline is fixed before the first poll, and poll runs at least once, even when
        // millis is 0.
        long end = System.currentTimeMillis() + millis;
        T value;
        while ((value = poll.get()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A 20 ms pause lets background threads progress; 5000 ms allows about 250 polls
            // before null is returned.
            Thread.sleep(20);
        }
        return value;
    }
}
