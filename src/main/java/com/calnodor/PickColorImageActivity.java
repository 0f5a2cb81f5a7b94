/*
 * Shows the bitmap held in ScratchActivity.captureBitmap full screen and lets the user touch it to
 * sample a pixel colour, previewed live in a colour swatch. onCreate runs bindViews, then
 * setupToolbar, then setupTouchListener, and the later steps need the views found by bindViews.
 * setupToolbar also reads the intent's "way", "visiPosition" and "color" extras and takes
 * ScratchActivity.instance as the listener. When the user leaves, the listener's onItemSelected
 * gets the colour together with the unchanged way and position, so the caller can tell which item
 * the colour is for.
 */
package com.calnodor;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.photo.util.ImageUtils;

import app.sticker.ItemSelectionListener;

import com.lormeza.neon.photo.editor.R;

public class PickColorImageActivity extends AppCompatActivity {
    public ImageView baseImage;
    public Toolbar toolbar;
    public ItemSelectionListener callback;
    public String way;
    /**
     * The -1 start value is replaced in setupToolbar by the "color" extra, which defaults to 0.
     */
    public int selectedColor = -1;
    public ImageView colorImage;
    /**
     * Touch coordinates in the image view's own space are used unchanged as the bitmap pixel
     * position.
     */
    public float touchX;
    public float touchY ;
    public int visiPosition = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_color_picker);
        bindViews();
        setupToolbar();
        setupTouchListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupTouchListener() {
        baseImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getX();
                        touchY = event.getY();

                        // getPixel throws IllegalArgumentException when x or y falls outside the
                        // bitmap, for example a touch past its right edge. The colour then becomes
                        // 0 and the swatch keeps its last colour.
                        try {
                            selectedColor = ScratchActivity.captureBitmap.getPixel((int) touchX,
                                    (int) touchY);
                            colorImage.setBackgroundColor(selectedColor);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            selectedColor = 0;
                        }
                        return true;
                    // Moving repeats the sampling, so the swatch follows the finger while
                    // dragging.
                    case MotionEvent.ACTION_MOVE:
                        touchX = event.getX();
                        touchY = event.getY();

                        try {
                            selectedColor = ScratchActivity.captureBitmap.getPixel((int) touchX,
                                    (int) touchY);
                            colorImage.setBackgroundColor(selectedColor);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            selectedColor = 0;
                        }
                        return true;
                }
                // Returning true for every action keeps the rest of the gesture coming to this
                // listener.
                return true;
            }
        });
    }

    /**
     * Must run before setupToolbar and setupTouchListener, which use toolbar, baseImage and
     * colorImage.
     */
    public final void bindViews() {
        toolbar = findViewById(R.id.tbHeader);
        baseImage = findViewById(R.id.ivBase);
        ((TextView) (findViewById(R.id.tvHeader))).setTypeface(ImageUtils.loadArialTypeface(this));
        colorImage = findViewById(R.id.ivPutcolor);
    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat
                .getColor(getApplicationContext(), R.color.white));
        final Drawable upArrow = ContextCompat
                .getDrawable(getApplicationContext(), R.drawable.icon_back);
        upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The static ScratchActivity instance receives the result from both the done and the back
        // path.
        callback = ScratchActivity.instance;
        way = getIntent().getStringExtra("way");
        visiPosition = getIntent().getIntExtra("visiPosition",0);
        // An earlier chosen colour arrives here, so the swatch below starts from it and not from
        // empty.
        selectedColor = getIntent().getIntExtra("color",0);
        // find screen dimensions

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        // set image in image view
        baseImage.setImageBitmap(ScratchActivity.captureBitmap);
        //If color already chosen by user then this will show in colorImage
        colorImage.setBackgroundColor(selectedColor);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.effect_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // There is no return after this branch, so the done check and the superclass still run for
        // the home item.
        if (id == android.R.id.home) {

            onBackPressed();

        }
        if (id == R.id.done) {
            // Sends the last sampled colour, which is 0 if the last touch fell outside the bitmap.
            callback.onItemSelected(selectedColor,way,visiPosition);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always reports colour 0 with the same way and position, unlike done, which sends
        // the sampled colour.
        super.onBackPressed();
        callback.onItemSelected(0,way,visiPosition);
        finish();
    }

}
