/*
 * Subclass that supplies the tab's image paths and title through the parent's hooks, and makes
 * both back and the last delete simply finish.
 */
package com.lormeza.neon.photo.editor.activity;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Viewer opened from a My Creation tab: the same pager, share and delete as CreationViewerActivity,
 * over the tab's images ("arr_list", starting at "id"). "isFromMain" carries the tab's name (a
 * String), shown as the title. Back, and deleting the last image, return to the tab, which rereads
 * its folder.
 */
public class CreationViewerActivityCategory extends CreationViewerActivity {

    public String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // source is set only in initImagePaths and read here after super.onCreate. When the
        // "isFromMain" extra is absent, the title is left unchanged.
        if (source != null) {
            getSupportActionBar().setTitle(source);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initImagePaths() {
        imagePaths = new ArrayList<>();
        Object list = getIntent().getSerializableExtra("arr_list");
        // A missing or non-list extra leaves the pager with an empty path list instead of
        // throwing.
        if (list instanceof ArrayList) {
            imagePaths.addAll((ArrayList<String>) list);
        }
        source = getIntent().getStringExtra("isFromMain");
    }

    @Override
    protected void leaveAfterLastDelete() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
