/*
 * Builds the square picture cells that the editor's picture rows share, and keeps which cell is
 * highlighted. onCreateViewHolder makes a bare ImageView. onBindViewHolder asks the subclass's
 * bindImage for the picture and then paints the background from selected, so a subclass supplies
 * only the count and the pictures.
 */
package app.sticker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.view.SizeUtils;

/**
 * What the editor's rows of square pictures share: each item is an ImageView of itemSize x
 * itemSize with a 3dp margin and 2dp padding, and the selected one has a white background.
 * setSelected marks one item (any index outside the list marks none).
 */
public abstract class ImageRowAdapter extends RecyclerView.Adapter<ImageRowAdapter.Holder> {
    protected final Context context;
    protected final int itemSize;
    /**
     * Compared with each bound position, so it must be an adapter index; it is never checked
     * against getItemCount.
     */
    protected int selected;

    protected ImageRowAdapter(Context context, int itemSize, int selected) {
        this.context = context;
        this.itemSize = itemSize;
        this.selected = selected;
    }

    public void setSelected(int position) {
        selected = position;
        // Rebinds every visible item, which clears the old highlight as well as drawing the new
        // one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemSize, itemSize);
        int margin = SizeUtils.dipToPx(context, 3);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int pad = SizeUtils.dipToPx(context, 2);
        // The background fills the padding too, so a selected item shows as a 2dp white frame
        // round its cropped picture.
        imageView.setPadding(pad, pad, pad, pad);
        return new Holder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bindImage(holder.image, position);
        // Set on every bind because holders are reused; without the transparent case a recycled
        // view would stay white.
        holder.image.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
    }

    /**
     * Shows the picture of the item at position.
     */
    protected abstract void bindImage(ImageView image, int position);

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView itemView) {
            super(itemView);
            image = itemView;
        }
    }
}
