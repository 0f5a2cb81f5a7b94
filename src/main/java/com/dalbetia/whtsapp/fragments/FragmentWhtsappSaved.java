/*
 * Lists the files of a saved-status folder on external storage, newest first, in a three-column
 * grid, and shows a four-entry help list instead when the folder is empty or missing. onCreateView
 * binds the views, builds the grid (which scans the folder through populateRecyclerView and
 * getStatus), wires swipe refresh and fills the help list. Selection goes through the adapter and
 * a static action mode whose callback gets the adapter, the list and this fragment. refresh
 * finishes that mode, empties the old adapter and scans again. The static adapter, action mode and
 * item list are shared by every instance of this fragment.
 */
package com.dalbetia.whtsapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.HelpAdapter;
import app.adapter.Holder;
import app.adapter.SavedVideoAdapter;
import app.status.media.decoration.GridSpacingDecoration;

import app.model3.ItemInfo;
import app.model3.VideoItem;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import com.lormeza.neon.photo.editor.R;
import com.dalbetia.whtsapp.activity.WhtsappHelpActivity;
import com.dalbetia.whtsapp.recycler.WaToolbarActionModeCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FragmentWhtsappSaved extends Fragment {
    /**
     * Replaced by a new adapter on every scan, so any holder of an older reference sees a stale
     * list.
     */
    public static SavedVideoAdapter mediaAdapter;
    public static ActionMode actionMode;
    /**
     * Static, so the list survives a recreated view; getStatus clears it before each scan to avoid
     * duplicates.
     */
    public static ArrayList<VideoItem> mediaItems = new ArrayList<>();
    /**
     * Chooses between select-all and clear-all in onAllListItemSelected.
     */
    public boolean allSelected = false;
    public RecyclerView mediaRecyclerView;
    /**
     * Set to this in setupMediaGrid and handed to the action-mode callback inside a Holder.
     */
    public FragmentWhtsappSaved savedFragment;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView helpRecyclerView;
    public HelpAdapter helpAdapter;
    public ArrayList<ItemInfo> helpItems;

    public final void setupSwipeRefresh() {
        // The listener is wired, but setupMediaGrid disables the pull gesture, so while that
        // holds, refreshes come from onActivityResult and setUserVisibleHint.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * Must run before setupMediaGrid, because the scan it triggers toggles the help list's
     * visibility.
     */
    public final void bindViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.waSwipeRefreshLayout);
        mediaRecyclerView = view.findViewById(R.id.rvView);
        helpRecyclerView = view.findViewById(R.id.rvHelpInfo);
    }


    public final void setupMediaGrid() {
        setHasOptionsMenu(true);
        savedFragment = this;
        // The help list is created here, so setupHelpList, which clears it, must run after this
        // method.
        helpItems = new ArrayList<>();
        mediaRecyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        mediaRecyclerView.setLayoutManager(gridLayoutManager);
        // Three columns to match the GridLayoutManager span, 30 pixels of spacing, edges included.
        mediaRecyclerView.addItemDecoration(new GridSpacingDecoration(3, 30, true));
        mediaRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // If the scan throws, the stack trace is printed and the swipe setup below is skipped.
        try {
            populateRecyclerView();
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setColorSchemeResources(R.color.gradientColor1, R.color.gradientColor1, R.color.gradientColor1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupHelpList() {
        // Clearing first keeps the help list at exactly four entries when the view is created
        // again.
        helpItems.clear();
        helpRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        helpRecyclerView.setLayoutManager(linearLayoutManager);

        ItemInfo firstInfo = new ItemInfo();
        firstInfo.setDetails(getString(R.string.whtsapp_help_details1));
        firstInfo.setImageResource(R.drawable.whtsapp_img_info_one);
        firstInfo.setTitle(getString(R.string.whtsapp_help1));
        helpItems.add(firstInfo);
        ItemInfo secondInfo = new ItemInfo();
        secondInfo.setDetails(getString(R.string.whtsapp_help_details2));
        secondInfo.setImageResource(R.drawable.whtsapp_img_info_two);
        secondInfo.setTitle(getString(R.string.whtsapp_help2));
        helpItems.add(secondInfo);
        ItemInfo thirdInfo = new ItemInfo();
        thirdInfo.setDetails(getString(R.string.whtsapp_help_details3));
        thirdInfo.setImageResource(R.drawable.whtsapp_img_info_three);
        thirdInfo.setTitle(getString(R.string.whtsapp_help3));
        helpItems.add(thirdInfo);
        ItemInfo fourthInfo = new ItemInfo();
        fourthInfo.setDetails(getString(R.string.whtsapp_help_details4));
        fourthInfo.setImageResource(R.drawable.whtsapp_img_info_four);
        fourthInfo.setTitle(getString(R.string.whtsapp_help4));
        helpItems.add(fourthInfo);

        helpAdapter = new HelpAdapter(helpItems);

        helpRecyclerView.setAdapter(helpAdapter);
    }

    /**
     * Reads the folder on external storage: the configured address, then "Status Saver". The shared
     * static list is emptied first, so a view created again lists each file once.
     */
    public void getStatus() {
        mediaItems.clear();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        stringBuilder.append(File.separator);
        stringBuilder.append(getResources().getString(R.string.address_file));
        stringBuilder.append(File.separator);
        stringBuilder.append("Status Saver");
        stringBuilder.append(File.separator);
        File savedFolder = new File(stringBuilder.toString());
        // listFiles returns null when the folder does not exist or cannot be read.
        File[] allFiles = savedFolder.listFiles();
        // An empty or missing folder (null from listFiles) shows the help list and adds nothing.
        if (allFiles == null || allFiles.length<=0) {
            helpRecyclerView.setVisibility(View.VISIBLE);
        } else {
            helpRecyclerView.setVisibility(View.GONE);

            if (allFiles != null && allFiles.length >= 1) {
                // Reverse last-modified order puts the newest first: files modified at times 10
                // and 20 are listed as 20, then 10.
                Arrays.sort(allFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            }
            if (allFiles != null) {
                for (File f : allFiles) {
                    VideoItem videoItem = new VideoItem(f.getAbsolutePath());
                    // Video files are marked so the adapter can treat them as videos
                    if (f.getName().endsWith(".mp4") || f.getName().toLowerCase().endsWith(".mkv") || f.getName().toLowerCase().endsWith(".mov") || f.getName().toLowerCase().endsWith(".gif") || f.getName().toLowerCase().endsWith(".3gp") || f.getName().toLowerCase().endsWith(".avi") || f.getName().toLowerCase().endsWith(".flv")) {
                        videoItem.setMarked(true);
                    } else
                        videoItem.setMarked(false);
                    mediaItems.add(videoItem);

                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 reloads whatever the result and data are.
        if (requestCode == 101) {
            refresh();
        }
        // Request 1 reloads only when data is present. Both OK and CANCELED lead to the same
        // reload.
        if (requestCode == 1 && data != null) {

            if (resultCode == Activity.RESULT_OK) {
                refresh();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                refresh();
            }
        }
    }

    @SuppressLint({"ResourceType"})
    public void onAllListItemSelected(MenuItem menuItem) {
        if (!this.allSelected) {
            // Selects index 0 through size minus 1. With five items, five calls mark every
            // position.
            for (int i = 0; i < mediaItems.size(); i++) {
                if (!allSelected) {
                    mediaAdapter.setItemSelected(i, true);
                }
            }
        } else {
            mediaAdapter.clearSelection();
        }
        // Whatever branch ran above, the action mode is started or finished based on the adapter's
        // actual count.
        boolean hasCheckedItems = mediaAdapter.getSelectedCount() > 0;
        if (hasCheckedItems && actionMode == null) {
            // The callback gets the adapter, the shared list and this fragment, so its actions
            // work on the same static data.
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new WaToolbarActionModeCallback(getActivity(), new Holder<>(mediaAdapter), mediaItems, new Holder<>(savedFragment)));
        } else if (!hasCheckedItems && actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_saved, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whtsapp_video, container, false);
        bindViews(view);
        setupMediaGrid();
        setupSwipeRefresh();
        setupHelpList();
        return view;
    }

    /**
     * Called with the number of items left, for example after a delete. Zero shows the help list
     * and anything else hides it.
     */
    public void onDeleteItem(int remaining) {

        Log.d("WaItemInList", "Siez -> " + mediaItems.size());
        if (remaining == 0) {
            helpRecyclerView.setVisibility(View.VISIBLE);
        } else {
            helpRecyclerView.setVisibility(View.GONE);
        }
    }

    public void onListItemSelect(int position) {
        // Toggling first means the count below already includes this tap.
        mediaAdapter.toggleItem(position);
        boolean hasCheckedItems = mediaAdapter.getSelectedCount() > 0;
        if (hasCheckedItems && actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new WaToolbarActionModeCallback(getActivity(), new Holder<>(mediaAdapter), mediaItems, new Holder<>(savedFragment)));
        } else if (!hasCheckedItems && actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        if (actionMode != null) {
            // The title reads as the count plus the selected string, for example "3 selected".
            actionMode.setTitle(mediaAdapter.getSelectedCount() + " " + getString(R.string.selected));

            // The white select-all icon shows only when every item is selected, for example 5 of
            // 5. With 4 of 5 it shows the other icon.
            if (mediaAdapter.getSelectedCount() == mediaItems.size()) {
                actionMode.getMenu().findItem(R.id.action_select_all).setIcon(R.drawable.wa__action_all_select_white);

            } else {
                actionMode.getMenu().findItem(R.id.action_select_all).setIcon(R.drawable.wa__action_all_select);
            }


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            case R.id.action_whtsapp:
                // Below API 24 this menu item does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        // When the package has no launch intent, a web page is opened with
                        // ACTION_VIEW. If no activity can handle it, the catch shows a toast.
                        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                        if (intent == null)
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/")));
                        else
                            startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "Not Found Facebook", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.action_help:
                startActivity(new Intent(getActivity(), WhtsappHelpActivity.class));
                // The host activity is finished, so this screen is not left under the help
                // activity.
                getActivity().finish();
                break;
        }
        // Always defers to super, even for the two items handled above.
        return super.onOptionsItemSelected(menuItem);
    }

    public void populateRecyclerView() {
        getStatus();
        // Built after getStatus, so the new adapter starts with the freshly scanned list and
        // replaces the static reference.
        mediaAdapter = new SavedVideoAdapter(getActivity(), mediaItems, this);
        mediaRecyclerView.setAdapter(mediaAdapter);
        mediaAdapter.notifyDataSetChanged();
    }

    public void refresh() {
        Log.e("TagRefresh", "call");

        // Reads the static field into a local. Finishing the mode does not clear the field here;
        // setNullToActionMode does that separately.
        ActionMode actionMode = FragmentWhtsappSaved.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
        // Empties the old adapter before the new one takes its place, because both share the
        // static list that the scan refills.
        mediaAdapter.replaceItems(new ArrayList<>());
        populateRecyclerView();
        // Stops the spinner in case a swipe started this refresh.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Drops the static reference without finishing the mode, for use once the mode has already
     * ended.
     */
    public void setNullToActionMode() {
        if (actionMode != null) {
            actionMode = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads the list and closes any selection mode open in this fragment or the two sibling
        // fragments, so that none carries over when this page becomes visible.
        if (isVisibleToUser) {
            // Before this instance's onCreateView there is nothing to reload (the static adapter
            // may still be a former instance's).
            if (mediaRecyclerView != null) {
                refresh();
            }

            if (FragmentWhtsappVideo.actionMode != null) {
                FragmentWhtsappVideo.actionMode.finish();
                FragmentWhtsappVideo.actionMode = null;
            }
            if (WhtsappImageFragment.actionMode != null) {
                WhtsappImageFragment.actionMode.finish();
                WhtsappImageFragment.actionMode = null;
            }

            if (actionMode != null) {
                actionMode.finish();
                actionMode = null;
            }
        }
    }
}
