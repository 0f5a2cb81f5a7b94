/*
 * Lists neon themes in a horizontal row of thumbnails; a tap either downloads a theme or starts
 * photo selection with a theme already on disk. Binding loads each thumbnail through a Glide
 * bitmap target, then derives the icon, progress ring and "use" label from the theme's downloading
 * and offline flags. Downloads are gated by network, by the static
 * MyApplication.themeDownloadRunning flag and by the thumbnail having loaded. An offline theme is
 * unzipped under ImageUtils.tempZipDir, its layer paths are stored in static ImageUtils fields,
 * and ImageSelectionActivity is then started for one image.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.lormeza.neon.photo.editor.model.DripTheme;
import com.peltania.activity.ImageSelectionActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {
    public Context context;
    /**
     * Overwritten on each tap with the file name cut from the tapped theme's bundle path, and used
     * to build the archive and folder paths.
     */
    public String bundleFileName;
    public String folderName;
    public ArrayList<DripTheme> themes;

    public ThemeAdapter(Context context, ArrayList<DripTheme> dripThemeList, String type) {
        new ColorDrawable(Color.parseColor("#9ACCCD"));
        new ColorDrawable(Color.parseColor("#8FD8A0"));
        new ColorDrawable(Color.parseColor("#CBD890"));
        new ColorDrawable(Color.parseColor("#DACC8F"));
        new ColorDrawable(Color.parseColor("#D9A790"));
        new ColorDrawable(Color.parseColor("#D18FD9"));
        new ColorDrawable(Color.parseColor("#FF6772"));
        new ColorDrawable(Color.parseColor("#DDFB5C"));
        this.context = context;
        this.themes = dripThemeList;
        // Makes sure the PreferenceStore singleton exists, creating it with this context on first
        // use; the result is discarded.
        PreferenceStore.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return this.themes.size();
    }

    /**
     * Returning the position as the view type keeps each holder tied to one position, so recycled
     * rows never show another theme's state.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeHolder(LayoutInflater.from(this.context).inflate(R.layout.raw_horizontal_category_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ThemeHolder holder, @SuppressLint({"RecyclerView"}) final int position) {
        final DripTheme theme = themes.get(position);
        // The corner radius comes from ImageUtils.dipIntToPixels applied to 8, with a centre crop
        // applied before the rounding.
        RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(ImageUtils.dipIntToPixels(this.context, 8)));
        RequestBuilder<Bitmap> thumbnailRequest = Glide.with(this.context).asBitmap().apply(options);
        thumbnailRequest.load(theme.getthemeThumbnail());
        // The custom target sets the bitmap by hand and then updates the state views, which a
        // direct into(ImageView) call would not do.
        thumbnailRequest.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                holder.frameImage.setImageBitmap(bitmap);
                holder.loadingIndicator.setVisibility(View.INVISIBLE);
                // A download in progress hides the download icon and restores the ring to the
                // theme's saved progress value.
                if (theme.isDownloading()){
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(theme.getProgress());
                }
                // The offline flag alone decides between the "use" label and the download icon.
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
                // The checks for an undownloaded theme run in a fixed order: no network, then a
                // download already running, then a thumbnail not loaded. Only when all pass does a
                // download start.
                if (!theme.isAvailableOffline()){
                    if (!ImageUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, context.getResources().getString(R.string.internet_not), Toast.LENGTH_SHORT).show();
                    }else if (MyApplication.themeDownloadRunning){
                        // another theme download is still running
                        Toast.makeText(context, context.getResources().getString(R.string.downloading_msg), Toast.LENGTH_SHORT).show();
                    }else {
                        // The drawable is set only by onResourceReady above, so a null drawable
                        // means the thumbnail has not finished loading for this row.
                        if (holder.frameImage.getDrawable() != null) {
                            // MyApplication.themeDownloadRunning is one app-wide busy flag. While
                            // it is set, taps on any undownloaded theme only show the downloading
                            // message.
                            MyApplication.themeDownloadRunning = true;
                            // The bundle file name is taken after the last "/", and the folder
                            // name drops everything from the last ".". For example,
                            // "packs/neon3.zip" gives "neon3.zip" and "neon3". Without a "." in
                            // the name, the second substring call throws
                            // StringIndexOutOfBoundsException.
                            bundleFileName = themes.get(position).getThemeBundle();
                            bundleFileName = bundleFileName.substring(bundleFileName.lastIndexOf("/") + 1, bundleFileName.length());
                            folderName = bundleFileName.substring(0, bundleFileName.lastIndexOf("."));
                            // The unzip target is tempZipDir/neon1. The offline branch below
                            // rebuilds the same path from the bundle name.
                            theme.setUnZipPath(ImageUtils.tempZipDir + "/" + folderName);

                            MyApplication.themeDownloadRunning = true;
                            // The download icon is hidden and the ring reset to 0 before the task
                            // starts, so the row shows activity at once.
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
                    // For a theme on disk, the names are derived exactly as in the download
                    // branch, so they point at the folder the download was given.
                    if (holder.frameImage.getDrawable() != null) {
                        bundleFileName = themes.get(position).getThemeBundle();
                        bundleFileName = bundleFileName.substring(bundleFileName.lastIndexOf("/") + 1, bundleFileName.length());
                        folderName = bundleFileName.substring(0, bundleFileName.lastIndexOf("."));
                        try {
                            // The archive is expected at tempZipDir/<folder>/<bundle> and is
                            // extracted into that same folder. On an IOException the user is told,
                            // and no layer paths are set.
                            ImageUtils.unzip(new File(ImageUtils.tempZipDir+"/"+folderName+"/"+ bundleFileName), new File(ImageUtils.tempZipDir+"/"+folderName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getResources().getString(R.string.download_files_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The four layer files Bg.png, Neon.png, Cut.png and Zmask.png are
                        // expected in the extracted folder. Their paths go into static ImageUtils
                        // fields, where the next screen's code can find them, and orientation is
                        // set to 1 alongside them.
                        ImageUtils.bgLayerPath=ImageUtils.tempZipDir+"/"+folderName+"/"+"Bg.png";
                        ImageUtils.neonLayerPath=ImageUtils.tempZipDir+"/"+folderName+"/"+"Neon.png";
                        ImageUtils.cutLayerPath=ImageUtils.tempZipDir+"/"+folderName+"/"+"Cut.png";
                        ImageUtils.maskLayerPath=ImageUtils.tempZipDir+"/"+folderName+"/"+"Zmask.png";
                        ImageUtils.orientation=1;
                        // Opens ImageSelectionActivity asking for one image, with isFrom
                        // "DripMainActivity". NEW_TASK allows starting from a non-activity
                        // context, and CLEAR_TOP clears activities above an existing instance.
                        context.startActivity(new Intent(context, ImageSelectionActivity.class).putExtra("isFrom", "DripMainActivity").putExtra("NoOfImages", 1).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.image_not_load), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Holds the row views looked up once per holder; downloadIcon and progressView swap places
     * while a download runs.
     */
    public class ThemeHolder extends RecyclerView.ViewHolder {
        public TextView downloadedUseText;
        public ImageView frameImage;
        public ImageView downloadIcon;
        public CircleProgressView progressView;
        public AVLoadingIndicatorView loadingIndicator;

        public ThemeHolder(View itemView) {
            super(itemView);
            downloadedUseText=itemView.findViewById(R.id.btnDownloadedUse);
            this.frameImage = (ImageView) this.itemView.findViewById(R.id.ivHorizontalFrame);
            this.downloadIcon = (ImageView) this.itemView.findViewById(R.id.ivDownLoad);
            this.progressView=(CircleProgressView)itemView.findViewById(R.id.downloadProgress);
            this.loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.aviChildLoader);
        }
    }


}
