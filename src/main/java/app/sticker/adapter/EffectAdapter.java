package app.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.graphics.AssetBitmapLoader;
import app.sticker.view.SizeUtils;

/**
 * The row of effect thumbnails: one square picture per asset path. A click selects the item and
 * tells the listener its path and position.
 */
public class EffectAdapter extends ImageRowAdapter {

    public interface Listener {
        void onEffectClick(View view, String path, int position);
    }

    private final String[] paths;
    private Listener listener;

    /**
     * @param height the item size in pixels; 0 or less gives 70dp
     */
    public EffectAdapter(String[] paths, Context context, int height) {
        super(context, height > 0 ? height : SizeUtils.dipToPx(context, 70), 0);
        this.paths = paths;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        super.onBindViewHolder(holder, position);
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
    protected void bindImage(ImageView image, int position) {
        Bitmap thumb = AssetBitmapLoader.loadThumbnail(context, paths[position], itemSize);
        image.setImageBitmap(thumb);
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.length;
    }
}
