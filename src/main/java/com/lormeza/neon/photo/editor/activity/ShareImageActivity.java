/*
 * Shows a finished image from the "imgPath" extra and shares it, either to one of three fixed app
 * packages or through a chooser. initContent reads the path and the "isFrom" extra and loads the
 * preview with Glide. onClick builds one SEND intent for each tap. Back opens MyCreationCategory
 * on the tab index held in source.
 */
package com.lormeza.neon.photo.editor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;

import app.photo.util.ImageUtils;

import com.lormeza.neon.photo.editor.R;
import com.google.android.gms.ads.AdView;

import java.io.File;

/* Class name: ShareImageActivity
 *
 * Purpose of class: Activity class to share the final Image on the social media
 */
public class ShareImageActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView facebookButton;
    public ImageView finalImage;
    public ImageView instagramButton;
    public String imagePath;
    /**
     * Passed back as "isSelectedFrom" to pick the tab, so it has to be a valid tab index there.
     */
    public int source;
    public Toolbar toolbar;
    public ImageView shareMoreButton;
    public ImageView whatsappButton;

    public final void setListeners() {
        this.whatsappButton.setOnClickListener(this);
        this.facebookButton.setOnClickListener(this);
        this.instagramButton.setOnClickListener(this);
        this.shareMoreButton.setOnClickListener(this);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }

        });
    }

    public final void findViews() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.finalImage = (ImageView) findViewById(R.id.imgFinalImg);
        this.whatsappButton = (ImageView) findViewById(R.id.ivWhatsapp);
        this.instagramButton = (ImageView) findViewById(R.id.ivInstagram);
        this.facebookButton = (ImageView) findViewById(R.id.ivFacebook);
        this.shareMoreButton = (ImageView) findViewById(R.id.ivShareMore);
    }

    public final void initContent() {
        this.imagePath = getIntent().getStringExtra("imgPath");
        this.source = getIntent().getIntExtra("isFrom", 0);
        // Caches the image on disk but skips Glide's memory cache for this load.
        Glide.with(this).load(this.imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(finalImage);

        this.toolbar.setTitle(getResources().getString(R.string.share_image));
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        setSupportActionBar(this.toolbar);
    }

    public final void setupAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    public void onBackPressed() {
        // Forwards source so that the category screen reopens on the tab the user came from.
        startActivity(new Intent(getApplicationContext(), MyCreationCategory.class).putExtra("isSelectedFrom", this.source));
        finish();
    }

    public void onClick(View view) {
        int notInstalledMessage = 0;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.imagePath)));
        } else {
            intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(this.imagePath)));
        }
        intent.putExtra("android.intent.extra.TEXT", getString(R.string.app_name) + " Try it Now : https://play.google.com/store/apps/details?id=" + getPackageName());
        // Each app button pins the intent to one package and records the message to show if that
        // app is missing. The share-more button opens a chooser and returns at once.
        switch (view.getId()) {
            case R.id.ivFacebook:
                notInstalledMessage = R.string.facebook_doesnt_installed;
                intent.setPackage("com.facebook.katana");
                break;
            case R.id.ivInstagram:
                notInstalledMessage = R.string.instagram_doesnt_installed;
                intent.setPackage("com.instagram.android");
                break;
            case R.id.ivShareMore:
                startActivity(Intent.createChooser(intent, "Share Image using"));
                return;
            case R.id.ivWhatsapp:
                notInstalledMessage = R.string.whatsapp_doesnt_installed;
                intent.setPackage("com.whatsapp");
                break;
            default:
                return;
        }
        try {
            // With a package set, startActivity throws ActivityNotFoundException when that app is
            // not installed, and the catch below handles it.
            startActivity(intent);
        } catch (Exception unused) {
            // notInstalledMessage always holds the message for the chosen app here, because every
            // other case has already returned.
            Toast.makeText(this, notInstalledMessage, Toast.LENGTH_SHORT).show();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        // setupAds finds its own view, so it can run before findViews. initContent needs the bound
        // views, and setListeners needs the toolbar.
        if (ImageUtils.enabled)
            setupAds();
        findViews();
        initContent();
        setListeners();
    }
}
