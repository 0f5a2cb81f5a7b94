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

import app.adapter.StatusAdapter;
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
 * Photos tab: the image statuses WhatsApp keeps in WhatsApp/Media/.Statuses, newest first. Each
 * item is marked downloaded when a copy of the same name is in the saved folder.
 */
public class WhtsappImageFragment extends Fragment {
    public static StatusAdapter imageAdapter;
    public static ActionMode actionMode;
    public ArrayList<VideoItem> imageItems = new ArrayList<>();
    public boolean allSelected = false;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;

    public static File getStatusFolder() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");
    }

    public static boolean isImage(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    public ArrayList<VideoItem> loadStatuses() {
        ArrayList<VideoItem> list = new ArrayList<>();
        File[] files = getStatusFolder().listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        for (File file : files) {
            if (file.isFile() && isImage(file.getName())) {
                VideoItem item = new VideoItem(file.getAbsolutePath());
                item.setMarked(false);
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

        imageItems = loadStatuses();
        imageAdapter = new StatusAdapter(getActivity(), imageItems, this);
        recyclerView.setAdapter(imageAdapter);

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
        if (imageAdapter != null && recyclerView != null) {
            imageAdapter.replaceItems(loadStatuses());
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
            if (FragmentWhtsappVideo.actionMode != null) {
                FragmentWhtsappVideo.actionMode.finish();
                FragmentWhtsappVideo.actionMode = null;
            }
            if (FragmentWhtsappSaved.actionMode != null) {
                FragmentWhtsappSaved.actionMode.finish();
                FragmentWhtsappSaved.actionMode = null;
            }
        }
    }

    public void onListItemSelect(int position) {
        imageAdapter.toggleSelection(position);
        boolean hasChecked = imageAdapter.getSelectedCount() > 0;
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
            actionMode.setTitle(imageAdapter.getSelectedCount() + " " + getString(R.string.selected));
            MenuItem selectAll = actionMode.getMenu().findItem(R.id.action_select_all);
            if (selectAll != null) {
                selectAll.setIcon(imageAdapter.getSelectedCount() == imageItems.size()
                        ? R.drawable.wa__action_all_select_white : R.drawable.wa__action_all_select);
            }
        }
    }

    public ArrayList<VideoItem> getSelectedImages() {
        ArrayList<VideoItem> selected = new ArrayList<>();
        SparseBooleanArray positions = imageAdapter.getSelectedPositions();
        for (int i = 0; i < positions.size(); i++) {
            int position = positions.keyAt(i);
            if (positions.valueAt(i) && position < imageItems.size()) {
                selected.add(imageAdapter.getItem(position));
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
                    for (int i = 0; i < imageItems.size(); i++) {
                        imageAdapter.setSelected(i, true);
                    }
                    allSelected = true;
                    updateActionMode();
                } else {
                    mode.finish();
                }
                return true;
            } else if (id == R.id.action_share) {
                ArrayList<String> paths = new ArrayList<>();
                for (VideoItem image : getSelectedImages()) {
                    paths.add(image.getSourcePath());
                }
                AppUtils.shareFiles((AppCompatActivity) getActivity(), paths);
                mode.finish();
                return true;
            } else if (id == R.id.action_download) {
                for (VideoItem image : getSelectedImages()) {
                    if (FileOps.copyFile(new File(image.getSourcePath()))) {
                        image.setDownloaded(true);
                    }
                }
                Toast.makeText(getActivity(), R.string.downlod_success, Toast.LENGTH_SHORT).show();
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            allSelected = false;
            actionMode = null;
            imageAdapter.clearSelection();
        }
    }
}
