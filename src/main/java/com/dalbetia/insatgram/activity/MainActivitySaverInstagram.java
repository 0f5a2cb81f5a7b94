/*
 * Loads the saved posts from DatabaseHelper on every resume, gathers all their media items into
 * one list and shows them in postsList, either as a three-column grid (InstagramPostAdapter) or as
 * a list (PostAdapter). The two header callbacks flip showGrid and rebuild the adapter from the
 * lists already loaded. The static view fields are set in onCreate so the adapters can switch
 * between the list and the empty views. The clipboard service is started on every create.
 */
package com.dalbetia.insatgram.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.instagram.adapter.InstagramPostAdapter;
import app.instagram.adapter.InstagramSettingsAdapter;
import app.instagram.adapter.PostAdapter;
import app.instagram.database.DatabaseHelper;
import app.model2.DownloadItem;
import app.model2.MediaItem;

import com.dalbetia.insatgram.support.ServiceClipBoard;
import com.lormeza.neon.photo.editor.R;

import java.util.ArrayList;

/**
 * The Instagram saver's main screen: the saved posts as a grid of their media or as a list of
 * posts, and the settings. The adapters show or hide the list and the empty views through the
 * static fields below. It starts ServiceClipBoard, which saves copied post links.
 */
public class MainActivitySaverInstagram extends AppCompatActivity implements InstagramPostAdapter.HeaderClickListener, PostAdapter.HeaderClickListener {
    /**
     * Static and reassigned by each onCreate, so they hold the views of the most recently created
     * instance.
     */
    public static View contentView;
    public static View contentLayout;
    public static View emptyView;
    public static View emptyLayout;

    public RecyclerView postsList;
    public RecyclerView settingsList;
    public ImageView backButton;
    public ArrayList<DownloadItem> posts = new ArrayList<>();
    public ArrayList<MediaItem> mediaItems = new ArrayList<>();
    public boolean showGrid = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_saver_instagram);
        postsList = findViewById(R.id.rvInstaPosts);
        backButton = findViewById(R.id.ivBack);
        // contentView is the same RecyclerView as postsList.
        contentView = postsList;
        contentLayout = findViewById(R.id.flInstaPosts);
        emptyView = findViewById(R.id.ivInstaEmpty);
        emptyLayout = findViewById(R.id.lltInstaEmpty);
        settingsList = findViewById(R.id.rvInstaSettings);
        settingsList.setLayoutManager(new LinearLayoutManager(this));
        settingsList.setAdapter(new InstagramSettingsAdapter(this));
        // Called on every create; starting a service that is already running delivers another
        // start command to it.
        startService(new Intent(this, ServiceClipBoard.class));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so the lists always match the database when the screen comes
        // back.
        loadPosts();
    }

    /**
     * Reads the saved posts and shows them in the current view type.
     */
    public final void loadPosts() {
        // Fresh lists replace the old ones, so the adapters built in showPosts get current data.
        posts = new DatabaseHelper(this).getAllPosts();
        mediaItems = new ArrayList<>();
        // The grid shows the media of all posts in one run, in the order the posts are returned.
        for (DownloadItem post : posts) {
            mediaItems.addAll(post.getItems());
        }
        showPosts();
    }

    public final void showPosts() {
        // The adapters' item count hides the list when there is no post; a hidden list is never
        // laid out, so it is shown again for the new adapter to count.
        contentView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        // A new layout manager and adapter are made on every call, so switching view type rebuilds
        // from posts and mediaItems without reading the database.
        if (showGrid) {
            final GridLayoutManager gridManager = new GridLayoutManager(this, 3);
            // The header row spans the whole width.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header at position 0 spans all three columns; every other item takes one
                    // cell.
                    return position == 0 ? gridManager.getSpanCount() : 1;
                }
            });
            postsList.setLayoutManager(gridManager);
            postsList.setAdapter(new InstagramPostAdapter(posts, mediaItems).setHeaderListener(this));
        } else {
            postsList.setLayoutManager(new LinearLayoutManager(this));
            postsList.setAdapter(new PostAdapter(posts).setListener(this));
        }
    }

    /**
     * The grid header's list button.
     */
    @Override
    public void onToggle() {
        showGrid = false;
        // Rebuilds as a list from the lists already loaded.
        showPosts();
    }

    /**
     * The list header's grid button.
     */
    @Override
    public void onHeaderClick() {
        showGrid = true;
        // Rebuilds as a grid from the lists already loaded.
        showPosts();
    }
}
