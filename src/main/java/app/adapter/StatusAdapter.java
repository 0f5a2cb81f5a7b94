/*
 * Binds a list of VideoItem status files to grid rows and handles selecting, opening, sharing,
 * saving and deleting them. The row's mode follows the static WhtsappImageFragment.actionMode:
 * when it is set, taps on the thumbnail, overlay or selection area go to the fragment's
 * onListItemSelect; otherwise the action buttons show. Selection is kept in a SparseBooleanArray
 * keyed by adapter position, so it is valid only while the list order stays the same. The download
 * button's drawable tag records whether a row is saved, and the button uses it to choose between
 * copying through FileOps and deleting the saved copy.
 */
package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lormeza.neon.photo.editor.R;
import com.dalbetia.whtsapp.activity.WhtsappVideoPlayerActivity;
import com.dalbetia.whtsapp.fragments.WhtsappImageFragment;

import app.saver.status.storage.FileOps;
import app.gallery.holder.MediaItemHolder;
import app.model3.VideoItem;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class StatusAdapter extends RecyclerView.Adapter<MediaItemHolder> implements SelectableAdapter {

    public Context context;
    public WhtsappImageFragment fragment;
    public ArrayList<VideoItem> items;
    /**
     * Holds only true entries, because setSelected deletes a key on false, so its size equals the
     * number of selected rows.
     */
    public SparseBooleanArray selectedItems;

    public StatusAdapter(Context context, ArrayList<VideoItem> items, WhtsappImageFragment fragment) {
        this.context = context;
        this.items = items;
        this.selectedItems = new SparseBooleanArray();
        this.fragment = fragment;
        // The instance is not kept; copyFile below is called statically.
        new FileOps(context);
    }

    public VideoItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public int getSelectedCount() {
        return this.selectedItems.size();
    }

    /**
     * Returns the live array, not a copy. Changes made through it skip notifyDataSetChanged, and
     * clearSelection swaps in a new instance, so a reference held by a caller goes stale.
     */
    public SparseBooleanArray getSelectedPositions() {
        return this.selectedItems;
    }

    @Override
    public void onBindViewHolder(final MediaItemHolder holder, final int position) {
        Glide.with(this.context).load(this.items.get(position).getSourcePath()).into(holder.thumbImage);
        // The saved state picks the icon and stores that drawable id as the tag. The download
        // click later reads the tag, not isDownloaded, to decide between deleting and saving.
        if (this.items.get(position).isDownloaded()) {
            holder.downloadImage.setImageResource(R.drawable.ic_delete);
            holder.downloadImage.setTag(Integer.valueOf(R.drawable.ic_delete));
        } else {
            holder.downloadImage.setImageResource(R.drawable.icon_download_thumb);
            holder.downloadImage.setTag(Integer.valueOf(R.drawable.icon_download_thumb));
        }
        // Only the static action mode decides which layout shows, so starting or ending that mode
        // needs a full rebind to switch every visible row.
        if (WhtsappImageFragment.actionMode != null) {
            holder.actionLayout.setVisibility(View.GONE);
            holder.selectionLayout.setVisibility(View.VISIBLE);
        } else {
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.selectionLayout.setVisibility(View.GONE);
        }
        // SparseBooleanArray.get returns false for an absent key, so a row never touched by
        // selection shows the unselected drawable.
        if (this.selectedItems.get(position)) {
            holder.checkImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.wa_all_select));
        } else {
            holder.checkImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.bg_gradient_progress));
        }
        // Listeners capture position at bind time. After list changes the rows must be rebound, or
        // clicks act on whatever now sits at position.
        holder.selectionLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StatusAdapter.this.fragment.onListItemSelect(position);
            }
        });
        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (WhtsappImageFragment.actionMode != null) {
                    StatusAdapter.this.fragment.onListItemSelect(position);
                    return;
                }
                Log.e("TAGCLICK", "ivThumb ivThumb");
                String sourcePath = StatusAdapter.this.getItem(position).getSourcePath();
                try {
                    // The player reads the whole list from this static field and the clicked entry
                    // from the extras. Request code 101 sends the result back to the fragment's
                    // onActivityResult.
                    WhtsappVideoPlayerActivity.videoList = StatusAdapter.this.items;
                    Intent intent = new Intent(StatusAdapter.this.context, WhtsappVideoPlayerActivity.class);
                    intent.putExtra("pos", sourcePath);
                    intent.putExtra("position", position);
                    StatusAdapter.this.fragment.startActivityForResult(intent, 101);
                } catch (Throwable th) {
                    throw new NoClassDefFoundError(th.getMessage());
                }
            }
        });
        holder.thumbImage.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // actionMode is cleared before the select call, so onListItemSelect always runs
                // with no mode set, whatever the state was before.
                WhtsappImageFragment.actionMode = null;
                StatusAdapter.this.fragment.onListItemSelect(position);
                // Returning true consumes the touch, so the click listener above does not also
                // run when the finger lifts.
                return true;
            }
        });
        holder.overlayImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Outside action mode the overlay ignores taps.
                if (WhtsappImageFragment.actionMode != null) {
                    StatusAdapter.this.fragment.onListItemSelect(position);
                }
            }
        });
        holder.shareImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sharing first checks that the source file still exists. It then exposes the file
                // through the FileProvider authority made of the package name plus .provider,
                // which the manifest has to declare.
                if (new File(StatusAdapter.this.items.get(position).getSourcePath()).exists()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    // The shared text is built from string resources and a store address made from
                    // the package name.
                    intent.putExtra(Intent.EXTRA_TEXT, StatusAdapter.this.context.getResources().getString(R.string.address_file) + ": " + StatusAdapter.this.context.getString(R.string.get_free) + StatusAdapter.this.context.getString(R.string.address_file) + " Music" + " at here : https://play.google.com/store/apps/details?id=" + StatusAdapter.this.context.getPackageName());
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(StatusAdapter.this.context, StatusAdapter.this.context.getPackageName() + ".provider", new File(StatusAdapter.this.items.get(position).getSourcePath())));
                    StatusAdapter.this.context.startActivity(Intent.createChooser(intent, StatusAdapter.this.context.getString(R.string.share_img)));
                    return;
                }
                Toast.makeText(StatusAdapter.this.context, R.string.no_video_available, Toast.LENGTH_SHORT).show();
            }
        });
        holder.downloadImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (holder.downloadImage.getTag().equals(Integer.valueOf(R.drawable.ic_delete))) {
                    // The saved copy's name is the part of the source path after its last slash:
                    // a/b/abc.mp4 gives abc.mp4. With no slash, lastIndexOf returns -1, so the
                    // whole path is used.
                    String fileName = StatusAdapter.this.items.get(position).getSourcePath().substring(StatusAdapter.this.items.get(position).getSourcePath().lastIndexOf("/") + 1);
                    // Deletion targets this copy under external storage, in the address_file
                    // folder and then Status Saver, not the source file.
                    final File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator + StatusAdapter.this.context.getResources().getString(R.string.address_file) + File.separator + "Status Saver" + File.separator + fileName);
                    // If that copy is missing, control falls past the else-if to the no-video
                    // toast, and the row stays marked as downloaded.
                    if (file.exists()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(StatusAdapter.this.context, R.style.AppAlertDialog);
                        builder.setTitle(R.string.deletetitle);
                        builder.setMessage(StatusAdapter.this.context.getResources().getString(R.string.deleteMessage_vdo));
                        builder.setPositiveButton(StatusAdapter.this.context.getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                try {
                                    // A failed delete says so and leaves the item marked downloaded.
                                    if (!file.delete()) {
                                        Toast.makeText(StatusAdapter.this.context, R.string.wa_delete_failed, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Toast.makeText(StatusAdapter.this.context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                                    // The model is updated before notifyItemChanged, so the
                                    // rebind, which reads isDownloaded, shows the same icon that
                                    // was just set by hand.
                                    StatusAdapter.this.items.get(position).setDownloaded(false);
                                    holder.downloadImage.setImageResource(R.drawable.icon_download_thumb);
                                    holder.downloadImage.setTag(Integer.valueOf(R.drawable.icon_download_thumb));
                                    StatusAdapter.this.notifyItemChanged(position);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                        builder.setNegativeButton(StatusAdapter.this.context.getString(R.string.cancel_btn), null);
                        builder.show();
                        return;
                    }
                } else if (new File(StatusAdapter.this.items.get(position).getSourcePath()).exists()) {
                    // When copyFile returns false, the row keeps its download icon and the model
                    // is left unchanged.
                    if (!FileOps.copyFile(new File(StatusAdapter.this.items.get(position).getSourcePath()))) {
                        Toast.makeText(StatusAdapter.this.context, R.string.download_files_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(StatusAdapter.this.context, R.string.downlod_success, Toast.LENGTH_SHORT).show();
                    StatusAdapter.this.items.get(position).setDownloaded(true);
                    holder.downloadImage.setImageResource(R.drawable.ic_delete);
                    holder.downloadImage.setTag(Integer.valueOf(R.drawable.ic_delete));
                    StatusAdapter.this.notifyItemChanged(position);
                    return;
                }
                Toast.makeText(StatusAdapter.this.context, R.string.no_video_available, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public MediaItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MediaItemHolder(LayoutInflater.from(this.context).inflate(R.layout.whtasapp_image_list_item, viewGroup, false));
    }

    /**
     * A fresh array replaces the old one instead of clearing it, so any array already returned by
     * getSelectedPositions keeps the old selection.
     */
    public void clearSelection() {
        this.selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * notifyDataSetChanged rebinds every row, not just this position.
     */
    public void setSelected(int position, boolean selected) {
        if (selected) {
            this.selectedItems.put(position, selected);
        } else {
            this.selectedItems.delete(position);
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // An absent position reads as false, so the first toggle of a row selects it.
        setSelected(position, !this.selectedItems.get(position));
    }

    public void replaceItems(ArrayList<VideoItem> list) {
        // items must be non-null here, unlike in getItemCount. If list is items itself, clear
        // empties it first and nothing is added back.
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }
}
