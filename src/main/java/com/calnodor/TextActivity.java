/*
 * Text editing screen for one text item. The caller's extras (position, text, font, colours,
 * background pattern or colour, gravity) are loaded into an AutoFitEditText over a background
 * image, and on done the edited values go back as a result Bundle. onCreate binds views and sets
 * up the toolbar, which posts LoadExtrasTask on the background image so readExtras runs later,
 * once the edit field can have a size for the tiled background. buildResultExtras writes into the
 * same Bundle that readExtras read, so keys it does not rewrite, such as "tAlpha" and "bgAlpha",
 * go back as they came.
 */
package com.calnodor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.photo.util.ImageUtils;

import com.lormeza.neon.photo.editor.R;
import com.calnodor.widget.AutoFitEditText;

public class TextActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, TextWatcher {
    public ImageView backgroundImage;
    public Bundle extras;
    public TextView hintView;
    public AutoFitEditText editText;
    public Toolbar toolbar;
    /**
     * These defaults stay in effect when the activity is started without extras.
     */
    public int bgAlpha = 255;
    public int bgColor = 0;
    public String bgDrawable = "0";
    public String fontName = "";
    public float textX;
    public float textY;
    public int shadowColor = Color.parseColor("#7641b6");
    public int textAlpha = 100;
    public int textColor = Color.parseColor("#4149b6");
    public String text = "";
    public String gravity = "C";

    /**
     * Static entry point used by LoadExtrasTask; it only delegates to readExtras.
     */
    public static void loadExtras(TextActivity textActivity){
        textActivity.readExtras();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        bindViews();
        setupToolbar();
        bindListeners();
    }

    public final void bindListeners() {
        editText.getViewTreeObserver().addOnGlobalLayoutListener(this);
        editText.addTextChangedListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void bindViews() {
        toolbar = findViewById(R.id.tbHeader1);
        editText = findViewById(R.id.auto_fit_edit_text);
        backgroundImage = findViewById(R.id.ivBackTxt);
        hintView = findViewById(R.id.tvHintTxt);
    }

    public final void setupToolbar() {
        toolbar.setTitle(getResources().getString(R.string.add_text));
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        // Runs after setTitle, so the title TextView exists and gets the Arial typeface.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTypeface(ImageUtils.loadArialTypeface(this));
            }
        }

