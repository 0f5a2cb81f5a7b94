/*
 * Holds process-wide state as an Application subclass: onCreate publishes the single instance
 * through static accessors and registers lifecycle callbacks that keep a weak reference to the
 * activity in front. loadImages builds a gallery index by querying the device's image store,
 * groups rows by bucket id into folderImages and records each id once in bucketIds, in order of
 * first appearance. It then adds a synthetic bucket "-1" from a directory scan. getImagesForFolder
 * and getFolderImages read that index, reset drops it, and addImage fills the shared static
 * imageList. The static accessors depend on onCreate having run.
 */
package com.application;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.Eldero.activity.SuitEditorActivity;
import com.lormeza.neon.photo.editor.activity.ActivityMainScreen;
import com.lormeza.neon.photo.editor.activity.DripArtCategoryActivity;
import com.lormeza.neon.photo.editor.activity.DripEffectActivity;
import com.lormeza.neon.photo.editor.model.CropPathMap;
import com.lormeza.neon.photo.editor.model.ImageData;
import com.peltania.activity.ImageSelectionActivity;
import com.calnodor.ScratchActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends MultiDexApplication {

    /**
     * Set in onCreate and null until then, so getAppContext throws a NullPointerException if
     * called earlier.
     */
    public static MyApplication instance;


    public static Context getAppContext() {
        return instance.getApplicationContext();
    }


    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Maps a bucket id to the images found in it; null until loadImages runs, and null again after
     * reset.
     */
    public HashMap<String, ArrayList<ImageData>> folderImages;

    /**
     * Each bucket id seen by loadImages, once, in order of first appearance; reset leaves it as it
     * is.
     */
    public ArrayList<String> bucketIds;

    public String selectedFolder = "";

    /**
     * Static and final, so one list is shared by every caller for the life of the process; reset
     * empties it but never replaces it.
     */
    public static final ArrayList<ImageData> imageList = new ArrayList<>();

    /**
     * Weak, so holding it does not keep an activity alive; the referent may already be collected
     * when it is read.
     */
    public static WeakReference<Activity> currentActivity;

    public static boolean themeDownloadRunning = false;

    public int limit = Integer.MAX_VALUE;

    public static boolean cacheReady = false;


    public static ActivityMainScreen mainScreenActivity;

    public static DripArtCategoryActivity dripArtCategoryActivity;

    public static DripEffectActivity dripEffectActivity;

    public static SuitEditorActivity suitEditorActivity;

    public static ScratchActivity scratchActivity;

    public static ImageSelectionActivity imageSelectionActivity;

    /**
     * Emptied together with the image list by reset.
     */
    public static ArrayList<CropPathMap> cropPaths = new ArrayList<>();

    public static String appFolderName = "Text On Photo";

    /**
     * loadImages fills each of these bucket ids from the last matching row, and each stays null if
     * no row matched; reset does not clear them.
     */
    public static String cameraBucketId = null;

    public static String whatsAppBucketId = null;

    public static String xenderBucketId = null;

    public static String screenshotBucketId = null;

    public static String statusSaverBucketId = null;

    public static String instaSaverBucketId = null;

    public static int selectionLimit = 5;

    // Getter, Setter cho Activity hiện tại
    public static Activity getCurrentActivity() {
        // Null when no activity has been set yet or when the referenced one has been collected.
        if (currentActivity != null && currentActivity.get() != null) {
            return currentActivity.get();
        }
        return null;
    }

    public static void setCurrentActivity(Activity activity) {
        // Replaces the previous reference; called from onActivityCreated and onActivityResumed.
        currentActivity = new WeakReference<>(activity);
    }


    /**
     * Appends to the shared static list and bumps imageCount on the added item, so adding the same
     * item twice stores it twice and counts it twice.
     */
    public void addImage(ImageData img) {
        imageList.add(img);
        Log.e("@@_@@", "Size of Og : " + imageList.size());
        img.imageCount++;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files so classes in them can be resolved; it follows
        // super.attachBaseContext, which supplies the context it reads.
        MultiDex.install(this);
    }

    public void reset() {
        // With the map nulled, getFolderImages hands out a fresh empty map until loadImages runs
        // again; bucketIds and the bucket id fields keep their values.
        folderImages = null;
        getImages().clear();
        cropPaths.clear();
    }

    public HashMap<String, ArrayList<ImageData>> getFolderImages() {
        // The empty map returned for null is not stored, so entries put into it are lost.
        return folderImages != null ? folderImages : new HashMap<>();
    }

    public void loadImages() {
        Cursor cursor = null;
        try {
            // Both collections are replaced up front, so a second call starts from scratch even if
            // the query then fails.
            bucketIds = new ArrayList<>();
            folderImages = new HashMap<>();

            String[] projection = {MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.DATA};

            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Images.ImageColumns.DATA + " not like '%/CropTempImg/%'";
            // Rows whose path contains a /CropTempImg/ segment are left out, and results come
            // sorted by file path, descending, not by date.
            cursor = getContentResolver().query(imageUri, projection,
                    selection, null, MediaStore.Images.ImageColumns.DATA + " DESC");

        } catch (Exception e) {
            Log.d("Excepation", "Error : " + e.getMessage());
            e.printStackTrace();
        }

        // If the query threw, cursor is still null and the row scan is skipped, leaving only what
        // the status scan below adds.
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                    int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);

                    // Fixed folder prefixes, matched against each row's path below to label
                    // well-known buckets.
                    String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";
                    File externalStorage = Environment.getExternalStorageDirectory();
                    String whatsAppPath = externalStorage.getAbsolutePath() + File.separator + "WhatsApp" + File.separator + "Media" +
                            File.separator + "WhatsApp Images";
                    String xenderPath = externalStorage.getAbsolutePath() + File.separator + "Xender" + File.separator + "image";
                    String statusSaverPath = externalStorage.getAbsolutePath() + File.separator + appFolderName + "/Whatsapp Status Saver/";
                    String instaSaverPath = externalStorage.getAbsolutePath() + File.separator + appFolderName + "/InstaSaver/";
                    do {
                        ImageData data = new ImageData();
                        data.imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        data.imageThumbnail = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

                        // In a do-while, continue jumps to the moveToNext condition, so a .gif row
                        // is skipped without ending the scan; the check is case-sensitive, so .GIF
                        // files are kept.
                        if (data.imagePath.endsWith(".gif")) {
                            continue;
                        }

                        String bucketName = cursor.getString(bucketNameColumn);
                        String bucketId = cursor.getString(bucketIdColumn);
                        if (!bucketIds.contains(bucketId)) {
                            bucketIds.add(bucketId);
                        }

                        // A bucket's first row creates its list, which the put below stores; later
                        // rows append to that same list.
                        ArrayList<ImageData> tempImages = folderImages.get(bucketId);
                        if (tempImages == null) {
                            tempImages = new ArrayList<>();
                        }
                        data.folderName = bucketName;
                        tempImages.add(data);

                        // Only the first matching test applies, so a path under the camera folder
                        // that also contains Screenshot counts as camera; each match overwrites
                        // the field, so it ends up holding the bucket of the last matching row in
                        // the descending order.
                        if (data.imagePath.contains(cameraPath)) {
                            cameraBucketId = bucketId;
                        } else if (data.imagePath.contains(whatsAppPath)) {
                            whatsAppBucketId = bucketId;
                        } else if (data.imagePath.contains(xenderPath)) {
                            xenderBucketId = bucketId;
                        } else if (data.imagePath.contains("Screenshot")) {
                            screenshotBucketId = bucketId;
                        } else if (data.imagePath.contains(statusSaverPath)) {
                            statusSaverBucketId = bucketId;
                        } else if (data.imagePath.contains(instaSaverPath)) {
                            instaSaverBucketId = bucketId;
                        }

                        if (tempImages.size() > 0) {
                            folderImages.put(bucketId, tempImages);
                        }

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {

        }

        // Closed however the scan ended; an exception during the scan leaves the index holding the
        // rows read so far.
        if (cursor != null) {
            cursor.close();
        }


        // Files in this folder are listed directly rather than read from the image store, and are
        // grouped under the made-up bucket id "-1".
        File whatsAppStatusFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");
        // listFiles gives null when the folder is missing or cannot be read, and the "-1" bucket
        // is then absent.
        File[] whatsAppStatus = whatsAppStatusFiles.listFiles();
        if (whatsAppStatus != null) {
            if (whatsAppStatus != null) {
                for (File file : whatsAppStatus) {
                    // Only .jpg, .jpeg and .png names pass, matched case-sensitively; for example,
                    // three .jpg files add "-1" to bucketIds once and put three entries under "-1"
                    // in folderImages.
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".png")) {
                        ImageData data = new ImageData();
                        data.imagePath = file.getAbsolutePath();
                        data.imageThumbnail = file.getAbsolutePath();

                        if (!bucketIds.contains("-1")) {
                            bucketIds.add("-1");
                        }

                        ArrayList<ImageData> tempImages = folderImages.get("-1");
                        if (tempImages == null) {
                            tempImages = new ArrayList<>();
                        }
                        data.folderName = "Whatsapp Status";
                        tempImages.add(data);


                        if (tempImages.size() > 0) {
                            folderImages.put("-1", tempImages);
                        }
                    }
                }
            }
        }
    }


    public ArrayList<ImageData> getImagesForFolder(String id) {
        // An unknown id or an unloaded index yields a new empty list that is not stored in the
        // map.
        ArrayList<ImageData> tempImages = getFolderImages().get(id);
        if (tempImages == null) {
            tempImages = new ArrayList<>();
        }

        return tempImages;
    }

    public String getSelectedFolder() {
        return selectedFolder;
    }


    public ArrayList<ImageData> getImages() {
        return imageList;
    }

    public void setSelectedFolder(String folder) {
        this.selectedFolder = folder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the static accessors work for everything started after this point.
        instance = this;
        // getCurrentActivity follows the activity in front: each one from its creation, and again
        // whenever it resumes.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
