/*
 * Runs a photo editing screen that cuts the subject out of a photo and composes it over
 * background, neon and mask layers whose file paths live in static ImageUtils fields. On a fresh
 * entry onCreate decodes the first photo in MyApplication.imageList, and startSegmentation sends
 * it to an image segmentation analyzer. The foreground is cropped to its non-transparent bounds,
 * written to a PNG by SaveImageTask and shown in the main image view. A tab pager of frame
 * categories is built from a cached JSON list or from a Retrofit fetch that refreshes that cache,
 * and download events are passed on to each category fragment. The save button draws the composed
 * frame to a bitmap, may show an interstitial ad, then opens ScratchActivity; onCreate must call
 * findViews before initState, setupClickListeners and loadCategoriesIfNeeded, since each reads
 * fields set by the step before.
 */
package com.lormeza.neon.photo.editor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.application.MyApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sylevia.view.CustomViewPager;
import com.lormeza.neon.photo.editor.R;
import app.frame.tabs.LinearFrameFragment;
import com.lormeza.neon.photo.editor.model.FrameCategory;
import app.prefs.PreferenceStore;
import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;
import com.lormeza.neon.photo.editor.util.PreviewTouchListener;
import com.lormeza.neon.photo.editor.utils.MaskableFrameLayout;
import com.peltania.activity.ImageSelectionActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.network.RetrofitClient;
import com.retrofit.FrameApi;
import com.calnodor.ScratchActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DripEffectActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so one value is shared by every instance; onSaveInstanceState writes it under
     * KEY_CUTCUT_URI.
     */
    public static Uri cutUri;
    public ProgressDialog progressDialog;
    public ProgressDialog saveDialog;
    public FrameLayout pipFrameLayout;
    /**
     * The composed frame captured by the save button; the same bitmap is handed to
     * ImageUtils.cachedBitmap before ScratchActivity opens.
     */
    public Bitmap finalBitmap;
    public ImageView mainImageView;
    public String displayPath;
    /**
     * Result of saveBitmapToStorage, set on the worker thread of SaveImageTask and read in its
     * onPostExecute; an empty string marks a failed write.
     */
    public String savedFilePath;
    /**
     * Set to 100 by the save button; onAdClosed opens ScratchActivity only when it holds that
     * value.
     */
    public int saveState;
    /**
     * The bitmap SaveImageTask writes; startSavingBitmap sets it just before starting the task.
     */
    public Bitmap pendingBitmap;
    public FrameLayout mainFrame;
    public ImageView backgroundView;
    public ImageView neonView;
    public LinearLayout customEraserButton;
    public LinearLayout galleryButton;
    public LinearLayout eraserImagesButton;
    public LinearLayout backgroundDripButton;
    public LinearLayout backgroundsLayout;
    public TextView backgroundLabel;
    public Toolbar toolbar;
    public MaskableFrameLayout pipFrame;
    public MyApplication appInstance;
    public PreferenceStore activityPrefs;
    public ProgressBar loadingBar;
    /**
     * Nullable sizes; onSaveInstanceState writes each one only when it is not null.
     */
    public Integer cutMaxWidth;
    public Integer cutMaxHeight;
    public InterstitialAd interstitialAd;
    public String imagePath;
    public PreferenceStore appPrefs;
    public ArrayList<FrameCategory> categories;
    public CustomViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Alias of pipFrame, assigned in onCreate before any mask load starts, since the Glide
     * callbacks set the mask through this field.
     */
    public MaskableFrameLayout maskFrame;
    /**
     * Null until a save finishes; SaveImageTask then sets it to TRUE.
     */
    public Boolean isSaved;
    /**
     * Read from the isFromBackPress intent extra in initState; true reuses the existing cut layer
     * and skips segmentation.
     */
    public Boolean fromBackPress;
    public int imageCountLimit;
    /**
     * Created anew each time the delayed segmentation runnable runs.
     */
    public MLImageSegmentationAnalyzer segmentationAnalyzer;
    /**
     * The photo sent to segmentation, copied from ImageUtils.overlay by showOriginalImage; null
     * when the photo could not be decoded.
     */
    public Bitmap originalBitmap;
    public Bitmap foregroundBitmap;
    public ProgressBar mainProgressBar;
    /**
     * The segmented foreground cropped to its non-transparent bounds; this is the bitmap that gets
     * saved.
     */
    public Bitmap croppedBitmap;
    /**
     * Measured frame width and the height derived from it, both set in the post runnable of
     * onCreate.
     */
    public int frameWidth;
    public int frameHeight;
    public ImageView backgroundButtonIcon;
    public ImageView previewView;
    /**
     * Points at the same dialog as progressDialog once startSegmentation runs; the failure paths
     * or the end of the save task dismiss it.
     */
    public ProgressDialog waitDialog;
    /**
     * Request code for EditImage; onActivityResult reloads the main image from
     * ImageUtils.background for it.
     */
    private static final int CUTCUT_REQUEST_ACTIVITY_CODE = 3000;
    /**
     * Request code for ActivityCutImage; onActivityResult reloads the main image from
     * ImageUtils.photoPath for it.
     */
    private static final int REQUEST_SELECT_FROM_GALLERY = 5000;

    /**
     * Routes the toolbar navigation icon to onBackPressed and the four bottom buttons to this
     * activity's onClick. Needs findViews to have run, since each listener is set on a field it
     * fills.
     */
    public final void setupClickListeners() {
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DripEffectActivity.this.onBackPressed();
            }
        });
        this.backgroundDripButton.setOnClickListener(this);
        this.customEraserButton.setOnClickListener(this);
        this.eraserImagesButton.setOnClickListener(this);
        this.galleryButton.setOnClickListener(this);
    }

    /**
     * Builds a non-cancelable dialog, so neither the back key nor a tap outside closes it; only
     * its two buttons do. OK calls appInstance.reset() and finishes the activity, while Stay Here
     * only closes the dialog.
     */
    public void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Discard Changes ?");
        builder.setCancelable(false);
        builder.setMessage("Your changes will be removed.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DripEffectActivity.this.appInstance.reset();
                DripEffectActivity.this.finish();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Stay Here", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Binds every view field from the activity_drip_effect layout; it must run right after
     * setContentView and before the other setup methods, all of which read these fields.
     */
    public final void findViews() {
        this.mainFrame = (FrameLayout) findViewById(R.id.main_frame);
        this.pipFrameLayout = (FrameLayout) findViewById(R.id.pip_frame_layout);
        this.pipFrame = (MaskableFrameLayout) findViewById(R.id.pip_frame);
        this.eraserImagesButton = (LinearLayout) findViewById(R.id.ivEraserImages);
        this.backgroundDripButton = (LinearLayout) findViewById(R.id.ivBackgroundDrip);
        this.customEraserButton = (LinearLayout) findViewById(R.id.ivCustomEraser);
        this.backgroundView = (ImageView) findViewById(R.id.ivBG);
        this.neonView = (ImageView) findViewById(R.id.ivNeon);
        this.mainImageView = (ImageView) findViewById(R.id.ivMain);
        this.galleryButton = (LinearLayout) findViewById(R.id.ivGallery);
        this.toolbar = (Toolbar) findViewById(R.id.tbDripArt);
        this.previewView = (ImageView) findViewById(R.id.previewPane);
        this.loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
        this.backgroundsLayout = (LinearLayout) findViewById(R.id.llBackgroundsOnline);
        this.viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        this.mainProgressBar = (ProgressBar) findViewById(R.id.pbMainFrameAct);
        this.backgroundLabel = (TextView) findViewById(R.id.txtBackground);
        this.backgroundButtonIcon = (ImageView) findViewById(R.id.imgBackground);
    }

    // Crops the bitmap to the bounds of its non-transparent pixels.
    public Bitmap cropToContent(Bitmap src) {
        // The scan keeps the smallest and largest x and y of any pixel whose ARGB value is not 0.
        // For a 4x3 bitmap with content only at (1,1) and (2,1), startX=1, endX=2, startY=1 and
        // endY=1, giving a 2x1 crop at (1,1). A pixel with alpha 0 but a non-zero colour still
        // counts as content.
        int width = src.getWidth();
        int height = src.getHeight();
        // The start bounds begin at the far edges and the end bounds at 0, so the first content
        // pixel sets all four.
        int startX = width;
        int startY = height;
        int endY = 0;
        int endX = 0;
        // Calls getPixel once per pixel, width times height calls in all, so the cost grows with
        // the whole image area.
        for (int x = 0; x < src.getWidth(); x++) {
            for (int y = 0; y < src.getHeight(); y++) {
                if (src.getPixel(x, y) != 0) {
                    if (startY > y) {
                        startY = y;
                    }
                    if (endY < y) {
                        endY = y;
                    }
                    if (startX > x) {
                        startX = x;
                    }
                    if (endX < x) {
                        endX = x;
                    }
                }
            }
        }
        // The bounds are inclusive, so the last content column and row count too.
        int newWidth = endX - startX + 1;
        int newHeight = endY - startY + 1;
        // A fully transparent bitmap leaves startX at width and endX at 0. The size is then
        // not positive and src is returned unchanged.
        return (newWidth <= 0 || newHeight <= 0) ? src : Bitmap.createBitmap(src, startX, startY, newWidth, newHeight);
    }

    /**
     * Shared by the null-result and failure paths of the segmentation task; it closes the wait
     * dialog only if one is showing, then shows a short toast.
     */
    public void showSegmentationFailure() {
        if (this.waitDialog != null && this.waitDialog.isShowing()) {
            this.waitDialog.dismiss();
        }
        Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
    }

    /**
     * Draws the main_frame view, with all of its layered children, into a new ARGB_8888 bitmap of
     * its current size. Before layout the width or height is 0 and Bitmap.createBitmap throws,
     * which the save button's catch block absorbs.
     */
    public Bitmap captureMainFrame() {
        FrameLayout previewLayout = (FrameLayout) findViewById(R.id.main_frame);
        Bitmap result = Bitmap.createBitmap(previewLayout.getWidth(), previewLayout.getHeight(), Bitmap.Config.ARGB_8888);
        previewLayout.draw(new Canvas(result));
        return result;
    }

    /**
     * Clears any touch listener on the pip layout and on the main image, then gives only the main
     * image a PreviewTouchListener.
     */
    public void setupTouchListeners() {
        this.pipFrameLayout.setOnTouchListener(null);
        this.mainImageView.setOnTouchListener(null);
        this.mainImageView.setOnTouchListener(new PreviewTouchListener());
    }

    /**
     * Needs findViews first, since it styles the toolbar and the background button.
     * getIntent().getExtras() must not be null, or reading isFromBackPress throws. Both preference
     * fields come from PreferenceStore.getInstance, once with the activity and once with the
     * application context.
     */
    public final void initState() {
        this.appInstance = MyApplication.getInstance();
        this.activityPrefs = PreferenceStore.getInstance(this);
        this.categories = new ArrayList<>();
        this.appPrefs = PreferenceStore.getInstance(getApplicationContext());
        this.fromBackPress = Boolean.valueOf(getIntent().getExtras().getBoolean("isFromBackPress"));
        this.progressDialog = new ProgressDialog(this);
        this.toolbar.setTitle("DripArt");
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        // Applies the Arial typeface to every TextView child of the toolbar, which after setTitle
        // includes the title view.
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            View view = this.toolbar.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(ImageUtils.loadArialTypeface(this));
            }
        }
        setSupportActionBar(this.toolbar);
        // Snapshots the four current layer paths into the initial* fields on entry to this screen.
        ImageUtils.initialBgLayerPath = ImageUtils.bgLayerPath;
        ImageUtils.initialCutLayerPath = ImageUtils.cutLayerPath;
        ImageUtils.initialMaskLayerPath = ImageUtils.maskLayerPath;
        ImageUtils.initialNeonLayerPath = ImageUtils.neonLayerPath;
        // Starts the background button in its pressed look with the backgrounds row visible, the
        // same state onClick toggles to.
        this.backgroundButtonIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg_background_press));
        this.backgroundLabel.setTextColor(getResources().getColor(R.color.icon_press));
        this.backgroundsLayout.setVisibility(View.VISIBLE);
    }

    public final boolean isBitmapPresent(Bitmap bitmap) {
        return bitmap != null;
    }

    /**
     * Loads the banner, then creates and loads an interstitial whose close listener goes on to
     * ScratchActivity when a save is pending and always requests the next ad. onCreate calls this
     * only when ImageUtils.enabled is true, so interstitialAd can stay null and the save button
     * checks for that.
     */
    public final void loadAd() {
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(interstitialRequest);
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (DripEffectActivity.this.saveState == 100) {
                    DripEffectActivity.this.openScratchActivity();
                }
                DripEffectActivity.this.reloadInterstitialAd();
            }
        });
    }

    /**
     * Chooses between the cached category list and a fresh fetch. The pager is built here only for
     * a cache younger than one hour, or for a stale cache while offline. Every other online case
     * goes through fetchCategories, which calls back into this method once a cache exists.
     */
    public final void loadCategoriesIfNeeded() {
        String cachedCategories = CategoryStorage.loadJson(this, "DripArtCategoryName");
        Log.i("TagTest", "DripArt String Data : " + cachedCategories);
        if (cachedCategories != null) {
            // Cleared first so a second call, such as the one from fetchCategories, does not
            // append the categories twice.
            if (this.categories.size() > 0) {
                this.categories.clear();
            }
            // Whole hours since the last successful fetch. toHours truncates, so 59 minutes gives
            // 0 and the cache is used, while 61 minutes gives 1. Until a fetch has stored
            // pref_last_load_time, the default string is parsed in its place.
            String currentUtcTime = String.valueOf(System.currentTimeMillis());
            String lastLoadTime = this.appPrefs.getString("pref_last_load_time", "1570007491990");
            long hoursFromLastLoad = TimeUnit.MILLISECONDS.toHours(new Date(Long.parseLong(currentUtcTime)).getTime() - new Date(Long.parseLong(lastLoadTime)).getTime());
            if (hoursFromLastLoad < 1) {
                this.categories.addAll(CategoryStorage.parseFrameCategories(cachedCategories));
                setupViewPager();
                return;
            }
            // Stale cache and no network: the pager is built from the stale list.
            if (!ImageUtils.isNetworkAvailable(this)) {
                this.categories.addAll(CategoryStorage.parseFrameCategories(cachedCategories));
                setupViewPager();
                return;
            }
        } else if (!ImageUtils.isNetworkAvailable(this)) {
            return;
        }
        // Reached with no cache while online, or with a stale cache while online.
        fetchCategories();
    }

    public final void showOriginalImage() {
        // A null overlay (a photo that could not be decoded) is left to startSegmentation's check.
        this.originalBitmap = ImageUtils.overlay;
        if (this.originalBitmap != null) {
            Log.i("TAG", "width " + this.originalBitmap.getWidth() + ", height " + this.originalBitmap.getHeight());
        }
        // With a null bitmap setImageBitmap clears the preview pane.
        this.previewView.setImageBitmap(this.originalBitmap);
    }

    /**
     * Requests all categories for ImageUtils.appId asynchronously; on Android Retrofit runs
     * onResponse and onFailure on the main thread, so the callbacks show toasts and build the
     * pager directly.
     */
    public final void fetchCategories() {
        FrameApi apiService = RetrofitClient.getClient().create(FrameApi.class);
        Call<JsonObject> call = apiService.getAllCategory(ImageUtils.appId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call2, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    Log.e("Test", "onResponse");
                    Log.e("RetrofitResponce", "" + String.valueOf(response.body()));
                    try {
                        // Converts the Gson tree to an org.json object by serialising it to a
                        // string and parsing it again, since cacheCategoriesJson takes an org.json
                        // JSONObject.
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        String currentUtcTime = String.valueOf(System.currentTimeMillis());
                        // The load time is saved before caching, so even a fetch whose data cannot
                        // be cached restarts the one-hour window for any older cache.
                        DripEffectActivity.this.appPrefs.saveString("pref_last_load_time", currentUtcTime);
                        DripEffectActivity.this.cacheCategoriesJson(jsonObject);
                        // The load time was saved just above, so this recursive call sees an hour
                        // count of 0. It reads the cache and builds the pager instead of fetching
                        // again. With nothing cached, now or before, it would fetch again without
                        // end, so the failure is shown instead.
                        if (CategoryStorage.loadJson(DripEffectActivity.this, "DripArtCategoryName") != null) {
                            DripEffectActivity.this.loadCategoriesIfNeeded();
                        } else {
                            Toast.makeText(DripEffectActivity.this.getApplicationContext(), "Something went wrong try again later", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // A response outside the 2xx range leaves both the cache and the load time
                // unchanged.
                Toast.makeText(DripEffectActivity.this.getApplicationContext(), "Something went wrong try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<JsonObject> call2, Throwable t) {
                // Network or conversion failures end here, also without touching the cache.
                Toast.makeText(DripEffectActivity.this.getApplicationContext(), "Something went wrong try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reloads the main image for either request code whatever the result code, so even a cancelled
     * editor refreshes it from the shared ImageUtils state. ImageUtils.background holds the last
     * bitmap passed to startSavingBitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RequestBuilder<Drawable> load;
        switch (requestCode) {
            case CUTCUT_REQUEST_ACTIVITY_CODE:
                load = Glide.with(this).load(ImageUtils.background);
                load.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(this.mainImageView);
                break;
            case REQUEST_SELECT_FROM_GALLERY:
                load = Glide.with(this).load(ImageUtils.photoPath);
                load.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(this.mainImageView);
                break;
        }
        // RESULT_CANCELED stores imageCountLimit under key_no_of_image_for_gallery and skips the
        // superclass call. Any other code is passed on.
        if (resultCode == RESULT_CANCELED) {
            this.activityPrefs.putInt("key_no_of_image_for_gallery", this.imageCountLimit);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press goes through the discard dialog; super is never called, so back never
        // closes the screen directly.
        showDiscardDialog();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int requestCode;
        // Each tool except the background toggle first puts the background button into its
        // unpressed look and hides the backgrounds row, then leaves for another screen.
        switch (v.getId()) {
            case R.id.ivBackgroundDrip :
                // Only GONE counts as hidden here; a row that is VISIBLE or INVISIBLE is set to
                // GONE on tap.
                if (this.backgroundsLayout.getVisibility() == View.GONE) {
                    this.backgroundButtonIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg_background_press));
                    this.backgroundLabel.setTextColor(getResources().getColor(R.color.icon_press));
                    this.backgroundsLayout.setVisibility(View.VISIBLE);
                    return;
                }
                this.backgroundButtonIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg_background_unpress));
                this.backgroundLabel.setTextColor(getResources().getColor(R.color.black));
                this.backgroundsLayout.setVisibility(View.GONE);
                return;
            case R.id.ivCustomEraser :
                this.backgroundButtonIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg_background_unpress));
                this.backgroundLabel.setTextColor(getResources().getColor(R.color.black));
                this.backgroundsLayout.setVisibility(View.GONE);
                // EditImage returns under CUTCUT_REQUEST_ACTIVITY_CODE.
                intent = new Intent(this, EditImage.class);
                requestCode = CUTCUT_REQUEST_ACTIVITY_CODE;
                startActivityForResult(intent, requestCode);
                return;
            case R.id.ivEraserImages :
                this.backgroundButtonIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg_background_unpress));
                this.backgroundLabel.setTextColor(getResources().getColor(R.color.black));
                this.backgroundsLayout.setVisibility(View.GONE);
                // ActivityCutImage returns under REQUEST_SELECT_FROM_GALLERY.
                intent = new Intent(this, ActivityCutImage.class);
                requestCode = REQUEST_SELECT_FROM_GALLERY;
                startActivityForResult(intent, requestCode);
                return;
            case R.id.ivGallery :
                this.backgroundButtonIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg_background_unpress));
                this.backgroundLabel.setTextColor(getResources().getColor(R.color.black));
                this.backgroundsLayout.setVisibility(View.GONE);
                // Copies the current photo path into cutLayerPath, which onCreate loads into the main
                // image.
                ImageUtils.cutLayerPath = ImageUtils.photoPath;
                // Started without a result, passing isFromBackPress true, one image and the Drip
                // source. If an ImageSelectionActivity is already in the task,
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above it, this one included.
                intent = new Intent(this, ImageSelectionActivity.class);
                startActivity(intent.putExtra("isFromBackPress", true).putExtra("NoOfImages", 1).putExtra("isFrom", "Drip").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            default:
        }
    }

    /**
     * Sets up views, state, listeners, categories and, when enabled, ads in that order, then loads
     * the layers from the ImageUtils paths. Segmentation runs only on a fresh entry, and the frame
     * height is fixed after the first layout pass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drip_effect);
        MyApplication.dripEffectActivity = this;
        findViews();
        initState();
        setupClickListeners();
        loadCategoriesIfNeeded();
        if (ImageUtils.enabled) {
            loadAd();
        }
        // Must come before the mask load below, whose callback sets the mask through maskFrame.
        this.maskFrame = this.pipFrame;
        Log.i("TagDripEffect", "onCreate Else");
        // Concatenating with a string literal turns a null maskLayerPath into the text null, so
        // File receives a path instead of throwing.
        RequestBuilder<Bitmap> bitmapRequest = Glide.with(this).asBitmap().load(Uri.fromFile(new File("" + ImageUtils.maskLayerPath)));
        bitmapRequest.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                DripEffectActivity.this.maskFrame.setMask(new BitmapDrawable(DripEffectActivity.this.getResources(), resource));
            }
        });
        // The same background and neon loads as loadMaskImages; skipMemoryCache(true) keeps
        // Glide's memory cache from serving these layers.
        RequestBuilder<Drawable> backgroundRequest = Glide.with(this).load(ImageUtils.bgLayerPath).diskCacheStrategy(DiskCacheStrategy.ALL);
        backgroundRequest.skipMemoryCache(true).into(this.backgroundView);
        RequestBuilder<Drawable> neonRequest = Glide.with(this).load(ImageUtils.neonLayerPath).diskCacheStrategy(DiskCacheStrategy.ALL);
        neonRequest.skipMemoryCache(true).into(this.neonView);
        RequestBuilder<Drawable> subjectRequest = Glide.with(this).load(ImageUtils.cutLayerPath).diskCacheStrategy(DiskCacheStrategy.ALL);
        subjectRequest.skipMemoryCache(true).into(this.mainImageView);
        // Keeps photoPath in step with cutLayerPath; onActivityResult loads photoPath for the gallery
        // request code.
        ImageUtils.photoPath = ImageUtils.cutLayerPath;
        // Cleared here; startSegmentation sets it again on a fresh entry.
        ImageUtils.busy = false;
        // A return from another screen shows the existing cut layer and skips decoding and
        // segmentation.
        if (this.fromBackPress.booleanValue()) {
            Log.i("TagDripEffect", "onCreate If isFromBack");
            RequestBuilder<Drawable> recentSubjectRequest = Glide.with(this).load(ImageUtils.cutLayerPath).diskCacheStrategy(DiskCacheStrategy.ALL);
            recentSubjectRequest.skipMemoryCache(true).into(this.mainImageView);
        } else {
            Log.i("TagDripEffect", "onCreate Else isFromBack");
            ImageUtils.overlay = null;
            // The reference is dropped first, so the previous bitmap can be collected while the
            // first entry of MyApplication.imageList is decoded. A photo that cannot be decoded
            // leaves it null.
            Bitmap picked = BitmapFactory.decodeFile(MyApplication.imageList.get(0).imagePath);
            if (picked != null) {
                // The decoded photo is scaled if large, then rotated to match its EXIF
                // orientation, both through ImageUtils.
                ImageUtils.overlay = ImageUtils.rotateBitmapByExif(ImageUtils.scaleIfLarge(picked), MyApplication.imageList.get(0).imagePath);
            }
            // Runs even when decoding failed; startSegmentation then finds no bitmap and asks the
            // user to pick a picture.
            startSegmentation();
        }
        setupTouchListeners();
        // Posted so it runs after the first layout, when getWidth is no longer 0. A width of 720
        // gives 720*1440/1080 = 960, and 721 gives 961 after integer division.
        this.mainFrame.post(new Runnable() {
            @Override
            public void run() {
                // Keep the frame at a 1080x1440 aspect ratio
                DripEffectActivity.this.frameWidth = DripEffectActivity.this.mainFrame.getWidth();
                DripEffectActivity.this.frameHeight = (DripEffectActivity.this.frameWidth * 1440) / 1080;
                ViewGroup.LayoutParams layoutParams = DripEffectActivity.this.mainFrame.getLayoutParams();
                layoutParams.height = DripEffectActivity.this.frameHeight;
                DripEffectActivity.this.mainFrame.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Inflates the done menu and wires its save action view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_create_image_done, menu);
        // The action view of action_save_image must be a Button, or this cast throws.
        Button saveButton = (Button) MenuItemCompat.getActionView(menu.findItem(R.id.action_save_image));
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The shared app state is reset before the frame is captured into finalBitmap
                    // and ImageUtils.cachedBitmap.
                    if (captureMainFrame() != null) {
                        MyApplication.getInstance().reset();
                        DripEffectActivity.this.finalBitmap = captureMainFrame();
                        ImageUtils.cachedBitmap = DripEffectActivity.this.finalBitmap;
                        // Set before the ad is shown, so onAdClosed knows to go on to
                        // ScratchActivity; without a loaded ad the activity opens at once.
                        DripEffectActivity.this.saveState = 100;
                        if (DripEffectActivity.this.interstitialAd == null || !DripEffectActivity.this.interstitialAd.isLoaded()) {
                            openScratchActivity();
                        } else {
                            DripEffectActivity.this.interstitialAd.show();
                        }
                    } else {
                        Toast.makeText(DripEffectActivity.this.getApplicationContext(), "Please try again...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }
        if (this.waitDialog != null && this.waitDialog.isShowing()) {
            this.waitDialog.cancel();
        }
        if (this.saveDialog != null && this.saveDialog.isShowing()) {
            this.saveDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Saves cutUri always and each max size only when it is set.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("KEY_CUTCUT_URI", cutUri);
        if (this.cutMaxWidth != null) {
            outState.putInt("KEY_CUTCUT_MAX_WIDTH", this.cutMaxWidth.intValue());
        }
        if (this.cutMaxHeight != null) {
            outState.putInt("KEY_CUTCUT_MAX_HEIGHT", this.cutMaxHeight.intValue());
        }
    }

    /**
     * Passes imagePath and an isFrom value of 1, then finishes so back from ScratchActivity does
     * not return here.
     */
    public final void openScratchActivity() {
        Intent intent = new Intent(this, ScratchActivity.class);
        intent.putExtra("imgPath", this.imagePath);
        intent.putExtra("isFrom", 1);
        startActivity(intent);
        finish();
    }

    /**
     * Passes a finished theme download to each category fragment the fragment manager holds.
     * Fragments are looked up by tag for positions 0 to categories.size()-1, and positions with no
     * fragment are skipped. A found fragment is cast to LinearFrameFragment, the only type getItem
     * creates.
     */
    public void onDownloadComplete(String themeName) {
        if (this.categories == null) {
            return;
        }
        for (int i = 0; i < this.categories.size(); i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:2131362851:" + i);
            LinearFrameFragment catFrag = (LinearFrameFragment) fragment;
            if (catFrag != null) {
                catFrag.onDownloadComplete(themeName);
            }
        }
    }

    /**
     * Passes progress for a theme download to each category fragment in the same way.
     */
    public void onDownloadProgress(String themeName, float progress) {
        if (this.categories == null) {
            return;
        }
        for (int i = 0; i < this.categories.size(); i++) {
            // Same tag lookup as in onDownloadComplete; positions without a fragment are skipped.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:2131362851:" + i);
            LinearFrameFragment catFrag = (LinearFrameFragment) fragment;
            if (catFrag != null) {
                catFrag.onDownloadProgress(themeName, progress);
            }
        }
    }

    /**
     * Requests a fresh interstitial on the existing instance after one closes, so the next save
     * can show another. Only onAdClosed calls it, and that listener exists only once
     * interstitialAd is set.
     */
    public final void reloadInterstitialAd() {
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(interstitialRequest);
    }

    /**
     * Keeps the bitmap in pendingBitmap for the task and in ImageUtils.background, which
     * onActivityResult later loads for the EditImage request code. The task does the write off the
     * main thread.
     */
    public void startSavingBitmap(Bitmap bitmap) throws FileNotFoundException {
        this.pendingBitmap = bitmap;
        ImageUtils.background = bitmap;
        new SaveImageTask().execute();
    }

    /**
     * Keeps only Id and Cat_Name of each entry in the data array. For
     * {"data":[{"Id":3,"Cat_Name":"Neon","Extra":1}]} it stores [{"Id":3,"Cat_Name":"Neon"}]. A
     * missing key on any entry throws before saveJson, so any previous cache stays as it was.
     */
    public void cacheCategoriesJson(JSONObject categoryJson) {
        try {
            JSONArray categoryArray = categoryJson.getJSONArray("data");
            JSONArray latestJson = new JSONArray();
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject item = categoryArray.getJSONObject(i);
                int id = item.getInt("Id");
                String name = item.getString("Cat_Name");
                JSONObject category = new JSONObject();
                category.put("Id", id);
                category.put("Cat_Name", name);
                latestJson.put(category);
            }
            CategoryStorage.saveJson(getApplicationContext(), latestJson.toString(), "DripArtCategoryName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes pendingBitmap to storage off the main thread, then on the main thread closes the wait
     * dialog and shows the saved file. As an inner class it reads and writes the activity's fields
     * directly.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        public SaveImageTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // The path is stored on the worker thread and read in onPostExecute, which
                // AsyncTask runs after doInBackground returns.
                DripEffectActivity.this.savedFilePath = DripEffectActivity.this.saveBitmapToStorage();
                return null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Void aVoid) {
            Log.i("TagDrip", "onPostExecute");
            if (DripEffectActivity.this.waitDialog != null && DripEffectActivity.this.waitDialog.isShowing()) {
                DripEffectActivity.this.waitDialog.dismiss();
            }
            // saveBitmapToStorage returns an empty path when the file could not be written.
            if (DripEffectActivity.this.savedFilePath.equals("")) {
                Toast.makeText(DripEffectActivity.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
            } else {
                // Registers the new PNG with the media scanner so other apps can list it.
                new MediaScanHelper(DripEffectActivity.this, new File(DripEffectActivity.this.savedFilePath), new Integer(0).toString());
                // The saved file becomes the current photo path and is then loaded into the main
                // image.
                ImageUtils.photoPath = DripEffectActivity.this.savedFilePath;
                DripEffectActivity.this.displayPath = DripEffectActivity.this.savedFilePath;
                DripEffectActivity.this.isSaved = Boolean.TRUE;
                try {
                    RequestBuilder<Drawable> load = Glide.with(DripEffectActivity.this).load(DripEffectActivity.this.displayPath);
                    load.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(DripEffectActivity.this.mainImageView);
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Builds the target from the external storage root, two string resources and the current time
     * in milliseconds, so each save gets a new name. Parent folders are created first, and the
     * image is compressed as PNG, which is lossless and ignores the quality value 100. Any open or
     * write error returns an empty path.
     */
    public String saveBitmapToStorage() throws InterruptedException {
        String pathForMainImg = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.folder_name) + getString(R.string.address_file_cut) + System.currentTimeMillis() + ".png";
        Log.i("TagDrip", "Save Path : " + pathForMainImg);
        // outputPath is set before the write, so it names the file even when the write later
        // fails.
        ImageUtils.outputPath = pathForMainImg;
        new File(pathForMainImg).getParentFile().mkdirs();
        try {
            FileOutputStream fout = new FileOutputStream(pathForMainImg);
            // Cropping an already cropped bitmap finds the same bounds, so its size does not
            // change.
            Bitmap croppedBitmap = cropToContent(this.pendingBitmap);
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e2) {
            e2.printStackTrace();
            return "";
        }
        return pathForMainImg;
    }

    /**
     * Reloads the mask, background and neon layers from the current ImageUtils paths, leaving the
     * main image as it is. maskFrame must already be set, since the mask callback writes through
     * it.
     */
    public void loadMaskImages() {
        RequestBuilder<Bitmap> bitmapRequest = Glide.with(this).asBitmap().load(Uri.fromFile(new File("" + ImageUtils.maskLayerPath)));
        bitmapRequest.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                DripEffectActivity.this.maskFrame.setMask(new BitmapDrawable(DripEffectActivity.this.getResources(), resource));
            }
        });
        RequestBuilder<Drawable> backgroundRequest = Glide.with(this).load(ImageUtils.bgLayerPath).diskCacheStrategy(DiskCacheStrategy.ALL);
        backgroundRequest.skipMemoryCache(true).into(this.backgroundView);
        RequestBuilder<Drawable> neonRequest = Glide.with(this).load(ImageUtils.neonLayerPath).diskCacheStrategy(DiskCacheStrategy.ALL);
        neonRequest.skipMemoryCache(true).into(this.neonView);
    }

    /**
     * Builds a fresh adapter over categories on each call, keeps one page on each side of the
     * current one alive and links the tabs to the pager.
     */
    public void setupViewPager() {
        CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), this);
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setAdapter(pagerAdapter);
        this.tabLayout.setTabRippleColor(null);
        // setupWithViewPager recreates the tabs from the adapter's titles, so the custom tab views
        // can only be set after it.
        this.tabLayout.setupWithViewPager(this.viewPager);
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.createTabView(i));
        }
        this.tabLayout.setVisibility(View.VISIBLE);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Tells each category fragment that a theme download has begun, using the same tag lookup as
     * the other download callbacks.
     */
    public void onDownloadStart(String themeName) {
        if (this.categories == null) {
            return;
        }
        for (int i = 0; i < this.categories.size(); i++) {
            // Same tag lookup as in onDownloadComplete; positions without a fragment are skipped.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:2131362851:" + i);
            LinearFrameFragment catFrag = (LinearFrameFragment) fragment;
            if (catFrag != null) {
                catFrag.onDownloadStart(themeName);
            }
        }
    }

    /**
     * Reads the activity's categories list on each call, so its count and titles follow whatever
     * that list holds when the pager asks.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        public CategoryPagerAdapter(FragmentManager manager, Context context) {
            super(manager);
        }

        @Override
        public int getCount() {
            Log.i("TagTest", "getCount : " + DripEffectActivity.this.categories.size());
            return DripEffectActivity.this.categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.i("TagTest", "getPageTitle : " + DripEffectActivity.this.categories.get(position).Cat_Name);
            return DripEffectActivity.this.categories.get(position).Cat_Name;
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new LinearFrameFragment for the category; FragmentPagerAdapter reuses a
            // fragment it already holds for a position instead of calling this again.
            return new LinearFrameFragment(DripEffectActivity.this.categories.get(position));
        }

        /**
         * Inflates the custom tab layout with no parent and shows the category's Cat_Name in it.
         */
        public View createTabView(int position) {
            View view = LayoutInflater.from(DripEffectActivity.this).inflate(R.layout.frame_cat_tab, null);
            TextView tv = (TextView) view.findViewById(R.id.tvThemeName);
            tv.setText(DripEffectActivity.this.categories.get(position).Cat_Name);
            return view;
        }
    }

    /**
     * Shows a non-cancelable wait dialog and the original photo, marks ImageUtils.busy, then runs
     * segmentation after a 1000 ms delay on a Handler bound to the calling thread. On success the
     * foreground is cropped and saved, and the dialog stays up until SaveImageTask closes it; a
     * null result or a task failure closes it with a toast. With no bitmap the dialog closes and
     * the user is asked to pick a picture.
     */
    public final void startSegmentation() {
        this.waitDialog = this.progressDialog;
        this.waitDialog.setMessage("Please Wait....");
        this.waitDialog.setCancelable(false);
        this.waitDialog.show();
        showOriginalImage();
        ImageUtils.busy = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DripEffectActivity.this.segmentationAnalyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(new MLImageSegmentationSetting.Factory().setAnalyzerType(0).setExact(true).create());
                if (DripEffectActivity.this.isBitmapPresent(DripEffectActivity.this.originalBitmap)) {
                    Task<MLImageSegmentation> task = DripEffectActivity.this.segmentationAnalyzer.asyncAnalyseFrame(new MLFrame.Creator().setBitmap(DripEffectActivity.this.originalBitmap).create());
                    task.addOnSuccessListener(new OnSuccessListener<MLImageSegmentation>() {
                        @Override
                        public void onSuccess(MLImageSegmentation segmentation) {
                            if (segmentation != null) {
                                DripEffectActivity.this.foregroundBitmap = segmentation.getForeground();
                                // An all-transparent foreground comes back uncropped from
                                // cropToContent and is still saved.
                                DripEffectActivity.this.croppedBitmap = cropToContent(DripEffectActivity.this.foregroundBitmap);
                                if (DripEffectActivity.this.croppedBitmap != null) {
                                    try {
                                        startSavingBitmap(DripEffectActivity.this.croppedBitmap);
                                        return;
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                                Toast.makeText(getApplicationContext(), "Please try again...", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            showSegmentationFailure();
                        }
                    });
                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception failure) {
                            showSegmentationFailure();
                        }
                    });
                } else {
                    DripEffectActivity.this.waitDialog.dismiss();
                    Toast.makeText(DripEffectActivity.this.getApplicationContext(), R.string.please_select_picture, Toast.LENGTH_SHORT).show();
                }
            }
        }, 1000L);
    }

    /**
     * Scans one file: the constructor connects, onMediaScannerConnected starts the scan and
     * onScanCompleted disconnects. Being static, it holds only the connection, the path and the
     * MIME type field.
     */
    public static final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        public String scanMimeType;
        public String filePath;
        public MediaScannerConnection scannerConnection;

        public MediaScanHelper(Context context, File targetFile, String mimeType) {
            this.filePath = targetFile.getAbsolutePath();
            this.scannerConnection = new MediaScannerConnection(context, this);
            this.scannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scannerConnection.scanFile(this.filePath, this.scanMimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.scannerConnection.disconnect();
        }
    }
}
