/*
 * Runs the app's home screen. It loads a list of frame categories and the theme thumbnails of one
 * category, caches both through CategoryStorage, and refreshes either from the server once its
 * cached copy is an hour old or more; the themes fill a three-column grid. A background task lists
 * saved images from external storage into a shared static list for a horizontal strip, and the
 * storage permission flow runs on resume. Most taps first record a numeric action code and show a
 * loaded interstitial, whose close handler opens the recorded screen; with no ad ready, the screen
 * opens at once. Public download callbacks update theme flags and any grid row on screen.
 */
package com.lormeza.neon.photo.editor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

import com.application.MyApplication;
import com.sylevia.activity.SyleViaMainCategoryActivity;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.model.DripTheme;
import com.lormeza.neon.photo.editor.model.FrameCategory;
import com.lormeza.neon.photo.editor.model.SliderItem;
import app.adapters.CreationAdapter;
import app.adapters.DripThemeAdapter;
import app.adapters.SliderAdapter;
import app.frame.tabs.ExitDialogFragment;
import app.prefs.PreferenceStore;
import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;
import com.peltania.activity.ImageSelectionActivity;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.network.RetrofitClient;
import com.retrofit.FrameApi;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.dalbetia.facebook.activity.FacebookMainActivity;
import com.dalbetia.insatgram.activity.MainActivitySaverInstagram;
import com.dalbetia.whtsapp.activity.WhtsappStatusMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is itself the click listener for the create button, passed as this in
 * setClickListeners.
 */
public class ActivityMainScreen extends AppCompatActivity implements View.OnClickListener {


    RelativeLayout noInternetLayout, suitLayout, eldeRoLayout;
    LinearLayout dripArtTemplateLayout;
    Button retryButton;
    RecyclerView dripArtList;
    /**
     * Set only in loadDripThemes. The download callbacks do nothing while it or the adapter is
     * still null, that is, before the theme grid has first been built.
     */
    LinearLayoutManager layoutManager;
    LinearLayout createdImagesLayout;
    /**
     * Set when a storage denial arrives in onRequestPermissionsResult. While it is true, onResume
     * skips the permission check unless returnedFromSettings is also true.
     */
    boolean permissionRequested = false;
    /**
     * Turned true at the end of an onResume that finds openedSettings set, so the resume after
     * that one checks the permission again; that check resets both settings flags.
     */
    boolean returnedFromSettings = false;
    /**
     * Set by openAppSettings just before the system settings screen opens, and read at the end of
     * onResume.
     */
    boolean openedSettings = false;
    DripThemeAdapter dripAdapter;
    /**
     * Model list passed to the theme adapter; the download callbacks change the flags of its items
     * in place.
     */
    ArrayList<DripTheme> dripThemes;
    ArrayList<FrameCategory> frameCategories;
    ImageView createButton;
    TextView dripArtSeeAll, myCreationSeeAll, createdImageTitle, dripArtTemplateTitle;
    RecyclerView createdImageList;
    CreationAdapter createdImageAdapter;
    /**
     * The image-listing task started last; onResume reads its status so that a second one does not
     * start while it runs.
     */
    CreatedImagesLoader createdImagesLoader;
    /**
     * Static and shared: replaced with a new list in setupBanners, cleared in the loader's
     * onPreExecute, filled by scanCreatedImages on the task's background thread, then handed to
     * the creation adapter.
     */
    public static ArrayList<String> createdImagePaths;
    SliderAdapter sliderAdapter;
    SliderView imageSlider;
    ImageView settingImage, myCreationImage;
    ConstraintLayout facebookSaverLayout, instagramSaverLayout, whatsappSaverLayout;
    PreferenceStore prefs;
    InterstitialAd interstitialAd;
    /**
     * Code of the screen to open once the interstitial closes; each tap handler writes it before
     * calling show(). Codes run from 100 to 108, and 103 and 107 open the same screen.
     */
    private int pendingAction;
    /**
     * Storage key of the chosen category's cached theme JSON, "Drip_Art_" plus the category name;
     * set in loadCategories and read by loadDripThemes and by the theme fetch.
     */
    String dripArtCategoryKey;
    /**
     * Id of that same chosen category, sent to the server when its themes are fetched.
     */
    int storyCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        // Kept in a static field of the application class, where other code can reach this
        // instance.
        MyApplication.mainScreenActivity = this;

