package app.sticker.adapter;

import android.content.Context;
import android.widget.ImageView;

import app.sticker.view.SizeUtils;

/**
 * The row of text background textures, one per drawable id. The clicks are read by a
 * RecyclerItemClickListener on the list; setSelected marks one item (any index outside the list,
 * such as 500, marks none).
 */
public class BgAdapter extends ImageRowAdapter {
    private final int[] drawables;

    public BgAdapter(Context context, int[] drawables) {
        super(context, SizeUtils.dipToPx(context, 45), 500);
        this.drawables = drawables;
    }

    @Override
    protected void bindImage(ImageView image, int position) {
        image.setImageResource(drawables[position]);
    }

    @Override
    public int getItemCount() {
        return drawables == null ? 0 : drawables.length;
    }
}
