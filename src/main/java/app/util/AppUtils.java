package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lormeza.neon.photo.editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class AppUtils {

    /**
     * requestPermissions exists only from API 23, so callers must not reach this on older
     * versions.
     */
    @SuppressLint("NewApi")
    public static void requestStoragePermission(Activity activity, int i) {
        activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, i);
    }

    public static boolean hasStoragePermission(Context context) {
        // Before API 23, permissions are granted at install, so no runtime check applies.
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }

    public static boolean shouldShowPermissionRationale(Activity activity) {
        return activity.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static void applyTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            Drawable drawable = activity.getResources().getDrawable(R.drawable.toolbar_bg_gradient);
            // Integer.MIN_VALUE is FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS; without it,
            // setStatusBarColor has no effect.
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.white));
            window.setBackgroundDrawable(drawable);
        }
    }

    public static void shareFiles(AppCompatActivity appCompatActivity, ArrayList<String> arrayList) {
        // With a null or empty list, nothing is shared and no activity starts.
        if (arrayList != null && arrayList.size() != 0) {
            ArrayList arrayList2 = new ArrayList();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND_MULTIPLE");
            intent.setType("*/*");
            Iterator<String> it = arrayList.iterator();
            while (it.hasNext()) {
                // The authority must match a FileProvider declared in the manifest, and the path
                // must lie in its configured roots; otherwise this throws
                // IllegalArgumentException.
                arrayList2.add(FileProvider.getUriForFile(appCompatActivity, appCompatActivity.getPackageName() + ".provider", new File(it.next())));
            }
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList2);
            appCompatActivity.startActivity(intent);
        }
    }
}
