/*
 * Reads the images of MyApplication's selected folder on every call, so a change of folder needs
 * only a notify to show. The activity's tempPaths is a fixed-length list of slots in which ""
 * means empty. This grid writes into it on a tap and reads it back while binding to number the
 * images. It writes lastPosition so the activity knows which slot changed, and passes the tapped
 * ImageData to the listener.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.MyApplication;
import com.bumptech.glide.Glide;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.model.ImageData;
import com.peltania.activity.ImageSelectionActivity;

import java.util.ArrayList;

/**
 * The picker's image grid: the images of the selected folder. A tap puts the image's path in the
 * first empty slot of the activity's tempPaths; when every slot is filled it replaces the last
 * slot. The activity's lastPosition is set to the slot used, and images held by a slot show
 * their slot number.
 */
public class ImageAlbumAdapter extends RecyclerView.Adapter<ImageAlbumAdapter.ImageHolder> {

    public final ImageSelectionActivity activity;
    public final ImageButton doneButton;
    public final MyApplication app;
    public ItemClickListener<Object> itemClickListener;

    public ImageAlbumAdapter(ImageSelectionActivity activity, ImageButton doneButton) {
        this.activity = activity;
        this.doneButton = doneButton;
        this.app = MyApplication.getInstance();
    }

    public void setItemClickListener(ItemClickListener<Object> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ArrayList<ImageData> currentImages() {
        // This is not cached, so getItemCount and binding always agree with the folder selected
        // right now.
        return app.getImagesForFolder(app.getSelectedFolder());
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_image_item, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        final ImageData image = currentImages().get(position);
        Glide.with(activity).load(image.imageThumbnail != null ? image.imageThumbnail : image.imagePath)
                .centerCrop().into(holder.imageView);

        // Slot numbers shown start at 1: a path at index 2 shows 3. indexOf returns the first
        // match, so an image held by two slots shows the lower number.
        int slot = activity.tempPaths.indexOf(image.imagePath);
        if (slot >= 0) {
            holder.slotView.setVisibility(View.VISIBLE);
            holder.slotView.setText(String.valueOf(slot + 1));
        } else {
            holder.slotView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> slots = activity.tempPaths;
                // With no slots, the tap changes nothing and the listener is not told.
                if (slots.isEmpty()) {
                    return;
                }
                // With slots [a, "", b], the target is 1. With [a, b, c], nothing is empty, so the
                // target is 2 and c is replaced by the new image.
                int target = slots.indexOf("");
                if (target < 0) {
                    target = slots.size() - 1;
                }
                slots.set(target, image.imagePath);
                activity.lastPosition = target;
                // Every row rebinds, which updates both the image just placed and any image that
                // lost its slot.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, image);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return currentImages().size();
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView slotView;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivGalleryImage);
            slotView = itemView.findViewById(R.id.tvGallerySlot);
        }
    }
}
