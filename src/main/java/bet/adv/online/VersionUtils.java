/*
 * Helpers for the update check and install: fetching a URL as text or JSON, saving a response to a
 * file, comparing the remote version with the build's, and handing a saved APK to the system
 * installer. The network and parse helpers report failure by printing the stack trace and
 * returning null or false instead of throwing, so callers test the result at each step.
 * getResponseJson chains getResponseString and getJsonFromString. getVersionName and
 * getPackageName both read getPackInfo and fall back to an empty string.
 */
package bet.adv.online;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionUtils {

    /**
     * Reads the body line by line; readLine drops line breaks, so the lines are joined with
     * nothing between them, which still leaves JSON parseable. A failure while reading returns
     * whatever was read so far, possibly an empty string; a failure while connecting returns null.
     */
    private static String getResponseString(String endpoint) {
        if (endpoint == null || endpoint.isEmpty()) return null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(endpoint);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            StringBuilder builder = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream())
            )) {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the body has been returned, so the connection is
            // always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Streams the body to filename in 64 KiB chunks (1024 * 64 = 65536 bytes) and returns true
     * only when the copy reaches end of stream. A read or write failure returns false and leaves
     * whatever was already written in the file.
     */
    public static boolean saveResponseOutput(String endpoint, String filename) {
        System.out.println("endpoint: " + endpoint);
        System.out.println("filename: " + filename);
        if (endpoint == null || endpoint.isEmpty() || filename == null || filename.isEmpty()) return false;
        HttpURLConnection connection = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(endpoint);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            fileOutputStream = new FileOutputStream(filename);
            try (BufferedInputStream input = new BufferedInputStream(connection.getInputStream())) {
                byte[] buff = new byte[1024 * 64];
                int count;
                while ((count = input.read(buff)) != -1) {
                    fileOutputStream.write(buff, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (fileOutputStream != null) try {
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static JSONObject getJsonFromString(String response) {
        if (response == null || response.isEmpty()) return null;
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getResponseJson(String endpoint) {
        String json = getResponseString(endpoint);
        // A null body and an empty body are both treated as no response.
        if (json == null || json.isEmpty()) return null;
        return getJsonFromString(json);
    }

    /**
     * The ABI only decides whether a URL is returned; the URL itself is fixed and does not contain
     * it.
     */
    public static String getCheckEndpoint() {
        String abi = getAbi();
        if (abi == null || abi.isEmpty()) return null;
        return "https://update.vendor.example/app-online/brand.example_release.json";
    }

    private static String getAbi() {
        String[] arr = Build.SUPPORTED_ABIS;
        if (arr == null || arr.length == 0) return null;
        System.out.println("abi: " + Arrays.asList(arr));
        // SUPPORTED_ABIS lists ABIs in order of preference, so the first entry is the device's
        // primary ABI.
        return arr[0];
    }

    /**
     * True only when latest.version equals BuildConfig.VERSION_NAME exactly; a null object, a
     * missing key or a wrong type all yield false, the same as a differing version.
     */
    public static boolean isSameVersion(JSONObject json) {
        if (json == null) return false;
        try {
            System.out.println("local: " + BuildConfig.VERSION_NAME);
            System.out.println("remote: " + json.getJSONObject("latest").getString("version"));
            return BuildConfig.VERSION_NAME.equals(json.getJSONObject("latest").getString("version"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads "url" from the object passed in, which the caller takes from the response's "latest"
     * object; a missing key gives null.
     */
    public static String getApkEndpoint(JSONObject json) {
        if (json == null) return null;
        String url;
        try {
            url = json.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return url;
    }

    public static void installApkFile(Context context, File file) {
        Uri installUri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + ".fileprovider";
            installUri = FileProvider.getUriForFile(context, authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            installUri = Uri.fromFile(file);
        }
        intent.setDataAndType(installUri, "application/vnd.android.package-archive");
        // The installer starts only if some activity can handle the intent; otherwise nothing
        // happens.
        List<ResolveInfo> resList = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resList.size() > 0) {
            context.startActivity(intent);
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackInfo(context);
        return (packageInfo != null) ? packageInfo.versionName : "";
    }

    public static String getPackageName(Context context) {
        PackageInfo packageInfo = getPackInfo(context);
        return (packageInfo != null) ? packageInfo.packageName : "";
    }

    /**
     * Returns null when the package can't be found; the two getters above turn that into an empty
     * string.
     */
    public static PackageInfo getPackInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }
}
