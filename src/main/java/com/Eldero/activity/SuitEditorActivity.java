/*
 * Cuts the foreground out of the first picture in MyApplication.imageList and lets the user place
 * that cut-out over a chosen background before opening ScratchActivity. onCreate decodes the
 * picture and turns it upright into ImageUtils.thumbnail, then runs the ML image segmentation
 * analyzer on it. The foreground is cropped to its content, written as a PNG on a background task
 * and loaded from that file into backImageView. Meanwhile refreshCategories fills the category
 * tabs with BgSelectFragment pages, from a stored list or a network fetch. The flip, eraser and
 * backgrounds buttons act on the shown cut-out and share it with other screens through ImageUtils
 * and SharedState fields. The save button first captures firstLayout as ImageUtils.cachedBitmap,
 * then shows a loaded interstitial ad or opens ScratchActivity at once.
 */
package com.Eldero.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.sticker.EditorUtils;
import app.bgselect.BgSelectFragment;
import app.gesture.DragDetector;
import app.gesture.MoveDetector;
import app.gesture.RotationDetector;
import com.network.RetrofitClient;
import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;
import app.state.SharedState;
import app.sticker.EditableItem;
import app.touch.GestureTouchListener;

import com.application.MyApplication;
import com.sylevia.view.CustomViewPager;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.model.FrameCategory;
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

/**
 * Serves as the click listener for the eraser, flip, backgrounds and retry buttons and for the
 * image container; onClick tells them apart by view id.
 */
public class SuitEditorActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {

    /**
     * effectImageView shows the background picture and backImageView the cut-out; being static,
     * they point at the views of the most recently created instance.
     */
    public static ImageView effectImageView,backImageView;
    public Toolbar toolbar;
    MyApplication app;

    public static int screenWidth;
    public static int screenHeight;
    private int alpha = 255;
    /**
     * The sticker in edit mode; setActiveSticker and the focus callback turn edit mode off on the
     * old stickers before replacing it, so only the new one is left editing.
     */
    public static EditableItem currentSticker,previousSticker;
    /**
     * Stickers in the order they were added, with a raised one moved to the end; initViews assigns
     * a fresh list, so it holds only this instance's stickers.
     */
    public static ArrayList<View> stickerViews;
    private ViewGroup stickerContainer;
    private ScaleGestureDetector scaleDetector;
    private DragDetector dragDetector;
    private MoveDetector moveDetector;
    private RotationDetector rotationDetector;

    /**
     * Placement centre: half the screen width across and the screen height divided by 2.4 down;
     * onConfigurationChanged recomputes it in landscape.
     */
    float centerX = 0.0F;
    float centerY = 0.0F;
    float rotation = 0.0F;
    /**
     * Pinch scale, kept between 0.1 and 10 by ScaleListener.
     */
    float scale = 1.0F;
    Matrix matrix = new Matrix();
    private Animation pulseAnimation;
    ImageView suitImageView;

    RelativeLayout suitListLayout;
    ImageView eraserIcon, backgroundIcon, flipIcon ;
    TextView eraserLabel, backgroundLabel, flipLabel;

    ArrayList<FrameCategory> categories;
    Animation hideAnimation,showAnimation;
    TabLayout tabLayout;
    CustomViewPager categoryViewPager;
    ProgressBar progressBar;
    LinearLayout messageLayout;
    Button retryButton;
    PreferenceStore preferences;

    ProgressDialog loadingDialog;
    /**
     * startSegmentation points saveDialog at the same ProgressDialog as loadingDialog, so
     * dismissing either closes one dialog.
     */
    ProgressDialog saveDialog;

    private MLImageSegmentationAnalyzer segmentationAnalyzer;
    /**
     * sourceBitmap is the upright input, foregroundBitmap what the analyzer returns, cutoutBitmap
     * its cropped form and processedBitmap the bitmap SaveImageTask writes to disk.
     */
    private Bitmap sourceBitmap;
    private Bitmap foregroundBitmap, cutoutBitmap;
    private Bitmap processedBitmap;
    String imagePath;
    /**
     * Path of the written PNG, or "" when writing failed; it is set on the worker thread and read
     * in onPostExecute on the main thread.
     */
    String savedImagePath;
    String currentImagePath;
    Boolean imageSaved;
    /**
     * Set to 100 by the save button; the interstitial's close handler opens ScratchActivity only
     * when it holds this value.
     */
    int pendingAction;

    Bitmap initialBitmap;

    private LinearLayout flipButton,eraseButton, backgroundsButton, firstLayout;
    FrameLayout imageContainer;
    LinearLayout categoryNameLayout;

