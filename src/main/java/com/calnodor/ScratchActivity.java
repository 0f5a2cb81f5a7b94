/*
 * Runs a photo editing screen. The cached photo is shown on a canvas, where lookup-table effects
 * and brightness, contrast and saturation can change it. Text stickers and image stickers stack in
 * stickerLayer above it, and on save the canvas area is drawn into a bitmap, saved and handed to a
 * share screen. A sticker counts as selected when its border is visible, and almost every colour,
 * font, alpha, rotation and background control walks all children of stickerLayer and changes only
 * the bordered ones. Text is written in TextActivity, started for request 908, and its result
 * either adds a TextSticker or rewrites the last child of stickerLayer. Sticker touch callbacks
 * select a view, copy its settings into the bars and pickers, hide panels while it moves and bring
 * the matching panel back on release.
 */
package com.calnodor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.ListFragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;

import app.photo.util.ImageUtils;
import app.sticker.EditorUtils;
import app.sticker.ItemSelectionListener;
import app.sticker.StickerPickListener;
import app.sticker.adapter.BgAdapter;
import app.sticker.adapter.ColorFilterAdapter;
import app.sticker.adapter.EditorPagerAdapter;
import app.sticker.adapter.EffectAdapter;
import app.sticker.adapter.FontAdapter;
import app.sticker.graphics.AssetBitmapLoader;
import app.sticker.graphics.BitmapUtils;
import app.sticker.model.RecyclerItemClickListener;
import app.sticker.model.StickerInfo;
import app.sticker.model.TextInfo;
import app.sticker.view.SizeUtils;
import app.sticker.view.StickerView;
import app.sticker.view.TextSticker;

import com.application.MyApplication;
import com.telmevio.LineColorPicker;
import com.telmevio.OnColorChangedListener;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.activity.ShareImageActivity;
import com.lormeza.neon.photo.editor.utils.MaskableFrameLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

import yuku.ambilwarna.AmbilWarnaDialog;

import java.io.IOException;
import java.util.ArrayList;

public class ScratchActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnDragListener, StickerView.Listener, TextSticker.Listener, StickerPickListener, ItemSelectionListener {
    /**
     * Set to the running screen in setupEditor and nulled in onDestroy, so it reads null once the
     * screen is destroyed.
     */
    public static ScratchActivity instance;
    /**
     * Static snapshot: shareImage and the four colour-pick buttons draw a view into it before
     * moving on, and onDestroy recycles it.
     */
    public static Bitmap captureBitmap;
    /**
     * Chooses how a request-4 preview is placed: true stretches it to canvasImage's size through
     * setScaledBackground, false uses setTransparentImage. onDestroy resets it to false.
     */
    public static boolean isLoaded;
    /**
     * The lay_container view that showFragment fills; the back button and the save button slide it
     * out to the left and then hide it.
     */
    public static FrameLayout panelContainer;
    /**
     * Holds every text and image sticker; child order is drawing order, and a child is selected
     * when its border is visible. It is static and nulled in onDestroy, which is why
     * clearSelectionBorders checks it for null.
     */
    public static RelativeLayout stickerLayer;

    public EffectAdapter effectAdapter;
    public LinearLayout textEditPanel, shadowPanel, sticker3dPanel, text3dPanel, seekbarContainer, footer;
    public FrameLayout editorFrame;
    /**
     * The picture from ImageUtils.cachedBitmap at startup; applyColorMatrix always starts from it,
     * so slider changes never stack on an earlier result.
     */
    public Bitmap originalBitmap;
    public RecyclerView effectList;
    /**
     * Last value of the text alpha bar; onViewReleased puts a nonzero value back on the bar.
     */
    public int textAlphaSeekValue;
    /**
     * Path from the last save routine; null keeps the user on this screen.
     */
    public String savedPath;
    /**
     * The isFrom extra, 0 when absent; it picks the save routine in shareImage and is passed on to
     * the share screen.
     */
    public int source;
    public RelativeLayout txtLeftButton, txtCenterButton, txtRightButton, mainLayout;
    public EditorPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    /**
     * Offset the scroll helpers want the scroll view moved to; the back button case scrolls there.
     */
    public int scrollTarget;
    public FontAdapter fontAdapter;
    public Animation slideDownAnim, slideUpAnim;
    public ColorFilterAdapter colorFilterAdapter;
    public RecyclerView bgRecycler;
    public BgAdapter bgAdapter;
    /**
     * scrollTop is the scroll view's top on screen, refreshed by the scroll helpers and after
     * every canvas image change; scrollOffset is that top less 50 dp. The screen sizes come from
     * the display metrics in setupEditor.
     */
    public float scrollOffset, screenHeight, screenWidth, initialTop, scrollTop;
    public ScrollView scrollView;
    public GridView fontGrid;
    public ListFragment fragment;
    public ImageView addTextIcon, stickerIcon, effectIcon;
    /**
     * After a save this is the same bitmap as captureBitmap; onDestroy recycles it.
     */
    public Bitmap previewBitmap;
    /**
     * Last bitmap placed on the canvas or background image; onDestroy recycles it.
     */
    public Bitmap displayBitmap;
    public ImageButton backButton, stickerTabUpButton, textTabUpButton;
    public TextView addTextLabel, stickerLabel, effectLabel, controlsLabel, fontsLabel, colorsLabel, shadowLabel,
            backgroundLabel, text3dLabel, duplicateLabel, editLabel;
    public View selectedView;
    public TabLayout tabLayout;
    public MenuItem saveMenuItem;
    public MaskableFrameLayout overlayFrame;
    public LineColorPicker colorPicker, stickerColorPicker, bgColorPicker, shadowColorPicker;
    /**
     * Colour type of the next image sticker: the picked sticker's type, or "colored" when it comes
     * from a path. Only "white" shows the colour-pick row.
     */
    public String colorType;
    public SeekBar curveSeekBar, scaleSeekBar, xRotateSeekBar, textXRotateSeekBar, yRotateSeekBar, textYRotateSeekBar,
            zRotateSeekBar, textZRotateSeekBar, alphaSeekBar, bgAlphaSeekBar, shadowSeekBar, imageAlphaSeekBar,
            hueSeekBar, brightnessSeekBar, contrastSeekBar, saturationSeekBar;
    public ImageView frameBackground, canvasImage, guidelinesImage, backgroundImage, transImage;
    public OnColorChangedListener textColorListener, shadowColorListener, bgColorListener;
    public RelativeLayout stickerMainLayout, textMainLayout, picColorsLayout, colorOpacityLayout, overlaysLayout,
            opacityLayout, stickerPickerLayout, stdLayout, touchRemoveLayout, canvasLayout, addStickerLayout,
            addTextLayout, centerLayout, mainView, effectLayout, effectListLayout, frameListLayout, adjustListLayout;
    public Toolbar toolbar;
    public LinearLayout backgroundPanel, colorPanel, controlPanel, stickerControlPanel, fontsPanel, colorOpacityPanel,
            duplicateLayout, editLayout;
    /**
     * ImageUtils.cachedBitmap resized to thumbWidth wide by setupPreview; shown when the no-effect
     * entry is chosen.
     */
    public Bitmap previewSource;
    /**
     * Asset paths under effects/ whose names contain thumb_, set by loadEffects.
     */
    public String[] effectFiles;
    public int thumbWidth;
    /**
     * Holds the full cached bitmap, not previewSource, so lookup effects are rendered at the
     * original size.
     */
    public GPUImage imageLoader;
    /**
     * Neutral colour settings: brightness 0 adds nothing, and contrast 1 and saturation 1 leave
     * colours as they are. Each of the three bars overwrites one of them, and applyColorMatrix
     * uses all three.
     */
    public float brightness = 0.0F;
    public float contrast = 1.0F;
    public float saturation = 1.0F;
    /**
     * The no-effect entry; applyEffect shows previewSource while the path contains this name.
     */
    public String currentEffect = "thumb_effect_00001";
    /**
     * The selectedView seen when a panel's up/down button was last pressed; onViewReleased
     * compares it with selectedView.
     */
    public View pendingView = null;
    public SeekBar textAlphaSeekBar = null;
    /**
     * "0" means no background drawable; otherwise a name of the form btxtN.
     */
    public String bgDrawableName = "0";
    /**
     * Gravity code "C", "L" or "R", set by the three alignment buttons.
     */
    public String textGravity = "C";
    public String fontName = "";
    public String stickerName = "";
    public String overlayName = "";
    /**
     * Read from a request-4 result; "no" is replaced by "Temp_Path" before the preview image is
     * loaded.
     */
    public String profile = "no";
    /**
     * Set when the editor opens for an existing sticker, so a 908 result rewrites the last child
     * of stickerLayer instead of adding one. Any 908 result, OK or not, clears it.
     */
    public boolean editingExisting = false;
    /**
     * The sticker tabs are built on the first add-sticker tap only.
     */
    public boolean firstStickerOpen = true;
    public boolean firstRun = true;
    public int stickerColor = Color.parseColor("#ffffff");
    /**
     * Text style remembered between stickers. openTextEditor sends it to the editor, and each text
     * selection or 908 result overwrites it.
     */
    public int textAlpha = 100;
    public int textColor = Color.parseColor("#000000");
    public int textColorSecond = Color.parseColor("#ffffff");
    public int shadowProgress = 0;
    public int shadowColor = Color.parseColor("#000000");
    /**
     * Overlay opacity on a 0..255 scale, matching the initial 80 of imageAlphaSeekBar.
     */
    public int imageAlpha = 80;
    public int bgAlpha = 0;
    public int bgColor = 0;
    /**
     * Backgrounds btxt0 to btxt24 for BgAdapter. List position N maps to the name "btxtN" in the
     * recycler click and back to N in onViewSelected.
     */
    public int[] bgDrawables = {R.drawable.btxt0, R.drawable.btxt1,
            R.drawable.btxt2, R.drawable.btxt3, R.drawable.btxt4, R.drawable.btxt5,
            R.drawable.btxt6, R.drawable.btxt7, R.drawable.btxt8, R.drawable.btxt9,
            R.drawable.btxt10, R.drawable.btxt11, R.drawable.btxt12, R.drawable.btxt13,
            R.drawable.btxt14, R.drawable.btxt15, R.drawable.btxt16, R.drawable.btxt17,
            R.drawable.btxt18, R.drawable.btxt19, R.drawable.btxt20, R.drawable.btxt21,
            R.drawable.btxt22, R.drawable.btxt23, R.drawable.btxt24};
    /**
     * Labels of the six text panel tabs, filled in bindViews; selectTab recolours them.
     */
    public TextView[] tabTitles = new TextView[6];
    /**
     * inScaled false keeps a decoded resource at its stored pixel size instead of scaling it for
     * screen density.
     */
    public BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * 30 colours, parsed once in setupEditor and shared by all four line colour pickers.
     */
    public String[] pickerColors = {"#ffffff", "#cccccc", "#999999", "#666666",
            "#333333", "#000000", "#ffee90", "#ffd700", "#daa520", "#b8860b", "#b8860b",
            "#ccff66", "#adff2f", "#00fa9a", "#00ff7f", "#00ff00", "#32cd32", "#3cb371",
            "#99cccc", "#66cccc", "#339999", "#669999", "#006666", "#336666", "#ffcccc",
            "#ff9999", "#ff6666", "#ff3333", "#ff0033", "#cc0033"};