        // With ads off, interstitialAd stays null and every tap handler opens its screen directly.
        if (ImageUtils.enabled) {
            setupInterstitialAd();
        }
        // The order matters. Views are bound before setupBanners configures the slider.
        // setupBanners creates prefs and the lists that loadCategories uses, so loadCategories has
        // to come last.
        bindViews();
        setupBanners();
        setClickListeners();
        loadCategories();

    }

    /**
     * Chooses between the cached category JSON and a server fetch. A cache younger than one hour
     * is parsed and used. An older one triggers fetchCategories when online, and that fetch saves
     * a new cache and calls this method again. With no cache at all and no network, the retry
     * panel is shown.
     */
    private void loadCategories() {
        //check data of category exist or not
        String catJson = CategoryStorage.loadJson(this, "DripArtCategoryName");

        if (catJson != null) {


            // Emptied first because the retry button and a successful fetch both call this method
            // again, which would otherwise append duplicates.
            if (frameCategories.size() > 0) {
                frameCategories.clear();
            }

            String loadCurTime = String.valueOf(System.currentTimeMillis());
            // Written only by fetchCategories after a successful response; when nothing has been
            // saved yet, the default string is parsed in its place.
            String loadPrevTime = prefs.getString("pref_last_load_time", "1570007491990");

            //Checking interval from previous fetch and current
            Date curDate = new Date(Long.parseLong(loadCurTime));
            Date prevDate = new Date(Long.parseLong(loadPrevTime));
            long diff = curDate.getTime() - prevDate.getTime();
            // toHours truncates, so a gap of 3,599,000 ms gives 0 hours and the cache is used,
            // while 3,600,000 ms gives 1 and a refresh starts. A negative gap, from a clock set
            // back, also counts as under an hour.
            long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
            //Every hour will update data
            if (diffHours < 1) {
                frameCategories.addAll(CategoryStorage.parseFrameCategories(catJson));

                // pick a random category
                int random = (int) (Math.random() * frameCategories.size());
                // Math.random() is below 1, so the index stays in range: with 4 categories, 0.73
                // gives 2.92 and index 2. The chosen category decides which themes the home grid
                // shows, and its key and id stay paired.
                dripArtCategoryKey = "Drip_Art_" + frameCategories.get(random).Cat_Name;
                storyCategoryId = frameCategories.get(random).Id;
                Log.i("TagMainMenuRandom", "Random Drip ID : " + storyCategoryId + " Name : " + dripArtCategoryKey);

                // Loads the chosen category's themes, which may itself start a fetch.
                loadDripThemes();
            } else {
                // Online, the stale list is not parsed here; the fetch's success handler calls
                // this method again with a fresh timestamp.
                if (ImageUtils.isNetworkAvailable(this)) {
                    fetchCategories();
                } else {
                    // Offline, the stale categories are used as they are: one is picked, so its
                    // cached themes can be found.
                    frameCategories.addAll(CategoryStorage.parseFrameCategories(catJson));
                    int random = (int) (Math.random() * frameCategories.size());
                    dripArtCategoryKey = "Drip_Art_" + frameCategories.get(random).Cat_Name;
                    storyCategoryId = frameCategories.get(random).Id;
                    loadDripThemes();
                    Toast.makeText(this, "Internet not available", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            // Nothing is cached, so the network is the only source; offline, the retry panel stays
            // up until the retry button finds a connection.
            if (ImageUtils.isNetworkAvailable(this)) {
                fetchCategories();
            } else {
                showNoInternet();
            }
        }

    }

    /**
     * Fills dripThemes for the category chosen in loadCategories. It reads the cache when the
     * cache exists and the template timestamp is under one hour old, and otherwise calls
     * fetchDripArtTemplates, whose success calls this method again. The grid is built in both
     * cached cases; a fetch started from the cached branch leaves the list empty until that second
     * call.
     */
    private void loadDripThemes() {
        //check data of category exist or not
        String catJson = CategoryStorage.loadJson(getApplicationContext(), this.dripArtCategoryKey);
        Log.i("TagMainMenu", "String of Story Art : " + catJson);

        if (catJson != null) {
            if (dripThemes == null) {
                dripThemes = new ArrayList<>();
            }

            // Cleared so that the second call, after a fetch, does not append to the themes of the
            // first.
            if (dripThemes.size() > 0) {
                dripThemes.clear();
            }

            String loadCurTime = String.valueOf(System.currentTimeMillis());
            // A single timestamp for all template fetches, kept apart from the category timestamp
            // and not tied to any category key.
            String loadPrevTime = prefs.getString("pref_last_load_time_template", "1570007491990");

            //Checking interval from previous fetch and current
            Date curDate = new Date(Long.parseLong(loadCurTime));
            Date prevDate = new Date(Long.parseLong(loadPrevTime));
            long diff = curDate.getTime() - prevDate.getTime();
            long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
            //Every hour will update data
            if (diffHours >= 1) {
                if (ImageUtils.isNetworkAvailable(this)) {
                    fetchDripArtTemplates();
                } else {
                    Toast.makeText(this, "Internet not available", Toast.LENGTH_SHORT).show();
                    // Offline, the stale themes are shown as they are.
                    dripThemes.addAll(CategoryStorage.parseDripThemes(catJson));
                    // The offline flags are derived from the files on disk every time the list is
                    // rebuilt from the cache.
                    markOfflineThemes();
                }
            } else {
                dripThemes.addAll(CategoryStorage.parseDripThemes(catJson));
                markOfflineThemes();
            }

            Log.i("TagMainMenu", "Size of Story Art : " + catJson.length());
            if (catJson.length() > 0) {
                dripArtTemplateLayout.setVisibility(View.VISIBLE);
            } else {
                dripArtTemplateLayout.setVisibility(View.GONE);
            }


            try {
                hideNoInternet();
                dripArtTemplateLayout.setVisibility(View.VISIBLE);
                // A new adapter is made on every call, over the current dripThemes list.
                dripAdapter = new DripThemeAdapter(ActivityMainScreen.this, dripThemes);
                dripArtList.setHasFixedSize(true);
                // Stored in the field that the download callbacks test. With three columns and no
                // span lookup, position 7 sits in row 2, column 1, counting from 0.
                layoutManager = new GridLayoutManager(ActivityMainScreen.this, 3);
                dripArtList.setLayoutManager(layoutManager);
                dripArtList.setAdapter(dripAdapter);
            } catch (Exception e) {
                Log.i("TagMainMenu", "Error :: " + e.getMessage());
                e.printStackTrace();
            }

        } else {
            // No cached themes exist for this category: fetch them, or when offline hide the
            // section and show the retry panel.
            if (ImageUtils.isNetworkAvailable(this)) {
                fetchDripArtTemplates();
            } else {
                dripArtTemplateLayout.setVisibility(View.GONE);
                showNoInternet();
            }
        }
    }

    /**
     * Recomputes each theme's offline flag from whether a file exists at the path
     * getZipFileLocationDrip returns, so a theme whose file was deleted goes back to not
     * available.
     */
    private void markOfflineThemes() {
        for (int i = 0; i < dripThemes.size(); i++) {
            File dirTemp = new File(dripThemes.get(i).getZipFileLocationDrip());
            if(dirTemp.exists()){
                dripThemes.get(i).setAvailableOffline(true);
            } else {
                dripThemes.get(i).setAvailableOffline(false);
            }
        }
    }

    /**
     * Shows the panel that holds the retry button; it does nothing if the panel is already
     * visible.
     */
    private void showNoInternet() {
        if (noInternetLayout.getVisibility() != View.VISIBLE) {
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when a theme download begins. Every theme whose name matches themeName, ignoring
     * case, is marked as downloading, not offline, at progress 0. Its grid row, if laid out now,
     * swaps the download icon for a zeroed progress bar; a row off screen has no holder, so only
     * its model changes.
     */
    public void onDownloadStart(String themeName) {
        Log.i("TagDrip", "Download Start Drip");
        if (layoutManager != null && dripAdapter != null) {
            for (int i = 0; i < dripThemes.size(); i++) {
                if (i <= dripThemes.size() - 1) {
                    if (dripThemes.get(i).getThemeName().equalsIgnoreCase(themeName)) {
                        dripThemes.get(i).setDownloading(true);
                        dripThemes.get(i).setAvailableOffline(false);
                        dripThemes.get(i).setProgress(0);

                        DripThemeAdapter.ThemeViewHolder holder = (DripThemeAdapter.ThemeViewHolder) dripArtList.findViewHolderForAdapterPosition(i);
                        if (holder != null) {
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.downloadProgress.setVisibility(View.VISIBLE);
                            holder.downloadProgress.setProgress(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks each matching theme as downloaded and no longer downloading. A row on screen hides its
     * progress bar and icon and shows the use button. The model's progress is left at its last
     * value.
     */
    public void onDownloadComplete(String themeName) {
        Log.i("TagDrip", "Download Complete Drip");
        if (layoutManager != null && dripAdapter != null && dripArtList != null) {
            for (int i = 0; i < dripThemes.size(); i++) {
                if (i <= dripThemes.size() - 1) {
                    if (dripThemes.get(i).getThemeName().equalsIgnoreCase(themeName)) {
                        dripThemes.get(i).setDownloading(false);
                        dripThemes.get(i).setAvailableOffline(true);

                        DripThemeAdapter.ThemeViewHolder holder = (DripThemeAdapter.ThemeViewHolder) dripArtList.findViewHolderForAdapterPosition(i);
                        if (holder != null) {
                            Log.i("TagDrip", "Download Complete Drip if");
                            holder.downloadProgress.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.downloadedUseButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Progress arrives as a float and is truncated, so 42.9 becomes 42 both in the model and on
     * the bar.
     */
    public void onDownloadProgress(String themeName, float progress) {
        Log.i("TagDrip", "Download Process Drip");
        if (layoutManager != null && dripAdapter != null) {

            // Only positions from the first to the last visible one are scanned, and only when neither is NO_POSITION;
            // a matching theme outside that range keeps its old progress in the model.
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            if (firstVisible != RecyclerView.NO_POSITION && lastVisible != RecyclerView.NO_POSITION) {
                if (dripArtList != null) {
                    for (int i = firstVisible; i <= lastVisible; i++) {
                        // Skips visible positions that lie past the last index of the list.
                        if (i <= dripThemes.size() - 1) {
                            if (dripThemes.get(i).getThemeName().equalsIgnoreCase(themeName)) {
                                dripThemes.get(i).setDownloading(true);
                                dripThemes.get(i).setAvailableOffline(false);
                                dripThemes.get(i).setProgress((int) progress);

                                DripThemeAdapter.ThemeViewHolder holder = (DripThemeAdapter.ThemeViewHolder) dripArtList.findViewHolderForAdapterPosition(i);
                                if (holder != null) {
                                    Log.i("TagDrip", "Download Process Drip if");
                                    holder.downloadProgress.setVisibility(View.VISIBLE);
                                    holder.downloadProgress.setProgress((int) progress);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets each matching theme to neither downloading nor offline, so its row shows the download
     * icon again. The timeout message appears once for each matching row on screen, and not at all
     * when none is on screen.
     */
    public void onDownloadTimeout(String themeName) {
        Log.i("TagDrip", "Download TimeOut Drip");
        if (layoutManager != null && dripAdapter != null && dripArtList != null) {
            for (int i = 0; i < dripThemes.size(); i++) {
                if (i <= dripThemes.size() - 1) {
                    if (dripThemes.get(i).getThemeName().equalsIgnoreCase(themeName)) {
                        dripThemes.get(i).setDownloading(false);
                        dripThemes.get(i).setAvailableOffline(false);

                        DripThemeAdapter.ThemeViewHolder holder = (DripThemeAdapter.ThemeViewHolder) dripArtList.findViewHolderForAdapterPosition(i);
                        if (holder != null) {
                            Log.i("TagDrip", "Download TimeOut Drip if");
                            holder.downloadProgress.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            holder.downloadedUseButton.setVisibility(View.GONE);

                            Toast.makeText(ActivityMainScreen.this, getApplicationContext().getString(R.string.time_out_msg), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the loader's background thread. It builds three folder paths under external storage
     * from string resources and collects image files from only the first of them, in the order
     * built here, whose listing is non-empty.
     */
    private void scanCreatedImages() {

        File[] dripMakerFiles = null;
        File dripMaker = new File(Environment.getExternalStorageDirectory() + "/"
                + getApplicationContext().getString(R.string.folder_name) + "/"
                + getApplicationContext().getString(R.string.folder_name_drip_maker));
        // listFiles returns null when the folder is missing or cannot be read, hence the null
        // checks below.
        dripMakerFiles = dripMaker.listFiles();

        File[] eldeRoFiles = null;
        File eldeRo = new File(Environment.getExternalStorageDirectory() + "/"
                + getApplicationContext().getString(R.string.folder_name) + "/"
                + getApplicationContext().getString(R.string.folder_name_bg_changer));
        eldeRoFiles = eldeRo.listFiles();

        File[] dpMakerFiles = null;
        File dpMaker = new File(Environment.getExternalStorageDirectory() + "/"
                + getApplicationContext().getString(R.string.folder_name) + "/"
                + getApplicationContext().getString(R.string.folder_name_dp_maker));
        dpMakerFiles = dpMaker.listFiles();

        if (dripMakerFiles != null && dripMakerFiles.length != 0) {
            for (File file : dripMakerFiles) {
                // The suffix test is case-sensitive, so a file ending in .JPG is not collected.
                if (file.isFile() && (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".png"))) {
                    createdImagePaths.add(file.getAbsolutePath());
                }
            }
        } else if (eldeRoFiles != null && eldeRoFiles.length != 0) {
            for (File file : eldeRoFiles) {
                if (file.isFile() && (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".png"))) {
                    createdImagePaths.add(file.getAbsolutePath());
                }
            }
        } else if (dpMakerFiles != null && dpMakerFiles.length != 0) {
            for (File file : dpMakerFiles) {
                if (file.isFile() && (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".png"))) {
                    createdImagePaths.add(file.getAbsolutePath());
                }
            }
        }

        // listFiles gives no guaranteed order, so the result is the reverse of whatever order the
        // file system returned.
        Collections.reverse(createdImagePaths);
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is tested; when it is held, the application loads its images.
     * Otherwise withAlert decides. False asks the system for storage and camera under request code
     * 123, handled in onRequestPermissionsResult. True shows a dialog that cannot be cancelled,
     * offering the app's settings page or closing every activity of the task through
     * finishAffinity.
     */
    public void checkStoragePermission(boolean withAlert) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        int approved = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (approved == PackageManager.PERMISSION_GRANTED) {
            MyApplication.getInstance().loadImages();
        } else if (withAlert) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Necessary permission");
            alert.setCancelable(false);
            alert.setMessage("Allow Required Permission");
            alert.setPositiveButton("settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAppSettings();
                }
            });
            alert.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishAffinity();
                }
            });
            alert.show();

        } else {
            ActivityCompat.requestPermissions(this, permissions, 123);
        }
    }

    /**
     * Besides the banners, it creates prefs and the three lists, so it has to run before
     * loadCategories. It logs the Firebase instance token when that arrives, sets fonts on five
     * headings, and fills the slider with five banners drawn from app assets.
     */
    private void setupBanners() {

        // The listener is tied to this activity, so it is dropped if the activity stops before the
        // token arrives.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {
                Log.i("HHHNN", result.getToken());
            }
        });

        prefs = PreferenceStore.getInstance(this);
        dripThemes = new ArrayList<>();
        frameCategories = new ArrayList<>();
        createdImagePaths = new ArrayList<>();
        createdImagePaths.clear();

        TextView label = findViewById(R.id.tvDripArtSeeAll);
        label.setTypeface(ImageUtils.loadOpenSansTypeface(this));

        label = findViewById(R.id.tvMyCreationSeeAll);
        label.setTypeface(ImageUtils.loadOpenSansTypeface(this));

        label = findViewById(R.id.tvDripArtTemplate);
        label.setTypeface(ImageUtils.loadTungaTypeface(this));

        label = findViewById(R.id.tvCreatedImage);
        label.setTypeface(ImageUtils.loadTungaTypeface(this));

        label = findViewById(R.id.tvExplore);
        label.setTypeface(ImageUtils.loadTungaTypeface(this));

        ArrayList<SliderItem> sliderItems = new ArrayList<>();

        // Each banner pairs an asset image with a description string holding a package-style id.
        SliderItem dslrCameraBanner = new SliderItem();
        dslrCameraBanner.setImageUrl("file:///android_asset/banner_bg/dslr_camera_banner.jpg");
        dslrCameraBanner.setDescription("com.limbartsoftsolution.dSLRcameraeffect");
        sliderItems.add(dslrCameraBanner);

        SliderItem manPhotoEditorBanner = new SliderItem();
        manPhotoEditorBanner.setImageUrl("file:///android_asset/banner_bg/man_photo_editor_banner.jpg");
        manPhotoEditorBanner.setDescription("com.mobiapps.man.photo.editor.nut");
        sliderItems.add(manPhotoEditorBanner);

        SliderItem nameArtBanner = new SliderItem();
        nameArtBanner.setImageUrl("file:///android_asset/banner_bg/name_art_banner.jpg");
        nameArtBanner.setDescription("com.pub.nameart.piclab");
        sliderItems.add(nameArtBanner);

        SliderItem textOnPhotoBanner = new SliderItem();
        textOnPhotoBanner.setImageUrl("file:///android_asset/banner_bg/text_on_photo.jpg");
        textOnPhotoBanner.setDescription("com.axion.textonphotoimage");
        sliderItems.add(textOnPhotoBanner);

        SliderItem voiceScreenBanner = new SliderItem();
        voiceScreenBanner.setImageUrl("file:///android_asset/banner_bg/voice_screen.jpg");
        voiceScreenBanner.setDescription("com.axion.voicescreenlock");
        sliderItems.add(voiceScreenBanner);

        sliderAdapter = new SliderAdapter(this);
        sliderAdapter.setItems(sliderItems);
        imageSlider.setSliderAdapter(sliderAdapter);
        imageSlider.setIndicatorAnimation(IndicatorAnimationType.WORM);
        imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        imageSlider.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_RIGHT);
        imageSlider.setIndicatorSelectedColor(Color.WHITE);
        imageSlider.setIndicatorUnselectedColor(Color.GRAY);
        imageSlider.setScrollTimeInSec(3); //set scroll delay in seconds :
        // Auto-cycling is switched on and started, moving rightwards every 3 seconds.
        imageSlider.setAutoCycle(true);
        imageSlider.startAutoCycle();
    }


    /**
     * Binds layout views to fields. Each id has to exist in activity_main_screen, or the later
     * calls on that field throw a NullPointerException.
     */
    private void bindViews() {
        noInternetLayout = findViewById(R.id.relNoInternet);
        retryButton = findViewById(R.id.btnRetry);
        imageSlider = findViewById(R.id.imageSlider);
        createButton = findViewById(R.id.ivCreate);
        dripArtList = findViewById(R.id.rvDripArt);
        eldeRoLayout = findViewById(R.id.rlEldero);
        suitLayout = findViewById(R.id.rlSuit);
        createdImagesLayout = findViewById(R.id.llCreatedImages);
        createdImageList = findViewById(R.id.rvCreatedImage);
        myCreationSeeAll = findViewById(R.id.tvMyCreationSeeAll);
        dripArtTemplateLayout = findViewById(R.id.llDripArtTemplate);
        dripArtSeeAll = findViewById(R.id.tvDripArtSeeAll);
        myCreationSeeAll = findViewById(R.id.tvMyCreationSeeAll);
        createdImageTitle = findViewById(R.id.tvCreatedImage);
        dripArtTemplateTitle = findViewById(R.id.tvDripArtTemplate);
        settingImage = findViewById(R.id.imgSetting);
        myCreationImage = findViewById(R.id.imgMycreation);
        whatsappSaverLayout = findViewById(R.id.clWpSaver);
        instagramSaverLayout = findViewById(R.id.clInstaSaver);
        facebookSaverLayout = findViewById(R.id.clFacebookSaver);


    }

    /**
     * Wires the taps. Each handler gated by the ad follows one pattern: set pendingAction, show
     * the interstitial if it has loaded, otherwise open the screen directly. The image-selection
     * and retry handlers skip the ad.
     */
    private void setClickListeners() {
        createButton.setOnClickListener(this);
        suitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pendingAction is set before show() is called, so the callback's onAdClosed() knows which
                // screen to open afterwards. Each code must match a case in that switch.
                pendingAction = 101;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openSyleVia();
                }


            }
        });

        dripArtSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 102;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openDripArtCategory();
                }


            }
        });

        myCreationSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 103;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openMyCreations();
                }


            }
        });

        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 100;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openSettings();
                }


            }
        });

        eldeRoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens image selection for a single image, tagged with the MEN_SUIT_EDITOR
                // source.
                Intent intent = new Intent(ActivityMainScreen.this, ImageSelectionActivity.class);
                intent.putExtra("NoOfImages", 1);
                intent.putExtra("isFrom", "MEN_SUIT_EDITOR");
                startActivity(intent);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the whole category load only when online; offline it shows a message and
                // leaves the panel up.
                if (ImageUtils.isNetworkAvailable(ActivityMainScreen.this)) {
                    loadCategories();
                } else {
                    Toast.makeText(ActivityMainScreen.this, ActivityMainScreen.this.getResources().getString(R.string.internet_not), Toast.LENGTH_SHORT).show();
                }
            }
        });

        myCreationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Code 107 leads to the same screen as 103, and the ad close handler groups both.
                pendingAction = 107;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openMyCreations();
                }

            }
        });

        facebookSaverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 104;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openFacebookSaver();
                }
            }
        });

        instagramSaverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 105;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openInstagramSaver();
                }
            }
        });

        whatsappSaverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 106;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openWhatsappSaver();
                }
            }
        });

    }

    /**
     * Opens this app's page in the system settings with request code 111; openedSettings is
     * recorded so onResume can tell that the user went there.
     */
    private void openAppSettings() {
        openedSettings = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 111);
    }

    /**
     * Requests the thumbnails for storyCategoryId. On success the template timestamp is saved
     * before the themes are stored and reloaded, so the reloaded loadDripThemes sees an age under
     * one hour and uses the cache instead of fetching again.
     */
    private void fetchDripArtTemplates() {
        FrameApi apiService = RetrofitClient.getClient().create(FrameApi.class);
        Log.i("TagMainMenu", "Story Art Cat No : " + storyCategoryId);
        Call<JsonObject> call = apiService.getDripArtAllThumb(ImageUtils.appId, storyCategoryId);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    try {
                        // The Gson tree is serialised back to text so it can be read with
                        // org.json.
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        String loadCurTime = String.valueOf(System.currentTimeMillis());
                        prefs.saveString("pref_last_load_time_template", loadCurTime);
                        // A JSON error inside saveDripThemes is caught there, so any earlier cache
                        // stays in place and is what gets reloaded.
                        saveDripThemes(jsonObject, dripArtCategoryKey);
                        // With nothing saved, now or before, loadDripThemes would fetch again
                        // without end, so the failure is shown instead.
                        if (CategoryStorage.loadJson(getApplicationContext(), dripArtCategoryKey) != null) {
                            loadDripThemes();
                        } else {
                            Toast.makeText(getApplicationContext(), "Something went wrong try again later", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An unsuccessful HTTP status shows the offline message through a helper
                    // thread that posts the toast to the UI thread.
                    Log.e("Test", "onResponse Fali");
                    new Thread() {
                        public void run() {

                            try {
                                ActivityMainScreen.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(ActivityMainScreen.this, "Internet not available", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The server could not be reached: the retry panel, as when offline.
                showNoInternet();
            }
        });
    }

    /**
     * Follows the same pattern as the template fetch, for the category list stored under
     * DripArtCategoryName with the timestamp pref_last_load_time.
     */
    private void fetchCategories() {
        FrameApi apiService = RetrofitClient.getClient().create(FrameApi.class);
        Call<JsonObject> call = apiService.getAllCategory(ImageUtils.appId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    Log.e("Test", "onResponse");
                    Log.e("RetrofitResponce", "" + response.body());
                    try {
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        String loadCurTime = String.valueOf(System.currentTimeMillis());
                        // Saved before the cache, so the reload below takes the branch for under
                        // an hour.
                        prefs.saveString("pref_last_load_time", loadCurTime);
                        saveCategories(jsonObject, "DripArtCategoryName");
                        // As for the themes: no cache means loadCategories would fetch again.
                        if (CategoryStorage.loadJson(getApplicationContext(), "DripArtCategoryName") != null) {
                            loadCategories();
                        } else {
                            Toast.makeText(getApplicationContext(), "Something went wrong try again later", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A non-success status only shows a message; unlike a network failure, it does
                    // not open the retry panel.
                    Toast.makeText(getApplicationContext(), "Something went wrong try again later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The server could not be reached: the retry panel, as when offline.
                showNoInternet();
            }
        });
    }

    private void hideNoInternet() {
        if (noInternetLayout.getVisibility() == View.VISIBLE) {
            noInternetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Back opens the exit bottom sheet instead of closing the screen; leaving is up to that
     * fragment.
     */
    @Override
    public void onBackPressed() {

        ExitDialogFragment exitDialogFragment = new ExitDialogFragment();
        exitDialogFragment.show(getSupportFragmentManager(), "ExitBottomSheet");
    }

    @Override
    public void onClick(View v) {
        // Only the create button uses this activity as its listener; any other view id is ignored.
        if (v.getId() == R.id.ivCreate) {
            pendingAction = 108;
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                openDripArtCreate();
            }
        }
    }

    public void openDripArtCreate() {
        startActivity(new Intent(ActivityMainScreen.this, DripArtCategoryActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new loader runs on every resume, so images saved on other screens appear when the user
        // comes back; not while one still runs, as both would clear and fill the same list.
        if (createdImagesLoader == null || createdImagesLoader.getStatus() == AsyncTask.Status.FINISHED) {
            createdImagesLoader = new CreatedImagesLoader();
            createdImagesLoader.execute();
        }
        // Runtime permissions exist from API 23; before that, grants come at install and images
        // load directly. The test below holds when no denial has been recorded, or when
        // returnedFromSettings was set on an earlier resume. It then clears both settings flags
        // and checks without the alert, which requests the permission if it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(permissionRequested && !returnedFromSettings)) {
                returnedFromSettings = false;
                openedSettings = false;
                checkStoragePermission(false);
            }

        } else {
            MyApplication.getInstance().loadImages();
        }

        // Set after the check, so the resume on return from settings does not itself recheck, and
        // the resume after it does.
        if (openedSettings) {
            returnedFromSettings = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0) {
                    // Only the first result, storage, is read, in the order of the request. An empty
                    // result array, as on a cancelled prompt, is ignored.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        MyApplication.getInstance().loadImages();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                        // Set on every denial, so the resume that follows does not ask again.
                        permissionRequested = true;
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // After a denial, no rationale means the system will not prompt again, so
                        // the alert offering settings or exit is shown instead.
                        if (!showRationale) {
                            checkStoragePermission(true);
                        }

                    }
                }
                break;
        }
    }

    private void openMyCreations() {
        startActivity(new Intent(ActivityMainScreen.this, MyCreationCategory.class));
    }

    private void openSettings() {
        startActivity(new Intent(ActivityMainScreen.this, SettingsActivity.class));
    }

    private void openDripArtCategory() {
        startActivity(new Intent(ActivityMainScreen.this, DripArtCategoryActivity.class));
    }

    private void openSyleVia() {
        startActivity(new Intent(ActivityMainScreen.this, SyleViaMainCategoryActivity.class));
    }

    /**
     * Loads the banner ad into adView and the first interstitial, then installs the close handler.
     * That handler runs the action stored in pendingAction and requests a fresh interstitial,
     * since one that has been shown cannot be shown again.
     */
    private void setupInterstitialAd() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));

        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // runs the action that was deferred while the interstitial was shown
                switch (pendingAction) {
                    // A code with no case opens nothing, and the ad is still reloaded below.
                    case 100:
                        openSettings();
                        break;
                    case 101:
                        openSyleVia();
                        break;
                    case 102:
                        openDripArtCategory();
                        break;
                    case 103:
                    case 107:
                        openMyCreations();
                        break;
                    case 104:
                        openFacebookSaver();
                        break;
                    case 105:
                        openInstagramSaver();
                        break;
                    case 106:
                        openWhatsappSaver();
                        break;
                    case 108:
                        openDripArtCreate();
                        break;


                }
                loadInterstitialAd();
            }
        });
    }

    public void openFacebookSaver() {
        startActivity(new Intent(ActivityMainScreen.this, FacebookMainActivity.class));
    }

    public void openInstagramSaver() {
        startActivity(new Intent(ActivityMainScreen.this, MainActivitySaverInstagram.class));
    }

    public void openWhatsappSaver() {
        startActivity(new Intent(ActivityMainScreen.this, WhtsappStatusMainActivity.class));
    }

    /**
     * Requests the next interstitial with a default request; called after each close.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Lists saved images off the UI thread behind a progress dialog that cannot be cancelled, then
     * binds the horizontal strip. onResume starts a new instance only when none is running,
     * because each run clears the shared list.
     */
    public class CreatedImagesLoader extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @SuppressLint("InlinedApi")
        @Override
        protected void onPreExecute() {

            // Cleared on the UI thread before scanning, so each run starts from an empty list.
            createdImagePaths.clear();
            progressDialog = new ProgressDialog(ActivityMainScreen.this);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Preparing for Images");
            progressDialog.setCancelable(false);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            scanCreatedImages();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            // The adapter is created every time but attached only when at least one image was
            // found; with none, the whole section is hidden.
            createdImageAdapter = new CreationAdapter(ActivityMainScreen.this, createdImagePaths);
            createdImageList.setLayoutManager(new LinearLayoutManager(ActivityMainScreen.this, LinearLayoutManager.HORIZONTAL, false));
            createdImageList.setItemAnimator(new DefaultItemAnimator());
            createdImageList.setVisibility(View.VISIBLE);

            Log.i("TagMainMenu", "Created Image Array : " + createdImagePaths.size());

            if (createdImagePaths.size() == 0) {
                createdImagesLayout.setVisibility(View.GONE);
            }

            if (createdImagePaths.size() > 0) {
                createdImagesLayout.setVisibility(View.VISIBLE);
                createdImageList.setAdapter(createdImageAdapter);
            }

            super.onPostExecute(result);
        }
    }


    // Saves the theme list locally under the given key
    public void saveDripThemes(JSONObject jsonObject, String key) {

        // Converts the server's data array into the cached theme format. The zip name is the text
        // after the last '/' of Theme_Bundle, and its base name drops the extension. For example,
        // ".../t/rose.zip" gives "rose.zip", then "rose", then a Zip_Location of tempZipDir +
        // "/rose/rose.zip". The base name is what gets stored as Theme_Name.
        try {
            JSONArray array = jsonObject.getJSONArray("data");
            JSONArray themeArray = new JSONArray();
            JSONObject item = null;
            for (int i = 0; i < array.length(); i++) {
                item = array.getJSONObject(i);
                String thumbnailSmall = item.getString("Thumnail_Small");
                String thumbnailBig = item.getString("Thumnail_Big");
                String themeBundleLocation = item.getString("Theme_Bundle");
                String themeName = item.getString("Theme_Name");
                String zipFileName = themeBundleLocation.substring(themeBundleLocation.lastIndexOf('/') + 1, themeBundleLocation.length());
                String zipBaseName = zipFileName.substring(0, zipFileName.lastIndexOf("."));
                String zipFileLocation = ImageUtils.tempZipDir + "/" + zipBaseName + "/" + zipFileName;


                JSONObject theme = new JSONObject();
                theme.put("Thumnail_Small", thumbnailSmall);
                theme.put("Thumnail_Big", thumbnailBig);
                theme.put("Theme_Bundle", themeBundleLocation);
                theme.put("Theme_Name", zipBaseName);
                theme.put("Zip_Location", zipFileLocation);
                themeArray.put(theme);
            }

            // Reached only if every item had all four fields. One JSONException skips the save and
            // leaves any earlier cache under key in place.
            CategoryStorage.saveJson(getApplicationContext(), themeArray.toString(), key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps only Id and Cat_Name from each item of the data array and saves them as one JSON array
     * under key. If any item lacks either field, the JSONException skips the save and leaves any
     * earlier cache in place.
     */
    public void saveCategories(JSONObject jsonObject, String key) {

        try {
            JSONArray array = jsonObject.getJSONArray("data");
            JSONArray catArray = new JSONArray();
            JSONObject item = null;
            for (int i = 0; i < array.length(); i++) {
                item = array.getJSONObject(i);
                int id = item.getInt("Id");
                String catName = item.getString("Cat_Name");


                JSONObject category = new JSONObject();
                category.put("Id", id);
                category.put("Cat_Name", catName);
                catArray.put(category);
            }

            CategoryStorage.saveJson(getApplicationContext(), catArray.toString(), key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