    /**
     * Stays null unless ImageUtils.enabled is set, and the save button then opens ScratchActivity
     * without an ad.
     */
    InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suit_editor);

        MyApplication.suitEditorActivity=this;

        // Order matters: initViews and setListeners use the views bindViews looks up, and
        // setListeners needs the toolbar initViews set up.
        bindViews();
        initViews();
        setListeners();
        if (ImageUtils.enabled) initAds();
        ImageUtils.thumbnail = null;
        // Needs at least one picture in MyApplication.imageList; the first is decoded, scaled down
        // when large and rotated from its EXIF orientation, and startSegmentation reads the
        // result, so it must be set first.
        ImageUtils.thumbnail = ImageUtils.rotateBitmapByExif(ImageUtils.scaleIfLarge(BitmapFactory.decodeFile(MyApplication.imageList.get(0).imagePath)), MyApplication.imageList.get(0).imagePath);
        startSegmentation();
        // Category loading runs beside segmentation and reports through its own progress bar
        // rather than the dialog.
        refreshCategories();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after the superclass filled it drops the saved view and fragment
        // state, so a recreated activity rebuilds everything, pager fragments included, as on a
        // first start.
        outState.clear();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    /**
     * Looks up every view the later set-up steps use; it has to run after setContentView.
     */
    private void bindViews() {

        suitListLayout = findViewById(R.id.rlSuitList);
        eraserIcon = findViewById(R.id.ivEraser);
        backgroundIcon = findViewById(R.id.ivBackground);
        flipIcon = findViewById(R.id.ivFlip);
        eraserLabel = findViewById(R.id.tvEraser);
        backgroundLabel = findViewById(R.id.tvBackground);
        flipLabel = findViewById(R.id.tvFlip);

        toolbar = findViewById(R.id.tbManSuitEditor);

        effectImageView = findViewById(R.id.iv_effect_img);
        flipButton = findViewById(R.id.flip);
        eraseButton = findViewById(R.id.erase);
        backgroundsButton = findViewById(R.id.backgrounds);
        suitImageView = findViewById(R.id.ivSuit);

        backImageView = findViewById(R.id.iv_back_img);
        firstLayout = findViewById(R.id.first);

        imageContainer = findViewById(R.id.flImageContainer);

        categoryNameLayout = findViewById(R.id.llCategoryName);
        tabLayout = findViewById(R.id.tabs);
        categoryViewPager = findViewById(R.id.viewpager);
        progressBar = findViewById(R.id.pbMainFrameAct);
        messageLayout = findViewById(R.id.llMsg);
        retryButton = findViewById(R.id.btnRetry);


    }

    private void initViews() {

        toolbar.setTitle(getResources().getString(R.string.photo_suit_editor));
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        // Toolbar creates its title TextView only once a title is set, so this scan for TextView
        // children must follow setTitle to find it.
        for (int toolbarChildCount = 0; toolbarChildCount < toolbar.getChildCount(); toolbarChildCount++) {
            View nextChild = toolbar.getChildAt(toolbarChildCount);
            if (nextChild instanceof TextView) {
                TextView textViewToolbarTitle = (TextView) nextChild;
                textViewToolbarTitle.setTypeface(ImageUtils.loadArialTypeface(this));
            }
        }


        setSupportActionBar(toolbar);

        app=MyApplication.getInstance();
        loadingDialog = new ProgressDialog(this);
        categories=new ArrayList<>();
        preferences = PreferenceStore.getInstance(this);
        progressBar.setVisibility(View.GONE);

        showAnimation = EditorUtils.loadSlideUpAnimation(this);
        hideAnimation = EditorUtils.loadSlideDownAnimation(this);

        eraserLabel.setTypeface(ImageUtils.loadArialTypeface(this));
        backgroundLabel.setTypeface(ImageUtils.loadArialTypeface(this));
        flipLabel.setTypeface(ImageUtils.loadArialTypeface(this));
        // The image area becomes a square whose side is the screen width in pixels.
        imageContainer.setLayoutParams(new LinearLayout.LayoutParams(ImageUtils.getScreenWidth(getApplicationContext()), ImageUtils.getScreenWidth(getApplicationContext())));

        stickerViews = new ArrayList<>();
        getStatusBarHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        SuitEditorActivity.screenWidth = displayMetrics.widthPixels;
        SuitEditorActivity.screenHeight = displayMetrics.heightPixels;
        getWindowManager().getDefaultDisplay();
        // On a 1080 × 1920 screen this gives a centre of 540 across and 800 down.
        centerX = (SuitEditorActivity.screenWidth / 2.0f);
        centerY = (SuitEditorActivity.screenHeight / 2.4f);

        // A background left pending by another screen (pendingMode 1) is shown, and the flag is
        // cleared so it applies only once.
        if (SharedState.pendingMode == 1) {
            SuitEditorActivity.effectImageView.setImageBitmap(SharedState.defaultBitmap);
            SharedState.pendingMode = 0;
        }

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getResources().getDisplayMetrics());
        ScreenUtil.getScreenWidthDp(this);
        stickerViews = new ArrayList<>();
        // Stickers go into the same parent as backImageView; addView appends them, so they are
        // drawn above the cut-out.
        this.stickerContainer = (ViewGroup) backImageView.getParent();
        if (SharedState.resetFlag == 1) {
            SharedState.resetFlag = 0;
        }
        // A bitmap left in SharedState.pendingBitmap becomes the background and, through
        // setBackgroundBitmap, SharedState.defaultBitmap.
        Bitmap bitmap = SharedState.pendingBitmap;
        if (bitmap != null) {
            setBackgroundBitmap(bitmap);
        }
        new AlertDialog.Builder(this);

        // A bitmap carried in SharedState.carriedBitmap becomes an editable sticker, after any
        // stickers from a pending edit have left edit mode.
        initialBitmap = SharedState.carriedBitmap;

        if (SharedState.hasPendingEdit) {
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
            if (previousSticker != null) {
                previousSticker.setInEdit(false);
            }
        }
        if (initialBitmap != null) {
            addBitmapSticker(initialBitmap);
        }
        // Each detector gets its own listener here; of those listeners, only ScaleListener
        // overrides a callback.
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        dragDetector = new DragDetector(this, new DragListener());
        moveDetector = new MoveDetector(this, new MoveListener());
        rotationDetector = new RotationDetector(this, new RotationListener());
        if (SharedState.resetFlag == 1) {
            SharedState.resetFlag = 0;
        }

        // Scales between full and 90 % size about the view's centre; with three reverse repeats it
        // runs four 150 ms passes, 600 ms in all, and ends at full size.
        this.pulseAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(150L);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(3);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        // In eraser mode (ImageUtils.mode 1) the stored default background is shown; otherwise
        // bg01 is decoded and a full-size copy made with an identity matrix becomes
        // SharedState.defaultBitmap.
        if (ImageUtils.mode == 1) {
            effectImageView.setImageBitmap(SharedState.defaultBitmap);
        } else {
            Bitmap decoded = BitmapFactory.decodeResource(getResources(), R.drawable.bg01);
            SharedState.defaultBitmap = decoded;
            SharedState.defaultBitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), SharedState.defaultBitmap.getHeight(), new Matrix(), true);
        }

        // The category panel starts open with the pressed icon and colour, matching the state
        // onClick tests, so the first tap on backgrounds closes it.
        categoryNameLayout.setVisibility(View.VISIBLE);
        categoryNameLayout.startAnimation(showAnimation);
        backgroundIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg_background_press));
        backgroundLabel.setTextColor(getResources().getColor(R.color.icon_press));

    }


    private void setListeners() {


        // The toolbar's back arrow goes through onBackPressed, so it also asks before discarding.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        eraseButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        backgroundsButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        imageContainer.setOnClickListener(this);

        // Touches on the cut-out go to GestureTouchListener, not to the activity's own onTouch.
        SuitEditorActivity.backImageView.setOnTouchListener(new GestureTouchListener());
    }



    @Override
    @SuppressLint("ResourceType")
    public void onClick(View view) {


        switch (view.getId()) {

            // Toggles the category panel: an open suit list is closed first, then the panel slides
            // in or out and the icon and label switch to the matching pressed or unpressed look.
            case R.id.backgrounds:
                if (suitListLayout.getVisibility() == View.VISIBLE) {
                    suitListLayout.startAnimation(hideAnimation);
                    suitListLayout.setVisibility(View.GONE);
                }

                if (categoryNameLayout.getVisibility() == View.GONE) {
                    categoryNameLayout.setVisibility(View.VISIBLE);
                    categoryNameLayout.startAnimation(showAnimation);
                    backgroundIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg_background_press));
                    backgroundLabel.setTextColor(getResources().getColor(R.color.icon_press));
                } else {
                    categoryNameLayout.startAnimation(hideAnimation);
                    categoryNameLayout.setVisibility(View.GONE);
                    backgroundIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg_background_unpress));
                    backgroundLabel.setTextColor(getResources().getColor(R.color.black));
                }
                break;

            // Takes every sticker out of edit mode, then mirrors the shown cut-out left to right.
            // Scaling x by -1 makes createBitmap place column x at width - 1 - x, so on a
            // 400-pixel-wide image column 0 lands at 399.
            case R.id.flip:

                if (currentSticker != null) {
                    currentSticker.setInEdit(false);
                }
                if (previousSticker != null) {
                    previousSticker.setInEdit(false);
                }
                Matrix matrix = new Matrix();
                matrix.postScale(-1.0f, 1.0f);
                // With no cut-out shown (segmentation or saving failed) there is nothing to flip.
                if (!(SuitEditorActivity.backImageView.getDrawable() instanceof BitmapDrawable)) {
                    break;
                }
                Bitmap bitmap = ((BitmapDrawable) SuitEditorActivity.backImageView.getDrawable()).getBitmap();
                Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The flipped bitmap is kept in ImageUtils.background, which onActivityResult
                // reloads after the eraser, so the flip survives an erase.
                ImageUtils.background = flipped;
                SuitEditorActivity.backImageView.setImageBitmap(flipped);
                break;

            case R.id.btnRetry:
                refreshCategories();
                break;

            // Switches ImageUtils.mode to 1 and opens EditImage; request code 100 makes
            // onActivityResult reload the cut-out when it returns.
            case R.id.erase:
                ImageUtils.mode = 1;
                startActivityForResult(new Intent(this, EditImage.class), 100);
                break;

        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape changes the centre, using the display's current height and width;
        // portrait and square keep the values set earlier.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return;
            case Configuration.ORIENTATION_LANDSCAPE:
                Display display = getWindowManager().getDefaultDisplay();
                this.centerX = display.getHeight() / 2.0f;
                this.centerY = display.getWidth() / 2.4f;
                return;
            case Configuration.ORIENTATION_SQUARE:
                return;
            default:
        }
    }

    /**
     * Returns the system status bar height in pixels, or 0 when getIdentifier cannot find the
     * platform dimension and returns 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_image_done, menu);
        // The save item's action view is a Button, so its taps run the listener set below.
        Button button = (Button) MenuItemCompat.getActionView(menu.findItem(R.id.action_save_image));
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The cache is copied before being disabled, because disabling the drawing cache
                // destroys the bitmap getDrawingCache returned.
                SuitEditorActivity.this.firstLayout.setDrawingCacheEnabled(true);
                Bitmap snapshot = Bitmap.createBitmap(SuitEditorActivity.this.firstLayout.getDrawingCache());
                SuitEditorActivity.this.firstLayout.setDrawingCacheEnabled(false);
                ImageUtils.cachedBitmap = snapshot;
                SuitEditorActivity.this.pendingAction = 100;
                // Without a loaded interstitial, ScratchActivity opens at once; otherwise the ad
                // is shown and its close handler opens ScratchActivity through pendingAction 100.
                if (SuitEditorActivity.this.interstitialAd == null || !SuitEditorActivity.this.interstitialAd.isLoaded()) {
                    SuitEditorActivity.this.openScratch();
                } else {
                    SuitEditorActivity.this.interstitialAd.show();
                }
            }
        });
        return true;
    }

    /**
     * For the save item, every sticker leaves edit mode before firstLayout is captured into
     * ImageUtils.background, and the carried and default bitmaps in SharedState are cleared; other
     * items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.action_save_image) {
            return super.onOptionsItemSelected(menuItem);
        }
        Log.i("TAGBG", "Image Save...");
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        MyApplication.getInstance().reset();
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        if (previousSticker != null) {
            previousSticker.setInEdit(false);
        }
        firstLayout.setDrawingCacheEnabled(true);
        firstLayout.buildDrawingCache();
        Bitmap cache = firstLayout.getDrawingCache();
        // The copy is made before destroyDrawingCache frees the cache bitmap.
        ImageUtils.background = Bitmap.createBitmap(cache, 0, 0, cache.getWidth(), cache.getHeight());
        firstLayout.destroyDrawingCache();
        SharedState.carriedBitmap = null;
        SharedState.defaultBitmap = null;
        Log.i("TAGBG", "Image Save...");
        return true;
    }

    /**
     * Does not call the superclass, so the back key leaves the screen only through the discard
     * dialog's positive button.
     */
    public void onBackPressed() {
        MyApplication.getInstance().reset();
        showDiscardDialog();
    }

    @Override
    public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder builder) {
        super.onCreateSupportNavigateUpTaskStack(builder);
    }

    /**
     * Both tracked stickers leave edit mode, then the given item becomes current and enters edit
     * mode; the item must not be null.
     */
    private void setActiveSticker(EditableItem editableItem) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        if (previousSticker != null) {
            previousSticker.setInEdit(false);
        }
        currentSticker = editableItem;
        currentSticker.setInEdit(true);
    }

    /**
     * Wraps the bitmap in an EditableItem placed over the cut-out, records it in stickerViews and
     * makes it active; the listener keeps stickerViews and the container in step on remove, raise
     * and focus.
     */
    public void addBitmapSticker(Bitmap bitmap) {
        final EditableItem item = new EditableItem(this);
        item.setOnTouchListener(null);

        item.setBitmap(bitmap);
        item.setOperationListener(new EditableItem.OperationListener() {
            @Override
            public void onRemove() {
                SuitEditorActivity.stickerViews.remove(item);
                ((ViewGroup) SuitEditorActivity.backImageView.getParent()).removeView(item);
            }

            @Override
            public void onRaise(EditableItem editableItem) {
                // Moves the sticker to the end of stickerViews only: with [A, B, C], raising A
                // gives [B, C, A], while raising C, already last, changes nothing.
                int indexOf = SuitEditorActivity.stickerViews.indexOf(editableItem);
                if (indexOf != SuitEditorActivity.stickerViews.size() - 1) {
                    ArrayList<View> arrayList = SuitEditorActivity.stickerViews;
                    arrayList.add(arrayList.size(), (EditableItem) SuitEditorActivity.stickerViews.remove(indexOf));
                }
            }

            @Override
            public void onFocus(EditableItem editableItem) {
                // Focus turns edit mode off on the old stickers and on for the tapped one, which
                // becomes currentSticker.
                if (SuitEditorActivity.previousSticker != null) {
                    SuitEditorActivity.previousSticker.setInEdit(false);
                }
                SuitEditorActivity.currentSticker.setInEdit(false);
                SuitEditorActivity.currentSticker = editableItem;
                SuitEditorActivity.currentSticker.setInEdit(true);
            }
        });

        // Each sticker view covers the whole container.
        stickerContainer.addView(item, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stickerViews.add(item);
        setActiveSticker(item);
    }


    /**
     * Not cancelable, so neither a tap outside nor the back key closes it; the positive button
     * finishes the activity and the negative one only closes the dialog.
     */
    public void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.discard_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.discard_msg);
        builder.setPositiveButton(R.string.discard_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                SuitEditorActivity.this.finish();
                dialogInterface.cancel();
            }
        });
        builder.setNegativeButton(R.string.discard_stay_here, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Multiplies in the gesture's factor, then clamps to 0.1–10: from 8 with a factor of
            // 1.5 the product 12 is cut to 10, and from 0.2 with 0.25 the product 0.05 is raised
            // to 0.1.
            SuitEditorActivity.this.scale *= scaleGestureDetector.getScaleFactor();
            SuitEditorActivity.this.scale = Math.max(0.1f, Math.min(SuitEditorActivity.this.scale, 10.0f));
            return true;
        }
    }

    private class RotationListener extends RotationDetector.Listener {
        private RotationListener() {
        }
    }

    private class DragListener extends DragDetector.Listener {
        private DragListener() {
        }
    }

    private class MoveListener extends MoveDetector.Listener {
        private MoveListener() {
        }
    }

    /**
     * Returns the screen width in dp divided by 100 and truncated: 1080 pixels at density 2.75 are
     * about 392.7 dp, which gives 3.
     */
    static class ScreenUtil {
        static int getScreenWidthDp(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return (int) ((metrics.widthPixels / metrics.density) / 100.0f);
        }
    }


    //segmentation section

    private void startSegmentation() {
        // The dialog stays up across the delayed analysis; every branch of the callbacks below
        // either dismisses it or hands over to SaveImageTask, which does.
        saveDialog = loadingDialog;
        saveDialog.setMessage("Please Wait....");
        saveDialog.setCancelable(false);
        saveDialog.show();

        loadSourceBitmap();

        ImageUtils.busy = true;
        ImageUtils.ready = true;

        // The analyzer is built and run on the main looper one second after the dialog appears.
        // The non-cancelable dialog is dismissed in SaveImageTask.onPostExecute, or with the
        // message of a failure.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                SuitEditorActivity.this.segmentationAnalyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(new MLImageSegmentationSetting.Factory().setAnalyzerType(0).setExact(true).create());
                if (SuitEditorActivity.this.hasValidBitmap(SuitEditorActivity.this.sourceBitmap)) {
                    // On success with a result, the foreground is cropped and, when the crop is
                    // non-null, saved and shown; a null result, a null crop, a failed task or a
                    // missing bitmap each close the dialog and show a toast.
                    Task<MLImageSegmentation> task = SuitEditorActivity.this.segmentationAnalyzer.asyncAnalyseFrame(new MLFrame.Creator().setBitmap(SuitEditorActivity.this.sourceBitmap).create());
                    task.addOnSuccessListener(new OnSuccessListener<MLImageSegmentation>() {
                        @Override
                        public void onSuccess(MLImageSegmentation segmentation) {
                            if (segmentation != null) {
                                SuitEditorActivity.this.foregroundBitmap = segmentation.getForeground();
                                SuitEditorActivity.this.cutoutBitmap = SuitEditorActivity.this.cropToContent(SuitEditorActivity.this.foregroundBitmap);
                                if (SuitEditorActivity.this.cutoutBitmap != null) {
                                    try {
                                        SuitEditorActivity.this.saveAndShow(SuitEditorActivity.this.cutoutBitmap);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    SuitEditorActivity.this.saveDialog.dismiss();
                                    Toast.makeText(SuitEditorActivity.this, "Please try again...", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                SuitEditorActivity.this.saveDialog.dismiss();
                                Toast.makeText(SuitEditorActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exc) {
                            SuitEditorActivity.this.saveDialog.dismiss();
                            Toast.makeText(SuitEditorActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    SuitEditorActivity.this.saveDialog.dismiss();
                    Toast.makeText(SuitEditorActivity.this, R.string.please_select_picture, Toast.LENGTH_SHORT).show();
                }
            }
        }, 1000);
    }

    private void loadSourceBitmap() {
        // Reads the bitmap onCreate prepared, so ImageUtils.thumbnail must be set before
        // startSegmentation runs.
        sourceBitmap = ImageUtils.thumbnail;
        Log.i("TAG", "width " + sourceBitmap.getWidth() + ", height " + sourceBitmap.getHeight());
    }

    /**
     * Only null counts as invalid here.
     */
    public boolean hasValidBitmap(Bitmap bitmap) {
        return bitmap != null;
    }

    // Crops the bitmap to the bounds of its non-transparent pixels; returns it unchanged if the bounds are empty.
    public Bitmap cropToContent(Bitmap image) {
        // Left and top start at the largest possible values and right and bottom at 0, so the
        // first pixel whose ARGB value is not 0 sets all four. Example: in a 5 × 4 image with such
        // pixels only at (1, 2) and (3, 1), the bounds are left 1, right 3, top 1 and bottom 2,
        // giving a 3 × 2 crop starting at (1, 1).
        int left = image.getWidth();
        int top = image.getHeight();
        int right = 0;
        int bottom = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getPixel(x, y) != 0) {
                    if (top > y) {
                        top = y;
                    }
                    if (bottom < y) {
                        bottom = y;
                    }
                    if (left > x) {
                        left = x;
                    }
                    if (right < x) {
                        right = x;
                    }
                }
            }
        }
        // The bounds are inclusive, so the last content column and row count too.
        int width = right - left + 1;
        int height = bottom - top + 1;
        // No content leaves right below left, giving a width that is not positive; the input
        // bitmap itself is then returned.
        if (width <= 0 || height <= 0) {
            return image;
        }
        return Bitmap.createBitmap(image, left, top, width, height);
    }

    /**
     * Keeps the cut-out in processedBitmap for saveImageToFile and in ImageUtils.thumbnail, so
     * requestCode 0 in onActivityResult shows it, then starts SaveImageTask to write and display
     * the file.
     */
    public void saveAndShow(Bitmap bitmap) throws FileNotFoundException {
        processedBitmap = bitmap;
        ImageUtils.thumbnail = bitmap;
        // The eraser (EditImage) edits ImageUtils.background, as after DripEffectActivity's cut-out.
        ImageUtils.background = bitmap;

        new SaveImageTask().execute();
    }


    /**
     * doInBackground writes processedBitmap on a worker thread; onPostExecute then runs on the
     * main thread, closes the waiting dialog and shows the result.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {
        private SaveImageTask() {
        }

        public void onPreExecute() {
            super.onPreExecute();
        }

        public Void doInBackground(Void... voids) {
            try {
                savedImagePath = saveImageToFile();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        public void onPostExecute(Void result) {
            if (saveDialog != null && saveDialog.isShowing()) {
                saveDialog.dismiss();
            }


            if (savedImagePath.equals("")) {
                Toast.makeText(SuitEditorActivity.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
            } else {
                // A written file is handed to the media scanner, its path is kept in
                // ImageUtils.photoPath and currentImagePath, and Glide loads it into backImageView
                // without using its memory cache.
                new MediaScanSession(SuitEditorActivity.this, new File(savedImagePath), new Integer(0).toString());
                ImageUtils.photoPath = savedImagePath;
                currentImagePath = savedImagePath;
                imageSaved = true;

                Glide.with(SuitEditorActivity.this).load(currentImagePath).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(SuitEditorActivity.backImageView);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Connects to the media scanner when constructed, asks it to scan the file once the connection
     * is up, and disconnects when the scan completes.
     */
    private static final class MediaScanSession implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        private String mimeType;
        private MediaScannerConnection connection;

        MediaScanSession(Context context, File file, String mimeType2) {
            filePath = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        public void onMediaScannerConnected() {
            connection.scanFile(filePath, mimeType);
        }

        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * Builds a new file name from the external storage root, two string resources and the current
     * time in milliseconds, and creates any missing parent folders first.
     */
    public String saveImageToFile() throws InterruptedException {
        String path = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.address_file) + getString(R.string.address_file_cut) + System.currentTimeMillis() + ".png";
        // outputPath is set before writing, so it holds the path even when the write then fails.
        ImageUtils.outputPath = path;
        new File(path).getParentFile().mkdirs();
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            // PNG keeps the cut-out's transparency, and the quality value 100 has no effect on
            // this lossless format; cropping an already cropped bitmap keeps its size.
            cropToContent(this.processedBitmap).compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // "" tells SaveImageTask that nothing was saved.
            return "";
        } catch (IOException e2) {
            e2.printStackTrace();
            return "";
        }
        return path;
    }



    /**
     * Shows the bitmap as the background and records it as SharedState.defaultBitmap for other
     * screens.
     */
    private void setBackgroundBitmap(Bitmap bmp) {
        BitmapDrawable bgImg =   new BitmapDrawable(getResources(), bmp);
        SharedState.defaultBitmap = bmp;
        effectImageView.setImageDrawable(bgImg);
    }


    /**
     * Loads the banner and a first interstitial; a loaded interstitial is shown once, so after
     * each close a new one is requested, and ScratchActivity opens if the close followed a save
     * tap.
     */
    private void initAds() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));

        AdRequest adRequest2 = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest2);


        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (SuitEditorActivity.this.pendingAction == 100) {
                    SuitEditorActivity.this.openScratch();
                }
                SuitEditorActivity.this.requestInterstitialAd();
            }
        });
    }

    private void requestInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Resets the shared application state, then starts ScratchActivity with imagePath as the
     * imgPath extra and isFrom set to 2.
     */
    private void openScratch() {
        MyApplication.getInstance().reset();
        Intent intent = new Intent(this, ScratchActivity.class);
        intent.putExtra("imgPath", imagePath);
        intent.putExtra("isFrom", 2);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the eraser returns, Glide shows ImageUtils.background when it is set, which holds
        // the cut-out or its flipped or edited form; otherwise it loads the saved file at
        // currentImagePath.
        if (requestCode == 100) {
            (ImageUtils.background != null ? Glide.with(this).load(ImageUtils.background) : Glide.with(this).load(currentImagePath)).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(SuitEditorActivity.backImageView);
        }



        // Request code 0 shows ImageUtils.thumbnail instead.
        if (requestCode == 0) {
            backImageView.setImageBitmap(ImageUtils.thumbnail);
        }
    }

    //Api Section

    private void refreshCategories() {
        // A stored list is used when it is under an hour old or the device is offline; otherwise,
        // or when nothing is stored, the list is fetched, and with neither a list nor a network
        // the message with its retry button appears.
        messageLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        String contentData = CategoryStorage.loadJson(this, "BGCategoryName");
        if (contentData != null) {
            if (categories.size() > 0) categories.clear();
            String timestamp = String.valueOf(System.currentTimeMillis());
            // When no last-load time is stored, the fixed default string is parsed in its place.
            String lastLoadTime = preferences.getString("pref_last_load_time", "1570007491990");

            Date now = new Date(Long.parseLong(timestamp));
            Date lastLoad = new Date(Long.parseLong(lastLoadTime));
            // Example: a last load at 1 000 000 ms and now 4 700 000 ms leave 3 700 000 ms, which
            // truncates to 1 hour, so when online the list is fetched again.
            long elapsed = now.getTime() - lastLoad.getTime();
            long hours = TimeUnit.MILLISECONDS.toHours(elapsed);
            // toHours truncates, so 59 minutes since the last load gives 0 and the cache is used; a
            // refetch needs a full hour and a network connection.
            if (hours >= 1 && ImageUtils.isNetworkAvailable(this))
                fetchCategories();
            else {
                categories.addAll(CategoryStorage.parseFrameCategories(contentData));
                progressBar.setVisibility(View.GONE);
                setupViewPager();
            }
        } else {
            if (ImageUtils.isNetworkAvailable(this)) {
                fetchCategories();
            } else {
                progressBar.setVisibility(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests the categories for ImageUtils.appId without blocking; on Android, Retrofit runs the
     * callbacks on the main thread, so they update views directly.
     */
    private void fetchCategories() {
        FrameApi apiService = RetrofitClient.getClient().create(FrameApi.class);
        Call<JsonObject> call = apiService.getMainCategoryID(ImageUtils.appId);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    Log.e("Test", "onResponse");
                    Log.e("RetrofitResponce", "" + response.body());

                    try {
                        // The Gson body is turned into JSON text and parsed again with org.json,
                        // which is what saveCategories reads.
                        JSONObject jsonObj = new JSONObject(new Gson().toJson(response.body()));

                        String currentTime = String.valueOf(System.currentTimeMillis());
                        // The load time is stored before the list, so the refreshCategories call
                        // below sees an age of 0 hours and builds the tabs from the stored list
                        // instead of fetching again.
                        preferences.saveString("pref_last_load_time", currentTime);

                        saveCategories(jsonObj);
                        // With no list stored (the reply could not be saved), refreshCategories
                        // would fetch again at once, and so on without end.
                        if (CategoryStorage.loadJson(SuitEditorActivity.this, "BGCategoryName") != null) {
                            refreshCategories();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Something went wrong try again later", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong try again later", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // As offline: the stored list where there is one, else the message with its
                // retry button.
                progressBar.setVisibility(View.GONE);
                String contentData = CategoryStorage.loadJson(SuitEditorActivity.this, "BGCategoryName");
                if (contentData != null) {
                    categories.addAll(CategoryStorage.parseFrameCategories(contentData));
                    setupViewPager();
                } else {
                    messageLayout.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    /**
     * Keeps only FrameCategory_Id and Category_Name from each entry of the reply's data array and
     * stores them under BGCategoryName. A missing key or a wrong type throws JSONException, which
     * is caught, so nothing is stored and any earlier list stays in place.
     */
    public void saveCategories(JSONObject jsonObject) {
        try {
            JSONArray data = jsonObject.getJSONArray("data");

            JSONArray kept = new JSONArray();

            for (int j = 0; j < data.length(); j++) {
                JSONObject entry = data.getJSONObject(j);
                int categoryId = entry.getInt("FrameCategory_Id");
                String categoryName = entry.getString("Category_Name");
                JSONObject keptEntry = new JSONObject();


                keptEntry.put("FrameCategory_Id", categoryId);
                keptEntry.put("Category_Name", categoryName);
                kept.put(keptEntry);
            }
            CategoryStorage.saveJson(getApplicationContext(), kept.toString(), "BGCategoryName");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One BgSelectFragment page per category, titled by its Cat_Name; FragmentPagerAdapter calls
     * getItem only for a position that has no fragment yet.
     */
    private class CategoryPagerAdapter extends FragmentPagerAdapter {

        private CategoryPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return new BgSelectFragment(categories.get(position));
        }

        @Override
        public int getCount() {

            Log.i("TagTest", "getCount : " + categories.size());
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.i("TagTest", "getPageTitle : " + categories.get(position).Cat_Name);
            return categories.get(position).Cat_Name;
        }

        /**
         * Inflates frame_cat_tab showing the category name; setupViewPager sets this as each tab's
         * custom view.
         */
        public View createTabView(int tabIndex) {
            View tab = LayoutInflater.from(SuitEditorActivity.this).inflate(R.layout.frame_cat_tab, null);
            TextView nameView = tab.findViewById(R.id.tvThemeName);
            nameView.setText(categories.get(tabIndex).Cat_Name);
            return tab;
        }
    }

    public void setupViewPager() {
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager(), this);
        // Keeps one page on each side of the current one alive.
        categoryViewPager.setOffscreenPageLimit(1);
        categoryViewPager.setAdapter(adapter);
        tabLayout.setTabRippleColor(null);
        // setupWithViewPager rebuilds the tabs from the adapter's pages, so the custom tab views
        // have to be set after it.
        tabLayout.setupWithViewPager(categoryViewPager);
        categoryViewPager.setPagingEnabled(false);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.createTabView(i));
        }

        tabLayout.setVisibility(View.VISIBLE);

        categoryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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


}
