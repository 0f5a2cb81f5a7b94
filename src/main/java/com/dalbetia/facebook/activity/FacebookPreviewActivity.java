/*
 * Plays a saved video whose path arrives in the "pos" intent extra, with a play/pause icon over
 * it. The icon hides five seconds after startup, touches and taps. The file can be shared through
 * a chooser, sent to the com.facebook.katana package, or deleted after confirmation, which calls
 * FacebookFragment.refreshVideoList and leaves. onPause stores the playback position in
 * savedPosition, and onResume seeks back to it and restarts. Back opens a new FacebookMainActivity
 * and finishes this screen.
 */
package com.dalbetia.facebook.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.facebook.ui.FacebookFragment;
import app.photo.util.ImageUtils;

import com.application.MyApplication;
import com.lormeza.neon.photo.editor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class FacebookPreviewActivity extends AppCompatActivity {
    public ImageView backButton;
    public ImageView deleteButton;
    public ImageView setStatusButton;
    public ImageView shareButton;
    public VideoView videoView;
    public ImageView playIcon;
    public File mediaFile;
    public Context context;
    /**
     * Playback position in milliseconds, written by pausePlayback and read by resumePlayback; it
     * starts at 0.
     */
    public int savedPosition;
    /**
     * Needs setContentView first; setupPlayer uses every field set here.
     */
    public final void initViews(){
        videoView = findViewById(R.id.videoview);
        shareButton = findViewById(R.id.imgShareStatus);
        deleteButton = findViewById(R.id.imgDelete);
        setStatusButton = findViewById(R.id.imgSetStatus);
        backButton = findViewById(R.id.imgBack);
        playIcon = findViewById(R.id.ivVideo);
    }
    public final void setupPlayer(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        onBackPressed();
            }
            });
        // Throws if the intent has no extras; if "pos" is missing, the null string makes the File
        // constructor throw.
        mediaFile = new File(getIntent().getExtras().getString("pos"));
        getIntent().getExtras().getInt("position");
        // Joining with "" turns the File into its path string.
        videoView.setVideoPath(mediaFile+"");
        playIcon.setVisibility(View.VISIBLE);
        // Starts with the pause image because playback starts at once and a tap on the icon would
        // pause it.
        playIcon.setImageResource(R.drawable.vdo_pause);
        videoView.start();
        // When playback ends, the icon reappears as play so a tap restarts it.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playIcon != null) {
                    playIcon.setVisibility(View.VISIBLE);
                    playIcon.setImageResource(R.drawable.vdo_play);
                }
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Toggles the icon on each touch event; returning false leaves the event
                // unconsumed.
                if (playIcon.getVisibility() == View.GONE) {
                    playIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    playIcon.setVisibility(View.GONE);
                }
                // Each touch queues another hide after 5000 ms; hides queued earlier stay pending
                // and also run.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        playIcon.setVisibility(View.GONE);
                    }
                }, 5000);
                return false;
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Chooses pause or play from the current state; the icon then shows the action the
                // next tap performs.
                if (videoView.isPlaying()) {
                    Log.e("WhatIsIt","Image");
                    videoView.pause();
                    playIcon.setImageResource(R.drawable.vdo_play);
                }
                else
                {
                    Log.e("WhatIsIt","start");
                    videoView.start();
                    playIcon.setImageResource(R.drawable.vdo_pause);
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        playIcon.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });
        // Hides the icon shown at startup after five seconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                playIcon.setVisibility(View.GONE);
            }
        }, 5000);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Checked at click time because the delete button can remove the file while this
                // screen is open.
                if (!mediaFile.exists()) {
                    Toast.makeText(FacebookPreviewActivity.this, R.string.no_video_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType((mediaFile.getAbsolutePath().endsWith(".mp4") || mediaFile.getAbsolutePath().endsWith("mkv") || mediaFile.getAbsolutePath().toLowerCase().endsWith("mov") || mediaFile.getAbsolutePath().toLowerCase().endsWith("gif") || mediaFile.getAbsolutePath().toLowerCase().endsWith("3gp") || mediaFile.getAbsolutePath().toLowerCase().endsWith("avi")  || mediaFile.getAbsolutePath().toLowerCase().endsWith("flv")) ? "video/*" : "image/*");
                // Builds the text from string resources and a store link made from this package
                // name.
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.address_file) + ": " + getString(R.string.get_free) + getString(R.string.address_file) + "https://play.google.com/store/apps/details?id=" + getPackageName());
                // The authority is the package name plus ".provider"; getUriForFile needs this to
                // match a declared FileProvider.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(FacebookPreviewActivity.this, FacebookPreviewActivity.this.getPackageName() + ".provider", new File(mediaFile.getAbsolutePath())));
                FacebookPreviewActivity.this.startActivity(Intent.createChooser(intent, FacebookPreviewActivity.this.getString(R.string.share_img)));
            }
        });
        setStatusButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                if (mediaFile.exists()) {
                    String packageName = MyApplication.getInstance().getPackageName();
                    FileProvider.getUriForFile(context, packageName + ".provider", mediaFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", mediaFile);
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/*");
                            // Pinning the package makes startActivity throw
                            // ActivityNotFoundException when it is not installed, which is caught
                            // below.
                            intent.setPackage("com.facebook.katana");
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            // Lets the receiving app read the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } catch (ActivityNotFoundException unused) { Toast.makeText(context, R.string.facebook_not_found_msg, Toast.LENGTH_SHORT).show(); }
                    } else {
                        Uri fileUri = Uri.parse("file://" + mediaFile.getAbsolutePath());
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.setPackage("com.facebook.katana");
                            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException unused) {
                            Toast.makeText(context, R.string.facebook_not_found_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the positive button acts; the negative one has no listener and just closes
                // the dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FacebookPreviewActivity.this, R.style.AppAlertDialog);
                dialogBuilder.setTitle(R.string.deletetitle);
                dialogBuilder.setMessage(getResources().getString(R.string.deleteMessage_vdo_fb));
                dialogBuilder.setPositiveButton(getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        mediaFile.delete();
                        // Asks the media scanner to rescan the path so media listings drop the
                        // deleted file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));
                        Handler handler = new Handler();
                        Runnable leaveScreen = new Runnable() {
                            public void run() {
                                FacebookFragment.refreshVideoList();
                                onBackPressed();
                                dialog.cancel();
                            }
                        };
                        // After 500 ms, refreshes the list, leaves through onBackPressed, then
                        // cancels the dialog.
                        handler.postDelayed(leaveScreen, 500);
                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.cancel_btn), null);
                dialogBuilder.show();
            }
        });
    }

    public final void loadAdView() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Saves the position before pausing so resumePlayback can seek back to it.
     */
    public final void pausePlayback() {
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
        playIcon.setImageResource(R.drawable.vdo_play);
    }
    /**
     * On the first resume after onCreate, savedPosition is 0, so this seeks to the start of the
     * video setupPlayer already started.
     */
    public final void resumePlayback() {
        playIcon.setImageResource(R.drawable.vdo_pause);
        videoView.seekTo(savedPosition);
        videoView.start();
    }
    @Override
    public void onBackPressed() {
        // Starts a new FacebookMainActivity instead of returning to an earlier one, then closes
        // this screen.
        startActivity(new Intent(FacebookPreviewActivity.this, FacebookMainActivity.class));
        finish();
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be inflated before loadAdView and initViews look up their views.
        setContentView(R.layout.activity_facebook_preview);
        if(ImageUtils.enabled){
            loadAdView();
        }
        context = this;
        initViews();
        setupPlayer();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            // Keeps the position and shows the play image while the screen is not visible.
            pausePlayback();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            resumePlayback();
        }
    }
}
