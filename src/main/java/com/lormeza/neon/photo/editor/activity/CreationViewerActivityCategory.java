package com.lormeza.neon.photo.editor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.photo.util.ImageUtils;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lormeza.neon.photo.editor.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

/**
 * Viewer opened from a My Creation tab: pages through the tab's images ("arr_list", starting at
 * "id"), shares the image on screen, and deletes it. "isFromMain" carries the tab's name (a
 * String), shown as the title. Back returns to the tab, which rereads its folder.
 */
public class CreationViewerActivityCategory extends AppCompatActivity implements View.OnClickListener {

    public Toolbar toolbar;
    public ViewPager viewPager;
    public ArrayList<String> imagePaths = new ArrayList<>();
    public int currentPosition = 0;
    public String source;

    public PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(CreationViewerActivityCategory.this).inflate(R.layout.photo, container, false);
            container.addView(view);
            ImageViewTouch imageViewTouch = (ImageViewTouch) view.findViewById(R.id.photo);
            imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            Glide.with(CreationViewerActivityCategory.this).load(imagePaths.get(position))
                    .thumbnail(Glide.with(CreationViewerActivityCategory.this).load(R.drawable.loading))
                    .into(imageViewTouch);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);
        if (ImageUtils.enabled) {
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
        Object list = getIntent().getSerializableExtra("arr_list");
        if (list instanceof ArrayList) {
            imagePaths = new ArrayList<>((ArrayList<String>) list);
        }
        currentPosition = getIntent().getIntExtra("id", 0);
        source = getIntent().getStringExtra("isFromMain");

        toolbar = (Toolbar) findViewById(R.id.toolbar_viewPager);
        toolbar.setTitle(source != null ? source : getString(R.string.share_image));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }
        });

        ((ImageView) findViewById(R.id.imgFbShare)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.imgWhatsAppShare)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.imgInstashare)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.imgMoreShare)).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            showDeleteDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showDeleteDialog() {
        if (imagePaths.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to Delete this Photo?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCurrent();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void deleteCurrent() {
        if (currentPosition >= imagePaths.size()) {
            currentPosition = imagePaths.size() - 1;
        }
        File file = new File(imagePaths.get(currentPosition));
        file.delete();
        imagePaths.remove(currentPosition);
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, new String[]{"image/*"}, null);
        if (imagePaths.isEmpty()) {
            finish();
            return;
        }
        if (currentPosition >= imagePaths.size()) {
            currentPosition = imagePaths.size() - 1;
        }
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPosition);
    }

    public boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shares the image on screen, to one app when packageName is given, else through the chooser.
     */
    public void share(String packageName, String appName) {
        if (imagePaths.isEmpty()) {
            return;
        }
        if (currentPosition >= imagePaths.size()) {
            currentPosition = imagePaths.size() - 1;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Try it NOW! https://play.google.com/store/apps/details?id=" + getPackageName());
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(imagePaths.get(currentPosition)));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            if (!isAppInstalled(packageName)) {
                Toast.makeText(this, "Please Install " + appName, Toast.LENGTH_LONG).show();
                return;
            }
            intent.setPackage(packageName);
        }
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgFbShare) {
            share("com.facebook.katana", "Facebook");
        } else if (id == R.id.imgWhatsAppShare) {
            share("com.whatsapp", "Whatsapp");
        } else if (id == R.id.imgInstashare) {
            share("com.instagram.android", "Instagram");
        } else if (id == R.id.imgMoreShare) {
            share(null, null);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
