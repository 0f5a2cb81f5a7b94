/*
 * Lists the statuses folder, turns each matching file into a VideoItem marked downloaded when its
 * saved path exists, and shows the items in a three-column grid through the subclass's adapter. A
 * reload runs on swipe, on activity result 101 and when the page becomes visible; it ends any
 * selection first and replaces the adapter's items. Taps go through onListItemSelect, which starts
 * the action mode on the first checked item and finishes it when none are left, and ending the
 * mode clears the selection. The subclasses keep their action modes in static fields.
 */
package com.dalbetia.whtsapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.SelectableAdapter;
import app.model3.VideoItem;
import app.status.media.decoration.GridSpacingDecoration;

import com.lormeza.neon.photo.editor.R;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A tab of WhatsApp statuses (Videos, Photos): the files of its kind in WhatsApp/Media/.Statuses,
 * newest first, each marked downloaded when the saved folder holds a copy of the same name.
 * FragmentWhtsappSaved is the pattern. A long press starts the selection and further taps add to
 * it; the subclass gives the file kind, the adapter and its static actionMode.
 */
public abstract class StatusTabFragment<A extends RecyclerView.Adapter<?> & SelectableAdapter> extends Fragment {
    /**
     * Lower-case suffixes; isOfKind lower-cases the name before comparing.
     */
    public final String[] extensions;
    public ArrayList<VideoItem> items = new ArrayList<>();
    public A adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;

    public StatusTabFragment(String... extensions) {
        this.extensions = extensions;
    }

    public abstract A createAdapter(ArrayList<VideoItem> items);

    public abstract ActionMode getActionMode();

    public abstract void setActionMode(ActionMode actionMode);

    public boolean isOfKind(String name) {
        for (String extension : extensions) {
            if (name.toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<VideoItem> loadStatuses() {
        ArrayList<VideoItem> list = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable, and the tab is then
        // empty.
        File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/").listFiles();
        if (files == null) {
            return list;
        }
        // Sorted newest modified first.
        Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        for (File file : files) {
            // Folders are skipped; e.g. "a.MP4" passes ".mp4" in the video tab.
            if (file.isFile() && isOfKind(file.getName())) {
                VideoItem item = new VideoItem(file.getAbsolutePath());
                // Downloaded only when a file exists at VideoItem's saved path.
                item.setDownloaded(new File(item.getSavedPath()).exists());
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whtsapp_video, container, false);
        swipeRefreshLayout = view.findViewById(R.id.waSwipeRefreshLayout);
        recyclerView = view.findViewById(R.id.rvView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, 30, true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // This list is the one handed to the adapter.
        items = loadStatuses();
        adapter = createAdapter(items);
        recyclerView.setAdapter(adapter);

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
        if (getActionMode() != null) {
            // Finishing runs onDestroyActionMode, which clears the mode and the selection before
            // the items are replaced.
            getActionMode().finish();
        }
        // The adapter takes the new items; the fragment's items field keeps the list from
        // onCreateView.
        adapter.replaceItems(loadStatuses());
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 reloads; other results are ignored.
        if (requestCode == 101) {
            refresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Finishing each mode clears its field through setActionMode(null).
        if (isVisibleToUser) {
            // Before onCreateView there is nothing to reload.
            if (recyclerView != null) {
                refresh();
            }
            // A selection never carries over between pages.
            if (FragmentWhtsappVideo.actionMode != null) {
                FragmentWhtsappVideo.actionMode.finish();
            }
            if (WhtsappImageFragment.actionMode != null) {
                WhtsappImageFragment.actionMode.finish();
            }
            if (FragmentWhtsappSaved.actionMode != null) {
                FragmentWhtsappSaved.actionMode.finish();
            }
        }
    }

    public void onListItemSelect(int position) {
        // For example, the first tap checks one item with no mode open, so a mode starts;
        // unchecking the last item finishes it, and the title is then skipped because the mode is
        // null.
        adapter.toggleSelection(position);
        boolean hasChecked = adapter.getSelectedCount() > 0;
        if (hasChecked && getActionMode() == null) {
            setActionMode(((AppCompatActivity) getActivity()).startSupportActionMode(new SelectionCallback()));
        } else if (!hasChecked && getActionMode() != null) {
            getActionMode().finish();
        }
        if (getActionMode() != null) {
            // The title is the count followed by the selected string, e.g. "3 " and then that
            // text.
            getActionMode().setTitle(adapter.getSelectedCount() + " " + getString(R.string.selected));
        }
    }

    /**
     * The contextual bar only counts the selection; closing it clears the selection.
     */
    public class SelectionCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu is never changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // No action is handled, so every click is left to the default handling.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The field is cleared first, so the next check starts a new mode.
            setActionMode(null);
            adapter.clearSelection();
        }
    }
}
