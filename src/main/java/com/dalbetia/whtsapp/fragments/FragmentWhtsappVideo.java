/*
 * Video statuses tab: gives StatusTabFragment the video suffixes and a VideoAdapter, and keeps its
 * selection mode in a static field that StatusTabFragment.setUserVisibleHint finishes whenever a
 * tab becomes visible.
 */
package com.dalbetia.whtsapp.fragments;

import androidx.appcompat.view.ActionMode;

import app.adapter.VideoAdapter;
import app.model3.VideoItem;

import java.util.ArrayList;

/**
 * Videos tab: the video statuses, with VideoAdapter.
 */
public class FragmentWhtsappVideo extends StatusTabFragment<VideoAdapter> {
    /**
     * Static, so one selection mode is shared by every instance of this tab.
     */
    public static ActionMode actionMode;

    public FragmentWhtsappVideo() {
        // Matched against the lower-cased end of each file name, so "a.GIF" counts too.
        super(".mp4", ".mkv", ".mov", ".gif", ".3gp", ".avi", ".flv");
    }

    @Override
    public VideoAdapter createAdapter(ArrayList<VideoItem> items) {
        return new VideoAdapter(getActivity(), items, this);
    }

    @Override
    public ActionMode getActionMode() {
        return actionMode;
    }

    @Override
    public void setActionMode(ActionMode mode) {
        actionMode = mode;
    }
}
