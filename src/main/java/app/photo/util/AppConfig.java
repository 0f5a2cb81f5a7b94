/*
 * Copies MyApplication.appFolderName once, when AppConfig is first loaded; later reassignments
 * there are not picked up.
 */
package app.photo.util;

import com.application.MyApplication;

/**
 * App-wide settings. The app folder is the one MyApplication names (and R.string.folder_name).
 */
public class AppConfig {
    public static String appFolderName = MyApplication.appFolderName;
}
