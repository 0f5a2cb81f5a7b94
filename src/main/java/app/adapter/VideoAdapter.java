/*
 * Binds a list of status videos to grid rows and handles each row's taps: open in the player,
 * share, save or delete the saved copy, and select. Selection lives in a SparseBooleanArray keyed
 * by adapter position. The static FragmentWhtsappVideo.actionMode decides whether rows show action
 * buttons or checkmarks, and whether taps select. Selection taps go to the fragment's
 * onListItemSelect, while each VideoItem's downloaded flag picks the download or delete icon that
 * saving and deleting flip.
 */
package app.adapter;

import android.annotation.SuppressLint;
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

import app.saver.status.storage.FileOps;
import app.gallery.holder.MediaItemHolder;
import app.model3.VideoItem;

import com.bumptech.glide.Glide;

import com.lormeza.neon.photo.editor.R;
import com.dalbetia.whtsapp.activity.WhtsappVideoPlayerActivity;
import com.dalbetia.whtsapp.fragments.FragmentWhtsappVideo;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<MediaItemHolder> implements SelectableAdapter {
    public FragmentWhtsappVideo fragment;
    public Context context;
    public ArrayList<VideoItem> videos;
    /**
     * Holds only true entries, because setSelected deletes a key instead of storing false.
     */
    public SparseBooleanArray selected;

    public VideoAdapter(Context context, ArrayList<VideoItem> videos, FragmentWhtsappVideo fragment) {
        this.context = context;
        this.videos = videos;
        this.selected = new SparseBooleanArray();
        this.fragment = fragment;
    }

    /**
     * Equals the number of selected rows, since unselected keys are deleted; e.g. selecting 2 and
     * 5, then deselecting 2, gives 1.
     */
    public int getSelectedCount() {
        return this.selected.size();
    }

    /**
     * Returns the live array; clearSelection swaps in a new instance, so a reference taken earlier
     * keeps the old selection.
     */
    public SparseBooleanArray getSelectedItems() {
        return this.selected;
    }

    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void onBindViewHolder(final MediaItemHolder holder, final int position) {
        // Glide loads the thumbnail straight from the source file path.
        Glide.with(this.context).load(this.videos.get(position).getSourcePath()).into(holder.thumbImage);
        // Unsaved rows show the download icon and saved rows the delete icon.
        int icon = R.drawable.icon_download_thumb;
        if (this.videos.get(position).isDownloaded()) {
            icon = R.drawable.ic_delete;
        }
        holder.downloadImage.setImageResource(icon);
        // The tag remembers which drawable is shown, so the click handler knows whether to save or delete.
        holder.downloadImage.setTag(Integer.valueOf(icon));
        // The action mode is static state shared with the fragment; while it exists, every row
        // swaps its action buttons for the selection checkbox.
        if (FragmentWhtsappVideo.actionMode != null) {
            holder.actionLayout.setVisibility(View.GONE);
            holder.selectionLayout.setVisibility(View.VISIBLE);
        } else {
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.selectionLayout.setVisibility(View.GONE);
        }
        // Positions never put read as false, so untouched rows show the empty check icon.
        if (this.selected.get(position)) {
            holder.checkImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.wa_all_select));
        } else {
            holder.checkImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_select_all));
        }
        // Listeners are set again on every bind, replacing those left from the row's previous
        // position.
        holder.selectionLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                VideoAdapter.this.fragment.onListItemSelect(position);
            }
        });
        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // During action mode a thumbnail tap only selects and never opens the player.
                if (FragmentWhtsappVideo.actionMode != null) {
                    VideoAdapter.this.fragment.onListItemSelect(position);
                    Log.e("TAGCLICK", "ivThumb ivThumb if");
                    return;
                }
                Log.e("TAGCLICK", "ivThumb ivThumb");
                String pathUri = VideoAdapter.this.getVideo(position).getSourcePath();
                try {
                    // The player gets the same list instance, not a copy. Later replaceItems()
                    // calls change what it sees.
                    WhtsappVideoPlayerActivity.videoList = VideoAdapter.this.videos;
                    Intent intent = new Intent(VideoAdapter.this.context, WhtsappVideoPlayerActivity.class);
                    // The player gets the path under "pos" and the index under "position"; request
                    // code 101 brings the result back to the fragment's onActivityResult.
                    intent.putExtra("pos", pathUri);
                    intent.putExtra("position", position);
                    VideoAdapter.this.fragment.startActivityForResult(intent, 101);
                } catch (Throwable t) {
                    // Any failure while starting the player is rethrown as NoClassDefFoundError
                    // carrying the original message.
                    throw new NoClassDefFoundError(t.getMessage());
                }
            }
        });
        holder.thumbImage.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // Clears the shared action mode before selecting, so onListItemSelect sees no
                // active mode on a long press.
                FragmentWhtsappVideo.actionMode = null;
                Log.e("TAGCLICK", "ivThumb setOnLongClickListener");
                VideoAdapter.this.fragment.onListItemSelect(position);
                // Consumed, so no click follows on release and undoes the selection.
                return true;
            }
        });
        holder.overlayImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String message;
                // The overlay reacts only in action mode, where it selects the row; otherwise it
                // just logs.
                if (FragmentWhtsappVideo.actionMode != null) {
                    VideoAdapter.this.fragment.onListItemSelect(position);
                    message = "ivThumb ivOverlay if";
                } else {
                    message = "ivThumb ivOverlay";
                }
                Log.e("TAGCLICK", message);
            }
        });
        holder.shareImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shares the original status file, not the saved copy.
                File file = new File(VideoAdapter.this.videos.get(position).getSourcePath());
                if (!file.exists()) {
                    Toast.makeText(VideoAdapter.this.context, R.string.no_video_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_TEXT, VideoAdapter.this.context.getResources().getString(R.string.address_file) + ": " + VideoAdapter.this.context.getString(R.string.get_free) + VideoAdapter.this.context.getString(R.string.address_file) + " Music at here : https://play.google.com/store/apps/details?id=" + VideoAdapter.this.context.getPackageName());
                // The stream goes out as a FileProvider content URI whose authority is the package
                // name plus ".provider", which must match a provider declared in the manifest.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(VideoAdapter.this.context, VideoAdapter.this.context.getPackageName() + ".provider", file));
                VideoAdapter.this.context.startActivity(Intent.createChooser(intent, VideoAdapter.this.context.getString(R.string.share_img)));
            }
        });
        holder.downloadImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String name;
                String fullPath;
                // Branches on the icon tag rather than on isDownloaded(), so a tag changed inside
                // this handler takes effect before any rebind.
                if (holder.downloadImage.getTag().equals(Integer.valueOf(R.drawable.ic_delete))) {
                    // Already saved: offer to delete the copy in the status folder.
                    name = VideoAdapter.this.videos.get(position).getSourcePath().substring(VideoAdapter.this.videos.get(position).getSourcePath().lastIndexOf("/") + 1);
                    // Keeps only the name after the last '/', e.g. .../Statuses/clip.mp4 gives
                    // external storage/address_file/Status Saver/clip.mp4, the same path VideoItem
                    // stores as savedPath.
                    fullPath = Environment.getExternalStorageDirectory().toString() + File.separator + VideoAdapter.this.context.getResources().getString(R.string.address_file) + File.separator + "Status Saver" + File.separator + name;
                    final File savedFile = new File(fullPath);
                    // If the saved copy is gone, control falls out of this branch to the "no video
                    // available" toast.
                    if (savedFile.exists()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoAdapter.this.context, R.style.AppAlertDialog);
                        builder.setTitle(R.string.deletetitle);
                        builder.setMessage(VideoAdapter.this.context.getResources().getString(R.string.deleteMessage_vdo));
                        builder.setPositiveButton(VideoAdapter.this.context.getString(R.string.delete_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                try {
                                    // A failed delete leaves the item marked saved with the delete
                                    // icon in place.
                                    if (!savedFile.delete()) {
                                        Toast.makeText(VideoAdapter.this.context, R.string.wa_delete_failed, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Toast.makeText(VideoAdapter.this.context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                                    // Flag, icon and tag are reset together so the next tap offers
                                    // saving; notifyItemChanged then rebinds the row from the
                                    // flag.
                                    VideoAdapter.this.videos.get(position).setDownloaded(false);
                                    holder.downloadImage.setImageResource(R.drawable.icon_download_thumb);
                                    holder.downloadImage.setTag(Integer.valueOf(R.drawable.icon_download_thumb));
                                    VideoAdapter.this.notifyItemChanged(position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // A null listener makes Cancel just dismiss the dialog.
                        builder.setNegativeButton(VideoAdapter.this.context.getString(R.string.cancel_btn), null);
                        builder.show();
                        return;
                    }
                } else if (new File(VideoAdapter.this.videos.get(position).getSourcePath()).exists()) {
                    if (!FileOps.copyFile(new File(VideoAdapter.this.videos.get(position).getSourcePath()))) {
                        Toast.makeText(VideoAdapter.this.context, R.string.download_files_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(VideoAdapter.this.context, R.string.download_success, Toast.LENGTH_SHORT).show();
                    // Marks the item saved and switches icon and tag to delete, matching what a
                    // rebind would show.
                    VideoAdapter.this.videos.get(position).setDownloaded(true);
                    holder.downloadImage.setImageResource(R.drawable.ic_delete);
                    holder.downloadImage.setTag(Integer.valueOf(R.drawable.ic_delete));
                    VideoAdapter.this.notifyItemChanged(position);
                    return;
                }
                Toast.makeText(VideoAdapter.this.context, R.string.no_video_available, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public MediaItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false resolves layout params while
        // leaving attachment to RecyclerView.
        return new MediaItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.whtasapp_image_list_item, viewGroup, false));
    }

    /**
     * Replaces the array rather than clearing it, then rebinds every row so all checkmarks reset.
     */
    public void clearSelection() {
        this.selected = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Stores only true and deletes on false, then rebinds every row to refresh the checkmarks.
     */
    public void setSelected(int position, boolean selected) {
        if (selected) {
            this.selected.put(position, selected);
        } else {
            this.selected.delete(position);
        }
        notifyDataSetChanged();
    }

    /**
     * An unset position reads false, so the first toggle selects it.
     */
    public void toggleSelection(int position) {
        setSelected(position, !this.selected.get(position));
    }

    /**
     * Refills the existing list in place, so the player holding the same instance sees the new
     * items; passing this adapter's own list leaves it empty because clear runs first. Selections
     * stay keyed by position and are not reset.
     */
    public void replaceItems(ArrayList<VideoItem> list) {
        this.videos.clear();
        this.videos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return this.videos != null ? this.videos.size() : 0;
    }

    public VideoItem getVideo(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return this.videos.get(position);
    }
}
