/*
 * Photos tab: passes the picture extensions .jpg, .jpeg and .png to StatusTabFragment, and keeps
 * the adapter it creates and its contextual action bar in static fields so code outside the
 * fragment can reach the current ones.
 */
package com.dalbetia.whtsapp.fragments;

import androidx.appcompat.view.ActionMode;

import app.adapter.StatusAdapter;
import app.model3.VideoItem;

import java.util.ArrayList;

/**
 * Photos tab: the picture statuses, with StatusAdapter, kept static for the player to notify.
 */
public class WhtsappImageFragment extends StatusTabFragment<StatusAdapter> {
    public static StatusAdapter imageAdapter;
    public static ActionMode actionMode;

    public WhtsappImageFragment() {
        super(".jpg", ".jpeg", ".png");
    }

    @Override
    public StatusAdapter createAdapter(ArrayList<VideoItem> items) {
        // Each call replaces the static adapter, so it always points at the adapter of the list
        // built most recently.
        imageAdapter = new StatusAdapter(getActivity(), items, this);
        return imageAdapter;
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