    /**
     * Ads load only when ImageUtils.enabled is set. bindViews must run before setupEditor, which
     * reads the views. setupEditor must run before setListeners, which hands the pickers the
     * colour listeners setupEditor creates; swapped, the pickers would get null listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch);

        if (ImageUtils.enabled) {
            loadAd();
        }

        bindViews();
        setupEditor();
        setListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result goes first to the fragment on the current sticker tab. viewPager stays null
        // until setupTabs runs on the first add-sticker tap, hence the checks.
        if (viewPager != null && viewPager.getChildCount() != 0 && pagerAdapter.getFragment(viewPager.getCurrentItem()) != null) {
            pagerAdapter.getFragment(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }

        // On an OK result the sticker panel is hidden. With data, or for 908, the text result is
        // applied, and request 4 then loads a picture; other cases with data return. The remaining
        // cases reach the picUpImg dialog below.
        if (resultCode == RESULT_OK) {
            stickerMainLayout.setVisibility(View.GONE);
            if (data != null || requestCode == 908) {
                if (requestCode == 908) {
                    // 908 is the request code of openTextEditor and
                    // editSelectedTextInTextActivity, and these keys are the ones they send. A
                    // missing key falls back to the default given in each call.
                    Bundle result = data.getExtras();
                    TextInfo textInfo = new TextInfo();
                    textInfo.setX(result.getFloat("X", 0));
                    textInfo.setY(result.getFloat("Y", 0));
                    textInfo.setWidth(result.getInt("wi", SizeUtils.dipToPx(this, 200)));
                    textInfo.setHeight(result.getInt("he", SizeUtils.dipToPx(this, 200)));
                    textInfo.setText(result.getString("text", ""));
                    textInfo.setFontName(result.getString("fontName", ""));
                    textInfo.setColor(result.getInt("tColor", Color.parseColor("#000000")));
                    textInfo.setAlpha(result.getInt("tAlpha", 100));
                    textInfo.setShadowColor(result.getInt("shadowColor", Color.parseColor("#000000")));
                    textInfo.setShadowProg(result.getInt("shadowProg", 5));
                    textInfo.setBgColor(result.getInt("bgColor", 0));
                    textInfo.setBgDrawable(result.getString("bgDrawable", "0"));
                    textInfo.setBgAlpha(result.getInt("bgAlpha", 255));
                    textInfo.setRotation(result.getFloat("rotation", 0));
                    textInfo.setGravity(result.getString("gravity", ""));

                    // The remembered style comes from the same extras. The next openTextEditor
                    // call therefore starts from the colours, alpha, shadow, background colour and
                    // alpha, and gravity just used.
                    fontName = result.getString("fontName", "");
                    textColor = result.getInt("tColor", Color.parseColor("#000000"));
                    shadowColor = result.getInt("shadowColor", Color.parseColor("#000000"));
                    shadowProgress = result.getInt("shadowProg", 0);
                    textAlpha = result.getInt("tAlpha", 100);
                    bgDrawableName = result.getString("bgDrawable", "0");
                    bgAlpha = result.getInt("bgAlpha", 255);
                    bgColor = result.getInt("bgColor", Color.parseColor("#000000"));
                    textGravity = result.getString("gravity", "");

                    // Editing acts on the last child of stickerLayer, the child
                    // editSelectedTextInTextActivity read from, so it must still be a TextSticker.
                    // Its rotation and curve values are copied into textInfo because none of the
                    // extras read here carry them.
                    if (editingExisting) {
                        textInfo.setXRotateProg(((TextSticker) stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).getXRotateProg());
                        textInfo.setYRotateProg(((TextSticker) stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).getYRotateProg());
                        textInfo.setZRotateProg(((TextSticker) stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).getZRotateProg());
                        textInfo.setCurveRotateProg(((TextSticker) stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).getCurveRotateProg());
                        textXRotateSeekBar.setProgress(((TextSticker) stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).getXRotateProg());
                        textYRotateSeekBar.setProgress(((TextSticker) stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).getYRotateProg());
                        textZRotateSeekBar.setProgress(((TextSticker) stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).getZRotateProg());
                        try {
                            // Curve bar mapping: a stored value of exactly 250 shows as progress
                            // 250, and any other value c shows as 250 - c, so a stored 50 puts the
                            // bar at 200. A failure, such as a null or non-text selectedView, is
                            // only printed.
                            if (((TextSticker) selectedView).getCurveRotateProg() == 250) {
                                curveSeekBar.setProgress(250);
                            } else {
                                curveSeekBar.setProgress(250 - ((TextSticker) selectedView).getCurveRotateProg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ((TextSticker) stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).setInfo(textInfo, false);

                        // Turning the border off and back on if it stays off leaves the edited
                        // sticker bordered, so the style controls act on it.
                        int count = stickerLayer.getChildCount();
                        if (count != 0) {
                            View lastChild = stickerLayer.getChildAt(count - 1);
                            if (lastChild instanceof TextSticker) {
                                TextSticker lastSticker = (TextSticker) lastChild;
                                lastSticker.setBorderVisibility(false);
                                if (!lastSticker.isBorderVisible()) {
                                    lastSticker.setBorderVisibility(true);
                                }
                            }
                        }
                        // Cleared so the next 908 result adds a new sticker unless another edit
                        // starts.
                        editingExisting = false;
                    } else {
                        // New text starts at the neutral positions: bars at 45 and 45 give x and y
                        // angles of 0, 180 gives a z angle of 0, and curve bar 250 matches a
                        // stored curve of 0.
                        textInfo.setXRotateProg(45);
                        textInfo.setYRotateProg(45);
                        textInfo.setZRotateProg(180);
                        textInfo.setCurveRotateProg(0);

                        textXRotateSeekBar.setProgress(45);
                        textYRotateSeekBar.setProgress(45);
                        textZRotateSeekBar.setProgress(180);
                        curveSeekBar.setProgress(250);
                        // The sticker joins the layer before setInfo and is sized against
                        // canvasLayout. Being added last, it becomes the child that a later edit
                        // works on.
                        TextSticker textSticker = new TextSticker(this);
                        stickerLayer.addView(textSticker);
                        textSticker.setInfo(textInfo, false);
                        textSticker.setId(View.generateViewId());
                        textSticker.setCallback(this);
                        textSticker.setBorderVisibility(false);
                        textSticker.setCanvasSize(canvasLayout.getWidth(), canvasLayout.getHeight());

                        // The new sticker is the last child, so this borders it and makes it the
                        // selected sticker.
                        int count = stickerLayer.getChildCount();
                        if (count != 0) {
                            View lastChild = stickerLayer.getChildAt(count - 1);
                            if (lastChild instanceof TextSticker) {
                                TextSticker lastSticker = (TextSticker) lastChild;
                                if (!lastSticker.isBorderVisible()) {
                                    lastSticker.setBorderVisibility(true);
                                }
                            }
                        }
                    }

                    // Slides the text panel up for the new or edited text if it is not already
                    // showing.
                    if (textMainLayout.getVisibility() == View.GONE) {
                        addTextLayout.setBackgroundResource(R.drawable.trans);
                        textMainLayout.setVisibility(View.VISIBLE);
                        textMainLayout.startAnimation(slideUpAnim);
                        setTextTabColors();
                    }
                }
                // Only request 4 goes on from here.
                if (requestCode != 4) {
                    return;
                }
                if (firstRun) {
                    firstRun = false;
                }
                // Profile "no" means the picture is ImageUtils.preview passed through
                // SizeUtils.fitBitmap with screenWidth for both sides; nothing is placed when that
                // preview is null.
                profile = data.getExtras().getString("profile");
                if (profile.equals("no")) {
                    profile = "Temp_Path";
                    try {
                        Bitmap preview = ImageUtils.preview;
                        if (preview != null) {
                            if (isLoaded) {
                                setScaledBackground(SizeUtils.fitBitmap(preview, (int) screenWidth, (int) screenWidth), "nonCreated");
                            } else {
                                setTransparentImage(SizeUtils.fitBitmap(preview, (int) screenWidth, (int) screenWidth), "nonCreated");
                            }
                        }
                        return;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpImg), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }
                // For any other profile the overlay opacity is brought down from the full 255 to
                // 127, half way, and the overlay image follows.
                if (imageAlphaSeekBar.getProgress() == 255) {
                    imageAlphaSeekBar.setProgress(127);
                    transImage.setImageAlpha(127);
                }
                profile.equals("Texture");
            }
            // Reached for an OK result with no data outside request 908, and for request 4 when
            // the profile is not "no". The picUpImg message shows with a dialog animation set on
            // its window before show.
            AlertDialog dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog).setMessage(SizeUtils.getText(this, Typeface.DEFAULT, R.string.picUpImg)).setPositiveButton(SizeUtils.getText(this, Typeface.DEFAULT, R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).create();
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            dialog.show();
            return;
        }
        // A cancelled text edit clears editingExisting so the next text result adds a new sticker.
        if (requestCode == 908) {
            editingExisting = false;
        }
    }

    /**
     * Reads isFrom, sets up the toolbar, measures the screen, puts the rotation, scale and alpha
     * bars at neutral values, and builds the font, background and overlay adapters. It then loads
     * the cached picture onto the canvas, prepares the colour pickers and their listeners, and
     * ends with setupPreview.
     */
    public final void setupEditor() {
        MyApplication.scratchActivity = this;
        source = getIntent().getIntExtra("isFrom", 0);

        // Installs an empty VM policy, which replaces any VM checks set earlier in the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        toolbar.setTitle(getResources().getString(R.string.image_effect));
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(ImageUtils.loadArialTypeface(this));
            }
        }
        setSupportActionBar(toolbar);

        decodeOptions.inScaled = false;

        instance = this;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // screenHeight leaves out 105 dp; addSticker hands both screen values to each StickerView
        // through setBounds.
        screenHeight = displayMetrics.heightPixels - SizeUtils.dipToPx(this, 105);
        // The no-effect preview is made this wide (setupPreview).
        thumbWidth = (int) screenWidth;

        // Neutral positions: the rotation handlers subtract progress from 45, 45 and 180, and the
        // curve handler from 250, so these give angles and a curve of 0.
        xRotateSeekBar.setProgress(45);
        yRotateSeekBar.setProgress(45);
        zRotateSeekBar.setProgress(180);
        scaleSeekBar.setProgress(10);

        textXRotateSeekBar.setProgress(45);
        textYRotateSeekBar.setProgress(45);
        textZRotateSeekBar.setProgress(180);
        curveSeekBar.setProgress(250);

        shadowSeekBar.setProgress(0);
        bgAlphaSeekBar.setProgress(0);

        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;

        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        int imageWidth = boundsOptions.outWidth;
        int imageHeight = boundsOptions.outHeight;

        float shorterSide = screenWidth < screenHeight ? screenWidth : screenHeight;
        sampleOptions.inSampleSize = SizeUtils.calculateInSampleSize(imageWidth, imageHeight, (int) shorterSide);

        boundsOptions.inJustDecodeBounds = false;
        // The overlay starts at the imageAlpha default of 80 out of 255.
        transImage.setImageAlpha(imageAlpha);
        scaleSeekBar.setMax(10);
        backgroundImage.setAlpha(0f);
        imageAlphaSeekBar.setMax(255);
        imageAlphaSeekBar.setProgress(80);
        slideUpAnim = EditorUtils.loadSlideUpAnimation(this);
        slideDownAnim = EditorUtils.loadSlideDownAnimation(this);
        // Highlights the Controls label and gives the other five the normal colour.
        selectTab(R.id.tvControls);
        textAlphaSeekBar.setProgress(100);

        // The font grid lists R.array.txtfont_array; onViewSelected searches the same array to
        // mark a sticker's font.
        fontAdapter = new FontAdapter(this, getResources().getStringArray(R.array.txtfont_array));
        fontGrid.setAdapter(fontAdapter);

        bgAdapter = new BgAdapter(this, bgDrawables);
        bgRecycler = (RecyclerView) findViewById(R.id.rvBg);
        bgRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgRecycler.setHasFixedSize(true);
        bgRecycler.setAdapter(bgAdapter);

        // An empty ListFragment goes into lay_container.
        fragment = new ListFragment();
        showFragment(fragment);

        initFilters();

        // The canvas takes the cached bitmap's pixel size; the empty text argument keeps existing
        // stickers.
        originalBitmap = ImageUtils.cachedBitmap;
        setCanvasImage(originalBitmap, "");
        // Parses the hex strings once and gives the same array to all four pickers. The text
        // picker starts at textColorSecond, the sticker picker at stickerColor, and the shadow and
        // background pickers at the first colour.
        int[] colors = new int[pickerColors.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.parseColor(pickerColors[i]);
        }
        colorPicker.setColors(colors);
        stickerColorPicker.setColors(colors);
        shadowColorPicker.setColors(colors);
        bgColorPicker.setColors(colors);
        colorPicker.setSelectedColor(textColorSecond);
        stickerColorPicker.setSelectedColor(stickerColor);
        shadowColorPicker.setSelectedColor(colors[0]);
        bgColorPicker.setSelectedColor(colors[0]);

        // These must exist before setListeners hands them to the pickers.
        textColorListener = new TextColorListener();
        shadowColorListener = new ShadowColorListener();
        bgColorListener = new BackgroundColorListener();

        // Full width and wrapped height; the scroll helpers set the same parameters again before
        // shrinking the view.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_START);
        scrollView.setLayoutParams(param);

        scrollView.postInvalidate();
        scrollView.requestLayout();

        addTextLabel.setTypeface(ImageUtils.loadArialTypeface(this));
        stickerLabel.setTypeface(ImageUtils.loadArialTypeface(this));
        effectLabel.setTypeface(ImageUtils.loadArialTypeface(this));
        controlsLabel.setTypeface(ImageUtils.loadArialTypeface(this));
        fontsLabel.setTypeface(ImageUtils.loadArialTypeface(this));
        colorsLabel.setTypeface(ImageUtils.loadArialTypeface(this));
        shadowLabel.setTypeface(ImageUtils.loadArialTypeface(this));
        backgroundLabel.setTypeface(ImageUtils.loadArialTypeface(this));
        text3dLabel.setTypeface(ImageUtils.loadArialTypeface(this));
        duplicateLabel.setTypeface(ImageUtils.loadArialTypeface(this));
        editLabel.setTypeface(ImageUtils.loadArialTypeface(this));
        setupPreview();
    }

    /**
     * Gives GPUImage the full cached bitmap, then keeps a copy thumbWidth wide with the same
     * aspect ratio for the no-effect case. Height is multiplied before dividing, so integer
     * division keeps precision: a 2000 x 1500 picture on a 1080-wide screen gives 1500 * 1080 /
     * 2000 = 810.
     */
    public void setupPreview() {

        try {
            previewSource = ImageUtils.cachedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        imageLoader = new GPUImage(this);
        imageLoader.setImage(previewSource);

        int w1 = thumbWidth;
        Bitmap source = previewSource;
        int h1 = source.getHeight() * w1 / previewSource.getWidth();

        previewSource = BitmapUtils.resizeBitmap(source, w1, h1);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setInitialPrefetchItemCount(0);
        effectList.setLayoutManager(linearLayoutManager);
        effectList.setHasFixedSize(true);

        loadEffects();
    }

    /**
     * Built on the first add-sticker tap only. Text views found directly under the TabLayout get
     * Arial at size 8, and picking a tab moves the pager to the same position.
     */
    public final void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.imageviewPager);

        pagerAdapter = new EditorPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        int childCount = tabLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View singleTab = tabLayout.getChildAt(i);
            if (singleTab instanceof TextView) {
                TextView tv = (TextView) singleTab;
                tv.setTypeface(ImageUtils.loadArialTypeface(this));
                tv.setTextSize(8);
            }
        }

        viewPager.setCurrentItem(0);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Builds a default ad request for the banner in the layout.
     */
    public final void loadAd() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Lists assets/effects, keeps names containing thumb_ and adds the folder, so "thumb_x.jpg"
     * becomes "effects/thumb_x.jpg". If the listing throws, effectFiles stays null and no adapter
     * or click listener is set.
     */
    public final void loadEffects() {

        try {
            effectFiles = getAssets().list("effects");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (effectFiles != null) {

            ArrayList<String> list = new ArrayList<>();
            for (String name : effectFiles) {
                if (name.contains("thumb_")) {
                    list.add("effects/" + name);
                }
            }
            effectFiles = list.toArray(new String[list.size()]);

            Log.i("TagEffect", "Effect List :: " + effectFiles.length);

            effectAdapter = new EffectAdapter(effectFiles, this, effectList.getHeight());
            effectList.setAdapter(effectAdapter);
            setupEffectClick();
        }
    }

    /**
     * The label whose id matches gets icon_press and every other label the normal colour; an id
     * matching none leaves all six normal.
     */
    public void selectTab(int id) {
        for (int i = 0; i < tabTitles.length; i++) {
            if (tabTitles[i].getId() == id) {
                tabTitles[i].setTextColor(getResources().getColor(R.color.icon_press));
            } else {
                tabTitles[i].setTextColor(getResources().getColor(R.color.img_effect_text_color));
            }
        }
    }

    /**
     * Collapses the sticker panel to its tab row: the arrow takes the up icon, the seek bar area
     * is hidden, and after the next layout pass stickerScrollView runs for selectedView.
     */
    public final void hideStickerPanel() {
        stickerTabUpButton.setBackgroundResource(R.drawable.textlib_incup);
        stickerMainLayout.startAnimation(slideDownAnim);
        resetStickerTabs();
        seekbarContainer.setVisibility(View.GONE);
        stickerMainLayout.requestLayout();
        stickerMainLayout.postInvalidate();
        stickerMainLayout.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(selectedView);
            }
        });
    }

    /**
     * Collapses the text panel to its tab row in the same way, with textScrollView run after
     * layout.
     */
    public final void hideTextPanel() {
        textTabUpButton.setBackgroundResource(R.drawable.textlib_incup);
        textMainLayout.startAnimation(slideDownAnim);
        resetTextTabs();
        textEditPanel.setVisibility(View.GONE);
        textMainLayout.requestLayout();
        textMainLayout.postInvalidate();
        textMainLayout.post(new Runnable() {
            @Override
            public void run() {
                textScrollView(selectedView);
            }
        });
    }

    /**
     * The sticker and text tabs are highlighted as a pair, one pressed and the other reset; the
     * two reset methods below clear just one tab.
     */
    public void setStickerTabColors() {
        stickerLabel.setTextColor(getResources().getColor(R.color.icon_press));
        stickerIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_edit_sticker_press));
        addTextLabel.setTextColor(getResources().getColor(R.color.black));
        addTextIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_edit_text_unpress));
    }

    public void setTextTabColors() {
        addTextLabel.setTextColor(getResources().getColor(R.color.icon_press));
        addTextIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_edit_text_press));
        stickerLabel.setTextColor(getResources().getColor(R.color.black));
        stickerIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_edit_sticker_unpress));
    }

    public void resetStickerTabs() {
        stickerLabel.setTextColor(getResources().getColor(R.color.black));
        stickerIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_edit_sticker_unpress));
    }

    public void resetTextTabs() {
        addTextLabel.setTextColor(getResources().getColor(R.color.black));
        addTextIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_edit_text_unpress));
    }

    /**
     * Only paths containing thumb_effect_ change the effect; other entries are ignored.
     */
    public final void setupEffectClick() {
        effectAdapter.setListener(new EffectAdapter.Listener() {
            @Override
            public void onEffectClick(View view, String path, int position) {
                Log.i("TagEffect", "POS :: " + position);

                if (path.contains("thumb_effect_")) {
                    currentEffect = path;
                    applyEffect();
                }
            }
        });
    }

    /**
     * Stretches to exactly toWidth by toHeight with separate x and y factors, so the aspect ratio
     * is not kept: 1000 x 500 to 500 x 500 scales by 0.5 and 1.0. filter false means no smoothing.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int toWidth, int toHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) toWidth / width, (float) toHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Every entry but the no-effect one becomes one lookup filter. The thumbnail path with thumb_
     * removed and jpg replaced by png names the lookup image, so "effects/thumb_effect_00007.jpg"
     * loads "effects/effect_00007.png" at 512 x 512. GPUImage renders it over the full cached
     * picture into canvasImage; the no-effect entry puts previewSource back. Each call starts from
     * the same source, so effects never stack.
     */
    public final void applyEffect() {

        try {
            boolean isImgProcessed = false;
            GPUImageFilterGroup group = new GPUImageFilterGroup();
            if (!currentEffect.contains("thumb_effect_00001")) {
                isImgProcessed = true;
                GPUImageTwoInputFilter lutFilter = new GPUImageLookupFilter();
                lutFilter.setBitmap(AssetBitmapLoader.loadEffectBitmap(this, new int[]{512, 512}, currentEffect.replace("thumb_", "").replace("jpg", "png")));
                group.addFilter(lutFilter);
            }

            if (isImgProcessed) {
                imageLoader.setFilter(group);
                imageLoader.requestRender();
                canvasImage.setImageBitmap(imageLoader.getBitmapWithFilterApplied());
            } else {
                canvasImage.setImageBitmap(previewSource);
            }
        } catch (Exception e) {
            // a failed effect leaves the current image as it is
        }
    }

    /**
     * Each option key names a drawable. Tapping one stores the key, shows the opacity bar and
     * loads that drawable as the overlay.
     */
    public void initFilters() {
        colorFilterAdapter = new ColorFilterAdapter(this, EditorUtils.optionKeys);
        RecyclerView rvFilter = (RecyclerView) findViewById(R.id.rvFilter);
        rvFilter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvFilter.setHasFixedSize(true);
        rvFilter.setAdapter(colorFilterAdapter);

        rvFilter.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClick() {

            @Override
            public void onItemClick(View view, int position) {
                overlayName = EditorUtils.optionKeys[position];
                imageAlphaSeekBar.setVisibility(View.VISIBLE);

                // getIdentifier returns 0 for a key with no drawable of that name.
                showImageResource(getResources().getIdentifier(overlayName, "drawable", getPackageName()));
            }
        }));
    }

    /**
     * Shows the overlay frame with the decoded drawable and makes the opacity row visible if it
     * was INVISIBLE.
     */
    public final void showImageResource(int resourceId) {
        try {
            if (opacityLayout.getVisibility() == View.INVISIBLE) {
                opacityLayout.setVisibility(View.VISIBLE);
            }

            Bitmap overlay = BitmapFactory.decodeResource(getResources(), resourceId);

            overlayFrame.setVisibility(View.VISIBLE);
            transImage.setImageBitmap(overlay);
        } catch (OutOfMemoryError e) {
            // re-try with a lower sample size
            e.printStackTrace();

            // inJustDecodeBounds is false again before decoding, so only inSampleSize changes the
            // result. BitmapFactory rounds a sample size down to a power of two, so 3 acts as 2
            // and a 2000 x 2000 drawable decodes at 1000 x 1000.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 3;
            options.inJustDecodeBounds = false;
            Bitmap overlay = BitmapFactory.decodeResource(getResources(), resourceId, options);

            overlayFrame.setVisibility(View.VISIBLE);
            transImage.setImageBitmap(overlay);

            if (opacityLayout.getVisibility() == View.INVISIBLE) {
                opacityLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Records the picked sticker's colour type, shows the colour-pick row only for "white", then
     * adds the sticker named by stickerName.
     */
    public final void setColorType(String tag) {
        colorType = tag;
        if (tag.equals("white")) {
            picColorsLayout.setVisibility(View.VISIBLE);
        } else {
            picColorsLayout.setVisibility(View.GONE);
        }
        addSticker(stickerName, "", null);
    }

    /**
     * Builds a 200 dp square StickerInfo centred on canvasLayout: x is half the canvas width less
     * 100 dp, so a 1080-pixel canvas with 100 dp at 300 pixels gives x 240. Rotation progress
     * starts neutral (45, 45, 180), scale at 10, opacity 100 and hue 1, matching the bars set just
     * above. The new view is bordered, so the sticker controls act on it.
     */
    public final void addSticker(String name, String colorName, Bitmap image) {
        if (stickerMainLayout.getVisibility() == View.GONE) {
            stickerMainLayout.setVisibility(View.VISIBLE);
            stickerMainLayout.startAnimation(slideUpAnim);
            setStickerTabColors();
        }
        alphaSeekBar.setProgress(100);
        hueSeekBar.setProgress(1);

        StickerInfo stickerInfo = new StickerInfo();
        stickerInfo.setX(canvasLayout.getWidth() / 2 - SizeUtils.dipToPx(this, 100));
        stickerInfo.setY(canvasLayout.getHeight() / 2 - SizeUtils.dipToPx(this, 100));
        stickerInfo.setWidth(SizeUtils.dipToPx(this, 200));
        stickerInfo.setHeight(SizeUtils.dipToPx(this, 200));
        stickerInfo.setRotation(0.0F);
        stickerInfo.setName(name);
        stickerInfo.setBitmap(image);
        stickerInfo.setColorType(colorType);
        stickerInfo.setType("STICKER");
        stickerInfo.setOpacity(100);
        stickerInfo.setSpin(0);
        stickerInfo.setPath(colorName);
        stickerInfo.setHueProgress(hueSeekBar.getProgress());
        stickerInfo.setOffset("0,0");

        stickerInfo.setXRotateProg(45);
        stickerInfo.setYRotateProg(45);
        stickerInfo.setZRotateProg(180);

        stickerInfo.setScaleProg(10);
        StickerView stickerView = new StickerView(this);
        stickerView.setBounds(screenWidth, screenHeight);
        stickerView.setComponentInfo(stickerInfo);
        stickerView.setId(View.generateViewId());
        stickerView.setSize(canvasLayout.getWidth(), canvasLayout.getHeight());
        stickerLayer.addView(stickerView);
        stickerView.setListener(this);
        stickerView.setBorderVisibility(true);
    }

    /**
     * Slides down whichever of the text and sticker panels is visible, then clears every border so
     * nothing stays selected.
     */
    public final void hideAllPanels() {
        clearFocus();
        if (textMainLayout.getVisibility() == View.VISIBLE) {
            textMainLayout.startAnimation(slideDownAnim);
            resetTextTabs();
            textMainLayout.setVisibility(View.GONE);
        }
        if (stickerMainLayout.getVisibility() == View.VISIBLE) {
            stickerMainLayout.startAnimation(slideDownAnim);
            resetStickerTabs();
            stickerMainLayout.setVisibility(View.GONE);
        }
        clearSelectionBorders();
    }

    public final void clearFocus() {

    }

    /**
     * Starts the editor for a new text, request 908, with a 200 dp box centred on stickerLayer.
     * Colour, alpha, shadow, background colour and alpha, and gravity carry the remembered style;
     * text and font are empty and the background drawable is "0". The result comes back in
     * onActivityResult.
     */
    public final void openTextEditor() {
        Intent textIntent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putFloat("X", (stickerLayer.getWidth() / 2 - SizeUtils.dipToPx(this, 100)));
        bundle.putFloat("Y", (stickerLayer.getHeight() / 2 - SizeUtils.dipToPx(this, 100)));
        bundle.putInt("wi", SizeUtils.dipToPx(this, 200));
        bundle.putInt("he", SizeUtils.dipToPx(this, 200));
        bundle.putString("text", "");
        bundle.putInt("tColor", textColor);
        bundle.putInt("tAlpha", textAlpha);
        bundle.putInt("shadowColor", shadowColor);
        bundle.putInt("shadowProg", shadowProgress);
        bundle.putString("fontName", "");
        bundle.putString("bgDrawable", "0");
        bundle.putInt("bgColor", bgColor);
        bundle.putInt("bgAlpha", bgAlpha);
        bundle.putFloat("rotation", 0.0f);
        bundle.putString("view", "mosaic");
        bundle.putString("gravity", textGravity);
        textIntent.putExtras(bundle);
        startActivityForResult(textIntent, 908);
    }

    /**
     * Expands the text panel: the arrow takes the down icon, the edit area shows, and after layout
     * textScrollView checks selectedView against it.
     */
    public final void showTextPanel() {
        textTabUpButton.setBackgroundResource(R.drawable.textlib_decdwn);
        textEditPanel.setVisibility(View.VISIBLE);
        textMainLayout.startAnimation(slideUpAnim);
        setTextTabColors();
        textMainLayout.requestLayout();
        textMainLayout.postInvalidate();
        textMainLayout.post(new Runnable() {
            @Override
            public void run() {
                textScrollView(selectedView);
            }
        });
    }

    /**
     * Expands the sticker panel the same way, with stickerScrollView run after layout.
     */
    public final void showStickerPanel() {
        stickerTabUpButton.setBackgroundResource(R.drawable.textlib_decdwn);
        seekbarContainer.setVisibility(View.VISIBLE);
        stickerMainLayout.startAnimation(slideUpAnim);
        setStickerTabColors();
        stickerMainLayout.requestLayout();
        stickerMainLayout.postInvalidate();
        stickerMainLayout.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(selectedView);
            }
        });
    }

    /**
     * Hides the border of every text and image sticker, which deselects them all for the controls
     * that act on bordered stickers.
     */
    public void clearSelectionBorders() {
        RelativeLayout layer = stickerLayer;
        if (layer != null) {
            int childCount = layer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = stickerLayer.getChildAt(i);
                if (child instanceof TextSticker) {
                    ((TextSticker) child).setBorderVisibility(false);
                }
                if (child instanceof StickerView) {
                    ((StickerView) child).setBorderVisibility(false);
                }
            }
        }
    }

    /**
     * Sizes canvasLayout and canvasImage to the bitmap's pixel size and shows it. The guideline
     * grid is built only once the resized layout is laid out, at its new size; a further post then
     * records the scroll view's screen top in scrollTop and initialTop. Passing "created" removes
     * every sticker; any other text keeps them.
     */
    public final void setCanvasImage(Bitmap bitmap, String text) {

        canvasLayout.getLayoutParams().width = bitmap.getWidth();
        canvasLayout.getLayoutParams().height = bitmap.getHeight();
        canvasLayout.postInvalidate();
        canvasLayout.requestLayout();
        canvasImage.getLayoutParams().width = bitmap.getWidth();
        canvasImage.getLayoutParams().height = bitmap.getHeight();
        canvasImage.postInvalidate();
        canvasImage.requestLayout();
        canvasImage.setImageBitmap(bitmap);
        displayBitmap = bitmap;
        canvasLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    guidelinesImage.setImageBitmap(EditorUtils.createGridOverlayBitmap(ScratchActivity.this, canvasLayout.getWidth(), canvasLayout.getHeight()));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
                scrollView.post(new ScrollPositionRunnable());
            }

            class ScrollPositionRunnable implements Runnable {
                @Override
                public void run() {
                    int[] location = new int[2];
                    scrollView.getLocationOnScreen(location);
                    scrollTop = location[1];
                    initialTop = scrollTop;
                }
            }
        });

        try {
            bitmap.getWidth();
            bitmap.getHeight();
            Bitmap fitted = SizeUtils.fitBitmap(bitmap, centerLayout.getWidth(), centerLayout.getHeight());
            fitted.getHeight();
            fitted.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (text.equals("created")) {
            stickerLayer.removeAllViews();
        }
    }

    /**
     * Puts the bitmap on backgroundImage without resizing canvasLayout, then rebuilds the grid and
     * records the scroll view's top as setCanvasImage does; "created" removes every sticker.
     */
    public final void setTransparentImage(Bitmap bitmap, String text) {

        if (canvasImage.getHeight() == bitmap.getHeight()) {
            canvasImage.getLayoutParams().height = bitmap.getHeight();
        }
        canvasImage.postInvalidate();
        canvasImage.requestLayout();

        backgroundImage.setImageBitmap(bitmap);
        displayBitmap = bitmap;
        canvasLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    guidelinesImage.setImageBitmap(EditorUtils.createGridOverlayBitmap(ScratchActivity.this, canvasLayout.getWidth(), canvasLayout.getHeight()));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
                scrollView.post(new ScrollPositionRunnable());
            }

            class ScrollPositionRunnable implements Runnable {
                @Override
                public void run() {
                    int[] location = new int[2];
                    scrollView.getLocationOnScreen(location);
                    scrollTop = location[1];
                    initialTop = scrollTop;
                }
            }
        });

        try {
            bitmap.getWidth();
            bitmap.getHeight();
            Bitmap fitted = SizeUtils.fitBitmap(bitmap, centerLayout.getWidth(), centerLayout.getHeight());
            fitted.getHeight();
            fitted.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (text.equals("created")) {
            stickerLayer.removeAllViews();
        }
    }

    /**
     * Stretches the picture to canvasImage's current size with scaleBitmap, so canvasImage must
     * already be laid out, and puts the result on backgroundImage; the rest follows
     * setCanvasImage.
     */
    public final void setScaledBackground(Bitmap displayImg, String text) {
        Bitmap canvasBitmap = scaleBitmap(displayImg, canvasImage.getWidth(), canvasImage.getHeight());

        backgroundImage.setImageBitmap(canvasBitmap);
        displayBitmap = canvasBitmap;
        canvasLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    guidelinesImage.setImageBitmap(EditorUtils.createGridOverlayBitmap(ScratchActivity.this, canvasLayout.getWidth(), canvasLayout.getHeight()));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
                scrollView.post(new ScrollPositionRunnable());
            }

            class ScrollPositionRunnable implements Runnable {
                @Override
                public void run() {
                    int[] location = new int[2];
                    scrollView.getLocationOnScreen(location);
                    scrollTop = location[1];
                    initialTop = scrollTop;
                }
            }
        });

        try {
            displayImg.getWidth();
            displayImg.getHeight();
            Bitmap convertedBitmap = SizeUtils.fitBitmap(displayImg, centerLayout.getWidth(), centerLayout.getHeight());
            convertedBitmap.getHeight();
            convertedBitmap.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (text.equals("created")) {
            stickerLayer.removeAllViews();
        }
    }

    /**
     * Captures centerLayout exactly as it is drawn now, which is why the save button hides panels,
     * borders and guidelines first. isFrom values 1, 2 and 0 pick the save routine; any other
     * value leaves savedPath unchanged. The screen finishes after the hand-off, and stays when the
     * save gave no path.
     */
    public final void shareImage() {
        // centerLayout is drawn at its current size into a new bitmap; the save button handler
        // cleared borders and closed panels just before.
        captureBitmap = captureView(centerLayout);
        mainLayout.setDrawingCacheEnabled(true);
        mainLayout.setDrawingCacheEnabled(false);
        previewBitmap = captureBitmap;
        if (source == 1) {
            savedPath = ImageUtils.saveDripMakerPhoto(this, captureBitmap);
        } else if (source == 2) {
            savedPath = ImageUtils.saveEldeRoPhoto(this, captureBitmap);
        } else if (source == 0) {
            savedPath = ImageUtils.saveSyleViaPhoto(this, captureBitmap);
        }
        // A save that failed gives no path: the user is told and the screen stays.
        if (savedPath == null) {
            Toast.makeText(this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
            return;
        }

        // The share screen gets the saved path and the same isFrom value, and this screen
        // finishes.
        Intent shareIntent = new Intent(this, ShareImageActivity.class);
        shareIntent.putExtra("imgPath", savedPath);
        shareIntent.putExtra("isFrom", source);
        startActivity(shareIntent);
        finish();
    }

    /**
     * Gives each bordered text sticker a plain background colour. A background alpha of 0 would
     * hide it, so the bar is raised to 127 first; that setProgress fires the sbBackgroundShadow
     * case, which stores the alpha on the sticker and in bgAlpha. bgDrawableName goes back to "0"
     * because a colour replaces any drawable.
     */
    public final void setBackgroundColor(int color) {
        int childCount = stickerLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof TextSticker) {
                TextSticker sticker = (TextSticker) child;
                if (sticker.isBorderVisible()) {
                    if (bgAlphaSeekBar.getProgress() == 0) {
                        bgAlphaSeekBar.setProgress(127);
                    }
                    sticker.setBgAlpha(bgAlphaSeekBar.getProgress());
                    sticker.setBgColor(color);
                    bgColor = color;
                    bgDrawableName = "0";
                }
            }
        }
    }

    /**
     * Serves both kinds of sticker, since the text and sticker pickers share TextColorListener.
     * Bordered text gets a new text colour and bordered image stickers a new colour; each updates
     * its remembered colour and its picker's mark. With nothing bordered nothing changes.
     */
    public final void setTextColor(int color) {
        int childCount = stickerLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof TextSticker) {
                TextSticker sticker = (TextSticker) child;
                if (sticker.isBorderVisible()) {
                    sticker.setTextColor(color);
                    textColor = color;
                    textColorSecond = color;
                    colorPicker.setSelectedColor(color);
                }
            }
            if (child instanceof StickerView) {
                StickerView sticker = (StickerView) child;
                if (sticker.isBorderVisible()) {
                    sticker.setColor(color);
                    stickerColor = color;
                    stickerColorPicker.setSelectedColor(color);
                }
            }
        }
    }

    /**
     * A shadow bar at 0 is raised to 5 so the new colour can show. That setProgress fires the
     * sbShadow case, which sets the shadow on the bordered text and in shadowProgress.
     */
    public final void setShadowColor(int color) {
        int childCount = stickerLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof TextSticker) {
                TextSticker sticker = (TextSticker) child;
                if (sticker.isBorderVisible()) {
                    if (shadowSeekBar.getProgress() == 0) {
                        shadowSeekBar.setProgress(5);
                    }
                    sticker.setTextShadowColor(color);
                    shadowColor = color;
                }
            }
        }
    }

    /**
     * Sets the named drawable and the bar's alpha, raised to 127 from 0, on each bordered text
     * sticker. The name is also written into the sticker's TextInfo, bgColor is cleared, and the
     * stored name is read back from the sticker.
     */
    public final void applyBgDrawable(String drawableName) {
        int childCount = stickerLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof TextSticker) {
                TextSticker sticker = (TextSticker) child;
                if (sticker.isBorderVisible()) {
                    if (bgAlphaSeekBar.getProgress() == 0) {
                        bgAlphaSeekBar.setProgress(127);
                    }
                    sticker.setBgDrawable(drawableName);
                    sticker.setBgAlpha(bgAlphaSeekBar.getProgress());
                    bgColor = 0;
                    sticker.getTextInfo().setBgDrawable(drawableName);
                    bgDrawableName = sticker.getBgDrawable();
                    bgAlpha = bgAlphaSeekBar.getProgress();
                }
            }
        }
    }

    /**
     * fontName is stored even when no text sticker is bordered.
     */
    public final void applyFontName(String name) {
        fontName = name;
        int childCount = stickerLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof TextSticker) {
                TextSticker sticker = (TextSticker) child;
                if (sticker.isBorderVisible()) {
                    sticker.setTextFont(name);
                }
            }
        }
    }

    /**
     * Replaces whatever is in lay_container, under the tag "fragment"; commit schedules the change
     * rather than running it at once.
     */
    public final void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.lay_container, fragment, "fragment");
        fragmentTransaction.commit();
    }

    /**
     * Callback from a text sticker; opens the editor for the last child of stickerLayer.
     */
    @Override
    public void editSelectedText() {
        editSelectedTextInTextActivity();
    }

    /**
     * Re-expands both inner edit areas, slides down whichever panel is open and hides the
     * guideline grid; borders stay as they are.
     */
    @Override
    public void hideAllPanelsOnTouch() {
        seekbarContainer.setVisibility(View.VISIBLE);
        textEditPanel.setVisibility(View.VISIBLE);
        clearFocus();
        if (stickerMainLayout.getVisibility() == View.VISIBLE) {
            stickerMainLayout.startAnimation(slideDownAnim);
            resetStickerTabs();
            stickerMainLayout.setVisibility(View.GONE);
        }
        if (textMainLayout.getVisibility() == View.VISIBLE) {
            textMainLayout.startAnimation(slideDownAnim);
            resetTextTabs();
            textMainLayout.setVisibility(View.GONE);
        }
        guidelinesImage.setVisibility(View.GONE);
    }

    /**
     * textGravity changes only when a text sticker is bordered.
     */
    public final void setTextGravity(String gravity) {
        int childCount = stickerLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof TextSticker) {
                TextSticker sticker = (TextSticker) child;
                if (sticker.isBorderVisible()) {
                    sticker.setTextGravity(gravity);
                    textGravity = gravity;
                }
            }
        }
    }

    /**
     * Returns the index of the last bordered child of either kind: bordered children at 1 and 3
     * give 3. With none bordered it returns 0, the same as when child 0 is the selected one.
     */
    public int findSelectedIndex() {
        int selectedIndex = 0;
        int childCount = stickerLayer.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = stickerLayer.getChildAt(index);
            if (child instanceof TextSticker && ((TextSticker) child).isBorderVisible()) {
                selectedIndex = index;
            }
            if (child instanceof StickerView && ((StickerView) child).isBorderVisible()) {
                selectedIndex = index;
            }
        }
        return selectedIndex;
    }

    /**
     * Closes one layer per press in this order: text panel, sticker panel, sticker picker, overlay
     * list, panelContainer; with nothing open the discard dialog shows. An open text or sticker
     * panel whose inner area is collapsed swallows the press.
     */
    @Override
    public void onBackPressed() {

        if (textMainLayout.getVisibility() == View.VISIBLE) {
            if (textEditPanel.getVisibility() != View.VISIBLE) {
                return;
            }
            clearSelectionBorders();
            clearFocus();
            textMainLayout.startAnimation(slideDownAnim);
            resetTextTabs();
            textMainLayout.setVisibility(View.GONE);

        } else if (stickerMainLayout.getVisibility() == View.VISIBLE) {
            if (seekbarContainer.getVisibility() != View.VISIBLE) {
                return;
            }
            clearSelectionBorders();
            clearFocus();
            stickerMainLayout.startAnimation(slideDownAnim);
            resetStickerTabs();
            stickerMainLayout.setVisibility(View.GONE);

        } else if (stickerPickerLayout.getVisibility() == View.VISIBLE) {
            // Closing the picker brings back the save item that rlAddStkr hid.
            stickerPickerLayout.setVisibility(View.GONE);
            saveMenuItem.setVisible(true);
        } else if (overlaysLayout.getVisibility() == View.VISIBLE) {
            overlaysLayout.startAnimation(slideDownAnim);
            overlaysLayout.setVisibility(View.GONE);
        } else if (panelContainer.getVisibility() == View.VISIBLE) {
            // Slides the container left by its own right edge over 200 ms and hides it once that
            // delay has passed, so the slide is seen before it vanishes.
            panelContainer.animate()
                    .translationX(-panelContainer.getRight())
                    .setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    panelContainer.setVisibility(View.GONE);
                }
            }, 200);
        } else {
            showDiscardDialog();
        }
    }

    /**
     * One handler for every registered click; the id picks the action and unknown ids do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clears the overlay: no filter item selected, opacity row INVISIBLE, overlayName
            // empty, and the bar and overlay frame hidden.
            case R.id.btnCancel:
                overlaysLayout.setVisibility(View.GONE);
                colorFilterAdapter.setSelected(-1);
                if (opacityLayout.getVisibility() == View.VISIBLE) {
                    opacityLayout.setVisibility(View.INVISIBLE);
                }
                overlayName = "";
                imageAlphaSeekBar.setVisibility(View.GONE);
                overlayFrame.setVisibility(View.GONE);
                break;
            // Clicked by the scroll helpers after they set scrollTarget; scrolls the canvas scroll
            // view to that offset.
            case R.id.btn_bck1:
                scrollView.smoothScrollTo(0, scrollTarget);
                break;
            // Each of the six text tabs shows its own panel, hides the other five and highlights
            // its label.
            case R.id.llBackgrounds:
                fontsPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.VISIBLE);
                controlPanel.setVisibility(View.GONE);
                text3dPanel.setVisibility(View.GONE);
                selectTab(R.id.tvBackground);
                break;
            case R.id.rlControls:
                fontsPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.GONE);
                controlPanel.setVisibility(View.VISIBLE);
                text3dPanel.setVisibility(View.GONE);
                selectTab(R.id.tvControls);
                break;
            // Toggles the effect strip. Opening highlights the effect icon and label and sets the
            // text and sticker labels black; closing sets the icon and label black. An open text
            // panel slides down; if the sticker panel was open, closing it ends the case,
            // otherwise open overlay, frame and adjust lists slide down too.
            case R.id.rlEffect: {
                clearFocus();
                clearSelectionBorders();
                TextView label;
                if (effectListLayout.getVisibility() == View.GONE) {
                    effectListLayout.setVisibility(View.VISIBLE);
                    effectListLayout.startAnimation(slideUpAnim);
                    effectIcon.setColorFilter(getResources().getColor(R.color.icon_press));
                    effectLabel.setTextColor(getResources().getColor(R.color.icon_press));
                    addTextLabel.setTextColor(getResources().getColor(R.color.black));
                    label = stickerLabel;
                } else {
                    effectListLayout.startAnimation(slideDownAnim);
                    effectListLayout.setVisibility(View.GONE);
                    effectIcon.setColorFilter(getResources().getColor(R.color.black));
                    label = effectLabel;
                }
                label.setTextColor(getResources().getColor(R.color.black));
                if (textMainLayout.getVisibility() == View.VISIBLE) {
                    textMainLayout.startAnimation(slideDownAnim);
                    resetTextTabs();
                    textMainLayout.setVisibility(View.GONE);
                }
                if (stickerMainLayout.getVisibility() == View.VISIBLE) {
                    stickerMainLayout.startAnimation(slideDownAnim);
                    resetStickerTabs();
                    stickerMainLayout.setVisibility(View.GONE);
                    break;
                }
                if (overlaysLayout.getVisibility() == View.VISIBLE) {
                    overlaysLayout.startAnimation(slideDownAnim);
                    overlaysLayout.setVisibility(View.GONE);
                }
                if (frameListLayout.getVisibility() == View.VISIBLE) {
                    frameListLayout.startAnimation(slideDownAnim);
                    frameListLayout.setVisibility(View.GONE);
                }
                if (adjustListLayout.getVisibility() == View.VISIBLE) {
                    adjustListLayout.startAnimation(slideDownAnim);
                    adjustListLayout.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.rlFonts:
                fontsPanel.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.GONE);
                controlPanel.setVisibility(View.GONE);
                text3dPanel.setVisibility(View.GONE);
                selectTab(R.id.tvFonts);
                break;
            case R.id.rlShadow:
                fontsPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.VISIBLE);
                backgroundPanel.setVisibility(View.GONE);
                controlPanel.setVisibility(View.GONE);
                text3dPanel.setVisibility(View.GONE);
                selectTab(R.id.tvShadow);
                break;
            // Shows the image sticker 3D rotation panel in place of its colour and control panels.
            case R.id.rlStd:
                colorOpacityPanel.setVisibility(View.GONE);
                stickerControlPanel.setVisibility(View.GONE);
                sticker3dPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.rlTd:
                fontsPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                shadowPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.GONE);
                controlPanel.setVisibility(View.GONE);
                text3dPanel.setVisibility(View.VISIBLE);
                selectTab(R.id.tvTd);
                break;
            // 500 selects no item in BgAdapter. Setting the bar to 0 fires sbBackgroundShadow too;
            // the loop then sets alpha 0 on each bordered text and forgets its drawable and
            // colour.
            case R.id.ibBgNone: {
                bgAlphaSeekBar.setProgress(0);
                bgAdapter.setSelected(500);
                int childCount = stickerLayer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = stickerLayer.getChildAt(i);
                    if (child instanceof TextSticker) {
                        TextSticker sticker = (TextSticker) child;
                        if (sticker.isBorderVisible()) {
                            sticker.setBgAlpha(0);
                            bgDrawableName = "0";
                            bgColor = 0;
                        }
                    }
                }
                break;
            }
            // A colour wheel dialog starting from 0; OK goes through setTextColor, so it colours
            // bordered text and image stickers alike.
            case R.id.ibColor:
                new AmbilWarnaDialog(this, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        setTextColor(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
                break;
            // Steps the shadow bar by 2; SeekBar clamps to its range, so 1 - 2 gives 0. The bar's
            // listener applies the change.
            case R.id.ibDecShadow:
                shadowSeekBar.setProgress(shadowSeekBar.getProgress() - 2);
                break;
            case R.id.ibIncShadow:
                shadowSeekBar.setProgress(shadowSeekBar.getProgress() + 2);
                break;
            // The four pick buttons share one pattern. The selected index is read before borders
            // are cleared because findSelectedIndex relies on them; borders go so they are not in
            // the snapshot; canvasLayout is drawn into captureBitmap; the picker is told the
            // target ("way"), child index and starting colour. onItemSelected handles the same way
            // strings.
            case R.id.ibPicColorSecond: {
                int selectedIndex = findSelectedIndex();
                clearSelectionBorders();
                canvasImage.setVisibility(View.VISIBLE);
                captureBitmap = captureView(canvasLayout);
                Intent intent = new Intent(this, PickColorImageActivity.class);
                intent.putExtra("way", "txtShadow");
                intent.putExtra("visiPosition", selectedIndex);
                intent.putExtra("color", shadowColor);
                startActivity(intent);
                break;
            }
            case R.id.ibPicColorThree: {
                int selectedIndex = findSelectedIndex();
                clearSelectionBorders();
                canvasImage.setVisibility(View.VISIBLE);
                captureBitmap = captureView(canvasLayout);
                Intent intent = new Intent(this, PickColorImageActivity.class);
                intent.putExtra("way", "txtBg");
                intent.putExtra("visiPosition", selectedIndex);
                intent.putExtra("color", bgColor);
                startActivity(intent);
                break;
            }
            case R.id.ibPicColors: {
                int selectedIndex = findSelectedIndex();
                clearSelectionBorders();
                canvasImage.setVisibility(View.VISIBLE);
                captureBitmap = captureView(canvasLayout);
                Intent intent = new Intent(this, PickColorImageActivity.class);
                intent.putExtra("way", "stkr");
                intent.putExtra("visiPosition", selectedIndex);
                intent.putExtra("color", stickerColor);
                startActivity(intent);
                break;
            }
            case R.id.ibPicLColor: {
                int selectedIndex = findSelectedIndex();
                clearSelectionBorders();
                canvasImage.setVisibility(View.VISIBLE);
                captureBitmap = captureView(canvasLayout);
                Intent intent = new Intent(this, PickColorImageActivity.class);
                intent.putExtra("way", "txtColor");
                intent.putExtra("visiPosition", selectedIndex);
                intent.putExtra("color", textColorSecond);
                startActivity(intent);
                break;
            }
            // Starts from stickerColor and goes through setTextColor.
            case R.id.ibTextColor:
                new AmbilWarnaDialog(this, stickerColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        setTextColor(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
                break;
            // Shadow colour dialog, starting from shadowColor.
            case R.id.ibTextColorSecond:
                new AmbilWarnaDialog(this, shadowColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        setShadowColor(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
                break;
            case R.id.ibTxtColor:
                new AmbilWarnaDialog(this, textColorSecond, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        setTextColor(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
                break;
            // Background colour dialog, starting from bgColor.
            case R.id.ibTxtColorThree:
                new AmbilWarnaDialog(this, bgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        setBackgroundColor(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
                break;
            // Collapses the sticker panel's seek bars if shown, else expands them. pendingView
            // records the selection at this moment; while that view stays selected, onViewReleased
            // leaves the inner areas as they are.
            case R.id.ibUpDown:
                pendingView = selectedView;
                clearFocus();
                stickerMainLayout.requestLayout();
                stickerMainLayout.postInvalidate();
                if (seekbarContainer.getVisibility() == View.VISIBLE) {
                    hideStickerPanel();
                    break;
                }
                showStickerPanel();
                break;
            // Collapses or expands the text edit area the same way.
            case R.id.ibUpDown1:
                pendingView = selectedView;
                clearFocus();
                textMainLayout.requestLayout();
                textMainLayout.postInvalidate();
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    hideTextPanel();
                    break;
                }
                showTextPanel();
                break;
            // Duplicates the bordered text sticker. childCount is read once, so the copy, added at
            // the end, is not visited. Clearing borders before bordering the copy leaves the
            // original unbordered, so later iterations find nothing more to copy. The copy is
            // built from the original's TextInfo.
            case R.id.llDuplicateTxt: {
                int childCount = stickerLayer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = stickerLayer.getChildAt(i);
                    if (child instanceof TextSticker) {
                        TextSticker sticker = (TextSticker) child;
                        if (sticker.isBorderVisible()) {
                            TextSticker copy = new TextSticker(this);
                            stickerLayer.addView(copy);
                            clearSelectionBorders();
                            copy.setInfo(sticker.getTextInfo(), false);
                            copy.setId(View.generateViewId());
                            copy.setCallback(this);
                            copy.setBorderVisibility(true);
                        }
                    }
                }
                break;
            }
            // editSelectedTextInTextActivity casts the last child to TextSticker; an image sticker
            // there, or an empty layer, throws, and the exception is printed.
            case R.id.llEdit:
                try {
                    editSelectedTextInTextActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Opens the sticker picker: the effect strip closes, tabs are built on first use,
            // inner areas re-expand, selection and panels clear, and the save item hides until a
            // sticker is picked or back is pressed.
            case R.id.rlAddStkr:
                effectListLayout.setVisibility(View.GONE);
                effectIcon.setColorFilter(getResources().getColor(R.color.black));
                effectLabel.setTextColor(getResources().getColor(R.color.black));
                if (firstStickerOpen) {
                    setupTabs();
                    firstStickerOpen = false;
                }
                seekbarContainer.setVisibility(View.VISIBLE);
                textEditPanel.setVisibility(View.VISIBLE);
                clearFocus();
                clearSelectionBorders();
                stickerMainLayout.setVisibility(View.GONE);
                saveMenuItem.setVisible(false);
                if (textMainLayout.getVisibility() == View.VISIBLE) {
                    textMainLayout.startAnimation(slideDownAnim);
                    resetTextTabs();
                    textMainLayout.setVisibility(View.GONE);
                }
                overlaysLayout.setVisibility(View.GONE);
                stickerPickerLayout.setVisibility(View.VISIBLE);
                break;
            // Closes every list and panel and clears selection, then opens the editor for a new
            // text.
            case R.id.rlAddText:
                effectIcon.setColorFilter(getResources().getColor(R.color.black));
                effectLabel.setTextColor(getResources().getColor(R.color.black));
                effectListLayout.setVisibility(View.GONE);
                seekbarContainer.setVisibility(View.VISIBLE);
                textEditPanel.setVisibility(View.VISIBLE);
                overlaysLayout.setVisibility(View.GONE);
                clearFocus();
                clearSelectionBorders();
                stickerMainLayout.setVisibility(View.GONE);
                textMainLayout.setVisibility(View.GONE);
                openTextEditor();
                break;
            // A tap on the empty canvas area closes every list and panel, hides the grid and
            // clears the selection.
            case R.id.rlCenter:
                if (overlaysLayout.getVisibility() == View.VISIBLE) {
                    overlaysLayout.startAnimation(slideDownAnim);
                    overlaysLayout.setVisibility(View.GONE);
                }
                if (effectListLayout.getVisibility() == View.VISIBLE) {
                    effectListLayout.startAnimation(slideDownAnim);
                    effectListLayout.setVisibility(View.GONE);
                    effectIcon.setColorFilter(getResources().getColor(R.color.black));
                    effectLabel.setTextColor(getResources().getColor(R.color.black));
                }
                if (frameListLayout.getVisibility() == View.VISIBLE) {
                    frameListLayout.startAnimation(slideDownAnim);
                    frameListLayout.setVisibility(View.GONE);
                }
                if (adjustListLayout.getVisibility() == View.VISIBLE) {
                    adjustListLayout.startAnimation(slideDownAnim);
                    adjustListLayout.setVisibility(View.GONE);
                }
                overlaysLayout.setVisibility(View.GONE);
                effectListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                adjustListLayout.setVisibility(View.GONE);
                guidelinesImage.setVisibility(View.GONE);
                hideAllPanels();
                break;
            case R.id.rlColorOpacity:
                colorOpacityPanel.setVisibility(View.VISIBLE);
                stickerControlPanel.setVisibility(View.GONE);
                sticker3dPanel.setVisibility(View.GONE);
                break;
            case R.id.rlColors1:
                fontsPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.VISIBLE);
                shadowPanel.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.GONE);
                controlPanel.setVisibility(View.GONE);
                text3dPanel.setVisibility(View.GONE);
                selectTab(R.id.tvColors1);
                break;
            // Same closing as rlCenter, without the slide animations on the lists.
            case R.id.rlTouchRemove:
                overlaysLayout.setVisibility(View.GONE);
                guidelinesImage.setVisibility(View.GONE);
                effectListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                adjustListLayout.setVisibility(View.GONE);
                hideAllPanels();
                break;
            // Gravity codes C, L and R for the bordered text.
            case R.id.rlTxtCenter:
                setTextGravity("C");
                break;
            case R.id.rlTxtLeft:
                setTextGravity("L");
                break;
            case R.id.rlTxtRight:
                setTextGravity("R");
                break;
            default:
                break;
        }
    }

    /**
     * Not cancelable, so only a button closes it; OK finishes the screen and Stay Here keeps it.
     */
    public void showDiscardDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.discard_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.discard_msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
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
     * The toolbar back arrow acts like back, but first expands both inner areas so onBackPressed
     * does not return early on a collapsed panel.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                seekbarContainer.setVisibility(View.VISIBLE);
                textEditPanel.setVisibility(View.VISIBLE);
                clearFocus();
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps a selected text sticker visible above the text edit area. The view's screen bottom,
     * capped at the scroll view's bottom, is compared with the area's top; if it is not below,
     * nothing happens. Otherwise scrollTarget is the overlap: a small one moves the scroll view
     * up, a larger one shrinks and scrolls it, and the back button is clicked to run
     * smoothScrollTo. A null view does nothing.
     */
    public void textScrollView(View selectedView) {
        if (selectedView != null) {
            int viewHeight = selectedView.getHeight();
            int[] yLocation = new int[2];
            scrollView.getLocationOnScreen(yLocation);
            scrollTop = yLocation[1];
            scrollOffset = scrollTop - SizeUtils.dipToPx(this, 50);
            int[] viewLocation = new int[2];
            selectedView.getLocationOnScreen(viewLocation);
            float top = viewLocation[1] + viewHeight;
            int[] panelLocation = new int[2];
            textEditPanel.getLocationOnScreen(panelLocation);
            float panelTop = panelLocation[1];
            if (scrollTop + scrollView.getHeight() < top) {
                top = scrollTop + scrollView.getHeight();
            }
            if (top > panelTop) {
                scrollTarget = (int) (top - panelTop);
                // With scrollTop 300 and scrollOffset 150, a view bottom of 1300 over an area top
                // of 1200 gives scrollTarget 100, below 150, so the scroll view moves to y 150 -
                // 100 = 50.
                if (scrollTarget < scrollOffset) {
                    scrollView.setY(scrollTop - SizeUtils.dipToPx(this, 50) - scrollTarget);
                } else {
                    int scrollY = scrollView.getScrollY();
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    scrollView.setLayoutParams(param);
                    scrollView.postInvalidate();
                    scrollView.requestLayout();

                    // Example: a view bottom at 1400 over a panel top of 1200 gives scrollTarget
                    // 200, which is not below 150, so shrinkBy = 1400 - 150 - 1200 = 50. The
                    // scroll view loses 50 px of height, and scrollTarget becomes the current
                    // scrollY plus 50.
                    int shrinkBy = (int) (top - scrollOffset - panelTop);
                    int shrunkHeight = scrollView.getHeight() - shrinkBy;

                    scrollTarget = scrollY + shrinkBy;
                    scrollView.getLayoutParams().height = shrunkHeight;
                    scrollView.postInvalidate();
                    scrollView.requestLayout();
                }
                // Posted so the scroll runs after the height change is laid out.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        backButton.performClick();
                    }
                });
            }
        }
    }

    /**
     * Same steps as textScrollView, measured against seekbarContainer, the sticker panel's seek
     * bar area.
     */
    public void stickerScrollView(View selectedView) {
        if (selectedView != null) {
            int viewHeight = selectedView.getHeight();
            int[] yLocation = new int[2];
            scrollView.getLocationOnScreen(yLocation);
            scrollTop = yLocation[1];
            scrollOffset = scrollTop - SizeUtils.dipToPx(this, 50);
            int[] viewLocation = new int[2];
            selectedView.getLocationOnScreen(viewLocation);
            float top = viewLocation[1] + viewHeight;
            int[] panelLocation = new int[2];
            seekbarContainer.getLocationOnScreen(panelLocation);
            float panelTop = panelLocation[1];
            if (scrollTop + scrollView.getHeight() < top) {
                top = scrollTop + scrollView.getHeight();
            }
            if (top > panelTop) {
                scrollTarget = (int) (top - panelTop);
                if (scrollTarget < scrollOffset) {
                    scrollView.setY(scrollTop - SizeUtils.dipToPx(this, 50) - scrollTarget);
                } else {
                    int scrollY = scrollView.getScrollY();
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    scrollView.setLayoutParams(param);
                    scrollView.postInvalidate();
                    scrollView.requestLayout();

                    int shrinkBy = (int) (top - scrollOffset - panelTop);
                    int shrunkHeight = scrollView.getHeight() - shrinkBy;
                    scrollTarget = scrollY + shrinkBy;
                    scrollView.getLayoutParams().height = shrunkHeight;
                    scrollView.postInvalidate();
                    scrollView.requestLayout();
                }
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        backButton.performClick();
                    }
                });
            }
        }
    }

    /**
     * Clears borders, sets editingExisting and sends each stored field of the last child's
     * TextInfo under the keys onActivityResult reads back. The last child is the one edited, not
     * selectedView.
     */
    public final void editSelectedTextInTextActivity() {
        clearSelectionBorders();
        editingExisting = true;
        int lastPos = stickerLayer.getChildCount() - 1;
        TextInfo textInfo = ((TextSticker) stickerLayer.getChildAt(lastPos)).getTextInfo();

        Intent textIntent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putFloat("X", textInfo.getX());
        bundle.putFloat("Y", textInfo.getY());
        bundle.putInt("wi", textInfo.getWidth());
        bundle.putInt("he", textInfo.getHeight());
        bundle.putString("text", textInfo.getText());
        bundle.putString("fontName", textInfo.getFontName());
        bundle.putInt("tColor", textInfo.getColor());
        bundle.putInt("tAlpha", textInfo.getAlpha());
        bundle.putInt("shadowColor", textInfo.getShadowColor());
        bundle.putInt("shadowProg", textInfo.getShadowProg());
        bundle.putString("bgDrawable", textInfo.getBgDrawable());
        bundle.putInt("bgColor", textInfo.getBgColor());
        bundle.putInt("bgAlpha", textInfo.getBgAlpha());
        bundle.putFloat("rotation", textInfo.getRotation());
        bundle.putString("gravity", textInfo.getGravity());
        textIntent.putExtras(bundle);
        startActivityForResult(textIntent, 908);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; for a view with width or
     * height 0, Bitmap.createBitmap throws. The drawing cache is dropped either way.
     */
    public final Bitmap captureView(View view) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            Log.i("TagTagSize", "Width : " + view.getWidth() + " Height : " + view.getHeight());
        } finally {
            view.destroyDrawingCache();
        }
        return bitmap;
    }

    /**
     * Applies a colour from the picker screen. "txtShadow" and "txtBg" colour bordered text; any
     * other type colours the child at selectedIndex, text or image. A colour of 0 applies nothing
     * and slides the open panels down instead.
     */
    @Override
    public void onItemSelected(int selectedColor, String type, int selectedIndex) {
        if (selectedColor != 0) {
            int childCount = stickerLayer.getChildCount();
            if (type.equals("txtShadow")) {
                for (int i = 0; i < childCount; i++) {
                    View child = stickerLayer.getChildAt(i);
                    if (child instanceof TextSticker) {
                        ((TextSticker) stickerLayer.getChildAt(selectedIndex)).setBorderVisibility(true);
                        // The child at selectedIndex has its border restored just above, since the
                        // pick buttons cleared every border before the snapshot; this check then
                        // finds it.
                        TextSticker sticker = (TextSticker) child;
                        if (sticker.isBorderVisible()) {
                            // A zero shadow bar is raised to 5 so the colour shows.
                            if (shadowSeekBar.getProgress() == 0) {
                                shadowSeekBar.setProgress(5);
                            }
                            shadowColor = selectedColor;
                            sticker.setTextShadowColor(selectedColor);
                        }
                    }
                }
            } else if (type.equals("txtBg")) {
                for (int i = 0; i < childCount; i++) {
                    View child = stickerLayer.getChildAt(i);
                    if (child instanceof TextSticker) {
                        ((TextSticker) stickerLayer.getChildAt(selectedIndex)).setBorderVisibility(true);
                        TextSticker sticker = (TextSticker) child;
                        if (sticker.isBorderVisible()) {
                            // A zero background alpha is raised to 127, and the colour replaces
                            // any drawable.
                            if (bgAlphaSeekBar.getProgress() == 0) {
                                bgAlphaSeekBar.setProgress(127);
                            }
                            bgColor = selectedColor;
                            bgDrawableName = "0";
                            sticker.setBgColor(selectedColor);
                            sticker.setBgAlpha(bgAlphaSeekBar.getProgress());
                        }
                    }
                }
            } else {
                // Only the child at selectedIndex is touched: its border comes back and its text
                // or sticker colour is set.
                View child = stickerLayer.getChildAt(selectedIndex);
                if (child instanceof TextSticker) {
                    ((TextSticker) stickerLayer.getChildAt(selectedIndex)).setBorderVisibility(true);
                    TextSticker sticker = (TextSticker) child;
                    if (sticker.isBorderVisible()) {
                        textColor = selectedColor;
                        textColorSecond = selectedColor;
                        sticker.setTextColor(selectedColor);
                    }
                }
                if (child instanceof StickerView) {
                    ((StickerView) stickerLayer.getChildAt(selectedIndex)).setBorderVisibility(true);
                    StickerView sticker = (StickerView) child;
                    if (sticker.isBorderVisible()) {
                        stickerColor = selectedColor;
                        sticker.setColor(selectedColor);
                    }
                }
            }
        } else {
            clearFocus();
            if (textMainLayout.getVisibility() == View.VISIBLE) {
                textMainLayout.startAnimation(slideDownAnim);
                resetTextTabs();
                textMainLayout.setVisibility(View.GONE);
            }

            if (stickerMainLayout.getVisibility() == View.VISIBLE) {
                stickerMainLayout.startAnimation(slideDownAnim);
                resetStickerTabs();
                stickerMainLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the picture from originalBitmap in two passes. The first matrix multiplies red,
     * green and blue by contrast and adds brightness, on the 0..255 scale, so contrast 1.2 and
     * brightness 10 turn a red of 100 into 130. setSaturation then replaces that matrix with a
     * saturation-only one, and the result is drawn over itself with it. Alpha passes through
     * unchanged.
     */
    public Bitmap applyColorMatrix(float contrast, float brightness, float saturation) {
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0});

        Bitmap resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();

        // adjust brightness and contrast first
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // then, adjust saturation
        colorMatrix.setSaturation(saturation);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(resultBitmap, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * Resets the image sticker bars to neutral, closes the picker and text panel and restores the
     * save item. An empty path means a named sticker, added through setColorType with its type;
     * otherwise the path is stored in a new sticker whose colour type is "colored".
     */
    @Override
    public void onStickerPicked(String name, String type, String path) {
        xRotateSeekBar.setProgress(45);
        yRotateSeekBar.setProgress(45);
        zRotateSeekBar.setProgress(180);
        scaleSeekBar.setProgress(10);
        stickerPickerLayout.setVisibility(View.GONE);
        addStickerLayout.setBackgroundResource(R.drawable.trans);
        saveMenuItem.setVisible(true);
        if (textMainLayout.getVisibility() == View.VISIBLE) {
            textMainLayout.startAnimation(slideDownAnim);
            resetTextTabs();
            textMainLayout.setVisibility(View.GONE);
        }
        if (path.equals("")) {
            stickerName = name;
            setColorType(type);
            return;
        }
        colorType = "colored";
        addSticker("", path, null);
    }

    /**
     * Touch-down deselects the others first ("hideboder"), while scale and rotate downs keep
     * borders ("viewboder"). Moves hide the panels and releases bring the matching panel back.
     */
    @Override
    public void onTouchDown(View view) {
        onViewSelected(view, "hideboder");
    }

    @Override
    public void onTouchMove(View view) {
        onViewMoved(view);
    }

    @Override
    public void onTouchUp(View view) {
        onViewReleased(view);
    }

    @Override
    public void onScaleDown(View view) {
        onViewSelected(view, "viewboder");
    }

    @Override
    public void onScaleMove(View view) {
        onViewMoved(view);
    }

    @Override
    public void onScaleUp(View view) {
        onViewReleased(view);
    }

    @Override
    public void onRotateDown(View view) {
        onViewSelected(view, "viewboder");
    }

    @Override
    public void onRotateMove(View view) {
        onViewMoved(view);
    }

    @Override
    public void onRotateUp(View view) {
        onViewReleased(view);
    }

    /**
     * Records the view as selectedView and copies its settings into the bars, pickers and
     * remembered style while its panels stay hidden; the guideline grid shows while it is held.
     */
    public final void onViewSelected(View view, String order) {
        selectedView = view;
        if (order.equals("hideboder")) {
            clearSelectionBorders();
        }

        if (view instanceof StickerView) {
            overlaysLayout.setVisibility(View.GONE);
            textMainLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
            StickerView sticker = (StickerView) view;
            stickerColor = sticker.getColor();
            stickerColorPicker.setSelectedColor(stickerColor);
            // Each setProgress fires onProgressChanged, which writes the value to whichever
            // sticker is bordered at that moment.
            alphaSeekBar.setProgress(sticker.getAlphaProg());
            hueSeekBar.setProgress(sticker.getHueProg());
            xRotateSeekBar.setProgress(sticker.getXRotateProg());
            yRotateSeekBar.setProgress(sticker.getYRotateProg());
            zRotateSeekBar.setProgress(sticker.getZRotateProg());
            scaleSeekBar.setProgress(sticker.getScaleProg());
        }
        if (view instanceof TextSticker) {
            overlaysLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
            textMainLayout.setVisibility(View.GONE);
            TextSticker sticker = (TextSticker) view;
            textColorSecond = sticker.getTextColor();
            colorPicker.setSelectedColor(textColorSecond);
            fontName = sticker.getFontName();
            textColor = sticker.getTextColor();
            shadowColor = sticker.getTextShadowColor();
            shadowProgress = sticker.getTextShadowProg();
            textAlpha = sticker.getTextAlpha();
            bgDrawableName = sticker.getBgDrawable();
            bgAlpha = sticker.getBgAlpha();
            bgColor = sticker.getBgColor();
            textGravity = sticker.getTextGravity();

            // A font not found in txtfont_array leaves no font marked; with repeats, the last
            // match wins.
            String[] fonts = getResources().getStringArray(R.array.txtfont_array);
            fontAdapter.setSelectedIndex(-1);
            for (int i = 0; i < fonts.length; i++) {
                if (fonts[i].equals(fontName)) {
                    fontAdapter.setSelectedIndex(i);
                }
            }

            // 500 marks "no background drawable" in the adapter
            int selIndex = 500;
            // A drawable name "btxtN" selects item N, so "btxt7" selects 7; "0", or a zero alpha,
            // keeps 500.
            if (!bgDrawableName.equals("0") && bgAlpha != 0) {
                selIndex = Integer.parseInt(bgDrawableName.replace("btxt", ""));
            }
            bgAdapter.setSelected(selIndex);

            textAlphaSeekBar.setProgress(textAlpha);
            shadowSeekBar.setProgress(shadowProgress);
            bgAlphaSeekBar.setProgress(bgAlpha);

            textXRotateSeekBar.setProgress(sticker.getXRotateProg());
            textYRotateSeekBar.setProgress(sticker.getYRotateProg());
            textZRotateSeekBar.setProgress(sticker.getZRotateProg());
            if (sticker.getCurveRotateProg() == 250) {
                curveSeekBar.setProgress(250);
            } else {
                curveSeekBar.setProgress(250 - sticker.getCurveRotateProg());
            }
        }
        if (guidelinesImage.getVisibility() == View.GONE) {
            guidelinesImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While a sticker of either kind moves, the overlay list and both panels stay hidden.
     */
    public final void onViewMoved(View view) {
        if (view instanceof StickerView) {
            overlaysLayout.setVisibility(View.GONE);
            textMainLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
            clearFocus();
        }
        if (view instanceof TextSticker) {
            overlaysLayout.setVisibility(View.GONE);
            textMainLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
            clearFocus();
        }
    }

    /**
     * Brings back the panel for the released view's kind and, after layout, scrolls so the view
     * clears it; the guideline grid is hidden again.
     */
    public final void onViewReleased(final View view) {
        // Inner areas re-expand unless the selection is the view that was selected when a panel
        // was last toggled.
        if (pendingView != selectedView) {
            seekbarContainer.setVisibility(View.VISIBLE);
            textEditPanel.setVisibility(View.VISIBLE);
        }
        if (view instanceof TextSticker) {
            if (textMainLayout.getVisibility() == View.GONE) {
                addTextLayout.setBackgroundResource(R.drawable.trans);
                textMainLayout.setVisibility(View.VISIBLE);
                textMainLayout.startAnimation(slideUpAnim);
                setTextTabColors();
                textMainLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        textScrollView(view);
                    }
                });
            }
            // A nonzero last text alpha goes back on the bar; if that changes the bar, sbSecond
            // applies it to the bordered text.
            if (textAlphaSeekValue != 0) {
                textAlphaSeekBar.setProgress(textAlphaSeekValue);
            }
        }

        if (view instanceof StickerView) {
            // Concatenating with "" turns a null colour type into "null", so only "white" shows
            // the colour-pick row.
            if (("" + ((StickerView) view).getColorType()).equals("white")) {
                picColorsLayout.setVisibility(View.VISIBLE);
            } else {
                picColorsLayout.setVisibility(View.GONE);
            }
            if (stickerMainLayout.getVisibility() == View.GONE) {
                addStickerLayout.setBackgroundResource(R.drawable.trans);
                stickerMainLayout.setVisibility(View.VISIBLE);
                stickerMainLayout.startAnimation(slideUpAnim);
                setStickerTabColors();
                stickerMainLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerScrollView(view);
                    }
                });
            }
        }
        if (guidelinesImage.getVisibility() == View.VISIBLE) {
            guidelinesImage.setVisibility(View.GONE);
        }
    }

    /**
     * The save item uses a Button action view whose click calls shareImage. It first deselects
     * everything, closes both panels, starts sliding panelContainer away and hides the grid, so
     * borders and the grid are off before the capture.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_image_done, menu);
        saveMenuItem = menu.findItem(R.id.action_save_image);
        Button saveButton = (Button) MenuItemCompat.getActionView(menu.findItem(R.id.action_save_image));
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekbarContainer.setVisibility(View.VISIBLE);
                textEditPanel.setVisibility(View.VISIBLE);
                clearFocus();
                clearSelectionBorders();
                if (textMainLayout.getVisibility() == View.VISIBLE) {
                    textMainLayout.startAnimation(slideDownAnim);
                    textMainLayout.setVisibility(View.GONE);
                }
                if (stickerMainLayout.getVisibility() == View.VISIBLE) {
                    stickerMainLayout.startAnimation(slideDownAnim);
                    stickerMainLayout.setVisibility(View.GONE);
                }

                if (panelContainer.getVisibility() == View.VISIBLE) {
                    panelContainer.animate()
                            .translationX(-panelContainer.getRight())
                            .setDuration(200)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            panelContainer.setVisibility(View.GONE);
                        }
                    }, 200);
                }
                guidelinesImage.setVisibility(View.GONE);
                shareImage();
            }
        });
        return true;
    }

    /**
     * Registers this activity as click and seek bar listener for the views its two handlers match
     * by id, and gives the pickers the three colour listeners built in setupEditor.
     */
    public final void setListeners() {
        // An empty listener makes the view clickable, so taps on it are consumed instead of
        // reaching views behind it.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        touchRemoveLayout.setOnClickListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        contrastSeekBar.setOnSeekBarChangeListener(this);
        saturationSeekBar.setOnSeekBarChangeListener(this);
        hueSeekBar.setOnSeekBarChangeListener(this);
        xRotateSeekBar.setOnSeekBarChangeListener(this);
        yRotateSeekBar.setOnSeekBarChangeListener(this);
        zRotateSeekBar.setOnSeekBarChangeListener(this);
        scaleSeekBar.setOnSeekBarChangeListener(this);
        textXRotateSeekBar.setOnSeekBarChangeListener(this);
        textYRotateSeekBar.setOnSeekBarChangeListener(this);
        textZRotateSeekBar.setOnSeekBarChangeListener(this);
        curveSeekBar.setOnSeekBarChangeListener(this);
        bgAlphaSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        effectLayout.setOnClickListener(this);
        imageAlphaSeekBar.setOnSeekBarChangeListener(this);
        duplicateLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        addStickerLayout.setOnClickListener(this);
        addTextLayout.setOnClickListener(this);
        txtRightButton.setOnClickListener(this);
        txtLeftButton.setOnClickListener(this);
        txtCenterButton.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
        colorOpacityLayout.setOnClickListener(this);
        stdLayout.setOnClickListener(this);

        colorPicker.setOnColorChangedListener(textColorListener);
        // The sticker picker shares the text listener; setTextColor handles both kinds.
        stickerColorPicker.setOnColorChangedListener(textColorListener);
        shadowColorPicker.setOnColorChangedListener(shadowColorListener);
        bgColorPicker.setOnColorChangedListener(bgColorListener);

        backButton.setOnClickListener(this);
        // Returning true consumes every touch, so the user cannot scroll this view; it moves only
        // through smoothScrollTo in the back button case.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Applies the tapped font name to the bordered text and marks it in the grid.
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyFontName((String) fontAdapter.getItem(position));
                fontAdapter.setSelectedIndex(position);
            }
        });

        // Empty listeners here too, so taps on these panels are consumed.
        textEditPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        seekbarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        textAlphaSeekBar.setOnSeekBarChangeListener(this);

        // Position N maps to "btxtN", the order of bgDrawables.
        bgRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClick() {

            @Override
            public void onItemClick(View view, int position) {
                applyBgDrawable("btxt" + String.valueOf(position));
            }
        }));
    }

    /**
     * On a drop onto another MaskableFrameLayout, swaps the dragged view, taken from the local
     * state, with the target's first child. Both leave their parents, get scale 1 and no
     * translation, trade rotations, and are re-added centred. A drop on the view's own parent, or
     * any other event, does nothing. Returning true keeps drag events coming here.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DROP) {
            View view = (View) event.getLocalState();
            ViewGroup oldParent = (ViewGroup) view.getParent();
            ViewGroup newParent = (MaskableFrameLayout) v;
            if (oldParent != newParent) {
                oldParent.removeView(view);
                View swapped = newParent.getChildAt(0);
                float draggedRotation = view.getRotation();
                float swappedRotation = swapped.getRotation();
                newParent.removeAllViews();
                view.setScaleX(1);
                view.setScaleY(1);
                swapped.setScaleX(1);
                swapped.setScaleY(1);
                view.setTranslationX(0);
                view.setTranslationY(0);
                swapped.setTranslationX(0);
                swapped.setTranslationY(0);
                view.setRotation(swappedRotation);
                swapped.setRotation(draggedRotation);
                FrameLayout.LayoutParams draggedParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                draggedParams.gravity = Gravity.CENTER;
                FrameLayout.LayoutParams swappedParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                swappedParams.gravity = Gravity.CENTER;
                view.setLayoutParams(draggedParams);
                swapped.setLayoutParams(swappedParams);
                newParent.addView(view);
                oldParent.addView(swapped);
            }
        }
        return true;
    }

    /**
     * One handler for every bar, keyed by id; setProgress calls made in code arrive here too. Most
     * cases change only bordered stickers, so with nothing selected those bars have no effect.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sbAlphaSeekbar:
            // Opacity and hue both act on bordered image stickers; the id decides which one
            // changes.
            case R.id.sbHueSeekbar: {
                int childCount = stickerLayer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = stickerLayer.getChildAt(i);
                    if (child instanceof StickerView) {
                        StickerView sticker = (StickerView) child;
                        if (sticker.isBorderVisible()) {
                            if (seekBar.getId() == R.id.sbHueSeekbar) {
                                sticker.setHueProg(progress);
                            } else {
                                sticker.setAlphaProg(progress);
                            }
                        }
                    }
                }
                break;
            }
            // Background alpha of the bordered text, also kept in bgAlpha.
            case R.id.sbBackgroundShadow: {
                int childCount = stickerLayer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = stickerLayer.getChildAt(i);
                    if (child instanceof TextSticker) {
                        TextSticker sticker = (TextSticker) child;
                        if (sticker.isBorderVisible()) {
                            sticker.setBgAlpha(progress);
                            bgAlpha = progress;
                        }
                    }
                }
                break;
            }
            case R.id.sbBrightness: {
                // Progress 0 gives an offset of -255, 50 gives 0 and 100 gives 255;
                // applyColorMatrix adds it to each channel.
                brightness = progress * 5.1f - 255;
                canvasImage.setImageBitmap(applyColorMatrix(contrast, brightness, saturation));
                break;
            }
            case R.id.sbContrast: {
                // Contrast is a tenth of the progress, so 10 leaves colours unchanged and 20
                // doubles them.
                contrast = progress * 0.1f;
                canvasImage.setImageBitmap(applyColorMatrix(contrast, brightness, saturation));
                break;
            }
            case R.id.sbCurveTRotate: {
                // Progress 0 is ignored. The curve is 250 - progress, so 200 gives 50; anything
                // from 245 to 255 snaps the bar to 250 and sets 0.
                if (progress != 0) {
                    int childCount = stickerLayer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = stickerLayer.getChildAt(i);
                        if (child instanceof TextSticker) {
                            TextSticker sticker = (TextSticker) child;
                            if (sticker.isBorderVisible()) {
                                if (progress >= 245 && progress <= 255) {
                                    curveSeekBar.setProgress(250);
                                    sticker.setTextCurveRotateProg(0);
                                } else {
                                    sticker.setTextCurveRotateProg(250 - progress);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case R.id.sbSaturation: {
                // Progress 256 gives saturation 1, colours unchanged; 128 gives 0.5 and 0 gives
                // grey.
                saturation = progress / 256f;
                canvasImage.setImageBitmap(applyColorMatrix(contrast, brightness, saturation));
                break;
            }
            case R.id.sbScale: {
                // Progress 0 is skipped, so no bordered image sticker is scaled to 0.
                if (progress != 0) {
                    int childCount = stickerLayer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = stickerLayer.getChildAt(i);
                        if (child instanceof StickerView) {
                            StickerView sticker = (StickerView) child;
                            if (sticker.isBorderVisible()) {
                                sticker.setScaleViewProg(progress);
                            }
                        }
                    }
                }
                break;
            }
            case R.id.sbSecond: {
                // Kept so onViewReleased can put the same alpha back on the bar.
                textAlphaSeekValue = progress;
                int childCount = stickerLayer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = stickerLayer.getChildAt(i);
                    if (child instanceof TextSticker) {
                        TextSticker sticker = (TextSticker) child;
                        if (sticker.isBorderVisible()) {
                            sticker.setTextAlpha(progress);
                        }
                    }
                }
                break;
            }
            case R.id.sbSeek: {
                // Overlay opacity on a 0..255 scale.
                imageAlpha = progress;
                transImage.setImageAlpha(progress);
                break;
            }
            case R.id.sbShadow: {
                int childCount = stickerLayer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = stickerLayer.getChildAt(i);
                    if (child instanceof TextSticker) {
                        TextSticker sticker = (TextSticker) child;
                        if (sticker.isBorderVisible()) {
                            // shadowProgress follows only while a text sticker is bordered.
                            sticker.setTextShadowProg(progress);
                            shadowProgress = progress;
                        }
                    }
                }
                break;
            }
            case R.id.sbXRotate: {
                // Text x angle is 45 - progress: 30 gives 15 and 60 gives -15. Progress 42 to 48
                // snaps the bar to 45 and the angle to 0; that setProgress comes back here with
                // 45, which lands in the same band. The y, z and curve values are read from their
                // bars, so the sticker receives all of them together.
                if (progress != 0) {
                    int childCount = stickerLayer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = stickerLayer.getChildAt(i);
                        if (child instanceof TextSticker) {
                            TextSticker sticker = (TextSticker) child;
                            if (sticker.isBorderVisible()) {
                                int xAngle;
                                if (progress >= 42 && progress <= 48) {
                                    textXRotateSeekBar.setProgress(45);
                                    xAngle = 0;
                                } else {
                                    xAngle = 45 - progress;
                                }
                                sticker.setTextRotations(xAngle, 45 - textYRotateSeekBar.getProgress(), 180 - textZRotateSeekBar.getProgress(), textXRotateSeekBar.getProgress(), textYRotateSeekBar.getProgress(), textZRotateSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            }
                        }
                    }
                }
                break;
            }
            // Same mapping as the text x rotation, but for image stickers and the plain bars;
            // setRotations takes no curve value.
            case R.id.sbXRotateSeekbar: {
                if (progress != 0) {
                    int childCount = stickerLayer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = stickerLayer.getChildAt(i);
                        if (child instanceof StickerView) {
                            StickerView sticker = (StickerView) child;
                            if (sticker.isBorderVisible()) {
                                int xAngle;
                                if (progress >= 42 && progress <= 48) {
                                    xRotateSeekBar.setProgress(45);
                                    xAngle = 0;
                                } else {
                                    xAngle = 45 - progress;
                                }
                                sticker.setRotations(xAngle, 45 - yRotateSeekBar.getProgress(), 180 - zRotateSeekBar.getProgress(), xRotateSeekBar.getProgress(), yRotateSeekBar.getProgress(), zRotateSeekBar.getProgress());
                            }
                        }
                    }
                }
                break;
            }
            // Text y angle, 45 - progress, with the same 42 to 48 band.
            case R.id.sbYRoateSeekbar: {
                if (progress != 0) {
                    int childCount = stickerLayer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = stickerLayer.getChildAt(i);
                        if (child instanceof TextSticker) {
                            TextSticker sticker = (TextSticker) child;
                            if (sticker.isBorderVisible()) {
                                int xAngle, yAngle;
                                // Dead zone around 45 as for x; the x angle is always recomputed
                                // from textXRotateSeekBar.
                                if (progress >= 42 && progress <= 48) {
                                    textYRotateSeekBar.setProgress(45);
                                    xAngle = 45 - textXRotateSeekBar.getProgress();
                                    yAngle = 0;
                                } else {
                                    xAngle = 45 - textXRotateSeekBar.getProgress();
                                    yAngle = 45 - progress;
                                }
                                sticker.setTextRotations(xAngle, yAngle, 180 - textZRotateSeekBar.getProgress(), textXRotateSeekBar.getProgress(), textYRotateSeekBar.getProgress(), textZRotateSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            }
                        }
                    }
                }
                break;
            }
            // Image sticker y angle, with the same mapping and band as the text y bar.
            case R.id.sbYRotateSeekbar: {
                if (progress != 0) {
                    int childCount = stickerLayer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = stickerLayer.getChildAt(i);
                        if (child instanceof StickerView) {
                            StickerView sticker = (StickerView) child;
                            if (sticker.isBorderVisible()) {
                                int xAngle, yAngle;
                                if (progress >= 42 && progress <= 48) {
                                    yRotateSeekBar.setProgress(45);
                                    xAngle = 45 - xRotateSeekBar.getProgress();
                                    yAngle = 0;
                                } else {
                                    xAngle = 45 - xRotateSeekBar.getProgress();
                                    yAngle = 45 - progress;
                                }
                                sticker.setRotations(xAngle, yAngle, 180 - zRotateSeekBar.getProgress(), xRotateSeekBar.getProgress(), yRotateSeekBar.getProgress(), zRotateSeekBar.getProgress());
                            }
                        }
                    }
                }
                break;
            }
            // Image sticker z angle is 180 - progress, so 100 gives 80; 175 to 185 snaps the bar
            // to 180 and the angle to 0. Progress 0 is ignored.
            case R.id.sbZRotate: {
                if (progress != 0) {
                    int childCount = stickerLayer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = stickerLayer.getChildAt(i);
                        if (child instanceof StickerView) {
                            StickerView sticker = (StickerView) child;
                            if (sticker.isBorderVisible()) {
                                int xAngle, yAngle, zAngle;
                                if (progress >= 175 && progress <= 185) {
                                    zRotateSeekBar.setProgress(180);
                                    xAngle = 45 - xRotateSeekBar.getProgress();
                                    yAngle = 45 - yRotateSeekBar.getProgress();
                                    zAngle = 0;
                                } else {
                                    xAngle = 45 - xRotateSeekBar.getProgress();
                                    yAngle = 45 - yRotateSeekBar.getProgress();
                                    zAngle = 180 - progress;
                                }
                                sticker.setRotations(xAngle, yAngle, zAngle, xRotateSeekBar.getProgress(), yRotateSeekBar.getProgress(), zRotateSeekBar.getProgress());
                            }
                        }
                    }
                }
                break;
            }
            // sbZRotateSeekbar is bound to textZRotateSeekBar and drives text stickers.
            case R.id.sbZRotateSeekbar: {
                // Text z angle with the same 180 mapping and band; the curve value is passed along
                // from its bar.
                if (progress != 0) {
                    int childCount = stickerLayer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = stickerLayer.getChildAt(i);
                        if (child instanceof TextSticker) {
                            TextSticker sticker = (TextSticker) child;
                            if (sticker.isBorderVisible()) {
                                int xAngle, yAngle, zAngle;
                                if (progress >= 175 && progress <= 185) {
                                    textZRotateSeekBar.setProgress(180);
                                    xAngle = 45 - textXRotateSeekBar.getProgress();
                                    yAngle = 45 - textYRotateSeekBar.getProgress();
                                    zAngle = 0;
                                } else {
                                    xAngle = 45 - textXRotateSeekBar.getProgress();
                                    yAngle = 45 - textYRotateSeekBar.getProgress();
                                    zAngle = 180 - progress;
                                }
                                sticker.setTextRotations(xAngle, yAngle, zAngle, textXRotateSeekBar.getProgress(), textYRotateSeekBar.getProgress(), textZRotateSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Glide's disk cache is cleared on a new thread because Glide requires that call off the main
     * thread, while its memory cache is cleared here on the main thread, where that call must run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(ScratchActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            Glide.get(this).clearMemory();

            // Static fields and views are nulled so the static references no longer reach this
            // screen's views.
            pagerAdapter = null;
            addStickerLayout = null;
            addTextLayout = null;
            centerLayout = null;
            canvasLayout = null;
            touchRemoveLayout = null;
            stickerLayer = null;
            overlaysLayout = null;
            stickerPickerLayout = null;
            picColorsLayout = null;
            textMainLayout = null;
            stickerMainLayout = null;
            slideUpAnim = null;
            slideDownAnim = null;
            isLoaded = false;

            // The three bitmaps the screen kept are recycled and dropped.
            if (previewBitmap != null) {
                previewBitmap.recycle();
                previewBitmap = null;
            }
            if (displayBitmap != null) {
                displayBitmap.recycle();
                displayBitmap = null;
            }
            if (captureBitmap != null) {
                captureBitmap.recycle();
                captureBitmap = null;
            }
            textAlphaSeekBar = null;
            alphaSeekBar = null;
            hueSeekBar = null;
            xRotateSeekBar = null;
            yRotateSeekBar = null;
            zRotateSeekBar = null;
            scaleSeekBar = null;
            textXRotateSeekBar = null;
            textYRotateSeekBar = null;
            textZRotateSeekBar = null;
            curveSeekBar = null;
            bgAlphaSeekBar = null;
            shadowSeekBar = null;
            textEditPanel = null;
            seekbarContainer = null;
            backgroundImage = null;
            transImage = null;
            guidelinesImage = null;
            instance = null;
            tabLayout = null;
            viewPager = null;
            selectedView = null;
            pendingView = null;
            pickerColors = null;
            bgDrawables = null;
            scrollView = null;
            fontsPanel = null;
            colorPanel = null;
            shadowPanel = null;
            backgroundPanel = null;
            controlPanel = null;
            colorOpacityPanel = null;
            stickerControlPanel = null;
            colorOpacityLayout = null;
            editLayout = null;
            duplicateLayout = null;
            bgAdapter = null;
            fontAdapter = null;
            panelContainer = null;
            fragment = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * The plain rotation bars drive image stickers and the "text" bars drive text stickers. The
     * ids do not follow that pattern, so use this list to match them. The order of tabTitles is
     * the order selectTab walks.
     */
    public final void bindViews() {
        editorFrame = findViewById(R.id.frameContainerEditor);
        effectList = findViewById(R.id.rvEffects);
        mainView = findViewById(R.id.rlMainView);
        guidelinesImage = findViewById(R.id.ivGuidelines);
        panelContainer = findViewById(R.id.lay_container);
        toolbar = findViewById(R.id.tbHeader);
        opacityLayout = findViewById(R.id.rlOpacity);
        touchRemoveLayout = findViewById(R.id.rlTouchRemove);
        canvasImage = findViewById(R.id.ivBackground);
        frameBackground = findViewById(R.id.ivFrameBg);
        centerLayout = findViewById(R.id.rlCenter);
        canvasLayout = findViewById(R.id.rlMain);
        backgroundImage = findViewById(R.id.backgroundIv);
        stickerLayer = findViewById(R.id.rlStkrText);
        addStickerLayout = findViewById(R.id.rlAddStkr);
        addTextLayout = findViewById(R.id.rlAddText);
        overlaysLayout = findViewById(R.id.rlOverlays);
        stickerPickerLayout = findViewById(R.id.rlStkr);
        effectLayout = findViewById(R.id.rlEffect);
        effectListLayout = findViewById(R.id.rlEffectList);
        frameListLayout = findViewById(R.id.rlFrameList);
        adjustListLayout = findViewById(R.id.rlAdjustList);
        seekbarContainer = findViewById(R.id.llSeekbarContainer);
        brightnessSeekBar = findViewById(R.id.sbBrightness);
        contrastSeekBar = findViewById(R.id.sbContrast);
        saturationSeekBar = findViewById(R.id.sbSaturation);
        alphaSeekBar = findViewById(R.id.sbAlphaSeekbar);
        hueSeekBar = findViewById(R.id.sbHueSeekbar);
        xRotateSeekBar = findViewById(R.id.sbXRotateSeekbar);
        yRotateSeekBar = findViewById(R.id.sbYRotateSeekbar);
        zRotateSeekBar = findViewById(R.id.sbZRotate);
        scaleSeekBar = findViewById(R.id.sbScale);
        textXRotateSeekBar = findViewById(R.id.sbXRotate);
        textYRotateSeekBar = findViewById(R.id.sbYRoateSeekbar);
        textZRotateSeekBar = findViewById(R.id.sbZRotateSeekbar);
        curveSeekBar = findViewById(R.id.sbCurveTRotate);
        imageAlphaSeekBar = findViewById(R.id.sbSeek);
        stickerTabUpButton = findViewById(R.id.ibUpDown);
        textTabUpButton = findViewById(R.id.ibUpDown1);
        transImage = findViewById(R.id.ivTrans);
        bgAlphaSeekBar = findViewById(R.id.sbBackgroundShadow);
        shadowSeekBar = findViewById(R.id.sbShadow);
        duplicateLayout = findViewById(R.id.llDuplicateTxt);
        editLayout = findViewById(R.id.llEdit);
        txtRightButton = findViewById(R.id.rlTxtRight);
        txtLeftButton = findViewById(R.id.rlTxtLeft);
        txtCenterButton = findViewById(R.id.rlTxtCenter);
        textEditPanel = findViewById(R.id.llTextEdit);
        textMainLayout = findViewById(R.id.rlTextMain);
        stickerMainLayout = findViewById(R.id.rlStkrMain);
        fontsPanel = findViewById(R.id.gvFonts);
        colorPanel = findViewById(R.id.llColorShow);
        shadowPanel = findViewById(R.id.llShadowShow);
        backgroundPanel = findViewById(R.id.llBgShadow);
        overlayFrame = findViewById(R.id.pip_overlay);
        footer = findViewById(R.id.llFooter);
        addTextIcon = findViewById(R.id.ivAddText);
        stickerIcon = findViewById(R.id.ivStkr);
        effectIcon = findViewById(R.id.ivEffect);
        addTextLabel = findViewById(R.id.tvAddText);
        stickerLabel = findViewById(R.id.tvStkr);
        effectLabel = findViewById(R.id.tvEffect);
        controlsLabel = findViewById(R.id.tvControls);
        fontsLabel = findViewById(R.id.tvFonts);
        colorsLabel = findViewById(R.id.tvColors1);
        shadowLabel = findViewById(R.id.tvShadow);
        backgroundLabel = findViewById(R.id.tvBackground);
        text3dLabel = findViewById(R.id.tvTd);
        duplicateLabel = findViewById(R.id.tvDub);
        editLabel = findViewById(R.id.tvEdit);
        controlPanel = findViewById(R.id.llControlShow);
        text3dPanel = findViewById(R.id.llTDShadow);
        tabTitles[0] = findViewById(R.id.tvControls);
        tabTitles[1] = findViewById(R.id.tvFonts);
        tabTitles[2] = findViewById(R.id.tvColors1);
        tabTitles[3] = findViewById(R.id.tvShadow);
        tabTitles[4] = findViewById(R.id.tvBackground);
        tabTitles[5] = findViewById(R.id.tvTd);
        mainLayout = findViewById(R.id.rlMainLayout);
        backButton = findViewById(R.id.btn_bck1);
        scrollView = findViewById(R.id.svScroll);
        textAlphaSeekBar = findViewById(R.id.sbSecond);
        colorPicker = findViewById(R.id.picker);
        stickerColorPicker = findViewById(R.id.picker1);
        shadowColorPicker = findViewById(R.id.pickerShadow);
        bgColorPicker = findViewById(R.id.pickerBg);
        picColorsLayout = findViewById(R.id.rlPicColors);
        fontGrid = findViewById(R.id.font_gridview);
        colorOpacityLayout = findViewById(R.id.rlColorOpacity);
        stdLayout = findViewById(R.id.rlStd);
        colorOpacityPanel = findViewById(R.id.llColorOpacity);
        stickerControlPanel = findViewById(R.id.llControlShowStkr);
        sticker3dPanel = findViewById(R.id.llStdShadow);
    }

    /**
     * Picker callbacks; each forwards the new colour to the setter that acts on bordered stickers.
     */
    public class BackgroundColorListener implements OnColorChangedListener {
        @Override
        public void onColorChanged(int newColor) {
            setBackgroundColor(newColor);
        }
    }

    /**
     * Forwards to setShadowColor, which raises a zero shadow bar to 5.
     */
    public class ShadowColorListener implements OnColorChangedListener {
        @Override
        public void onColorChanged(int newColor) {
            setShadowColor(newColor);
        }
    }

    /**
     * Shared by the text and sticker pickers; setTextColor colours bordered text and image
     * stickers.
     */
    public class TextColorListener implements OnColorChangedListener {
        @Override
        public void onColorChanged(int newColor) {
            setTextColor(newColor);
        }
    }
}
