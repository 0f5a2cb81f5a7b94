/*
 * Lists drip themes as thumbnails; a tap either starts a theme download or applies a theme already
 * on disk. Each bind loads the thumbnail through Glide into a custom target, then sets the
 * download icon, progress ring and "use" label from the theme's downloading and offline state. A
 * tap is acted on only once the thumbnail has loaded. An offline theme is unzipped under
 * ImageUtils.tempZipDir, and its four layer paths are written into static ImageUtils fields before
 * the hosting DripEffectActivity is asked to load them. The static
 * MyApplication.themeDownloadRunning flag is checked and set here to hold back a new download
 * while it is set.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.downloads.ThemeDownloadTask;
import app.photo.util.ImageUtils;
import app.prefs.PreferenceStore;

import com.application.MyApplication;
import com.sylevia.view.CircleProgressView;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.activity.DripEffectActivity;
import com.lormeza.neon.photo.editor.model.DripTheme;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DripFrameAdapter extends RecyclerView.Adapter<DripFrameAdapter.FrameHolder> {
    public Context context;
    /**
     * Scratch value rewritten on every tap from the tapped theme's bundle path, so it holds
     * whichever theme was tapped last.
     */
    public String bundleFileName;
    public String folderName;
    public ArrayList<DripTheme> themes;

    public DripFrameAdapter(Context context, ArrayList<DripTheme> dripFrameList, String type) {
        new ColorDrawable(Color.parseColor("#9ACCCD"));
        new ColorDrawable(Color.parseColor("#8FD8A0"));
        new ColorDrawable(Color.parseColor("#CBD890"));
        new ColorDrawable(Color.parseColor("#DACC8F"));
        new ColorDrawable(Color.parseColor("#D9A790"));
        new ColorDrawable(Color.parseColor("#D18FD9"));
        new ColorDrawable(Color.parseColor("#FF6772"));
        new ColorDrawable(Color.parseColor("#DDFB5C"));
        this.context = context;
        this.themes = dripFrameList;
        // Creates the shared PreferenceStore with this context if none exists yet; the returned
        // instance is not kept here.
        PreferenceStore.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return this.themes.size();
    }

    /**
     * A distinct view type per position means a holder is only reused for its own position, so a
     * late thumbnail callback lands on the row it was started for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameHolder(LayoutInflater.from(this.context).inflate(R.layout.raw_dp_maker_frame_drip, parent, false));
    }

    @Override
    public void onBindViewHolder(final FrameHolder holder, @SuppressLint({"RecyclerView"}) final int position) {
        final DripTheme theme = themes.get(position);
        RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(ImageUtils.dipIntToPixels(this.context, 8)));
        // Loads the thumbnail as a Bitmap into a SimpleTarget rather than straight into the
        // ImageView. The state views are therefore only updated once the bitmap has arrived, and
        // until then the loading indicator stays visible.
        RequestBuilder<Bitmap> thumbnailRequest = Glide.with(this.context).asBitmap().apply(options);
        thumbnailRequest.load(theme.getthemeThumbnail());
        thumbnailRequest.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                holder.frameImage.setImageBitmap(bitmap);
                holder.loadingIndicator.setVisibility(View.INVISIBLE);
                // The ring shows the progress stored on the theme, so a row bound while its
                // download is in progress shows how far it has got.
                if (theme.isDownloading()){
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(theme.getProgress());
                }
                // A downloaded theme swaps the download icon for the "use" label. Otherwise the
                // icon is shown and the label hidden.
                if (theme.isAvailableOffline()){
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadedUseText.setVisibility(View.VISIBLE);
                }
                else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadedUseText.setVisibility(View.GONE);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public  void onClick(View view) {
                // For a theme not yet on disk, the checks run in order: network, then the shared
                // busy flag, then a loaded thumbnail. Each failed check only shows a toast.
                if (!theme.isAvailableOffline()){
                    if (!ImageUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, context.getResources().getString(R.string.internet_not), Toast.LENGTH_SHORT).show();
                    }else if (MyApplication.themeDownloadRunning){
                        // another theme download is still running
                        Toast.makeText(context, context.getResources().getString(R.string.downloading_msg), Toast.LENGTH_SHORT).show();
                    }else {
                        // A non-null drawable means onResourceReady has run for this row, so taps
                        // on rows whose thumbnail never loaded are refused.
                        if (holder.frameImage.getDrawable() != null) {
                            // Setting the global busy flag before starting blocks a second
                            // download from this or any other adapter reading
                            // MyApplication.themeDownloadRunning.
                            MyApplication.themeDownloadRunning = true;
                            // The bundle name is the text after the last "/", and the folder name
                            // is that text before its last ".". For example, "themes/drip7.zip"
                            // gives bundleFileName "drip7.zip" and folderName "drip7". A bundle
                            // path with no "/" is used whole; one with no "." makes the folder
                            // substring throw StringIndexOutOfBoundsException.
                            bundleFileName = themes.get(position).getThemeBundle();
                            bundleFileName = bundleFileName.substring(bundleFileName.lastIndexOf("/") + 1, bundleFileName.length());
                            folderName = bundleFileName.substring(0, bundleFileName.lastIndexOf("."));
                            // The extraction folder becomes tempZipDir/drip2, matching the path
                            // used in the offline branch.
                            theme.setUnZipPath(ImageUtils.tempZipDir + "/" + folderName);

                            MyApplication.themeDownloadRunning = true;
                            // The row switches to a progress ring at 0 straight away, before the
                            // download task reports anything.
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.progressView.setVisibility(View.VISIBLE);
                            holder.progressView.setProgress(0);
                            // The task marks the theme offline once its zip is complete; until
                            // then a tap shows the downloading message.
                            new ThemeDownloadTask(theme,context);

                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.image_not_load), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else{
                    // For a downloaded theme, the same bundle and folder names are rebuilt as in
                    // the download branch, so the archive is looked for in the folder that
                    // setUnZipPath was given.
                    if (holder.frameImage.getDrawable() != null) {
                        bundleFileName = themes.get(position).getThemeBundle();
                        bundleFileName = bundleFileName.substring(bundleFileName.lastIndexOf("/") + 1, bundleFileName.length());
                        folderName = bundleFileName.substring(0, bundleFileName.lastIndexOf("."));
                        try {
                            // Extracts tempZipDir/<folder>/<bundle> into its own folder. On a
                            // failure the user is told, and the layers stay as they are.
                            ImageUtils.unzip(new File(ImageUtils.tempZipDir+"/"+folderName+"/"+ bundleFileName), new File(ImageUtils.tempZipDir+"/"+folderName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getResources().getString(R.string.download_files_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The layers are expected as Bg.png, Neon.png, Cut.png and Zmask.png
                        // inside the extracted folder. These shared static paths are set before
                        // loadMaskImages is called, so that call finds them in place.
                        ImageUtils.bgLayerPath=ImageUtils.tempZipDir+"/"+folderName+"/"+"Bg.png";
                        ImageUtils.neonLayerPath=ImageUtils.tempZipDir+"/"+folderName+"/"+"Neon.png";
                        ImageUtils.cutLayerPath=ImageUtils.tempZipDir+"/"+folderName+"/"+"Cut.png";
                        ImageUtils.maskLayerPath=ImageUtils.tempZipDir+"/"+folderName+"/"+"Zmask.png";
                        // The next line casts the context to DripEffectActivity, so this adapter
                        // must be built with that activity as its context; any other context
                        // throws ClassCastException there.
                        ImageUtils.orientation=1;
                        ((DripEffectActivity)context).loadMaskImages();

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.image_not_load), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Caches the row's views once per holder. downloadedUseText is the label shown for a
     * downloaded theme, and progressView is the download ring.
     */
    public class FrameHolder extends RecyclerView.ViewHolder {
        public TextView downloadedUseText;
        public ImageView frameImage;
        public ImageView downloadIcon;
        public CircleProgressView progressView;
        public AVLoadingIndicatorView loadingIndicator;

        public FrameHolder(View itemView) {
            super(itemView);
            downloadedUseText=itemView.findViewById(R.id.btnDownloadedUse);
            this.frameImage = (ImageView) this.itemView.findViewById(R.id.ivHorizontalFrame);
            this.downloadIcon = (ImageView) this.itemView.findViewById(R.id.ivDownLoad);
            this.progressView=(CircleProgressView)itemView.findViewById(R.id.downloadProgress);
            this.loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.aviChildLoader);
        }
    }
}
