/*
 * Shows one row per frame in a list, downloads a frame's full image when its row is tapped, and
 * hands a downloaded frame on to the next screen. onBindViewHolder loads each thumbnail with Glide
 * as a bitmap and then shows either the download icon or the use button, based on the item's
 * downloaded flag. A tap on a frame that is not downloaded calls downloadFrame, which saves the
 * file with PRDownloader into CategoryStorage's directory and then updates the item and the row.
 * The static ImageUtils.processing flag is shared by every adapter and holds back new downloads
 * while one runs.
 */
package frame.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BgItem;
import app.photo.util.CategoryStorage;
import app.photo.util.ImageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;

import com.sylevia.activity.FrameEditorActivity;
import com.sylevia.view.CircleProgressView;
import com.lormeza.neon.photo.editor.R;
import com.peltania.activity.ImageSelectionActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    /**
     * Reassigned on each onCreateViewHolder call; it holds only the view most recently inflated.
     */
    public View view;
    public Context context;
    public ArrayList<BgItem> frames;
    /**
     * Compared case-insensitively against "MainDP" and "FrameDP", both here and in the click
     * handler, to pick the row layout and what a tap on a downloaded frame does.
     */
    public String isFrom;

    public FrameAdapter(Context context, ArrayList<BgItem> frames, String isFrom) {
        new ColorDrawable(Color.parseColor("#9ACCCD"));
        new ColorDrawable(Color.parseColor("#8FD8A0"));
        new ColorDrawable(Color.parseColor("#CBD890"));
        new ColorDrawable(Color.parseColor("#DACC8F"));
        new ColorDrawable(Color.parseColor("#D9A790"));
        new ColorDrawable(Color.parseColor("#D18FD9"));
        new ColorDrawable(Color.parseColor("#FF6772"));
        new ColorDrawable(Color.parseColor("#DDFB5C"));
        this.context = context;
        this.frames = frames;
        this.isFrom = isFrom;
    }


    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The row layout depends only on isFrom, so every row in one adapter uses the same layout
        // even though getItemViewType gives each position its own type.
        if (isFrom.equalsIgnoreCase("MainDP")) {
            view = LayoutInflater.from(context).inflate(R.layout.raw_dp_maker_frame, viewGroup, false);
        } else if (isFrom.equalsIgnoreCase("FrameDP")) {
            view = LayoutInflater.from(context).inflate(R.layout.raw_horizontal_dp_maker_frame, viewGroup, false);
        }
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FrameViewHolder holder, int position) {
        final BgItem item = frames.get(position);
        RequestBuilder<Bitmap> thumbnailRequest = Glide
                .with(context)
                .asBitmap();
        // The load is issued on every bind, so a recycled holder fetches its new position's
        // thumbnail again.
        thumbnailRequest.load(frames.get(position).getThumbnailUrl());
        thumbnailRequest.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                holder.frameImage.setImageBitmap(resource);
                holder.loader.setVisibility(View.GONE);
                // The downloaded flag is read when the bitmap arrives, not at bind time, so a
                // download that finished in between is reflected here.
                if (item.isDownloaded()) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.useButton.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.useButton.setVisibility(View.GONE);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branches run in order: a missing network, a running download, then a
                // thumbnail that has not yet loaded each show their own toast and start nothing.
                if (!item.isDownloaded()) {
                    if (ImageUtils.isNetworkAvailable(context)) {
                        if (!ImageUtils.processing) {
                            // A row only accepts taps once onResourceReady has put a bitmap into
                            // frameImage, so a frame cannot be downloaded or used before its
                            // thumbnail appears.
                            if (holder.frameImage.getDrawable() != null) {
                                // The flag is set before the asynchronous download starts, so a
                                // second tap on any row while this download runs gets the
                                // downloading message. It is cleared again only in
                                // onDownloadComplete or onError.
                                ImageUtils.processing = true;
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.progressView.setVisibility(View.VISIBLE);
                                holder.progressView.setProgress(0);
                                downloadFrame(holder, item);

                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.image_loading_msg), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.downloading_msg), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.internet_not), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (holder.frameImage.getDrawable() != null) {
                        // The chosen frame's URL is handed on through the static
                        // ImageUtils.frameUrl field rather than the intent.
                        ImageUtils.frameUrl = item.getUrl();
                        // In "MainDP" mode, image selection is started for a single image. In
                        // "FrameDP" mode, the hosting context must be a FrameEditorActivity,
                        // because it is cast to one here.
                        if (isFrom.equalsIgnoreCase("MainDP")) {
                            Intent intent = new Intent(context, ImageSelectionActivity.class);
                            intent.putExtra("NoOfImages", 1);
                            intent.putExtra("isFrom", "DP_MAKER");
                            context.startActivity(intent);
                        } else if (isFrom.equalsIgnoreCase("FrameDP")) {
                            // Rebinding all rows before the editor loads the frame; the editor
                            // reads the URL from ImageUtils.frameUrl, which is set just above.
                            notifyDataSetChanged();
                            ((FrameEditorActivity) context).loadFrameImage();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.image_loading_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    /**
     * Returning the position makes every position a distinct view type, so a holder built for one
     * position is never reused for another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {

        public ImageView frameImage, downloadIcon;
        public CircleProgressView progressView;
        public AVLoadingIndicatorView loader;
        public TextView useButton;

        public FrameViewHolder(@NonNull View itemView) {
            super(itemView);
            frameImage = itemView.findViewById(R.id.ivHorizontalFrame);
            downloadIcon = itemView.findViewById(R.id.ivDownLoad);
            progressView = itemView.findViewById(R.id.downloadProgress);
            loader = itemView.findViewById(R.id.aviChildLoader);
            useButton = itemView.findViewById(R.id.btnDownloadedUse);
        }
    }

    /**
     * The file goes into CategoryStorage's directory, named from the item's file name plus ".png".
     * onDownloadComplete records the same path, so the fragment's file-exists check matches this
     * download.
     */
    public final void downloadFrame(final FrameViewHolder holder, final BgItem item) {
        DownloadRequest request = PRDownloader
                .download(item.getUrl(), CategoryStorage.getStorageDir(), item.getFileName() + ".png")
                .build();

        request.setOnStartOrResumeListener(new OnStartOrResumeListener() {
                      @Override
                      public void onStartOrResume() {
                          // This runs when a download starts and again on resume, and it puts back
                          // the same state that the click handler set.
                          holder.downloadIcon.setVisibility(View.GONE);
                          holder.progressView.setVisibility(View.VISIBLE);
                      }
                  }
        );

        request.setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {

            }
        });

        request.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        });

        request.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {

                // The percentage is rounded down by integer division. For example, 250 of 1000
                // bytes gives 25000 / 1000 = 25.
                long percent = progress.currentBytes * 100L / progress.totalBytes;
                holder.progressView.setProgress((int) percent);

                Log.e("OnProgressListenerImage","currentBytes :- " +" "+progress.currentBytes+"  totalBytes :- "+" "+progress.totalBytes);

            }
        });

        request.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {

                // Clearing the flag here, and again in onError, lets other rows start downloads.
                // If it stayed set, every later tap would only show the downloading message.
                ImageUtils.processing = false;
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                holder.useButton.setVisibility(View.VISIBLE);

                // The item is marked downloaded in memory, so the next tap on this row goes to the
                // "use" branch without rebinding.
                item.setLocalPath(CategoryStorage.getStorageDir() + "/" + item.getFileName() + ".png");
                item.setDownloaded(true);
            }

            @Override
            public void onError(Error error) {

                // On error, the item stays not downloaded and the download icon comes back, so
                // tapping the row tries again.
                ImageUtils.processing = false;
                holder.progressView.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.VISIBLE);

                Log.e("OnProgressListener", "Error");

            }
        });
    }

}
