/*
 * Drives the saved tab's contextual bar. It inflates the saved-tab menu and turns select-all,
 * share and delete clicks into work on the adapter's selection and the items list. When the bar
 * closes, it clears the selection and tells the fragment. Adapter and fragment come through Holder
 * objects and are read with getValue() at each use. Positions in the adapter's selection are used
 * as indexes into items, so items must be in the adapter's order.
 */
package com.dalbetia.whtsapp.recycler;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;

import app.adapter.Holder;
import app.adapter.SavedVideoAdapter;
import app.model3.VideoItem;
import app.util.AppUtils;

import com.dalbetia.whtsapp.fragments.FragmentWhtsappSaved;
import com.lormeza.neon.photo.editor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Contextual bar of the saved tab while items are selected: select all, share the selected files,
 * or delete them after a confirmation.
 */
public class WaToolbarActionModeCallback implements ActionMode.Callback {
    public FragmentActivity activity;
    public Holder<SavedVideoAdapter> adapter;
    public ArrayList<VideoItem> items;
    public Holder<FragmentWhtsappSaved> fragment;

    public WaToolbarActionModeCallback(FragmentActivity activity, Holder<SavedVideoAdapter> adapter,
                                       ArrayList<VideoItem> items, Holder<FragmentWhtsappSaved> fragment) {
        this.activity = activity;
        this.adapter = adapter;
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_wa_saved_action, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu needs no refresh; the title and icon are
        // changed directly in onActionItemClicked.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_select_all) {
            FragmentWhtsappSaved saved = fragment.getValue();
            saved.onAllListItemSelected(item);
            // onAllListItemSelected finishes the bar when it cleared the selection.
            if (FragmentWhtsappSaved.actionMode != null) {
                // The state is marked as all selected only while the bar is still open. The title
                // becomes the count followed by the selected string, e.g. 12 and that text.
                saved.allSelected = true;
                mode.setTitle(adapter.getValue().getSelectedCount() + " " + activity.getString(R.string.selected));
                item.setIcon(R.drawable.wa__action_all_select_white);
            }
            return true;
        } else if (id == R.id.action_share) {
            AppUtils.shareFiles((AppCompatActivity) activity, getSelectedPaths());
            // Finishing the bar runs onDestroyActionMode, which clears the selection after the
            // share has been started.
            mode.finish();
            return true;
        } else if (id == R.id.action_delete) {
            confirmDelete(mode);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the bar closes (share, delete or back), so the selection, allSelected and
        // the fragment's bar reference are reset in one place.
        adapter.getValue().clearSelection();
        FragmentWhtsappSaved saved = fragment.getValue();
        saved.allSelected = false;
        saved.setNullToActionMode();
    }

    /**
     * Walks the selection's entries by key. A key can map to false, and positions at or past the
     * end of items are skipped, so neither yields a path.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        SparseBooleanArray selected = adapter.getValue().getSelectedItems();
        for (int i = 0; i < selected.size(); i++) {
            int position = selected.keyAt(i);
            if (selected.valueAt(i) && position < items.size()) {
                paths.add(items.get(position).getSourcePath());
            }
        }
        return paths;
    }

    /**
     * Nothing is deleted until the positive button is pressed. The negative button only closes the
     * dialog and leaves the bar open.
     */
    public void confirmDelete(final ActionMode mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppAlertDialog);
        builder.setTitle(R.string.deletetitle);
        builder.setMessage(activity.getString(R.string.deleteMessage_vdo));
        builder.setPositiveButton(activity.getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(activity, deleteSelected() ? R.string.delete_success : R.string.wa_delete_failed, Toast.LENGTH_SHORT).show();
                mode.finish();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel_btn), null);
        builder.show();
    }

    /**
     * Deletes the selected files and keeps the other rows, and the row of a file that could not be
     * deleted, then tells the fragment how many are left. Returns whether every file went.
     */
    public boolean deleteSelected() {
        SparseBooleanArray selected = adapter.getValue().getSelectedItems();
        ArrayList<VideoItem> remaining = new ArrayList<>();
        boolean allDeleted = true;
        for (int i = 0; i < items.size(); i++) {
            // Example: items A, B and C, with B and C selected and C failing to delete, leave [A,
            // C]. The fragment is then told 2, and false is returned.
            if (selected.get(i)) {
                if (!new File(items.get(i).getSourcePath()).delete()) {
                    remaining.add(items.get(i));
                    allDeleted = false;
                }
            } else {
                remaining.add(items.get(i));
            }
        }
        adapter.getValue().replaceItems(remaining);
        fragment.getValue().onDeleteItem(remaining.size());
        return allDeleted;
    }
}
