/*
 * Lets the user fill a fixed number of image slots from the device gallery, then hands the chosen
 * paths to the next editor screen. onCreate reads the slot count and shares it as
 * MyApplication.selectionLimit, builds the views and starts LoadImagesTask. Once that task has
 * filled the shared MyApplication with folders and images, runSetupAdapters and then initListeners
 * wire up three lists: an album strip, a four-column grid and a horizontal strip of picked images.
 * The picked paths live in tempPaths, and each click listener recounts its non-empty slots to
 * update the counter and the done button. On done, the filled slots replace the application's
 * image list, and handleDone routes on the "isFrom" extra.
 */
package com.peltania.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.AlbumAdapter;
import app.gallery.adapter.ImageAlbumAdapter;
import app.gallery.adapter.ItemClickListener;
import app.gallery.adapter.SelectedAdapter;
import app.photo.util.ImageUtils;

import com.Eldero.activity.SuitEditorActivity;
import com.application.MyApplication;
import com.sylevia.activity.FrameEditorActivity;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.activity.DripEffectActivity;
import com.lormeza.neon.photo.editor.model.ImageData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageSelectionActivity extends AppCompatActivity {


    public Toolbar toolbar;

    /**
     * Shows "filled/limit", for example "2/4" when two of four slots hold a path.
     */
    public TextView counterView;
    public MyApplication app;
    public RecyclerView albumRecycler, imageAlbumRecycler, selectedRecycler;
    public boolean fromPreview = false;
    public static ArrayList<ImageData> selectedImages = new ArrayList<>();
    public AlbumAdapter albumAdapter;
    public ImageAlbumAdapter imageAdapter;
    public SelectedAdapter selectedAdapter;
    public ProgressDialog progressDialog;

    public ImageButton doneButton;
    /**
     * Slot count from the "NoOfImages" extra, 0 when absent; it sizes tempPaths and becomes
     * MyApplication.selectionLimit.
     */
    public int noOfImages;
    public RelativeLayout rootLayout;

    /**
     * Scratch counter used only by runSetupAdapters to choose the done-button drawable.
     */
    public int selectedCount = 0;
    public static boolean isRunning = false;
    /**
     * Set in onPause so that only a return to this screen triggers a refresh; the first onResume
     * after onCreate skips it because LoadImagesTask is already loading.
     */
    public boolean isPaused = false;

    // one slot per requested image, "" marks an empty slot
    public ArrayList<String> tempPaths = new ArrayList<>();

    /**
     * Index the picked-image strip scrolls to after a grid tap; it is computed only in
     * runSetupAdapters.
     */
    public int lastPosition = 0;
    /**
     * Holds "Frame" until runSetupAdapters replaces it with the "isFrom" extra; "Frame" matches no
     * branch in handleDone or onBackPressed, so a back press before loading ends only finishes.
     */
    public String fromScreen = "Frame";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_select_activity_ss);
        if (ImageUtils.enabled) {
            loadBannerAd();
        }

        // Publishes this instance through a static field of MyApplication.
        MyApplication.imageSelectionActivity = ImageSelectionActivity.this;

        app = MyApplication.getInstance();
        try {
            noOfImages = getIntent().getIntExtra("NoOfImages", 0);

            getIntent().getBooleanExtra("isFromStore", false);
            getIntent().getStringExtra("UniqueIDNo");
            Log.i("TagTest", "No of image : " + noOfImages);


        } catch (Exception e) {
            noOfImages = getIntent().getIntExtra("NoOfImages", 5);
            getIntent().getBooleanExtra("isFromStore", false);
            getIntent().getStringExtra("UniqueIDNo");
        }


        // The counter text and the done check read the limit from this static field, not from
        // noOfImages.
        MyApplication.selectionLimit = noOfImages;
        // True whenever the extra is present, whatever its value.
        fromPreview = getIntent().hasExtra("extra_from_preview");

        getIntent().getIntExtra("hight", 1280);
        getIntent().getIntExtra("width", 720);
        getIntent().getIntExtra("isCut", 0);

        // Views must exist before the task starts, because its onPostExecute builds adapters
        // around doneButton and the recyclers.
        initViews();
        // Runs off the main thread; adapters and listeners are set up only in its onPostExecute.
        new LoadImagesTask().execute();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isPaused) {
            isPaused = false;
            new RefreshImagesTask().execute();
        }
    }

    public final void initViews() {

        albumRecycler = findViewById(R.id.rvAlbum);
        counterView = findViewById(R.id.tvCounter);
        imageAlbumRecycler = findViewById(R.id.rvImageAlbum);
        selectedRecycler = findViewById(R.id.rvImages);
        rootLayout = findViewById(R.id.root_layout);
        doneButton = findViewById(R.id.btnDone);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Starts from images the application already holds, such as an earlier pick, not from
        // zero.
        counterView.setText(app.getImages().size() + "/" + MyApplication.selectionLimit);
    }


    @SuppressLint("NewApi")
    public final void runSetupAdapters() {

        // Read here rather than in onCreate, so it is set only once images have loaded.
        fromScreen = getIntent().getStringExtra("isFrom");
        Log.i("TagTest", "value :: " + fromScreen);
        // Pre-fills one empty slot per requested image, for example ["", "", ""] when noOfImages
        // is 3.
        for (int j = 0; j < noOfImages; j++) {
            tempPaths.add("");
        }
        // Copies already held paths into the leading slots; more held images than noOfImages makes
        // set throw, and LoadImagesTask's catch then shows "No Images Found!" and backs out.
        for (int i = 0; i < app.getImages().size(); i++) {

            // scroll target: the last slot when all are filled, else the next free one
            if (app.getImages().size() == noOfImages) {
                // Example: noOfImages 4 and 4 held gives 3; with 2 held the else branch gives 2,
                // the first free slot, and tempPaths becomes [a, b, "", ""].
                lastPosition = noOfImages - 1;
            } else {
                lastPosition = app.getImages().size();
            }
            tempPaths.set(i, app.getImages().get(i).imagePath);
            Log.i("TagImage", "Temp Image Path : " + app.getImages().get(i).imagePath);
        }

        // Counts filled slots only to pick the button drawable, then resets the counter so a later
        // call starts from zero.
        for (String s : tempPaths) {
            Log.i("TagImage", "getTempImagePath :: " + tempPaths);
            if (!s.equals("")) {
                selectedCount++;
            }
        }
        if (selectedCount != 0) {
            doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_enable));
            selectedCount = 0;
        } else {
            doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_disable));
        }

        // The adapters receive this activity, and the grid also receives the done button.
        albumAdapter = new AlbumAdapter(this);
        imageAdapter = new ImageAlbumAdapter(this, doneButton);
        selectedAdapter = new SelectedAdapter(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(linearLayoutManager);
        selectedRecycler.setAdapter(selectedAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        albumRecycler.setLayoutManager(layoutManager);
        albumRecycler.setItemAnimator(new DefaultItemAnimator());
        albumRecycler.setAdapter(albumAdapter);


        // Starts the picked-image strip at its first slot.
        selectedRecycler.getLayoutManager().scrollToPosition(0);

        // Four columns per row in the image grid.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        imageAlbumRecycler.setLayoutManager(mLayoutManager);
        imageAlbumRecycler.setItemAnimator(new DefaultItemAnimator());
        imageAlbumRecycler.setAdapter(imageAdapter);


    }

    /**
     * Needs setContentView to have run first, since the AdView is looked up in that layout.
     */
    public final void loadBannerAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * First load: shows the shared non-cancelable dialog, loads on a background thread, then
     * either builds the lists or leaves the screen.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... param) {

            app.loadImages();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // An empty or null folder map counts as no images, and any exception during setup
                // is treated the same way.
                if (app.getFolderImages() != null && app.getFolderImages().size() > 0) {
                    runSetupAdapters();
                    initListeners();
                } else {
                    Toast.makeText(ImageSelectionActivity.this, "No Images Found!", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            } catch (Exception e) {
                Toast.makeText(ImageSelectionActivity.this, "No Images Found!", Toast.LENGTH_SHORT).show();
                onBackPressed();
                e.printStackTrace();
            }

            // Dismissed on both paths, including after onBackPressed has called finish.
            progressDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // One dialog instance is created lazily and reused by both tasks.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(ImageSelectionActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.please_wait));
            }
            progressDialog.show();
        }
    }

    /**
     * Reload after returning to this screen; it keeps the existing adapters and only refreshes
     * their data.
     */
    public class RefreshImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... param) {

            app.loadImages();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (albumAdapter != null) {
                    // Album names are rebuilt from the folder map's keys and sorted
                    // case-insensitively, for example "b", "A", "c" becomes "A", "b", "c"; a null
                    // name compares equal to every other name.
                    albumAdapter.albumNames = new ArrayList<>(app.getFolderImages().keySet());

                    Collections.sort(albumAdapter.albumNames, new Comparator<String>() {
                        @Override
                        public int compare(String s1, String s2) {
                            if (s1 != null && s2 != null) {
                                try {
                                    return s1.compareToIgnoreCase(s2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return 0;
                                }
                            }
                            return 0;
                        }
                    });

                    // Runs after the names are replaced so the adapter rebuilds its albums from
                    // the sorted list.
                    albumAdapter.loadAlbums();
                    // If the selected folder vanished, falls back to the first album; with no
                    // albums, get(0) throws, the exception is caught, and the old folder is kept.
                    if (!albumAdapter.albumNames.contains(app.getSelectedFolder()))
                        try {
                            app.setSelectedFolder(albumAdapter.albumNames.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    albumAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                RecyclerView.Adapter
                        adapter;

                // Creates a grid adapter bound to the done button if the first load has not made
                // one yet.
                if (imageAdapter != null) {
                    adapter = imageAdapter;
                } else {
                    imageAdapter = new ImageAlbumAdapter(ImageSelectionActivity.this, doneButton);
                    adapter = imageAdapter;
                }
                adapter.notifyDataSetChanged();

                if (selectedAdapter != null) {
                    selectedAdapter.notifyDataSetChanged();
                } else {
                    if (selectedAdapter != null) {
                        selectedAdapter.notifyDataSetChanged();
                    }
                }

            } catch (Exception e) {
                Log.e("ImageSelectionActivity", "errorCode : " + e.getMessage());
                e.printStackTrace();
            }

            // Dismissed even when either refresh block threw.
            progressDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(ImageSelectionActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.please_wait));
            }
            progressDialog.show();
        }
    }

    /**
     * Must run after runSetupAdapters, because it uses all three adapters it creates.
     */
    public final void initListeners() {


        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("checkdoneclick", "test : " + tempPaths);
                // Clearing first means repeated taps rebuild the list in slot order instead of
                // appending duplicates.
                app.getImages().clear();
                for (String path : tempPaths) {
                    if (!path.equals("")) {
                        ImageData imageData = new ImageData();
                        imageData.setImagePath(path);
                        app.addImage(imageData);
                        Log.i("TagImage", "done click ");
                    }
                }
                // Limit 3: two filled slots show "Please select image", exactly three call
                // handleDone, and more than three show "Please select all image".
                if (app.getImages().size() >= MyApplication.selectionLimit) {

                    if (MyApplication.selectionLimit == app.getImages().size()) {
                        handleDone();
                    } else {
                        Toast.makeText(ImageSelectionActivity.this, "Please select all image", Toast.LENGTH_SHORT).show();
                        Log.e("checkdoneclick", "else call : " + app.getImages().size());
                    }
                } else {
                    Toast.makeText(ImageSelectionActivity.this, "Please select image", Toast.LENGTH_SHORT).show();

                }

            }
        });

        // Album taps only refresh the grid; tempPaths is not touched here, so the counter stays as
        // it is.
        albumAdapter.setItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View v, Object item) {
                imageAdapter.notifyDataSetChanged();
            }
        });

        // After a grid tap, refreshes the picked strip, scrolls it to lastPosition, and recounts
        // filled slots for the counter and button.
        imageAdapter.setItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View v, Object item) {
                selectedAdapter.notifyDataSetChanged();
                selectedRecycler.getLayoutManager().scrollToPosition(lastPosition);

                int selectionCount = 0;
                for (String s : tempPaths) {
                    if (!s.equals("")) {
                        selectionCount++;
                    }
                }
                counterView.setText(selectionCount + "/" + MyApplication.selectionLimit);
                Log.e("Couterr", "" + selectionCount);
                if (selectionCount != 0) {
                    doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_enable));
                } else {
                    doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_disable));
                }
            }
        });

        // A tap on the picked strip refreshes the grid and recounts, but does not scroll.
        selectedAdapter.setItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View v, Object item) {

                imageAdapter.notifyDataSetChanged();
                int selectionCount = 0;
                for (String s : tempPaths) {
                    if (!s.equals("")) {
                        selectionCount++;
                    }
                }
                counterView.setText(selectionCount + "/" + MyApplication.selectionLimit);
                if (selectionCount != 0) {
                    doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_enable));
                } else {
                    doneButton.setBackground(getResources().getDrawable(R.drawable.btn_gradiant_circle_disable));
                }
            }
        });
    }

    /**
     * With a limit of 0, the done check passes with no images, and this guard shows the
     * at-least-one-image message instead of routing.
     */
    public final void handleDone() {
        if (app.getImages().size() > 0) {
            Log.e("checkdoneclick", "else call : " + app.getImages().size());
            // PHOTO_EDITOR gets RESULT_OK back. DP_MAKER starts its editor without finishing, so
            // backing out of it comes back here. A value that matches no branch does nothing.
            if (fromScreen.equalsIgnoreCase("PHOTO_EDITOR")) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else if (fromScreen.equalsIgnoreCase("MEN_SUIT_EDITOR")) {
                // The suit and drip routes start their editor with FLAG_ACTIVITY_CLEAR_TOP and
                // finish this screen, while the drip names are matched case-sensitively.
                startActivity(new Intent(ImageSelectionActivity.this, SuitEditorActivity.class)
                        .putExtra("isFromBackPress", false)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            } else if (fromScreen.equalsIgnoreCase("DP_MAKER")) {
                // Starts the frame editor and leaves this screen open.
                startActivity(new Intent(ImageSelectionActivity.this, FrameEditorActivity.class));
            } else if (fromScreen.equalsIgnoreCase("DP_MAKER_Editor")) {
                Log.i("TagFrameEditor", "Load Image DP_MAKER");
                setResult(RESULT_OK, new Intent());
                finish();
            } else if (fromScreen.equals("DripMainActivity") || fromScreen.equals("DripMain") || fromScreen.equals("Drip")) {
                startActivity(new Intent(ImageSelectionActivity.this, DripEffectActivity.class)
                        .putExtra("isFromBackPress", false)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        } else {
            Toast.makeText(this, getString(R.string.msg_atleast_one_img), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("TagDefault", "Is Default->");
        if (fromScreen.equalsIgnoreCase("PHOTO_EDITOR")) {
            app.reset();
            setResult(RESULT_CANCELED);
        } else if (!fromScreen.equalsIgnoreCase("DP_MAKER")
                && (fromScreen.equalsIgnoreCase("DP_MAKER_Editor") || fromScreen.equalsIgnoreCase("MEN_SUIT_EDITOR"))) {

            setResult(RESULT_CANCELED);
        }
        finish();
    }


}
