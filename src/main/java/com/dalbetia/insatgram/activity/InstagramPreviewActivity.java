/*
 * Shows one downloaded post, received as a JSON list of DownloadItem in the "array" extra, and
 * pages through its media items with a ViewPager. onCreate parses the list and stores the post at
 * index "pos" in the static currentPost. It then binds the header views and attaches click
 * listeners for caption toggle, delete, copy caption, wallpaper, share, repost to the
 * com.instagram.android package, profile link and back. The file actions look up their media item
 * with viewPager.getCurrentItem() at the moment of the tap, so they act on the page being shown.
 * Video playback lives in MediaPagerAdapter's static fields; onPause and onResume pause and
 * restart it, and savedPosition carries the position between them.
 */
package com.dalbetia.insatgram.activity;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import app.photo.util.ImageUtils;
import app.facebook.download.MediaScanHelper;
import app.instagram.adapter.MediaPagerAdapter;
import app.instagram.database.DatabaseHelper;
import app.model2.DownloadItem;

import com.application.MyApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lormeza.neon.photo.editor.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class InstagramPreviewActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; the delete confirmation dialog is built on this context.
     */
    public static Context appContext = null;
    /**
     * Static, so it is shared across instances; every listener below reads the post from here
     * rather than from posts.
     */
    public static DownloadItem currentPost;
    public LinearLayout copyLayout;
    public ImageView copyIcon;
    /**
     * Tracks the caption tap toggle; false means the caption is clamped to 3 lines with an end
     * ellipsis.
     */
    public boolean captionExpanded = false;
    public LinearLayout deleteLayout;
    public ImageView deleteIcon;
    public DotsIndicator dotsIndicator;
    public ImageView backButton;
    /**
     * Page opened first, taken from the "imgpos" extra (0 when absent).
     */
    public int imagePosition;
    /**
     * Playback position stored by pauseVideo and sought back to by resumeVideo; it is 0 until
     * pauseVideo has run once.
     */
    public int savedPosition;
    public TextView captionView;
    /**
     * Only assigned inside the delete confirmation, where it is opened, used for one DELETE and
     * closed again.
     */
    public SQLiteDatabase database;
    public ArrayList<DownloadItem> posts = new ArrayList<>();
    public ImageView profileImage;
    public ImageView repostIcon;
    public LinearLayout repostLayout;
    public LinearLayout shareLayout;
    public ImageView shareIcon;
    public TextView userNameView;
    public ViewPager viewPager;
    public ImageView wallpaperIcon;
    /**
     * Loads a banner into R.id.adView with a default AdRequest; onCreate calls it only while
     * ImageUtils.enabled is true.
     */
    public final void loadAd() {
        AdView adView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adView.loadAd(adRequest.build());
    }
    /**
     * Callers must check that MediaPagerAdapter.videoView is non-null, since it is static and only
     * set once the pager has shown a page; it holds the visible page's video.
     */
    public final void pauseVideo() {
        // The position is read before pause() so resumeVideo can continue from the same spot.
        this.savedPosition = MediaPagerAdapter.videoView.getCurrentPosition();
        MediaPagerAdapter.videoView.pause();
        MediaPagerAdapter.playIcon.setImageResource(R.drawable.vdo_play);
    }

    public final void resumeVideo() {
        // Seeking before start() makes playback continue from savedPosition instead of the video's
        // current position. As with pauseVideo, videoView must be non-null.
        MediaPagerAdapter.videoView.seekTo(this.savedPosition);
        MediaPagerAdapter.videoView.start();
        MediaPagerAdapter.playIcon.setImageResource(R.drawable.vdo_pause);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram_preview);
        if (ImageUtils.enabled) {
            loadAd();
        }
        appContext = this;
        // Index into the parsed list; it defaults to 0, and it must fall within the list or the
        // get below throws.
        int postIndex = getIntent().getIntExtra("pos", 0);
        this.imagePosition = getIntent().getIntExtra("imgpos", 0);
        String json = getIntent().getStringExtra("array");
        Log.e("SSSFFF", ">>>" + json);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // DownloadItem objects instead of maps. The "array" extra must be present, since a null
        // string makes fromJson return null.
        this.posts = new Gson().fromJson(json, new TypeToken<ArrayList<DownloadItem>>() {
        }.getType());
        currentPost = this.posts.get(postIndex);
        this.backButton = findViewById(R.id.imgBack);
        // Raised above its siblings so the pager does not draw over the back button.
        this.backButton.bringToFront();
        this.viewPager = findViewById(R.id.vwViewPager);
        this.dotsIndicator = findViewById(R.id.indicator);
        this.profileImage = findViewById(R.id.ivUserProfile);
        this.deleteIcon = findViewById(R.id.ivDelete);
        this.copyIcon = findViewById(R.id.ivCopy);
        this.wallpaperIcon = findViewById(R.id.ivSetWallpaper);
        this.shareIcon = findViewById(R.id.ivShare);
        this.userNameView = findViewById(R.id.tvUserName);
        this.captionView = findViewById(R.id.tvCaption);
        this.repostIcon = findViewById(R.id.ivRepostInsta);
        this.copyLayout = findViewById(R.id.linCopy);
        this.repostLayout = findViewById(R.id.linRepost);
        this.shareLayout = findViewById(R.id.linShare);
        this.deleteLayout = findViewById(R.id.linDelete);
        // The adapter is attached before setCurrentItem and setViewPager because both work on the
        // adapter's pages.
        this.viewPager.setAdapter(new MediaPagerAdapter(this, currentPost.getItems()));
        this.viewPager.setCurrentItem(this.imagePosition);
        this.dotsIndicator.setViewPager(this.viewPager);
        // Page dots only show when there is more than one item to swipe through.
        if (currentPost.getItems().size() == 1) {
            this.dotsIndicator.setVisibility(View.GONE);
        } else {
            this.dotsIndicator.setVisibility(View.VISIBLE);
        }
        // The radius of 1000 is more than half the side of any square image up to 2000 px, so such
        // an avatar is drawn as a circle. requireNonNull throws if MyApplication has no current
        // activity.
        Glide.with(Objects.requireNonNull(MyApplication.getCurrentActivity())).load(currentPost.getThumbnail()).apply(RequestOptions.bitmapTransform(new RoundedCorners(1000))).into(this.profileImage);
        // getUrl() is shown as the user name and is also the name used to build the profile link
        // further down.
        this.userNameView.setText(currentPost.getUrl());
        this.captionView.setText(currentPost.getTitle());
        this.captionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on an expanded caption clamps it back to 3 lines and returns; a tap on a
                // clamped one removes the limit and the ellipsis.
                if (InstagramPreviewActivity.this.captionExpanded) {
                    InstagramPreviewActivity.this.captionView.setMaxLines(3);
                    InstagramPreviewActivity.this.captionView.setEllipsize(TextUtils.TruncateAt.END);
                    InstagramPreviewActivity.this.captionExpanded = false;
                    return;
                }
                InstagramPreviewActivity.this.captionView.setMaxLines(Integer.MAX_VALUE);
                InstagramPreviewActivity.this.captionView.setEllipsize(null);
                InstagramPreviewActivity.this.captionExpanded = true;
            }
        });
        this.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is deleted until the user confirms with Yes.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InstagramPreviewActivity.appContext, R.style.AppAlertDialog);
                alertDialogBuilder.setTitle(R.string.delete_post_title);
                alertDialogBuilder.setMessage(MyApplication.getCurrentActivity().getResources().getString(R.string.delete_post));
                alertDialogBuilder.setPositiveButton(MyApplication.getCurrentActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        InstagramPreviewActivity.this.database = new DatabaseHelper(MyApplication.getInstance()).getWritableDatabase();
                        // Removes the posts row whose id equals the post's getPath() value, passed
                        // as a bound argument rather than spliced into the SQL.
                        InstagramPreviewActivity.this.database.execSQL("DELETE FROM posts WHERE id = ?", new Object[]{InstagramPreviewActivity.currentPost.getPath()});
                        InstagramPreviewActivity.this.database.close();
                        // Each media item has its file and its thumbnail deleted separately, and
                        // each step is skipped when that path is null or empty. MediaScanHelper is
                        // then given the same path after the delete.
                        for (int i = 0; i < InstagramPreviewActivity.currentPost.getItems().size(); i++) {
                            if (!(InstagramPreviewActivity.currentPost.getItems().get(i).getPath() == null || InstagramPreviewActivity.currentPost.getItems().get(i).getPath().equals(""))) {
                                new File(InstagramPreviewActivity.currentPost.getItems().get(i).getPath()).delete();
                                new MediaScanHelper(MyApplication.getCurrentActivity(), new File(InstagramPreviewActivity.currentPost.getItems().get(i).getPath()));
                            }
                            if (!(InstagramPreviewActivity.currentPost.getItems().get(i).getThumbnailPath() == null || InstagramPreviewActivity.currentPost.getItems().get(i).getThumbnailPath().equals(""))) {
                                new File(InstagramPreviewActivity.currentPost.getItems().get(i).getThumbnailPath()).delete();
                                new MediaScanHelper(MyApplication.getCurrentActivity(), new File(InstagramPreviewActivity.currentPost.getItems().get(i).getThumbnailPath()));
                            }
                        }
                        Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
                        // Leaves the preview once the files are gone, since the shown post no
                        // longer exists.
                        InstagramPreviewActivity.this.onBackPressed();
                    }
                });
                // A null listener lets No just dismiss the dialog.
                alertDialogBuilder.setNegativeButton(MyApplication.getCurrentActivity().getString(R.string.no), null);
                alertDialogBuilder.show();
            }
        });
        this.copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies currentPost's title, the same text captionView shows, under an empty clip
                // label.
                Objects.requireNonNull((ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", InstagramPreviewActivity.currentPost.getTitle()));
                Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.caption_copied), Toast.LENGTH_SHORT).show();
            }
        });
        this.wallpaperIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Videos are refused with a toast before any dialog appears.
                if (InstagramPreviewActivity.currentPost.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).isVideo()) {
                    Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.set_video_wallpaper), Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyApplication.getCurrentActivity(), R.style.AppAlertDialog);
                alertDialogBuilder.setTitle(R.string.set_wallpaper_title);
                alertDialogBuilder.setMessage(MyApplication.getCurrentActivity().getResources().getString(R.string.set_wallpaper));
                alertDialogBuilder.setPositiveButton(MyApplication.getCurrentActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The item is looked up again when Yes is tapped, so the wallpaper comes
                        // from the page shown at confirmation. decodeFile runs before the exists
                        // check and returns null for a file it cannot read; a missing file takes
                        // the file_not_exist branch.
                        File file = new File(InstagramPreviewActivity.currentPost.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).getPath());
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MyApplication.getInstance());
                        if (file.exists()) {
                            try {
                                // setBitmap can throw IOException, which is caught and reported
                                // with the failure toast.
                                wallpaperManager.setBitmap(bitmap);
                                Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.wallpaper_changed), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.wallpaper_change_failed), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton(MyApplication.getCurrentActivity().getString(R.string.no), null);
                alertDialogBuilder.show();
            }
        });
        this.shareLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                File file = new File(InstagramPreviewActivity.currentPost.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).getPath());
                if (file.exists()) {
                    // The authority is the package name plus ".provider" and has to match the
                    // app's declared FileProvider authority. getUriForFile throws
                    // IllegalArgumentException for a file outside that provider's configured
                    // paths.
                    Uri uri = FileProvider.getUriForFile(MyApplication.getInstance(), MyApplication.getInstance().getPackageName() + ".provider", file);
                    ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(Objects.requireNonNull(MyApplication.getCurrentActivity()));
                    builder.setStream(uri);
                    // ShareCompat supplies the stream extra. The action, the data and the MIME
                    // type, which comes from the content resolver, are set on top of it.
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content URI.
                    MyApplication.getCurrentActivity().startActivity(builder.getIntent().setAction(Intent.ACTION_SEND).setDataAndType(uri, MyApplication.getCurrentActivity().getContentResolver().getType(uri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    return;
                }
                // Reached only when the current page's file is missing.
                Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
            }
        });
        this.repostLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                File file = new File(InstagramPreviewActivity.currentPost.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).getPath());
                // If the file is missing the tap does nothing and shows no message.
                if (file.exists()) {
                    Uri uri = FileProvider.getUriForFile(MyApplication.getInstance(), MyApplication.getInstance().getPackageName() + ".provider", file);
                    // From Android 7.0 on, files are shared through the FileProvider content URI
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Built with the current activity's package name, which gives the same
                        // authority as uri above.
                        Uri contentUri = FileProvider.getUriForFile(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getPackageName() + ".provider", file);
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType(InstagramPreviewActivity.currentPost.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).isVideo() ? "video/*" : "image/*");
                            // setPackage limits the send to that one package. When it is not
                            // installed, startActivity throws ActivityNotFoundException, which is
                            // shown as instagram_not_found_msg.
                            intent.setPackage("com.instagram.android");
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            MyApplication.getCurrentActivity().startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Uri fileUri = Uri.parse("file://" + file.getAbsolutePath());
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType(InstagramPreviewActivity.currentPost.getItems().get(InstagramPreviewActivity.this.viewPager.getCurrentItem()).isVideo() ? "video/*" : "image/*");
                            intent.setPackage("com.instagram.android");
                            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            MyApplication.getCurrentActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        this.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = InstagramPreviewActivity.currentPost.getUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + url));
                intent.setPackage("com.instagram.android");
                try {
                    MyApplication.getCurrentActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MyApplication.getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + InstagramPreviewActivity.currentPost.getUrl())));
                }
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Treated the same as the system back action.
                InstagramPreviewActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoView is static and stays null until the pager has shown a page, so pause and
        // resume are skipped before then.
        if (MediaPagerAdapter.videoView != null) {
            pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: the video is restarted only once the adapter has set videoView.
        if (MediaPagerAdapter.videoView != null) {
            resumeVideo();
        }
    }

}
