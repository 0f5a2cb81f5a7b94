package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.Eldero.activity.SuitEditorActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;
import com.lormeza.neon.photo.editor.R;
import com.sylevia.view.CircleProgressView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;

/**
 * The background list of the suit editor: a thumbnail per item; a tap downloads the full image
 * (one download at a time, shared with the frame list through ImageUtils.processing), and a tap
 * on a downloaded item shows it as the editor's background.
 */
public class BgAdapter extends RecyclerView.Adapter<BgAdapter.BgViewHolder> {

    public Context context;
    public ArrayList<BgItem> items;

    public BgAdapter(Context context, ArrayList<BgItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public BgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.raw_horizontal_dp_maker_frame, parent, false);
        return new BgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BgViewHolder holder, int position) {
        final BgItem item = items.get(position);
        holder.loader.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.useButton.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
        Glide.with(context).asBitmap().load(item.getThumbnailUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                holder.image.setImageBitmap(resource);
                holder.loader.setVisibility(View.GONE);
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
            public void onClick(View v) {
                if (item.isDownloaded()) {
                    applyBackground(item);
                } else if (!ImageUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getResources().getString(R.string.internet_not), Toast.LENGTH_SHORT).show();
                } else if (ImageUtils.processing) {
                    Toast.makeText(context, context.getResources().getString(R.string.downloading_msg), Toast.LENGTH_SHORT).show();
                } else if (holder.image.getDrawable() == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.image_loading_msg), Toast.LENGTH_SHORT).show();
                } else {
                    ImageUtils.processing = true;
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(0);
                    download(holder, item);
                }
            }
        });
    }

    /** Shows the downloaded image in the suit editor's background view. */
    public void applyBackground(BgItem item) {
        if (SuitEditorActivity.effectImageView != null) {
            Glide.with(context).load(new File(item.getFilePath())).into(SuitEditorActivity.effectImageView);
        }
    }

    /** Saves the image as fileName + ".png" in the storage dir, where the cached items look for it. */
    public void download(final BgViewHolder holder, final BgItem item) {
        final String dir = CategoryStorage.getStorageDir();
        final String name = item.getFileName() + ".png";
        DownloadRequest request = PRDownloader.download(item.getUrl(), dir, name).build();
        request.setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
            }
        });
        request.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                holder.progressView.setProgress((int) (progress.currentBytes * 100L / progress.totalBytes));
            }
        });
        request.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                ImageUtils.processing = false;
                holder.progressView.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.useButton.setVisibility(View.VISIBLE);
                item.setLocalPath(dir + "/" + name);
                item.setDownloaded(true);
            }

            @Override
            public void onError(Error error) {
                ImageUtils.processing = false;
                holder.progressView.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BgViewHolder extends RecyclerView.ViewHolder {

        public ImageView image, downloadIcon;
        public CircleProgressView progressView;
        public AVLoadingIndicatorView loader;
        public TextView useButton;

        public BgViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivHorizontalFrame);
            downloadIcon = itemView.findViewById(R.id.ivDownLoad);
            progressView = itemView.findViewById(R.id.downloadProgress);
            loader = itemView.findViewById(R.id.aviChildLoader);
            useButton = itemView.findViewById(R.id.btnDownloadedUse);
        }
    }
}
