/*
 * Full-screen horizontal pager over the shared static videoList. It opens at the index in the
 * position extra, with the shown file's path in the pos extra. Scrolling updates position and
 * currentFile. Unless the activity was opened with isDownload, each scroll also checks whether a
 * file of the same name sits in the Status Saver folder, which switches one button between
 * download and delete. That button copies through FileOps or deletes after a confirmation; two
 * other buttons send the file to WhatsApp or to any app through the package's .provider
 * FileProvider authority. A delete returns RESULT_OK with pos and finishes, and back returns
 * RESULT_CANCELED.
 */
package com.dalbetia.whtsapp.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.util.ImageUtils;
import app.adapter.MediaPagerAdapter;
import app.model3.VideoItem;
import app.saver.status.storage.FileOps;

import com.lormeza.neon.photo.editor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalbetia.whtsapp.fragments.FragmentWhtsappSaved;
import com.dalbetia.whtsapp.fragments.WhtsappImageFragment;

import java.io.File;
import java.util.ArrayList;

public class WhtsappVideoPlayerActivity extends AppCompatActivity {
    /**
     * Index of the current page in videoList. It is set from the intent, then from the first
     * visible item while scrolling, and returned as pos after a delete.
     */
    public int position = 0;
    public Intent intent;
    /**
     * Never filled in this class, yet the adapter and the scroll listener both read it. It must
     * already hold the items, at least up to position, before the activity starts.
     */
    public static ArrayList<VideoItem> videoList = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * Absolute path of the saved copy whose name matches currentFile; it is only meaningful while
     * fileAvailable is true.
     */
    public String currentPath;
    public ImageView backButton, shareButton, setStatusButton, deleteButton;
    public TextView deleteText;
    /**
     * File shown on the current page. Share, set status and the download/delete button all read it
     * at click time.
     */
    public File currentFile;
    /**
     * True when a copy with the same name exists in the saved folder, and always true when the
     * activity was opened with isDownload. It decides whether the button downloads or deletes.
     */
    public boolean fileAvailable = false;
    /**
     * Set only from the isDownload extra. It makes a delete remove currentFile itself rather than
     * the file at currentPath.
     */
    public boolean fromDownload = false;
    public final void initViews() {
        deleteButton = findViewById(R.id.imgDelete);
        deleteText = findViewById(R.id.txtDelete);
        setStatusButton = findViewById(R.id.imgSetStatus);
        shareButton = findViewById(R.id.imgShareStatus);
        recyclerView = findViewById(R.id.rvViewVideo);

        backButton = findViewById(R.id.imgBack);
    }
    /**
     * Builds the folder as external storage, then the address_file string, then Status Saver, and
     * creates it if missing. Files are matched by name only: currentFile .../a.mp4 matches
     * .../Status Saver/a.mp4 whatever their contents. The tag set with each icon records which
     * state the button shows.
     */
    public final void updateStatusButtons() {
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + getResources().getString(R.string.address_file) + File.separator + "Status Saver";
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
        File file = new File(path);

        File[] savedFiles = file.listFiles();
        // A folder that cannot be listed (null) counts as empty: nothing is saved yet.
        if (savedFiles != null && savedFiles.length > 0) {

            // Each name that does not match sets fileAvailable to false, and a match sets it to
            // true and stops the loop. After the loop, the flag therefore tells whether any name
            // matched.
            for (int i = 0; i < savedFiles.length; i++) {
                if (savedFiles[i].getName().equals(currentFile.getName())) {
                    currentPath = savedFiles[i].getAbsolutePath();
                    fileAvailable = true;
                    break;
                } else {
                    fileAvailable = false;
                }
            }
            if (fileAvailable) {
                deleteButton.setImageResource(R.drawable.ic_delete_white);
                deleteText.setText(getResources().getString(R.string.delete));
                deleteButton.setTag(R.drawable.ic_delete_white);

            } else {
                deleteButton.setImageResource(R.drawable.whtsapp_download_white);
                deleteText.setText(getResources().getString(R.string.download));
                deleteButton.setTag(R.drawable.whtsapp_download_white);

            }
        } else {
            deleteButton.setImageResource(R.drawable.whtsapp_download_white);
            deleteText.setText(getResources().getString(R.string.download));
            deleteButton.setTag(R.drawable.whtsapp_download_white);
        }
    }



