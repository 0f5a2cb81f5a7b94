/*
 * Shows device photo paths in a grid for ActivityCutImage and handles both single picks and
 * multi-select. Selection state lives in the static ActivityCutImage.selectedPositions list. A
 * long press adds the row and enters selection mode, and a tap adds rows while that list is
 * non-empty. The select button removes the row and leaves selection mode once the list empties. A
 * tap with nothing selected decodes the photo into static ImageUtils fields and finishes the
 * activity, so the adapter needs an ActivityCutImage as its context.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.photo.util.ImageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.activity.ActivityCutImage;

import java.io.File;
import java.util.ArrayList;

@SuppressLint({"NewApi", "InflateParams"})
public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.ImageViewHolder> {

    public ArrayList<String> paths = new ArrayList<String>();
    public Context context;
    // The context is later cast to ActivityCutImage, and any other context makes those taps throw
    // ClassCastException.
    public ImageSelectAdapter(Context appContext, ArrayList<String> arrayList) {
        new ArrayList<String>();
        context = appContext;
        LayoutInflater.from(appContext);
        paths = arrayList;
        // Ids equal positions, matching the per-position view types below.
        setHasStableIds(true);
    }
    public String currentPath;

    public static ArrayList getPaths(ImageSelectAdapter adapter) {
        return adapter.paths;
    }

    public static Context getContext(ImageSelectAdapter adapter) {
        return adapter.context;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_gallery_adapter, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        currentPath = paths.get(position);
        // DiskCacheStrategy.ALL keeps both source and transformed data on disk, while
        // skipMemoryCache keeps these thumbnails out of Glide's memory cache.
        Glide.with(context).load(currentPath)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(holder.previewImage);


        holder.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection, a tap picks this photo and closes the picker. With a
                // selection, the tap adds this position instead, once.
                if (ActivityCutImage.selectedPositions.size() == 0) {
                    File photoFile = new File((String) ImageSelectAdapter.getPaths(ImageSelectAdapter.this).get(position));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Default options decode the image at full size. A null result means the file
                    // could not be decoded, and the handler stops with a toast before touching
                    // ImageUtils.
                    Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
                    if (bitmap == null) {
                        Toast.makeText(context, context.getResources().getString(R.string.image_not_load), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ImageUtils.background = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),bitmap.getHeight(), true);
                    // photoPath and outputPath both start as the picked file, and busy and ready
                    // are both set before the activity closes.
                    ImageUtils.photoPath = (String) ImageSelectAdapter.getPaths(ImageSelectAdapter.this).get(position);
                    ImageUtils.outputPath = (String) ImageSelectAdapter.getPaths(ImageSelectAdapter.this).get(position);
                    ImageUtils.busy = true;
                    ImageUtils.ready = true;
                    ((ActivityCutImage) ImageSelectAdapter.getContext(ImageSelectAdapter.this)).finish();
                } else {
                    holder.selectButton.setVisibility(View.VISIBLE);
                    // contains and add box position as an Integer, so the list holds each position
                    // at most once.
                    if (!ActivityCutImage.selectedPositions.contains(position))
                        ActivityCutImage.selectedPositions.add(position);
                }
            }
        });

        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.selectButton.setVisibility(View.GONE);
                // remove(i) takes an int index here, and i-- steps back so the element that moves
                // into slot i is checked too.
                for (int i = 0; i < ActivityCutImage.selectedPositions.size(); i++) {
                    if (position == ActivityCutImage.selectedPositions.get(i).intValue()) {
                        ActivityCutImage.selectedPositions.remove(i--);
                    }
                }
                // Clearing the last selected row tells the activity to leave selection mode.
                if (ActivityCutImage.selectedPositions.size() == 0) {
                    ((ActivityCutImage) ImageSelectAdapter.getContext(ImageSelectAdapter.this)).exitSelectionMode();
                }
            }
        });
        holder.previewImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!ActivityCutImage.selectedPositions.contains(position))
                    ActivityCutImage.selectedPositions.add(position);
                holder.selectButton.setVisibility(View.VISIBLE);
                ((ActivityCutImage) ImageSelectAdapter.getContext(ImageSelectAdapter.this)).enterSelectionMode(position);
                // Returning true consumes the long press so the ordinary click does not also fire.
                return true;
            }
        });
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;
        public ImageButton selectButton;

        public ImageViewHolder(View view) {
            super(view);
            previewImage = (ImageView) view.findViewById(R.id.gallery_image_preview_item);
            selectButton = (ImageButton) view.findViewById(R.id.imgbtn_select);
        }
    }
}
