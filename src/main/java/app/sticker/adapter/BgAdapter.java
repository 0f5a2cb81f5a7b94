package app.sticker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.view.SizeUtils;

/**
 * The row of text background textures, one per drawable id. The clicks are read by a
 * RecyclerItemClickListener on the list; setSelected marks one item (any index outside the list,
 * such as 500, marks none).
 */
public class BgAdapter extends RecyclerView.Adapter<BgAdapter.Holder> {
    private final Context context;
    private final int[] drawables;
    private int selected = 500;

    public BgAdapter(Context context, int[] drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        int size = SizeUtils.dipToPx(context, 45);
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
        holder.image.setImageResource(drawables[position]);
        holder.image.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return drawables == null ? 0 : drawables.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView itemView) {
            super(itemView);
            image = itemView;
        }
    }
}
