package com.dalbetia.whtsapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.VideoAdapter;
import app.model3.VideoItem;
import app.saver.status.storage.FileOps;
import app.status.media.decoration.GridSpacingDecoration;
import app.util.AppUtils;

import com.lormeza.neon.photo.editor.R;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Videos tab: the video statuses WhatsApp keeps in WhatsApp/Media/.Statuses, newest first. Each
 * item is marked downloaded when a copy of the same name is in the saved folder.
 */
public class FragmentWhtsappVideo extends Fragment {
    public static VideoAdapter videoAdapter;
    public static ActionMode actionMode;
    public ArrayList<VideoItem> videoItems = new ArrayList<>();
    public boolean allSelected = false;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;

    public static File getStatusFolder() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");
    }

    public static boolean isVideo(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".mkv") || lower.endsWith(".mov") || lower.endsWith(".gif")
                || lower.endsWith(".3gp") || lower.endsWith(".avi") || lower.endsWith(".flv");
    }

    public ArrayList<VideoItem> loadStatuses() {
        ArrayList<VideoItem> list = new ArrayList<>();
        File[] files = getStatusFolder().listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        for (File file : files) {
            if (file.isFile() && isVideo(file.getName())) {
                VideoItem item = new VideoItem(file.getAbsolutePath());
                item.setMarked(true);
                item.setDownloaded(new File(item.getSavedPath()).exists());
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_whtsapp_video, viewGroup, false);
        swipeRefreshLayout = view.findViewById(R.id.waSwipeRefreshLayout);
        recyclerView = view.findViewById(R.id.rvView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, 30, true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        videoItems = loadStatuses();
        videoAdapter = new VideoAdapter(getActivity(), videoItems, this);
        recyclerView.setAdapter(videoAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.gradientColor1, R.color.gradientColor1, R.color.gradientColor1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        return view;
    }

    /**
     * Reloads the folder into the same list instance, which the player may be holding.
     */
    public void refresh() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        if (videoAdapter != null && recyclerView != null) {
            videoAdapter.replaceVideos(loadStatuses());
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            refresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Before onCreateView there is nothing to reload.
            if (recyclerView != null) {
                refresh();
            }
            if (WhtsappImageFragment.actionMode != null) {
                WhtsappImageFragment.actionMode.finish();
                WhtsappImageFragment.actionMode = null;
            }
            if (FragmentWhtsappSaved.actionMode != null) {
                FragmentWhtsappSaved.actionMode.finish();
                FragmentWhtsappSaved.actionMode = null;
            }
        }
    }

    public void onListItemSelect(int position) {
        videoAdapter.toggleSelection(position);
        boolean hasChecked = videoAdapter.getSelectedCount() > 0;
        if (hasChecked && actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new SelectionCallback());
        } else if (!hasChecked && actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        updateActionMode();
    }

    public void updateActionMode() {
        if (actionMode != null) {
            actionMode.setTitle(videoAdapter.getSelectedCount() + " " + getString(R.string.selected));
            MenuItem selectAll = actionMode.getMenu().findItem(R.id.action_select_all);
            if (selectAll != null) {
                selectAll.setIcon(videoAdapter.getSelectedCount() == videoItems.size()
                        ? R.drawable.wa__action_all_select_white : R.drawable.wa__action_all_select);
            }
        }
    }

    public ArrayList<VideoItem> getSelectedVideos() {
        ArrayList<VideoItem> selected = new ArrayList<>();
        SparseBooleanArray positions = videoAdapter.getSelectedItems();
        for (int i = 0; i < positions.size(); i++) {
            int position = positions.keyAt(i);
            if (positions.valueAt(i) && position < videoItems.size()) {
                selected.add(videoAdapter.getVideo(position));
            }
        }
        return selected;
    }

    /**
     * Contextual bar while statuses are selected: select all, share, or save the selection.
     */
    public class SelectionCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_wa_status_action, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.action_select_all) {
                if (!allSelected) {
                    for (int i = 0; i < videoItems.size(); i++) {
                        videoAdapter.setSelected(i, true);
                    }
                    allSelected = true;
                    updateActionMode();
                } else {
                    mode.finish();
                }
                return true;
            } else if (id == R.id.action_share) {
                ArrayList<String> paths = new ArrayList<>();
                for (VideoItem video : getSelectedVideos()) {
                    paths.add(video.getSourcePath());
                }
                AppUtils.shareFiles((AppCompatActivity) getActivity(), paths);
                mode.finish();
                return true;
            } else if (id == R.id.action_download) {
                for (VideoItem video : getSelectedVideos()) {
                    if (FileOps.copyFile(new File(video.getSourcePath()))) {
                        video.setDownloaded(true);
                    }
                }
                Toast.makeText(getActivity(), R.string.download_success, Toast.LENGTH_SHORT).show();
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            allSelected = false;
            actionMode = null;
            videoAdapter.clearSelection();
        }
    }
}
