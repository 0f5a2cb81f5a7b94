/*
 * Lists the saved videos as rows showing name, duration, size and a thumbnail, and handles each
 * row's open, share and delete actions. The row list is the same ArrayList the fragment passed in,
 * so removals here also change FacebookFragment's static list. Duration and size arrive as strings
 * in the url and id fields, as filled by FacebookFragment.findVideos, and are parsed before
 * formatting. A delete asks for confirmation, removes the file and the list entry, and requests a
 * media scan. One second later the fragment rebuilds its list from the media store.
 */
package app.facebook.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.facebook.ui.FacebookFragment;
import app.model.PostData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lormeza.neon.photo.editor.R;
import com.dalbetia.facebook.activity.FacebookPreviewActivity;

import java.io.File;
import java.util.ArrayList;

public class FacebookVideoAdapter extends RecyclerView.Adapter<FacebookVideoAdapter.VideoViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<PostData> videos;

    public FacebookVideoAdapter(Context context, ArrayList<PostData> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public void onBindViewHolder(@NonNull FacebookVideoAdapter.VideoViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    @NonNull
    @Override
    public FacebookVideoAdapter.VideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The inflater is fetched from the context on every call, and inflating with attachToRoot
        // false leaves it to RecyclerView to attach the row.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new VideoViewHolder(inflater.inflate(R.layout.facebook_row_video_data_list, viewGroup, false), videos);
    }

    @Override
    public int getItemCount() {
        // Besides returning the count, this toggles the fragment's static list and empty-state
        // views on every call, so those views must already be bound when the adapter is set; once
        // the last video is removed the empty layout shows.
        if (videos.size() > 0) {
            FacebookFragment.videoList.setVisibility(View.VISIBLE);
            FacebookFragment.noVideoLayout.setVisibility(View.GONE);
        } else {
            FacebookFragment.videoList.setVisibility(View.GONE);
            FacebookFragment.noVideoLayout.setVisibility(View.VISIBLE);
        }
        return videos.size();
    }

    /**
     * Turns milliseconds into m:ss, or h:mm:ss once there is at least an hour, padding minutes
     * only in the hour form; integer division drops leftover milliseconds. For 3725000 ms: 3725 s
     * gives seconds 5 and minutes 62, then hours 1 and minutes 2, so "1:02:05"; 65000 ms gives
     * "1:05".
     */
    public String formatDuration(int duration) {
        int seconds = (duration / 1000) % 60;
        int minutes = (duration / 1000) / 60;
        String s;
        String m;
        if (minutes >= 60) {
            int hours = minutes / 60;
            minutes %= 60;

            m = "" + minutes;

            if (minutes < 10)
                m = "0" + minutes;

            if (seconds >= 10)
                s = "" + seconds;
            else
                s = "0" + seconds;

            return hours + ":" + m + ":" + s;
        } else {
            if (seconds >= 10)
                s = "" + seconds;
            else
                s = "0" + seconds;
            return minutes + ":" + s;
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView durationText, nameText, sizeText;
        public ImageView thumbImage, deleteButton, shareButton;
        public RelativeLayout background;
        public View itemView;
        public ArrayList<PostData> videos;

        public VideoViewHolder(View itemView, ArrayList<PostData> videos) {
            super(itemView);
            this.itemView = itemView;
            this.videos = videos;
            durationText = itemView.findViewById(R.id.time);
            thumbImage = itemView.findViewById(R.id.thumb_video);
            nameText = itemView.findViewById(R.id.video_name);
            background = itemView.findViewById(R.id.lv_bg);
            deleteButton = itemView.findViewById(R.id.ivDelete);
            shareButton = itemView.findViewById(R.id.ivShare);
            sizeText = itemView.findViewById(R.id.video_size);
        }

        @SuppressLint("ResourceAsColor")
        public void bind(final int position) {

            // The path is read once into a final local for the open handler, while the share and
            // delete handlers look up videos.get(position) only when clicked.
            final String path = videos.get(position).getPath();
            nameText.setText(videos.get(position).getCaption());
            // The url field carries the duration in milliseconds and the id field the size in
            // bytes, both as strings; parseInt and parseLong throw NumberFormatException if either
            // is null or not numeric.
            durationText.setText(formatDuration(Integer.parseInt(videos.get(position).getUrl())));
            // Glide decodes a frame of the local video file as a bitmap and center-crops it into
            // the thumbnail view.
            RequestBuilder<Bitmap> thumbRequest = Glide.with(context).asBitmap();
            thumbRequest.load(Uri.fromFile(new File(videos.get(position).getPath())));
            thumbRequest.centerCrop().into(thumbImage);
            Log.e("SSSS", ">?>>>" + videos.get(position).getThumbnail());
            sizeText.setText(formatSize(Long.parseLong(videos.get(position).getId())));
            // Open the video in the preview screen
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The file path goes under the key "pos" and the row index under "position",
                    // then the host is finished; context must be an Activity or the cast throws
                    // ClassCastException.
                    Intent intent = new Intent(context, FacebookPreviewActivity.class);
                    intent.putExtra("pos", path);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            });

            deleteButton.setOnClickListener(new DeleteClickListener(position));

            // Share Video
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The authority is the package name plus ".provider" and must match the app's
                    // declared FileProvider; getUriForFile throws IllegalArgumentException for a
                    // file outside its configured paths. The read-grant flag lets the chosen app
                    // open the content URI.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(videos.get(position).getPath()));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(share, "Share Video File"));
                }
            });
        }

        /**
         * Keeps the row index from bind time and only asks for confirmation; the file is removed
         * only by ConfirmDeleteListener when the user picks "Yes".
         */
        class DeleteClickListener implements View.OnClickListener {
            private final int position;

            DeleteClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("please Wait...");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context,
                        R.style.AppAlertDialog);
                alertDialogBuilder.setTitle(R.string.delete_post_title);
                alertDialogBuilder.setMessage(context.getResources().getString(R.string.delete_post));
                alertDialogBuilder.setPositiveButton("Yes", new ConfirmDeleteListener(progressDialog));
                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }
                );
                alertDialogBuilder.show();
            }

            class ConfirmDeleteListener implements DialogInterface.OnClickListener {
                private final ProgressDialog progressDialog;

                public ConfirmDeleteListener(ProgressDialog progressDialog) {
                    this.progressDialog = progressDialog;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.show();
                    File outputFile = new File(videos.get(position).getPath());
                    // When File.delete fails, the list and views stay untouched and only a toast
                    // is shown.
                    if (!outputFile.delete()) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "Delete failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The entry leaves the shared list first; notifyDataSetChanged then rebinds
                    // every row so each holder picks up its new index.
                    videos.remove(position);
                    notifyDataSetChanged();
                    // The scan broadcast for the deleted file's URI lets the media store update
                    // its record for that path, which findVideos later queries.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));
                    (new Handler()).postDelayed(new DeleteDoneRunnable(dialog), 1000);
                }

                /**
                 * Posted through a Handler on the looper of the clicking thread, it runs one
                 * second after a successful delete: it closes the confirmation dialog, shows a
                 * toast, rebuilds the fragment's list and then dismisses the progress dialog.
                 */
                class DeleteDoneRunnable implements Runnable {
                    private final DialogInterface dialog;

                    public DeleteDoneRunnable(DialogInterface dialog) {
                        this.dialog = dialog;
                    }

                    @Override
                    public void run() {
                        dialog.cancel();
                        Toast.makeText(context, context.getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
                        // refreshVideoList installs a fresh adapter, so this adapter instance is
                        // no longer shown after this call.
                        FacebookFragment.refreshVideoList();
                        progressDialog.dismiss();
                    }
                }
            }
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    // Format size to readable format
    public final String formatSize(long size) {
        String hrSize;

        // Picks the largest unit the size reaches and divides with integer division, so 1536 bytes
        // shows "1 KB" and 1610612736 shows "1 GB". Negative sizes fit no range and fall through
        // to the "Bytes" branch.
        if (size >= 0 && size < 1024) {
            hrSize = (size) + " B";
        } else if (size >= 1024 && size < (1024 * 1024)) {
            hrSize = (size / 1024) + " KB";
        } else if (size >= (1024 * 1024) && size < (1024 * 1024 * 1024)) {
            hrSize = (size / (1024 * 1024)) + " MB";
        } else if (size >= (1024 * 1024 * 1024) && size < (1024 * 1024 * 1024 * (long) 1024)) {
            hrSize = (size / (1024 * 1024 * 1024)) + " GB";
        } else if (size >= (1024 * 1024 * 1024 * (long) 1024)) {
            hrSize = (size / (1024 * 1024 * 1024 * (long) 1024)) + " TB";
        } else {
            hrSize = (size) + " Bytes";
        }
        return hrSize;
    }
}
