/*
 * Lets the user place a cropped photo under a frame image, flip it, swap it for another photo,
 * browse frame categories in tabs and save the result. onCreate binds the views and registers the
 * listeners. initUi then opens the cropper at once on the first entry of the application's image
 * list, and onActivityResult copies the crop to a temporary file, decodes it scaled to the screen
 * and shows it. Picking another photo goes through an image selection screen whose result starts
 * the cropper again. Saving snapshots the square image container into a shared static slot, then
 * opens the scratch editor either directly or after a loaded interstitial ad is closed.
 */
package com.sylevia.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;
import app.sticker.view.StickerView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.application.MyApplication;
import com.sylevia.view.ColorSeekBar;
import com.sylevia.view.CustomViewPager;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.activity.ActivityMainScreen;
import com.lormeza.neon.photo.editor.model.FrameCategory;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.peltania.activity.ImageSelectionActivity;
import com.google.android.material.tabs.TabLayout;
import com.calnodor.ScratchActivity;

import frame.ui.fragment.FrameListFragment;
import frame.ui.image.BitmapSampling;
import frame.ui.image.PhotoTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Most state lives in public fields that several methods read and write, so the order of calls in
 * onCreate matters: views first, then UI setup, then listeners and categories.
 */
public class FrameEditorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Current photo bitmap: replaced by the decoded crop, by each flip and by the container
     * snapshot on save.
     */
    public Bitmap editedBitmap;
    /**
     * Assigned in initUi; every crop result is copied here, overwriting the previous one, before
     * it is decoded.
     */
    public File tempCameraFile;
    //Ui
    public Toolbar toolbar;
    public FrameLayout imageContainer;
    public LinearLayout toolsContainer;
    public LinearLayout effectToolsLayout;
    public ImageView photoImageView;
    public ImageView effectImageView;
    public ImageView frameImageView;
    public TextView frameStyleText;
    public RecyclerView effectRecycler;

    public LinearLayout fontEditingLayout;
    public RelativeLayout containerLayout;
    public RelativeLayout removeViewLayout;
    public ImageView removeViewImage;
    public ColorSeekBar colorPicker;
    public RecyclerView fontsRecycler;
    public StickerView stickerView;
    public ImageView closeFontImage;
    public TextView flipText;
    public LinearLayout backgroundsLayout;
    public FrameLayout stickerContainer;
    public ProgressBar progressBar;

    public CustomViewPager viewPager;
    public TabLayout tabLayout;
    public ArrayList<FrameCategory> categories;
    public TextView imageText;

    //Variables
    public String sourceTag;
    /**
     * When true, a back press shows the tools container instead of going on to the panel or the
     * discard dialog.
     */
    public boolean toolsShown = false;
    /**
     * Handed to ImageUtils.hideWithAnimation when the effect panel is hidden.
     */
    public int slideDistance = 524;
    /**
     * Cancelled in onPause when it is not null.
     */
    public ValueAnimator animator;
    /**
     * Sent to the scratch editor as the "imgPath" extra.
     */
    public String imagePath;
    /**
     * Static, so its value is shared by every instance of this activity; initUi sets it to false
     * to match the pressed icon it draws.
     */
    public static Boolean isBackgroundsHidden = true;
    /**
     * Assigned in initUi and read by loadCachedCategories, so initUi has to run first.
     */
    public PreferenceStore prefs;

    public InterstitialAd interstitialAd;
    /**
     * Set to 100 by the save action; the ad close listener opens the scratch editor only for that
     * value.
     */
    public int saveCode;

    /**
     * Needs bindViews to have run, since every view used here comes from findViewById.
     */
    public final void setClickListeners() {
        photoImageView.setOnTouchListener(new PhotoTouchListener(this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        frameStyleText.setOnClickListener(this);
        flipText.setOnClickListener(this);
        imageText.setOnClickListener(this);
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so the user has to
     * choose one of the two buttons.
     */
    public void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.discard_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.discard_msg);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // call home here
                Intent intent = new Intent(FrameEditorActivity.this, ActivityMainScreen.class);
                // With CLEAR_TOP, if the main screen is already in the task, the activities above
                // it are removed instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                dialog.cancel();
            }
        });

        builder.setNegativeButton("Stay Here", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Must run after setContentView, because the ids are looked up in the activity_master_frame
     * layout.
     */
    public final void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        imageContainer = findViewById(R.id.flImageContainer);
        toolsContainer = findViewById(R.id.llToolsContainer);
        effectToolsLayout = findViewById(R.id.llEffect);
        photoImageView = findViewById(R.id.ivPhoto);
        effectImageView = findViewById(R.id.ivEffect);
        frameImageView = findViewById(R.id.ivFrame);
        frameStyleText = findViewById(R.id.tvFrameStyle);
        effectRecycler = findViewById(R.id.rvEffect);
        fontEditingLayout = findViewById(R.id.llFontEditing);
        containerLayout = findViewById(R.id.rlContainer);
        colorPicker = findViewById(R.id.csbColorPicker_final);
        fontsRecycler = findViewById(R.id.rvFonts_final);
        removeViewImage = findViewById(R.id.ivRemoveView);
        removeViewLayout = findViewById(R.id.rlremoveview);
        closeFontImage = findViewById(R.id.closeFontEditing);
        flipText = findViewById(R.id.tvFlip);
        backgroundsLayout = findViewById(R.id.llBackgroundsOnline);
        stickerContainer = findViewById(R.id.flSticker);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        progressBar = findViewById(R.id.pbMainFrameAct);
        imageText = findViewById(R.id.tvImage);
    }

    /**
     * Two-pass decode: read the size only, choose a sample size, decode, then draw into a bitmap
     * that fits the screen box and apply the EXIF rotation. Example on a 1080x1920 display: the
     * box is 972x1824, and a 3000x4000 photo (ratio 0.75, above 0.533) gets a target of 972x1296.
     */
    public Bitmap decodeScaledBitmap(String path) {
        // Resolved to a file path via the MediaStore DATA column when the resolver returns a
        // cursor, otherwise via the URI's path.
        path = getRealPath(path);

        Bitmap bmp = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds no pixels are allocated and decodeFile returns null; only
        // outWidth and outHeight are filled in.
        opt.inJustDecodeBounds = true;
        bmp = BitmapFactory.decodeFile(path, opt);

        int width = opt.outWidth;
        int height = opt.outHeight;

        // Keeps a margin of one twentieth of the display height and one tenth of its width; both
        // divisions are integer divisions before the subtraction.
        float yHeight = getWindowManager().getDefaultDisplay().getHeight() - (getWindowManager().getDefaultDisplay().getHeight() / 20);
        float xWidth = getWindowManager().getDefaultDisplay().getWidth() - (getWindowManager().getDefaultDisplay().getWidth() / 10);

        int targetHeight, targetWidth;
        float ratioBitmap = (float) width / height;
        float ratioMax = xWidth / yHeight;

        // A photo narrower than the box is limited by height, a wider one by width, and a photo
        // with exactly the box ratio takes the box size.
        if (ratioBitmap < ratioMax) {
            targetWidth = (int) (width * (yHeight / height));
            targetHeight = (int) yHeight;
        } else if (ratioBitmap > ratioMax) {
            targetHeight = (int) (height * (xWidth / width));
            targetWidth = (int) xWidth;
        } else {
            targetHeight = (int) yHeight;
            targetWidth = (int) xWidth;
        }

        // The sample size depends on the target size, so the second decode allocates only roughly
        // as many pixels as the target needs.
        opt.inSampleSize = BitmapSampling.calculateInSampleSize(opt, targetWidth, targetHeight);
        opt.inJustDecodeBounds = false;
        opt.inDither = false;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // A 16 KB scratch buffer that BitmapFactory uses while decoding.
        opt.inTempStorage = new byte[16 * 1024];

        try {
            bmp = BitmapFactory.decodeFile(path, opt);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }

        // After the real decode, outWidth and outHeight hold the sampled size. If that is
        // 1500x2000 and the target is 972x1296, both ratios come to 0.648.
        float ratioX = targetWidth / (float) opt.outWidth;
        float ratioY = targetHeight / (float) opt.outHeight;
        float middleX = targetWidth / 2.0f;
        float middleY = targetHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the target's centre, with the decoded bitmap drawn centred on that same
        // point, makes it cover the whole target bitmap.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2,
                new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            // EXIF is read from the file on disk, but the rotation is applied to the scaled copy;
            // a 90 or 270 degree turn swaps its width and height.
            ExifInterface exif = new ExifInterface(path);
            // Values other than the three ORIENTATION_ROTATE_* ones, including the default
            // ORIENTATION_UNDEFINED and the mirrored codes, leave the image unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (
                IOException e) {
            // If the EXIF data cannot be read, the scaled bitmap is returned without rotation.
            e.printStackTrace();
        }


        return scaledBitmap;
    }

    /**
     * Mirrors across the vertical axis; createBitmap shifts the mirrored pixels back to positive
     * coordinates. It also stores the result in editedBitmap, so callers need not do so.
     */
    public final Bitmap flipHorizontally(Bitmap source) {
        Matrix mirror = new Matrix();
        mirror.preScale(-1, 1);
        Bitmap flipped = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), mirror, true);
        editedBitmap = flipped;
        return editedBitmap;
    }

    public final void pickImage() {
        // A non-null tag stops a cancelled result in onActivityResult from closing the editor.
        sourceTag = "isFromDPFrame";
        final Intent intent = new Intent(FrameEditorActivity.this, ImageSelectionActivity.class);
        intent.putExtra("NoOfImages", 1);
        intent.putExtra("isFrom", "DP_MAKER_Editor");
        // Request code 151 is handled in onActivityResult, which crops the first entry of the
        // application's image list.
        startActivityForResult(intent, 151);
    }

    /**
     * Reads the DATA column of the cursor's first row; without a cursor it falls back to the URI's
     * path component.
     */
    public final String getRealPath(String path) {
        Uri uri = Uri.parse(path);
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        } else {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Returns whether it hid the effect panel, so that onBackPressed can treat the back press as
     * handled.
     */
    public final boolean hideToolsPanel() {
        if (effectToolsLayout.getVisibility() == View.VISIBLE) {

            ImageUtils.hideWithAnimation(this, effectToolsLayout, View.INVISIBLE, slideDistance);
            return true;
        }
        return false;
    }

    public void resetPanels() {

        ImageUtils.showViews(toolsContainer);
        ImageUtils.hideViews(fontEditingLayout);

    }

    /**
     * Requires the application's image list to have at least one entry. The cropper it starts
     * reports back to onActivityResult under CropImage's request code.
     */
    public final void initUi() {

        Uri userPathUri = Uri.fromFile(new File(MyApplication.getInstance().imageList.get(0).imagePath));

        CropImage.ActivityBuilder cropBuilder = CropImage.activity(userPathUri);
        cropBuilder.setFixAspectRatio(false);
        cropBuilder.start(this);

        PreferenceStore.getInstance(this);
        toolbar.setTitle("Frame DP");
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        //set back button image
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));

        // Runs after setTitle, so the title's TextView is among the toolbar children that get the
        // typeface.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(ImageUtils.loadArialTypeface(this));
            }
        }

        setSupportActionBar(toolbar);

        // Makes the container a square the width of the screen, which is also the size of the
        // snapshot taken on save.
        imageContainer.setLayoutParams(new LinearLayout.LayoutParams(ImageUtils.getScreenWidth(getApplicationContext()), ImageUtils.getScreenWidth(getApplicationContext())));

        // Memory caching is skipped while the disk cache keeps every version; loadFrameImage
        // repeats this same load.
        Glide.with(this).load(ImageUtils.frameUrl).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(frameImageView);

        fontsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        fontsRecycler.setHasFixedSize(true);

        // A hidden file in the root of external storage that receives every crop result.
        tempCameraFile = new File(Environment.getExternalStorageDirectory(), ".tempCameraImage.jpg");
        frameStyleText.setTypeface(ImageUtils.loadArialTypeface(this));
        imageText.setTypeface(ImageUtils.loadArialTypeface(this));
        flipText.setTypeface(ImageUtils.loadArialTypeface(this));
        prefs = PreferenceStore.getInstance(this);
        categories = new ArrayList<>();
        // Runs here before any adapter is set; setupPager links the tabs again once categories
        // exist.
        tabLayout.setupWithViewPager(viewPager);

        // The backgrounds panel starts open, in the same state as the open branch of the
        // tvFrameStyle toggle in onClick.
        backgroundsLayout.setVisibility(View.VISIBLE);
        isBackgroundsHidden = false;
        frameStyleText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_bg_background_press, 0, 0);
        frameStyleText.setTextColor(getResources().getColor(R.color.icon_press));

    }

    /**
     * Called only when ImageUtils.enabled is true; otherwise interstitialAd stays null and saving
     * goes straight to the scratch editor.
     */
    public final void initAd() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // After each close, a new ad is requested, so the next save can show one again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //showing interstitial code here
                if (saveCode == 100) {
                    openScratchEditor();
                }
                requestAd();
            }
        });


    }

    /**
     * Uses the cached category JSON only when the stored last load time is less than an hour old.
     * Otherwise the list stays empty, no tabs are built and the progress bar keeps showing.
     */
    public final void loadCachedCategories() {

        String category = CategoryStorage.loadJson(FrameEditorActivity.this, "DPCategoryName");
        Log.i("TagDP", "DP :: " + category);
        if (category != null) {
            if (categories.size() > 0) {
                categories.clear();
            }
            String currentMillis = String.valueOf(System.currentTimeMillis());
            // When the preference is missing, the fixed default timestamp is used as the last load
            // time.
            String lastUpdatedStamp = prefs.getString("pref_last_load_time", "1570007491990");
            Date now = new Date(Long.parseLong(currentMillis));
            Date lastLoad = new Date(Long.parseLong(lastUpdatedStamp));
            // Equals the current time minus the stored timestamp, both in milliseconds; the Date
            // round trip does not change the value.
            long difference = now.getTime() - lastLoad.getTime();

            // toHours truncates, so a gap of 59 minutes gives 0 and loads the categories, while a
            // gap of 60 minutes gives 1 and does not.
            if (TimeUnit.MILLISECONDS.toHours(difference) < 1) {
                categories.addAll(CategoryStorage.parseFrameCategories(category));
                // The adapter reads categories directly, so the list has to be filled before the
                // pager is built.
                setupPager();
                progressBar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Finishes this activity, so back from the scratch editor does not return here.
     */
    public final void openScratchEditor() {
        Intent intent = new Intent(FrameEditorActivity.this, ScratchActivity.class);
        intent.putExtra("imgPath", imagePath);
        intent.putExtra("isFrom", 0);
        startActivity(intent);
        finish();
    }

    public final void requestAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public void loadFrameImage() {
        Glide.with(this).load(ImageUtils.frameUrl).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(frameImageView);
    }

    /**
     * The adapter reads the activity's categories list on each call rather than keeping a copy of
     * it.
     */
    public void setupPager() {
        FrameTabAdapter adapter = new FrameTabAdapter(getSupportFragmentManager(), this);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        tabLayout.setTabRippleColor(null);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Custom tab views are set after setupWithViewPager, because that call rebuilds the
            // tabs from the adapter's page titles.
            tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
        }

        tabLayout.setVisibility(View.VISIBLE);


        // Every callback is empty, so page changes trigger nothing here.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // sourceTag is still null only before pickImage has ever run, so cancelling the first crop
        // closes the editor. After a pick, a cancel keeps the current photo.
        if (resultCode == RESULT_CANCELED) {
            if (sourceTag == null) {
                finish();
            } else if (sourceTag.equalsIgnoreCase("isFromDPFrame")) {

            }
        } else {

            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // A new selection is cropped the same way as in initUi, from the first entry
                    // of the application's image list.
                    case 151:
                        Uri userPathUri = Uri.fromFile(new File(MyApplication.getInstance().imageList.get(0).imagePath));

                        CropImage.ActivityBuilder cropBuilder = CropImage.activity(userPathUri);
                        cropBuilder.setFixAspectRatio(false);
                        cropBuilder.start(this);
                        break;

                    case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                        CropImageView.CropResult result = CropImage.getActivityResult(data);
                        // handle result of CropImageActivity
                        if (resultCode == RESULT_OK) {

                            Uri userCroppedImageUri = result.getUri();
                            try {
                                // The cropped image is copied to tempCameraFile and then decoded
                                // from there, going through the same path resolution as any other
                                // input.
                                InputStream inputStream = getContentResolver().openInputStream(userCroppedImageUri);
                                FileOutputStream outputStream = new FileOutputStream(tempCameraFile);
                                ImageUtils.copyStream(inputStream, outputStream);
                                outputStream.close();
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                editedBitmap = decodeScaledBitmap(tempCameraFile.getPath());
                                photoImageView.setImageBitmap(editedBitmap);

                            } catch (Exception e) {
                                // Any failure while copying or decoding shows a message and leaves
                                // the previous photo on screen.
                                Toast.makeText(this, R.string.image_not_load, Toast.LENGTH_SHORT).show();
                            }

                        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                            result.getError();
                        }
                        break;

                }
            }

        }
    }

    /**
     * Checks run in order: the tools flag, then the effect panel, and only then the app reset and
     * discard dialog.
     */
    @Override
    public void onBackPressed() {
        if (toolsShown) {
            ImageUtils.showViews(toolsContainer);
        } else if (hideToolsPanel()) {

        } else {
            // The reset runs before the dialog opens, so it happens whichever button the user then
            // picks.
            MyApplication.getInstance().reset();
            showDiscardDialog();
        }
    }

    /**
     * Inner class, so it reads the activity's categories list each time it is asked for a count,
     * title or page.
     */
    public class FrameTabAdapter extends FragmentPagerAdapter {
        public FrameTabAdapter(FragmentManager fm, Context context) {
            super(fm);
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

        @Override
        public Fragment getItem(int position) {
            // Each page is a new FrameListFragment for that category, passed the "FrameDP" string.
            return new FrameListFragment(categories.get(position), "FrameDP");
        }

        public View createTabView(int pos) {
            // Inflated without a parent, because the tab layout attaches the view itself.
            View tab = LayoutInflater.from(FrameEditorActivity.this).inflate(R.layout.frame_cat_tab, null);
            TextView textView = tab.findViewById(R.id.tvThemeName);
            textView.setText(categories.get(pos).Cat_Name);
            return tab;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFlip:
                // Needs the photo view to hold a BitmapDrawable, as set by setImageBitmap. Each
                // tap flips the current image, so two taps restore it.
                BitmapDrawable drawable = (BitmapDrawable) photoImageView.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                photoImageView.setImageBitmap(flipHorizontally(bitmap));
                break;

            case R.id.tvFrameStyle:

                // Toggles the backgrounds panel and keeps the shared flag, icon and text colour in
                // step with it.
                if (isBackgroundsHidden) {
                    backgroundsLayout.setVisibility(View.VISIBLE);
                    isBackgroundsHidden = false;
                    frameStyleText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_bg_background_press, 0, 0);
                    frameStyleText.setTextColor(getResources().getColor(R.color.icon_press));
                } else {
                    backgroundsLayout.setVisibility(View.GONE);
                    isBackgroundsHidden = true;
                    frameStyleText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_bg_background_unpress, 0, 0);
                    frameStyleText.setTextColor(getResources().getColor(R.color.black));
                }
                break;

            case R.id.tvImage:
                pickImage();
                break;

            case R.id.closeFontEditing:
                ImageUtils.hideViews(fontEditingLayout);
                ImageUtils.showViews(toolsContainer);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_frame);

        // The ad is set up before the views, so a save can already find a loading or loaded ad.
        if (ImageUtils.enabled) {
            initAd();
        }

        // Order matters: views are bound before initUi uses them, and prefs and categories are set
        // in initUi before loadCachedCategories reads them.
        bindViews();
        initUi();
        setClickListeners();
        loadCachedCategories();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);

        // Its action view is the drip editor's light SAVE button, which saves as the item does.
        final MenuItem saveItem = menu.findItem(R.id.menu_save);
        // Clicks on the action view are routed to onOptionsItemSelected, so both take the same
        // save path.
        saveItem.getActionView().setOnClickListener(view -> onOptionsItemSelected(saveItem));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                // The sticker's border and handles are hidden before the snapshot so that they are
                // not captured.
                if (stickerView != null)
                    stickerView.setBorderVisibility(false);
                // The container's pixels are copied while the drawing cache is enabled, since
                // disabling it destroys the cached bitmap.
                imageContainer.setDrawingCacheEnabled(true);
                editedBitmap = Bitmap.createBitmap(imageContainer.getDrawingCache());
                imageContainer.setDrawingCacheEnabled(false);
                // The snapshot is handed over through a static field of ImageUtils; the intent to
                // the scratch editor carries only the path and an origin flag.
                ImageUtils.cachedBitmap = editedBitmap;

                MyApplication.getInstance().reset();
                // Lets the ad close listener know it should continue to the scratch editor.
                saveCode = 100;
                // Without a loaded ad, the editor opens at once, so saving never waits on an ad.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openScratchEditor();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops any running animation so it does not keep running while the activity is paused.
        if (animator != null)
            animator.cancel();
        // Clears any background colour on the frame style button each time the activity is paused.
        frameStyleText.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
    }

    @Override
    public void onResume() {
        super.onResume();
    }




}
