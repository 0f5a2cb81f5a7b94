/*
 * Lists up to six downloadable theme packs, each with a Glide-loaded thumbnail, and decides on
 * each tap whether to use a pack or fetch it. A pack already on the device is unzipped under
 * ImageUtils.tempZipDir. Its four layer file paths are then written into static ImageUtils fields,
 * the tapped index is saved in shared preferences, and image selection starts. A pack not yet on
 * the device starts a ThemeDownloadTask, and this adapter won't start another while the global
 * MyApplication.themeDownloadRunning flag is set. The download state shown on each card is read
 * from the DripTheme itself when its thumbnail finishes loading.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.downloads.ThemeDownloadTask;
import app.photo.util.ImageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.application.MyApplication;
import com.sylevia.view.CircleProgressView;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.model.DripTheme;
import com.peltania.activity.ImageSelectionActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DripThemeAdapter extends RecyclerView.Adapter<DripThemeAdapter.ThemeViewHolder> {

    /**
     * Derived from the last tapped pack, for example "Theme1" for "Theme1.zip"; both tap branches
     * share it.
     */
    public String themeFolder;
    /**
     * Holds the full bundle string briefly, then only its final path segment.
     */
    public String themeBundleName;
    public int selectedPosition;
    public Context context;
    public ArrayList<DripTheme> themes;
    /**
     * Private preferences file "positionPref"; the offline tap branch writes the tapped index here
     * under "position_drip".
     */
    public SharedPreferences prefs;

    public DripThemeAdapter(Context context, ArrayList<DripTheme> themes){
        new ColorDrawable(Color.parseColor("#9ACCCD"));
        new ColorDrawable(Color.parseColor("#8FD8A0"));
        new ColorDrawable(Color.parseColor("#CBD890"));
        new ColorDrawable(Color.parseColor("#DACC8F"));
        new ColorDrawable(Color.parseColor("#D9A790"));
        new ColorDrawable(Color.parseColor("#D18FD9"));
        new ColorDrawable(Color.parseColor("#FF6772"));
        new ColorDrawable(Color.parseColor("#DDFB5C"));
        this.context = context;
        this.themes = themes;
        prefs = context.getSharedPreferences("positionPref", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        // Caps the list at six cards: nine themes show 6, four themes show 4.
        if(themes.size() >= 6){
            return 6;
        }
        else return themes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is never reused for a different theme.
        return position;
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, final int position) {
        final DripTheme theme = themes.get(position);
        // Hides the download icon at once for offline packs, before the thumbnail arrives; the
        // callback below sets the rest of the card state.
        if(theme.isAvailableOffline()){
            holder.downloadIcon.setVisibility(View.GONE);
        }

        if (themes.size() >= 6 && position == 6) {
            holder.cardView.setVisibility(View.GONE);
        } else {
            holder.cardView.setVisibility(View.VISIBLE);
            // The thumbnail loads as a Bitmap into a SimpleTarget, so the image, the loader and
            // the download state are all set together in onResourceReady. Until then the loader
            // stays visible and frameImage has no drawable.
            RequestBuilder<Bitmap> bitmapRequest = Glide.with(context).asBitmap();
            bitmapRequest.load(theme.getthemeThumbnail());
            bitmapRequest.into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            holder.frameImage.setImageBitmap(resource);
                            holder.loader.setVisibility(View.GONE);
                            // A running download is checked before the offline flag.
                            if (theme.isDownloading()) {
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.downloadProgress.setVisibility(View.VISIBLE);
                                // getProgress is read only at this moment; the bar changes again
                                // only when the row is rebound and this callback runs again.
                                holder.downloadProgress.setProgress(theme.getProgress());
                            } else if (theme.isAvailableOffline()) {
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.downloadedUseButton.setVisibility(View.VISIBLE);
                            } else {
                                holder.downloadIcon.setVisibility(View.VISIBLE);
                                holder.downloadedUseButton.setVisibility(View.GONE);
                            }
                        }
                    });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (themes.size() >= 6 && position == 6) {
                    // the hidden extra slot does nothing
                } else if (theme.isAvailableOffline()) {
                    // Both tap branches need a loaded thumbnail. While frameImage has no drawable,
                    // the user gets the loading message instead.
                    if (holder.frameImage.getDrawable() != null) {
                        themeBundleName = themes.get(position).getThemeBundle();
                        // Keeps the text after the last '/', so "packs/Theme1.zip" becomes
                        // "Theme1.zip", and the next line cuts at the last '.' to give "Theme1". A
                        // name with no '.' makes that cut throw StringIndexOutOfBoundsException.
                        themeBundleName = themeBundleName.substring(themeBundleName.lastIndexOf('/') + 1, themeBundleName.length());
                        themeFolder = themeBundleName.substring(0, themeBundleName.lastIndexOf("."));
                        try {
                            // The archive is expected at tempZipDir/<folder>/<name> and unpacks
                            // beside it. On IOException the user is told, and the paths below are
                            // not set.
                            ImageUtils.unzip(new File(ImageUtils.tempZipDir + "/" + themeFolder + "/" + themeBundleName), new File(ImageUtils.tempZipDir + "/" + themeFolder));
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getResources().getString(R.string.download_files_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Later screens read these static paths. They point at fixed file names
                        // inside the unpacked folder and are set without checking that the files
                        // exist.
                        ImageUtils.bgLayerPath = ImageUtils.tempZipDir + "/" + themeFolder + "/Bg.png";
                        ImageUtils.neonLayerPath = ImageUtils.tempZipDir + "/" + themeFolder + "/Neon.png";
                        ImageUtils.cutLayerPath = ImageUtils.tempZipDir + "/" + themeFolder + "/Cut.png";
                        ImageUtils.maskLayerPath = ImageUtils.tempZipDir + "/" + themeFolder + "/Zmask.png";
                        selectedPosition = position;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("position_drip", selectedPosition);
                        // commit writes synchronously, so the index is stored before the next
                        // activity starts.
                        editor.commit();
                        ImageUtils.orientation = 1;
                        // NEW_TASK lets the start work from a non-Activity context. CLEAR_TOP,
                        // when an ImageSelectionActivity is already in the task, clears the
                        // activities above it.
                        context.startActivity(new Intent(context, ImageSelectionActivity.class).putExtra("isFrom","DripMainActivity").putExtra("NoOfImages", 1).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.image_loading_msg), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    Log.i("TagDrip", "Else if call");
                    // The checks run in order: no network first, then a download already running,
                    // then a missing thumbnail. A download begins only after all three pass.
                    if (!ImageUtils.isNetworkAvailable(context)) {

                        Toast.makeText(context, context.getResources().getString(R.string.internet_not), Toast.LENGTH_SHORT).show();
                    } else if (MyApplication.themeDownloadRunning) {
                        Toast.makeText(context, context.getResources().getString(R.string.downloading_msg), Toast.LENGTH_SHORT).show();
                    } else {

                        if (holder.frameImage.getDrawable() != null) {

                                themeBundleName = themes.get(position).getThemeBundle();
                                themeBundleName = themeBundleName.substring(themeBundleName.lastIndexOf('/') + 1, themeBundleName.length());
                                themeFolder = themeBundleName.substring(0, themeBundleName.lastIndexOf("."));
                                // The unzip path uses the same tempZipDir/<folder> layout that the
                                // offline branch later unpacks into.
                                theme.setUnZipPath(ImageUtils.tempZipDir + "/" + themeFolder);
                                // Set before the task is created, so a second tap on any card not
                                // yet offline gets the downloading message.
                                MyApplication.themeDownloadRunning = true;
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.downloadProgress.setVisibility(View.VISIBLE);
                                // Shows the bar at 0 at once instead of waiting for the next
                                // thumbnail callback.
                                holder.downloadProgress.setProgress(0);

                                // The task is created but not kept. Progress is read back from
                                // theme in the thumbnail callback.
                                // The task marks the theme offline once its zip is complete;
                                // until then a tap shows the downloading message.
                                new ThemeDownloadTask(theme, context);

                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.image_loading_msg), Toast.LENGTH_SHORT).show();
                        }

                    }

                }
            }
        });

    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.raw_main_screen_drip_list,parent,false);

        return new ThemeViewHolder(view);
    }

    /**
     * Holds one card's views. downloadedUseButton is shown for offline packs and downloadProgress
     * while a download runs.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder{
        public TextView downloadedUseButton;
        public CardView cardView;
        public LinearLayout moreThemeLayout;
        public ImageView frameImage;
        public ImageView downloadIcon;
        public CircleProgressView downloadProgress;
        public AVLoadingIndicatorView loader;

        public ThemeViewHolder(View view){
            super(view);
            this.downloadedUseButton = (TextView) view.findViewById(R.id.btnDownloadedUse);
            this.cardView = (CardView) view.findViewById(R.id.cardView);
            this.moreThemeLayout = (LinearLayout) view.findViewById(R.id.linMoreTheme);
            this.frameImage = (ImageView) view.findViewById(R.id.ivHorizontalFrame);
            this.downloadIcon  = (ImageView) view.findViewById(R.id.ivDownLoad);
            this.downloadProgress = (CircleProgressView) view.findViewById(R.id.downloadProgress);
            this.loader = (AVLoadingIndicatorView) view.findViewById(R.id.aviChildLoader);
        }


    }
}
