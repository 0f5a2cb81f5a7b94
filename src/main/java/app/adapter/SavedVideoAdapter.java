/*
 * Lists saved videos as thumbnail rows and lets the user play, share, delete or select them. Each
 * bind reads the fragment's static actionMode to show either the action buttons or the selection
 * area, and taps on the thumbnail, play icon, selection area or overlay go to the fragment's
 * onListItemSelect while that mode is set; with no mode, the thumbnail and play icon open the
 * video player instead. Selection is kept in a SparseBooleanArray keyed by position that holds
 * only true entries, and each change triggers a full refresh so the check icons follow. Deleting
 * removes a file of the same name from the Status Saver folder, drops the row and reports the new
 * count to the fragment.
 */
package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.holder.SavedMediaItemHolder;
import app.model3.VideoItem;

import com.bumptech.glide.Glide;

import com.lormeza.neon.photo.editor.R;
import com.dalbetia.whtsapp.activity.WhtsappVideoPlayerActivity;
import com.dalbetia.whtsapp.fragments.FragmentWhtsappSaved;

import java.io.File;
import java.util.ArrayList;

public class SavedVideoAdapter extends RecyclerView.Adapter<SavedMediaItemHolder> {
    public Context context;
    public FragmentWhtsappSaved fragment;
    public ArrayList<VideoItem> items;
    /**
     * Selected positions, keyed by adapter position; setItemSelected stores true values and
     * deletes keys on false.
     */
    public SparseBooleanArray selectedItems;

    public SavedVideoAdapter(Context context, ArrayList<VideoItem> items, FragmentWhtsappSaved fragment) {
        this.context = context;
        this.items = items;
        this.selectedItems = new SparseBooleanArray();
        this.fragment = fragment;
    }

    /**
     * Static accessors that the anonymous click listeners use to reach the adapter's fields.
     */
    public static FragmentWhtsappSaved getFragment(SavedVideoAdapter adapter) {
        return adapter.fragment;
    }

    public static ArrayList<VideoItem> getItems(SavedVideoAdapter adapter) {
        return adapter.items;
    }

    public static Context getContext(SavedVideoAdapter adapter) {
        return adapter.context;
    }

