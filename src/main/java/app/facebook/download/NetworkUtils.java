/*
 * Reports whether the device has an active network, meaning ConnectivityManager returns non-null
 * active network info.
 */
package app.facebook.download;

import android.content.Context;
import android.net.ConnectivityManager;

public final class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception ignored) {
        }

        return connectivityManager.getActiveNetworkInfo() != null;

    }
}