    /**
     * Needs initViews for the buttons and setupRecyclerView for currentFile. Every listener reads
     * currentFile when clicked, so it follows the page the user has scrolled to.
     */
    public final void setupClickListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Not yet saved: copy it, then rescan the saved folder to record the copy's
                    // path, so a later delete removes the copy and not the source. A failed copy
                    // says so and leaves the button on download.
                    if (!getFileAvailable(WhtsappVideoPlayerActivity.this)) {
                        if (!FileOps.copyFile(new File(currentFile.getAbsolutePath()))) {
                            Toast.makeText(WhtsappVideoPlayerActivity.this, R.string.download_files_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        deleteButton.setImageResource(R.drawable.ic_delete_white);
                        deleteButton.setTag(R.drawable.ic_delete_white);

                        String path = Environment.getExternalStorageDirectory().toString() + File.separator + getResources().getString(R.string.address_file) + File.separator + "Status Saver";
                        File[] savedFiles = new File(path).listFiles();
                        for (int i = 0; i < savedFiles.length; i++) {
                            if (savedFiles[i].getName().equals(currentFile.getName())) {
                                setCurrentPath(WhtsappVideoPlayerActivity.this, savedFiles[i].getAbsolutePath());
                                setFileAvailable(WhtsappVideoPlayerActivity.this, true);
                                break;
                            } else {
                                setFileAvailable(WhtsappVideoPlayerActivity.this, false);
                            }
                        }
                        Toast.makeText(WhtsappVideoPlayerActivity.this, R.string.downlod_success, Toast.LENGTH_SHORT).show();

                        deleteText.setText(getResources().getString(R.string.delete));

                        return;
                    }

                    // The file is already saved, so the user is asked before it is deleted; the
                    // video delete message is shown whatever the file type.
                    AlertDialog.Builder builder = new AlertDialog.Builder(WhtsappVideoPlayerActivity.this, R.style.AppAlertDialog);
                    builder.setTitle(R.string.deletetitle);
                    builder.setMessage(getResources().getString(R.string.deleteMessage_vdo));
                    builder.setPositiveButton(getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                File file;
                                // When opened from a download screen, the shown file is itself the
                                // saved one. Otherwise the copy found by name is deleted and the
                                // source file stays.
                                if (isFromDownload(WhtsappVideoPlayerActivity.this)) {
                                    file = currentFile;
                                } else {
                                    file = new File(getCurrentPath(WhtsappVideoPlayerActivity.this));
                                }
                                deleteFile(file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel_btn), null);
                    builder.show();
                } catch (Resources.NotFoundException e2) {
                    e2.printStackTrace();
                }
            }
        });


        setStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(WhtsappVideoPlayerActivity.this.getApplicationContext(), WhtsappVideoPlayerActivity.this.getPackageName() + ".provider", currentFile);
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType(currentFileType());
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        WhtsappVideoPlayerActivity.this.startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WhtsappVideoPlayerActivity.this.getApplicationContext(), R.string.whatsapp_na, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Uri uri = Uri.parse("file://" + currentFile.getAbsolutePath());
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType(currentFileType());
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        WhtsappVideoPlayerActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(WhtsappVideoPlayerActivity.this.getApplicationContext(), R.string.whatsapp_na, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Unlike set status, this checks first that the file exists. It lets the user pick any app
        // through a chooser and adds a line of text with a store link built from the package name.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!currentFile.exists()) {
                    Toast.makeText(WhtsappVideoPlayerActivity.this, R.string.no_video_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(currentFileType());
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.address_file) + ": " + getString(R.string.get_free) + getString(R.string.address_file) + "https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(WhtsappVideoPlayerActivity.this, getPackageName() + ".provider", new File(currentFile.getAbsolutePath())));
                WhtsappVideoPlayerActivity.this.startActivity(Intent.createChooser(shareIntent, getString(R.string.share_img)));
            }
        });
    }

    /**
     * video/* for currentFile's video extensions, image/* for the rest; the share and set-status
     * intents both send it.
     */
    public final String currentFileType() {
        return (currentFile.getAbsolutePath().endsWith(".mp4") || currentFile.getAbsolutePath().endsWith("mkv") || currentFile.getAbsolutePath().toLowerCase().endsWith("mov") || currentFile.getAbsolutePath().toLowerCase().endsWith("gif") || currentFile.getAbsolutePath().toLowerCase().endsWith("3gp") || currentFile.getAbsolutePath().toLowerCase().endsWith("avi") || currentFile.getAbsolutePath().toLowerCase().endsWith("flv")) ? "video/*" : "image/*";
    }

    /**
     * Deletes the file if present and returns RESULT_OK with the page index under pos. It then
     * finishes and calls notifyDataSetChanged() on each fragment's static adapter that is not null.
     * A failed delete only says so, and the screen stays.
     */
    public void deleteFile(File file) {
        // A file that is already gone skips the toast but still returns RESULT_OK and finishes.
        if (file.exists()) {
            if (!file.delete()) {
                Toast.makeText(getApplicationContext(), R.string.wa_delete_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("pos", position);
        setResult(RESULT_OK, returnIntent);
        finish();
        // finish() only schedules the teardown, so the adapter notifications after it still run.
        // An exception thrown there is printed and not passed on.
        try {
            if (FragmentWhtsappSaved.mediaAdapter != null) {
                FragmentWhtsappSaved.mediaAdapter.notifyDataSetChanged();
            }
            if (WhtsappImageFragment.imageAdapter != null) {
                WhtsappImageFragment.imageAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads pos as a path string and position as an int from the extras. Any exception in this
     * block, such as one from a missing pos extra, is caught and printed, and then the pager has
     * no adapter and the back button has no listener.
     */
    public final void setupRecyclerView() {
        new FileOps(this);
        try {
            intent = getIntent();
            if (intent != null) {



                currentFile = new File(intent.getExtras().getString("pos"));
                position = intent.getExtras().getInt("position");
                // Only the presence of isDownload matters, not its value. It marks the file as
                // already saved and skips the folder scan.
                if (intent.hasExtra("isDownload")) {
                    fileAvailable = true;
                    fromDownload = true;
                } else {
                    updateStatusButtons();
                }
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // PagerSnapHelper snaps each fling to one whole page, so once scrolling settles, the
            // first visible item is the page on screen.
            new PagerSnapHelper().attachToRecyclerView(recyclerView);
            recyclerView.setAdapter(new MediaPagerAdapter(this, videoList));
            // Runs after the adapter is set, so the item at position exists to scroll to.
            recyclerView.scrollToPosition(this.position);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Runs on every scroll step. During a drag, the first visible index can still
                    // be the previous page until the snap settles, so currentFile and the button
                    // state follow it.
                    position = ((LinearLayoutManager) WhtsappVideoPlayerActivity.this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    currentFile = new File(videoList.get(position).getSourcePath());
                    // Applies the startup rule to each page: with isDownload, only fileAvailable
                    // is set and the button is left as it is; without it, the folder is scanned
                    // again.
                    if (getIntent() != null) {
                        if (getIntent().hasExtra("isDownload")) {
                            fileAvailable = true;
                        } else {
                            updateStatusButtons();
                        }
                    }
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WhtsappVideoPlayerActivity.this.onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void loadAd() {
        AdView mAdView;
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // RESULT_CANCELED lets the caller tell a plain back apart from the RESULT_OK that deleteFile
        // sets.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whtsapp_video_player);
        if (ImageUtils.enabled)
        {
            loadAd();
        }
        // Order matters: views first, then setupRecyclerView sets currentFile and the button
        // state, then the listeners that read them.
        initViews();
        setupRecyclerView();
        setupClickListeners();
    }

    /**
     * Static accessors let the anonymous listeners read and write fields of the given instance.
     * The setters return the value they store.
     */
    public static String getCurrentPath(WhtsappVideoPlayerActivity activity) {
        return activity.currentPath;
    }

    public static String setCurrentPath(WhtsappVideoPlayerActivity activity, String currentPath) {
        activity.currentPath = currentPath;
        return currentPath;
    }

    public static boolean isFromDownload(WhtsappVideoPlayerActivity activity) {
        return activity.fromDownload;
    }

    /**
     * Runs updateStatusButtons on the given activity, rescanning the saved folder for it.
     */
    public static void updateStatusButtonsFor(WhtsappVideoPlayerActivity activity) {
        activity.updateStatusButtons();
    }

    public static boolean setFileAvailable(WhtsappVideoPlayerActivity activity, boolean fileAvailable) {
        activity.fileAvailable = fileAvailable;
        return fileAvailable;
    }

    public static boolean getFileAvailable(WhtsappVideoPlayerActivity activity) {
        return activity.fileAvailable;
    }

}
