/*
 * Static helpers for activities: requesting and checking the storage write permission, styling the
 * status and navigation bars, and sharing several files at once through the app's FileProvider.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lormeza.neon.photo.editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class AppUtils {

    @SuppressLint("NewApi")
    public static void requestStoragePermission(Activity activity, int requestCode) {
        // Activity.requestPermissions exists only from API 23 onward, which the lint suppression
        // hides. Below API 23, hasStoragePermission already returns true.
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public static boolean hasStoragePermission(Context context) {
        // Below API 23 permissions are granted at install time, so the check short-circuits to
        // true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowPermissionRationale(Activity activity) {
        // This Activity method also exists only from API 23 onward.
        return activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void applyTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable drawable = activity.getResources().getDrawable(R.drawable.toolbar_bg_gradient);
            // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, setStatusBarColor has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.white));
            window.setBackgroundDrawable(drawable);
        }
    }

    public static void shareFiles(AppCompatActivity activity, ArrayList<String> paths) {
        // A null or empty list starts nothing.
        if (paths != null && paths.size() != 0) {
            ArrayList<Uri> uris = new ArrayList<>();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            // The wildcard type lets one intent carry files of mixed kinds.
            intent.setType("*/*");
            Iterator<String> it = paths.iterator();
            while (it.hasNext()) {
                // Each path becomes a content URI under the package name plus .provider authority.
                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured paths.
                uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(it.next())));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The intent goes straight to startActivity with no chooser, so a default handler the
            // user has set may receive it.
            activity.startActivity(intent);
        }
    }
}
