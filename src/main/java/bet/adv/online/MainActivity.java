/*
 * Shows a full-screen GeckoView page and offers in-app updates. onCreate asks for install and
 * storage permissions, builds the update dialog, starts a background version check, then loads the
 * start page into a GeckoSession kept in static fields. The checker thread stores the newer APK
 * URL in downloadApkEndpoint and posts the dialog to the main thread. A positive answer hands that
 * URL to startDownloadApk, which saves the APK on another thread and launches the system
 * installer.
 */
package bet.adv.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoView;

public class MainActivity extends AppCompatActivity {

    /**
     * URL of the newer APK. The version-check thread writes it and the dialog's positive button
     * reads it. It stays null until a newer version is found.
     */
    private String downloadApkEndpoint;

    private AlertDialog updateAlertDialog;

    /**
     * Static so the runtime and session outlive activity recreation; GeckoView allows only one
     * GeckoRuntime per process, so it is created once and reused.
     */
    private static GeckoRuntime geckoRuntime;
    private static GeckoSession geckoSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        List<String> permissions = Arrays.asList(
                "android.permission.REQUEST_INSTALL_PACKAGES",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        );

        requestPermissions(MainActivity.this, permissions);
        // The dialog must exist before the checker starts, because the checker's worker thread may
        // post updateAlertDialog.show() as soon as the response arrives.
        updateAlertDialog = getAlertDialog();
        startVersionChecker();
        getGeckoSession().loadUri("https://brand.example/?utm_source=vendor-mobile-app");
    }

    /**
     * Asks only for permissions not yet granted, all in one request with code 1; a null or empty
     * list, or one whose permissions are all granted, asks for nothing.
     */
    private void requestPermissions(Activity activity, List<String> requestPermissionList) {
        if (requestPermissionList != null && !requestPermissionList.isEmpty()) {
            // Check the permissions you need.
            List<String> permissions = new ArrayList<>();
            for (String permission : requestPermissionList) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }
            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(activity,
                        permissions.toArray(new String[0]),
                        1
                );
            }
        }
    }

    /**
     * Creates and opens the shared session on the first call only; every call then attaches it to
     * this activity's GeckoView, so a recreated activity shows the same session.
     */
    private GeckoSession getGeckoSession() {
        if (geckoSession == null) {
            geckoSession = new GeckoSession();
            geckoSession.setContentDelegate(new GeckoSession.ContentDelegate() {
            });
            if (geckoRuntime == null) {
                geckoRuntime = GeckoRuntime.create(this);
            }
            geckoSession.open(geckoRuntime);
        }
        GeckoView view = findViewById(R.id.geckoview);
        view.setSession(geckoSession);
        return geckoSession;
    }

    private AlertDialog getAlertDialog() {
        // One listener serves both buttons: positive starts downloading downloadApkEndpoint, and
        // either button then cancels the dialog.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                startDownloadApk(downloadApkEndpoint);
            }
            updateAlertDialog.cancel();
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(R.string.message)
                .setPositiveButton(R.string.positive, listener)
                .setNegativeButton(R.string.negative, listener);
        return builder.create();
    }

    /**
     * Each call uses a fresh single-thread executor; shutdown lets the queued task finish and then
     * ends the thread. A null or empty endpoint does nothing.
     */
    private void startDownloadApk(String endpoint) {
        System.out.println("download: " + endpoint);
        if (endpoint == null || endpoint.isEmpty()) return;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
            // Example: package a.b with version name 1.2 gives <external
            // storage>/Download/a.b-v1.2.apk.
            String filename = path + "/" + VersionUtils.getPackageName(this) + "-v" + VersionUtils.getVersionName(this) + ".apk";
            // The installer is launched only when the whole response was written to the file.
            if (!VersionUtils.saveResponseOutput(endpoint, filename)) return;
            VersionUtils.installApkFile(this, new File(filename));
        });
        executor.shutdown();
    }

    private void startVersionChecker() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        // The endpoint is null when the device reports no ABI, and then no check runs.
        String endpoint = VersionUtils.getCheckEndpoint();
        if (endpoint == null || endpoint.isEmpty()) return;
        executor.execute(() -> {
            JSONObject object = VersionUtils.getResponseJson(endpoint);
            if (object == null) return;
            // isSameVersion also returns false on malformed JSON, so in that case it is the
            // missing "latest" object in the next step that stops the check.
            if (VersionUtils.isSameVersion(object)) return;
            JSONObject latest;
            try {
                latest = object.getJSONObject("latest");
            } catch (JSONException e) {
                return;
            }
            String url = VersionUtils.getApkEndpoint(latest);
            if (url == null || url.isEmpty()) return;
            downloadApkEndpoint = url;
            // Dialogs must be shown on the UI thread, so the show call is posted to the main
            // looper.
            handler.post(() -> updateAlertDialog.show());
        });
        executor.shutdown();
    }
}
