/*
 * Has no list of its own: every bind and every count reads activity.tempPaths, so the number of
 * rows is always the number of slots. The remove button writes "" into the slot instead of
 * deleting it, so the other slots keep their places and numbers. It then rebinds and passes the
 * slot index to the listener.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lormeza.neon.photo.editor.R;
import com.peltania.activity.ImageSelectionActivity;

/**
 * The picker's slot strip: one entry per slot of the activity's tempPaths. A filled slot shows
 * its image and a remove button, which empties the slot ("").
 */
public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.SlotHolder> {

    public final ImageSelectionActivity activity;
    public ItemClickListener<Object> itemClickListener;

    public SelectedAdapter(ImageSelectionActivity activity) {
        this.activity = activity;
    }

    public void setItemClickListener(ItemClickListener<Object> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public SlotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_selected_item, parent, false);
        return new SlotHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SlotHolder holder, int position) {
        String path = activity.tempPaths.get(position);
        if (path.equals("")) {
            // Any pending Glide load for this recycled view is cancelled, so an image that arrives
            // late cannot fill an empty slot.
            Glide.with(activity).clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
            holder.removeView.setVisibility(View.GONE);
        } else {
            Glide.with(activity).load(path).centerCrop().into(holder.imageView);
            holder.removeView.setVisibility(View.VISIBLE);
        }

        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the button is tapped rather than captured at bind
                // time, because rows can move. It is NO_POSITION while the row is being removed or
                // laid out, and then the tap is ignored.
                int slot = holder.getAdapterPosition();
                if (slot == RecyclerView.NO_POSITION) {
                    return;
                }
                // set, not remove, keeps the list length fixed, so ImageAlbumAdapter can put the
                // next tapped image in this emptied slot.
                activity.tempPaths.set(slot, "");
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, slot);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return activity.tempPaths.size();
    }

    public static class SlotHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView removeView;

        public SlotHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivSelectedImage);
            removeView = itemView.findViewById(R.id.ivSelectedRemove);
        }
    }
}
