/*
 * Tests the update check end to end through the update server. Each test writes a release JSON and
 * an APK into a temporary folder, launches the app with that folder served and waits for the
 * update dialog. The cases are: the same version or an empty URL offers nothing; a positive tap
 * saves the APK to Download and starts an ACTION_VIEW intent with a file-provider URI; a negative
 * tap starts and saves nothing. The last case checks that VersionUtils rejects a release that is
 * not JSON and an APK that is missing.
 */
package bet.adv.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The first test shows that the app treats this version as newer than its own
     * BuildConfig.VERSION_NAME.
     */
    private static final String NEWER = "20240101.2aaab83";
    private static final String APK_URL = "https://update.vendor.example/app-online/new.apk";
    /**
     * Arbitrary bytes; the saved file and the stream the installer reads must both match them.
     */
    private static final byte[] APK = "PK apk bytes".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private void launchWithRelease(String release) throws Exception {
        // The server maps the request path onto this root, so APK_URL's path /app-online/new.apk
        // is found at root/app-online/new.apk.
        File dir = new File(served.getRoot(), "app-online");
        dir.mkdirs();
        Files.write(new File(dir, "brand.example_release.json").toPath(), release.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "new.apk").toPath(), APK);
        Device.launch(served.getRoot());
    }

    /** Launches with the given release served; the update dialog that shows within millis, or null. */
    private AlertDialog offered(String version, String url, long millis) throws Exception {
        // The count is taken before launching so that a dialog from an earlier launch in the same
        // test is not mistaken for a new one; the first test launches three times.
        int shown = ShadowDialog.getShownDialogs().size();
        launchWithRelease("{\"latest\": {\"version\": \"" + version + "\", \"url\": \"" + url + "\"}}");
        // Returns null until a dialog beyond the earlier count is shown.
        return (AlertDialog) Device.await(() -> ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null, millis);
    }

    private static void tap(AlertDialog dialog, int button) {
        Device.tap(dialog, button);
        // Every tap, positive or negative, must close the dialog.
        assertFalse(dialog.isShowing());
    }

    private static File saved() {
        // The file name the test expects the app to save under; it does not contain NEWER.
        return new File(Device.downloads(), "bet.adv.online-v20230314.1fffb72.apk");
    }

    @Test
    public void onlyANewerReleaseWithAnApkIsOffered() throws Exception {
        // Cases expected to give no dialog wait only 2 s, because a null result always uses the
        // full wait.
        assertNull(offered(BuildConfig.VERSION_NAME, APK_URL, 2000));
        // A newer version with an empty URL must not be offered.
        assertNull(offered(NEWER, "", 2000));
        AlertDialog dialog = offered(NEWER, APK_URL, 5000);
        assertEquals("A new version is available. Update now?", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void positiveSavesTheApkAndHandsItToTheInstaller() throws Exception {
        tap(offered(NEWER, APK_URL, 5000), DialogInterface.BUTTON_POSITIVE);
        Application app = RuntimeEnvironment.getApplication();
        // The install intent is looked up on the application's shadow, not on the activity's.
        Intent install = Device.await(shadowOf(app)::getNextStartedActivity, 5000);
        assertArrayEquals(APK, Files.readAllBytes(saved().toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Device.APK_TYPE, install.getType());
        // The URI uses the package name's fileprovider authority and a download path segment
        // ending in the saved file's name.
        assertEquals("content://bet.adv.online.fileprovider/download/" + saved().getName(), install.getDataString());
        // Reading through the content resolver checks that the provider resolves the URI back to
        // the saved bytes.
        try (InputStream apk = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(APK, apk.readAllBytes());
        }
    }

    @Test
    public void negativeClosesTheDialogAndFetchesNothing() throws Exception {
        tap(offered(NEWER, APK_URL, 5000), DialogInterface.BUTTON_NEGATIVE);
        // One second with no started activity counts as nothing being handed to the installer.
        assertNull(Device.await(shadowOf(RuntimeEnvironment.getApplication())::getNextStartedActivity, 1000));
        assertFalse(saved().exists());
    }

    @Test
    public void unreadableReleaseGivesNoJsonAndMissingApkIsNotSaved() throws Exception {
        // HTML takes the place of the release JSON, so the endpoint returns a body that does not
        // parse.
        launchWithRelease("<html>not json</html>");
        // getResponseJson gives null for the unreadable release instead of throwing.
        assertNull(VersionUtils.getResponseJson(VersionUtils.getCheckEndpoint()));
        // missing.apk is not in the served folder, so the server answers 404 and the save reports
        // false.
        assertFalse(VersionUtils.saveResponseOutput("https://update.vendor.example/app-online/missing.apk", saved().getPath()));
    }
}
