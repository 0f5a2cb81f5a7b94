package app.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.graphics.AssetBitmapLoader;
import app.sticker.view.SizeUtils;

/**
 * The row of effect thumbnails: one square picture per asset path. A click selects the item and
 * tells the listener its path and position.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {

    public interface Listener {
        void onEffectClick(View view, String path, int position);
    }

    private final String[] paths;
    private final Context context;
    private final int itemSize;
    private Listener listener;
    private int selected = 0;

    /**
     * @param height the item size in pixels; 0 or less gives 70dp
     */
    public EffectAdapter(String[] paths, Context context, int height) {
        this.paths = paths;
        this.context = context;
        this.itemSize = height > 0 ? height : SizeUtils.dipToPx(context, 70);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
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
        imageView.setPadding(pad, pad, pad, pad);
        return new Holder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        Bitmap thumb = AssetBitmapLoader.loadThumbnail(context, paths[position], itemSize);
        holder.image.setImageBitmap(thumb);
        holder.image.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                int old = selected;
                selected = pos;
                notifyItemChanged(old);
                notifyItemChanged(pos);
                if (listener != null) {
                    listener.onEffectClick(v, paths[pos], pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView itemView) {
            super(itemView);
            image = itemView;
        }
    }
}