        setSupportActionBar(toolbar);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
        // Posting puts readExtras on a later main-thread message, after this onCreate work. By
        // then editText normally has the width and height the tiled background needs.
        backgroundImage.post(  new TextActivity.LoadExtrasTask());
    }

    @Override
    public void onGlobalLayout() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.effect_save, menu);
        return true;
    }

    /**
     * Fills a viewWidth by viewHeight bitmap by repeating the resId image in both directions, e.g.
     * a 50x50 tile over 200x120 gives 4 columns and 2.4 rows.
     */
    public final Bitmap createTiledBitmap(Context context, int resId, int viewWidth, int viewHeight) {
        //Create rect to draw tile in 
        Rect rect = new Rect(0, 0, viewWidth, viewHeight);
        //Create bitmap from resources 
        Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), resId, new BitmapFactory.Options());
        //Create a new shader 
        BitmapShader shader = new BitmapShader(sourceBitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        //Create a new paint with the created shader 
        Paint paint = new Paint();
        // The REPEAT shader tiles from the canvas origin, so the first tile sits at (0,0).
        // Bitmap.createBitmap below throws IllegalArgumentException if viewWidth or viewHeight is
        // 0, as happens with a field that has not been laid out yet.
        paint.setShader(shader);
        //Create a bitmap in right size 
        Bitmap finalBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                Bitmap.Config.ARGB_8888);
        //Create a new canvas with the final bitmap 
        Canvas canvas = new Canvas(finalBitmap);
        //Draw without border 
        canvas.drawRect(rect, paint);
        //Return new final bitmap 
        return finalBitmap;
    }

    /**
     * With no extras, every field keeps its declared default and the field stays empty.
     */
    public final void readExtras() {
        extras = getIntent().getExtras();
        if (extras != null) {
            this.textX = extras.getFloat("X", 0.0f);
            this.textY = extras.getFloat("Y", 0.0f);
            this.text = extras.getString("text", "");
            this.fontName = extras.getString("fontName", "");
            this.textColor = extras.getInt("tColor", Color.parseColor("#4149b6"));
            this.textAlpha = extras.getInt("tAlpha", 100);
            this.shadowColor = extras.getInt("shadowColor", Color.parseColor("#7641b6"));
            extras.getInt("shadowProg", 5);
            this.bgDrawable = extras.getString("bgDrawable", "0");
            this.bgColor = extras.getInt("bgColor", 0);
            this.bgAlpha = extras.getInt("bgAlpha", 255);
            this.gravity = extras.getString("gravity", "");
            editText.setText(text);
            // Puts the cursor after the loaded text.
            editText.setSelection(editText.getText().length());
            editText.setTextGravity(gravity);

            // "0" means no pattern; any other value is a drawable resource name resolved with
            // getIdentifier.
            if (!bgDrawable.equals("0")) {
                Bitmap backgroundBitmap = createTiledBitmap(this, getResources().getIdentifier(bgDrawable, "drawable", getPackageName()), editText.getWidth(), editText.getHeight());
                backgroundImage.setImageBitmap(backgroundBitmap);
                // ImageView.setAlpha(int) takes 0–255 here, so the default 255 leaves the pattern
                // fully opaque.
                backgroundImage.setAlpha(this.bgAlpha);
                backgroundImage.setVisibility(View.VISIBLE);
                backgroundImage.postInvalidate();
                backgroundImage.requestLayout();
            }
            // A bgColor of 0 means no background colour. Otherwise its alpha is replaced by
            // bgAlpha, e.g. 0xFF112233 with bgAlpha 128 gives 0x80112233. The text colour, with
            // textAlpha as its alpha, is applied only inside this branch.
            if (this.bgColor != 0) {
                int r = Color.red(this.bgColor);
                int g = Color.green(this.bgColor);
                int b = Color.blue(this.bgColor);
                int color = Color.argb(bgAlpha, r, g, b);
                backgroundImage.setBackgroundColor(color);
                backgroundImage.setVisibility(View.VISIBLE);

                int tr = Color.red(textColor);
                int tg = Color.green(textColor);
                int tb = Color.blue(textColor);
                int shownTextColor = Color.argb(this.textAlpha, tr, tg, tb);
                editText.setTextColor(shownTextColor);
            }
           
            // createFromAsset throws when no asset matches fontName.
            try {
                Typeface textFont = Typeface.createFromAsset(getAssets(), fontName);
                editText.setTypeface(textFont);
            } catch (Exception ex) {
                // keep the current typeface when the font can't be loaded
            }
        }

    }

    /**
     * Text is trimmed and line breaks become spaces, e.g. " a\nb " gives "a b". Keys not written
     * here keep whatever value the incoming extras held.
     */
    public final Bundle buildResultExtras() {
        if (extras == null) {
            extras = new Bundle();
        }
        text = editText.getText().toString().trim();
        text = text.replace("\n", " ");
        extras.putFloat("X", textX);
        extras.putFloat("Y", textY);
        extras.putString("text", text);
        extras.putString("fontName", fontName);
        extras.putInt("tColor", textColor);
        extras.putInt("shadowColor", shadowColor);
        extras.putString("bgDrawable", bgDrawable);
        extras.putInt("bgColor", bgColor);

        extras.putString("gravity", gravity);
        return extras;
    }

    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == android.R.id.home) {
            // No setResult happens on this path, so the caller receives RESULT_CANCELED.
            finish();
        }
        if (id == R.id.done) {
            // Blank or whitespace-only text is refused with a toast, and the screen stays open.
            if (!editText.getText().toString().trim().equals("")) {
                Intent result = new Intent();
                result.putExtras(buildResultExtras());
                setResult(RESULT_OK, result);
                finish();
            } else {
                Toast.makeText(this, "Please Enter Text", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen puts the cursor at the end of the text again.
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            // The hint shows only while the field is empty.
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Posted from setupToolbar so that loading the extras waits for the view's queue.
     */
    public class LoadExtrasTask implements Runnable {
        @Override
        public void run() {
            loadExtras(TextActivity.this);
        }
    }
   
}
