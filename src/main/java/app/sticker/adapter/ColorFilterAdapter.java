package app.sticker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.view.SizeUtils;

/**
 * The row of overlays: one thumbnail per key, each key being the name of a drawable. The clicks
 * are read by a RecyclerItemClickListener on the list; setSelected marks one item (-1 none).
 */
public class ColorFilterAdapter extends RecyclerView.Adapter<ColorFilterAdapter.Holder> {
    private final Context context;
    private final String[] keys;
    private int selected = -1;

    public ColorFilterAdapter(Context context, String[] keys) {
        this.context = context;
        this.keys = keys;
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        int size = SizeUtils.dipToPx(context, 60);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        int margin = SizeUtils.dipToPx(context, 3);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int pad = SizeUtils.dipToPx(context, 2);
        imageView.setPadding(pad, pad, pad, pad);
        return new Holder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        int id = context.getResources().getIdentifier(keys[position], "drawable", context.getPackageName());
        if (id != 0) {
            holder.image.setImageResource(id);
        } else {
            holder.image.setImageDrawable(null);
        }
        holder.image.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return keys == null ? 0 : keys.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView itemView) {
            super(itemView);
            image = itemView;
        }
    }
}
