/*
 * Lists saved images from one fixed storage folder in a two-column grid and lets the user delete
 * or share a selection of them. onCreate binds the views, then setupViews starts loadImagesTask,
 * whose background step fills the static imagePaths list and whose onPostExecute builds the
 * adapter and chooses between the grid and the empty placeholder. Selection state is held in the
 * static selectedPositions list and the mode field, and mode decides whether the delete and share
 * menu items are visible. Deleting and sharing both look up file paths by indexing imagePaths with
 * selectedPositions, so the two lists must describe the same ordering.
 */
package com.lormeza.neon.photo.editor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.adapters.MyCreationAdapter;

import app.photo.util.ImageUtils;

import com.lormeza.neon.photo.editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/*
 * Class name: MyCreationActivity
 *
 * Purpose of class: Activity class to get images from Directory and Show them in the RecyclerView,
 * allows user to select multiple images and delete or share them.
 */
public class MyCreationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds indexes into imagePaths for the chosen items. It is static, so it outlives one
     * activity instance, and the code here clears it only after a delete or on back while
     * selecting.
     */
    public static ArrayList<Integer> selectedPositions = new ArrayList();
    /**
     * Holds the absolute paths of the images found on disk. setupViews replaces it with a fresh
     * list, and loadImageFiles appends to it.
     */
    public static ArrayList<String> imagePaths;
    /**
     * 0 means normal browsing and 1 means selection mode; updateMenuVisibility shows the delete
     * and share items for any non-zero value.
     */
    public int mode = 0;
    public MyCreationAdapter adapter;
    public MenuItem deleteMenuItem;
    public RelativeLayout noImageLayout;
    public RecyclerView recyclerView;
    public MenuItem shareMenuItem;
    public Toolbar toolbar;
    public Button createButton;

    /* Method name: deleteConfirmed
     *
     * Called from the alertbox confirmation dialog if user
     * confirms for images deletion (public scope)
     */
    public static void deleteConfirmed(MyCreationActivity activity) {
        activity.deleteSelectedImages();
    }

    /* Method name: loadImageFilesInBackground
     *
     * Called from loadImagesTask.doInBackground to fill the imagePaths
     * ArrayList with the saved images (public scope)
     */
    public static void loadImageFilesInBackground(MyCreationActivity activity) {
        activity.loadImageFiles();
    }

    /* Method name: getAdapter
     *
     * Called from loadImagesTask.onPostExecute
     * after storing ArrayList of image paths in the imagePaths (public scope)
     */
    public static MyCreationAdapter getAdapter(MyCreationActivity activity) {
        return activity.adapter;
    }

    /* Method name: setAdapter
     *
     * Called from loadImagesTask.onPostExecute
     * after storing ArrayList of image paths in the imagePaths (public scope)
     */
    public static MyCreationAdapter setAdapter(MyCreationActivity activity, MyCreationAdapter adapter) {
        activity.adapter = adapter;
        return activity.adapter;
    }

    /* Method name: getRecyclerView
     *
     * Called from loadImagesTask.onPostExecute to set up the grid (public scope)
     */
    public static RecyclerView getRecyclerView(MyCreationActivity activity) {
        return activity.recyclerView;
    }

    /**
     * The back arrow goes through onBackPressed, so leaving by the toolbar also clears any
     * selection and opens the main screen.
     */
    public final void setListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        createButton.setOnClickListener(this);
        noImageLayout.setOnClickListener(this);
    }

    /**
     * Must run before setupViews and setListeners, because both of them dereference these fields.
     */
    public final void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        toolbar = (Toolbar) findViewById(R.id.tbCutImage);
        noImageLayout = (RelativeLayout) findViewById(R.id.rlNoImage);
        createButton = findViewById(R.id.btnCreateFromMyCreation);
    }

    /**
     * Needs onCreateOptionsMenu to have run first, since both menu items are null until then.
     */
    public final void updateMenuVisibility(int mode) {
        boolean show;
        if (mode == 0) {
            show = false;
        } else {
            show = true;
        }
        this.deleteMenuItem.setVisible(show);
        this.shareMenuItem.setVisible(show);
    }

    //Scans the specified storage directory for .jpg, .jpeg and .png files and adds
    //the paths to the imagePaths ArrayList.
    public final void loadImageFiles() {
        // The path is built as <external storage>/<folder_name>/<folder_name_dp_maker>, using the
        // two string resources.
        File folder = new File(Environment.getExternalStorageDirectory()
                + "/" + getApplicationContext().getString(R.string.folder_name) + "/" + getApplicationContext().getString(R.string.folder_name_dp_maker));
        // listFiles returns null when the folder is missing or cannot be read; in that case
        // imagePaths is left as it was.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // The suffix test is case-sensitive, so a file named "a.JPG" is skipped.
                if (file.isFile() && (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".png"))) {
                    // The method only appends, so callers clear imagePaths first to avoid
                    // duplicates.
                    imagePaths.add(file.getAbsolutePath());
                }
            }
            // The whole list is reversed, so a listing of a, b, c ends up stored as c, b, a.
            Collections.reverse(imagePaths);
        }
    }

    /**
     * The grid is filled only when loadImagesTask finishes; until then imagePaths is an empty
     * list.
     */
    public final void setupViews() {
        toolbar.setTitle("My Creation");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        // Sets the Arial typeface on each TextView child of the toolbar. This loop runs after
        // setTitle so that it finds the title view.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(ImageUtils.loadArialTypeface(this));
            }
        }
        setSupportActionBar(toolbar);
        imagePaths = new ArrayList();
        imagePaths.clear();
        new loadImagesTask().execute();
    }

    public void enterSelectionMode(int position) {
        // The check means repeated long-presses switch modes once and update the menu only on the
        // first entry.
        if (this.mode != 1) {
            this.mode = 1;
            updateMenuVisibility(1);
        }
    }

    /**
     * Deletes each selected file, then rescans the folder from scratch, so the list shows what is
     * really left on disk. It then rebuilds the adapter, picks the grid or the placeholder, and
     * leaves selection mode.
     */
    public final void deleteSelectedImages() {
        for (int i = 0; i < selectedPositions.size(); i++) {
            File file = new File(imagePaths.get(selectedPositions.get(i).intValue()));
            if (file.exists()) {
                file.delete();
                imagePaths.remove(selectedPositions.get(i));
            }
        }
        // The selection is cleared before the rescan, so no old index can point into the new list.
        selectedPositions.clear();
        imagePaths.clear();
        loadImageFiles();
        this.adapter = null;
        this.adapter = new MyCreationAdapter(this, imagePaths);
        this.recyclerView.setVisibility(View.VISIBLE);
        // The placeholder is switched on only when it is currently GONE. With no images left, the
        // grid is hidden in its place.
        if (imagePaths.size() == 0 && this.noImageLayout.getVisibility() == View.GONE) {
            this.noImageLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        }
        // The new adapter is attached only when at least one image remains.
        if (imagePaths.size() > 0) {
            if (this.noImageLayout.getVisibility() == View.VISIBLE) {
                this.noImageLayout.setVisibility(View.GONE);
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        exitSelectionMode();
    }

    public void exitSelectionMode() {
        this.mode = 0;
        updateMenuVisibility(0);
    }

    /**
     * Builds one SEND_MULTIPLE intent that carries a URI for each selected path, then lets the
     * user pick the target app from a chooser.
     */
    public final void shareSelectedImages() {
        Intent shareIntent = new Intent();
        shareIntent.setAction("android.intent.action.SEND_MULTIPLE");
        shareIntent.setType("image/*");
        shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.app_name) + " Try it NOW! https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        ArrayList<Uri> imageUris = new ArrayList();
        for (int i = 0; i < selectedPositions.size(); i++) {
            File file = new File(imagePaths.get(selectedPositions.get(i).intValue()));
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                imageUris.add(Uri.fromFile(file));
            } else {
                // getUriForFile throws IllegalArgumentException if the file lies outside the paths
                // the provider is set up to serve.
                imageUris.add(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file));
            }
        }
        shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", imageUris);
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
    }

    /**
     * Yes runs deleteConfirmed, which leads to deleteSelectedImages. No only dismisses the dialog,
     * so the selection stays in place.
     */
    public final void showDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to Delete?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteConfirmed(MyCreationActivity.this);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void onBackPressed() {
        // A selection is dropped only in selection mode. In both modes the main screen is started
        // and this activity finishes.
        if (this.mode == 1) {
            selectedPositions.clear();
            exitSelectionMode();
        }
        startActivity(new Intent(this, ActivityMainScreen.class));
        finish();
    }

    public void onClick(View view) {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        findViews();
        // setupViews starts the background load, so the views it touches must already be bound by
        // findViews.
        setupViews();
        setListeners();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.multi_select_option, menu);
        // Keeps references to both items so that updateMenuVisibility can toggle them later.
        this.deleteMenuItem = menu.findItem(R.id.action_Detele);
        this.shareMenuItem = menu.findItem(R.id.action_Share);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_Detele:
                showDeleteConfirmDialog();
                return true;
            case R.id.action_Share:
                shareSelectedImages();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * An inner, non-static task, so it holds a reference to the activity. onPreExecute and
     * onPostExecute run on the UI thread, and doInBackground runs on a worker thread.
     */
    public class loadImagesTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;

        @SuppressLint({"InlinedApi"})
        public void onPreExecute() {
            this.progressDialog = new ProgressDialog(MyCreationActivity.this);
            this.progressDialog.setTitle("Please wait");
            this.progressDialog.setMessage("Preparing for Images");
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute closes
            // it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            super.onPreExecute();
        }

        public Void doInBackground(Void... params) {
            loadImageFilesInBackground(MyCreationActivity.this);
            return null;
        }

        public void onPostExecute(Void aVoid) {
            // The dialog is cancelled only if it still exists and is showing.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.cancel();
            }
            // The adapter wraps the same imagePaths list object that the background step filled.
            MyCreationActivity.setAdapter(MyCreationActivity.this, new MyCreationAdapter(MyCreationActivity.this, imagePaths));
            // 2 is the number of columns in the grid.
            GridLayoutManager layoutManager = new GridLayoutManager(MyCreationActivity.this, 2);
            MyCreationActivity.getRecyclerView(MyCreationActivity.this).setLayoutManager(layoutManager);
            MyCreationActivity.getRecyclerView(MyCreationActivity.this).setItemAnimator(new DefaultItemAnimator());
            MyCreationActivity.getRecyclerView(MyCreationActivity.this).setVisibility(View.VISIBLE);
            // The placeholder is only switched on when it is currently hidden.
            if (MyCreationActivity.imagePaths.size() == 0 && MyCreationActivity.this.noImageLayout.getVisibility() == View.GONE) {
                MyCreationActivity.this.noImageLayout.setVisibility(View.VISIBLE);
                MyCreationActivity.getRecyclerView(MyCreationActivity.this).setVisibility(View.GONE);
            }
            // The adapter is attached to the grid only when images were found; otherwise the
            // placeholder stays.
            if (MyCreationActivity.imagePaths.size() > 0) {
                if (MyCreationActivity.this.noImageLayout.getVisibility() == View.VISIBLE) {
                    MyCreationActivity.this.noImageLayout.setVisibility(View.GONE);
                }
                MyCreationActivity.getRecyclerView(MyCreationActivity.this).setAdapter(MyCreationActivity.getAdapter(MyCreationActivity.this));
            }
            super.onPostExecute(aVoid);
        }
    }
}