    // Create new views
    @Override
    public SavedMediaItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.whtsapp_video_list_item, parent, false);

        SavedMediaItemHolder viewHolder = new SavedMediaItemHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SavedMediaItemHolder holder, final int position) {
        // Load thumbnail into the image view
        Glide.with(context).load(items.get(position).getSourcePath()).into(holder.thumbImage);

        // The play icon appears only for items whose marked flag is set; unmarked rows can still
        // be opened by tapping the thumbnail.
        if (items.get(position).isMarked()) {
            holder.playImage.setVisibility(View.VISIBLE);
        } else {
            holder.playImage.setVisibility(View.GONE);
        }

        // actionMode is a static field shared by every row, so each row picks its layout when it
        // is bound; rows already on screen switch only after a refresh.
        if (FragmentWhtsappSaved.actionMode != null) {
            holder.actionLayout.setVisibility(View.GONE);
            holder.selectionLayout.setVisibility(View.VISIBLE);
        } else {
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.selectionLayout.setVisibility(View.GONE);
        }

        // SparseBooleanArray.get returns false for absent keys, so unselected positions need no
        // entry.
        if (selectedItems.get(position)) {
            holder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wa_all_select));
        } else {
            holder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_select_all));
        }

        // Interact
        holder.selectionLayout.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each listener captures the position this row was bound at, so it matches the
                // list only until the next rebind.
                getFragment(SavedVideoAdapter.this).onListItemSelect(position);
            }
        }));

        holder.playImage.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While selection mode is set, a tap selects the row instead of opening the
                // player.
                if (FragmentWhtsappSaved.actionMode != null) {
                    getFragment(SavedVideoAdapter.this).onListItemSelect(position);
                } else {

                    // The player receives the source path under the "pos" key and the index under
                    // "position".
                    String pos = getItem(position).getSourcePath();

                    try {
                        // The whole list reaches the player through a static field on the activity
                        // rather than the intent, so the player holds the same list object as this
                        // adapter.
                        WhtsappVideoPlayerActivity.videoList = getItems(SavedVideoAdapter.this);
                        Intent intent = new Intent(getContext(SavedVideoAdapter.this), WhtsappVideoPlayerActivity.class);
                        intent.putExtra("pos", pos);
                        intent.putExtra("position", position);
                        // Started from the fragment with request code 101, so the result comes
                        // back to the fragment.
                        getFragment(SavedVideoAdapter.this).startActivityForResult(intent, 101);
                    } catch (Throwable th) {
                        throw new NoClassDefFoundError(th.getMessage());
                    }
                }
            }
        }));

        holder.shareImage.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing checks the source file itself; if it is gone, the user only sees a
                // toast.
                File file = new File(getItems(SavedVideoAdapter.this).get(position).getSourcePath());
                if (file.exists()) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_TEXT, getContext(SavedVideoAdapter.this).getResources().getString(R.string.address_file) + ": "+ getContext(SavedVideoAdapter.this).getString(R.string.get_free) + getContext(SavedVideoAdapter.this).getString(R.string.address_file)+ " Music at here : https://play.google.com/store/apps/details?id=" + getContext(SavedVideoAdapter.this).getPackageName());
                    // The stream goes through a FileProvider whose authority is the package name
                    // plus ".provider", so a provider with that authority must be declared for
                    // getUriForFile to succeed.
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(SavedVideoAdapter.this),getContext(SavedVideoAdapter.this).getPackageName() + ".provider", new File(getItems(SavedVideoAdapter.this).get(position).getSourcePath())));

                    getContext(SavedVideoAdapter.this).startActivity(Intent.createChooser(share, getContext(SavedVideoAdapter.this).getString(R.string.share_img)));
                }
                else {
                    Toast.makeText(getContext(SavedVideoAdapter.this), R.string.no_video_available, Toast.LENGTH_SHORT).show();
                }

            }
        }));


        holder.deleteImage.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the last path segment is kept: for "/a/b/clip.mp4" the name is "clip.mp4".
                String fileName = getItems(SavedVideoAdapter.this).get(position).getSourcePath()
                        .substring(getItems(SavedVideoAdapter.this).get(position).getSourcePath().lastIndexOf("/") + 1);
                // The file is looked up as external storage root, the address_file string, "Status
                // Saver", then that name, not at the source path; if nothing exists there, the
                // click does nothing, with no dialog or toast.
                File savedFile = new File(Environment.getExternalStorageDirectory().toString() + File.separator + getContext(SavedVideoAdapter.this).getResources().getString(R.string.address_file) + File.separator + "Status Saver" + File.separator + fileName);

                if (savedFile.exists()) {

                    // Deletion waits for confirmation; the cancel button has a null listener, so
                    // the dialog just closes.
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext(SavedVideoAdapter.this), R.style.AppAlertDialog);
                    alert.setTitle(R.string.deletetitle);
                    alert.setMessage(getContext(SavedVideoAdapter.this).getResources().getString(R.string.deleteMessage_vdo));
                    alert.setPositiveButton(getContext(SavedVideoAdapter.this).getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                            try {
                                // A failed delete shows a toast and leaves the list and the item
                                // unchanged.
                                if (!savedFile.delete()) {
                                    Toast.makeText(getContext(SavedVideoAdapter.this), R.string.wa_delete_failed, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(getContext(SavedVideoAdapter.this), R.string.delete_success, Toast.LENGTH_SHORT).show();

                                // The flag is cleared on the item object itself, so any other list
                                // holding the same object sees it as not downloaded.
                                getItems(SavedVideoAdapter.this).get(position).setDownloaded(false);


                                // Remove the deleted item
                                getItems(SavedVideoAdapter.this).remove(position);
                                // Refresh the list
                                notifyItemRemoved(position);
                                // The full refresh rebinds the remaining rows, replacing listeners
                                // whose captured positions have shifted since the removal.
                                notifyDataSetChanged();

                                // The fragment receives the remaining count, for example 0 after
                                // the last video is deleted.
                                getFragment(SavedVideoAdapter.this).onDeleteItem(getItems(SavedVideoAdapter.this).size());

                            } catch (Exception e) {
                                // Any exception in the delete sequence is only printed.
                                e.printStackTrace();
                            }

                        }
                    });
                    alert.setNegativeButton(getContext(SavedVideoAdapter.this).getString(R.string.cancel_btn), null);
                    alert.show();
                }
            }
        }));



        holder.thumbImage.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same routing as the play icon: select in selection mode, otherwise open the
                // player at this row.
                if (FragmentWhtsappSaved.actionMode != null) {
                    getFragment(SavedVideoAdapter.this).onListItemSelect(position);
                } else {

                    String pos = getItem(position).getSourcePath();

                    try {

                        WhtsappVideoPlayerActivity.videoList = getItems(SavedVideoAdapter.this);
                        Intent intent = new Intent(getContext(SavedVideoAdapter.this), WhtsappVideoPlayerActivity.class);
                        intent.putExtra("pos", pos);
                        intent.putExtra("position", position);
                        getFragment(SavedVideoAdapter.this).startActivityForResult(intent, 101);

                    } catch (Throwable th) {
                        throw new NoClassDefFoundError(th.getMessage());
                    }
                }
            }
        }));

        holder.thumbImage.setOnLongClickListener((new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The shared actionMode is cleared before the position is handed over, so the
                // fragment gets each long press with no mode set.
                FragmentWhtsappSaved.actionMode = null;
                getFragment(SavedVideoAdapter.this).onListItemSelect(position);
                // Returning true consumes the long press, so no click follows on release.
                return true;
            }
        }));

        holder.overlayImage.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside selection mode, taps on the overlay do nothing.
                if (FragmentWhtsappSaved.actionMode != null) {
                    getFragment(SavedVideoAdapter.this).onListItemSelect(position);
                }
            }
        }));
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public VideoItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the number of selected items
     *
     * @return count of selected items
     */
    public int getSelectedCount() {
        // Counting keys gives the number of selected rows because false states are deleted rather
        // than stored.
        return selectedItems.size();
    }

    /**
     * Returns the selection states keyed by position
     *
     * @return the selected positions
     */
    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }


    /**
     * Clear the selection status for all items
     */
    public void clearSelection() {
        // A new array replaces the old one, so an array returned earlier by getSelectedItems keeps
        // the old selections.
        this.selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Sets the checked status of the item
     *
     * @param position Position of the item to toggle the selection status for
     */
    public void setItemSelected(int position, boolean state) {
        // Example: selecting 3 stores 3 as true and the count becomes 1; deselecting 3 deletes the
        // key and the count goes back to 0.
        if (state)
            selectedItems.put(position, state);
        else
            selectedItems.delete(position);

        // The full refresh redraws every row's check icon.
        notifyDataSetChanged();


    }


    /**
     * Toggle the checked status of the item
     *
     * @param position Position of the item to toggle the selection status for
     */
    public void toggleItem(int position) {
        // An absent key reads as false, so the first toggle of a row selects it.
        setItemSelected(position, !selectedItems.get(position));
    }


    /**
     * Update the item list with the remaining items
     *
     * @param list a cloned arraylist containing the remaining items
     */
    public void replaceItems(ArrayList<VideoItem> list) {
        // The list object is cleared and refilled rather than swapped, so holders of the same
        // reference, such as the player's videoList, see the new contents; the argument must be a
        // different list object, since clearing the same one would leave nothing to add back.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

}
