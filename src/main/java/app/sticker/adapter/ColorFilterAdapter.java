package app.sticker.adapter;

import android.content.Context;
import android.widget.ImageView;

import app.sticker.view.SizeUtils;

/**
 * The row of overlays: one thumbnail per key, each key being the name of a drawable. The clicks
 * are read by a RecyclerItemClickListener on the list; setSelected marks one item (-1 none).
 */
public class ColorFilterAdapter extends ImageRowAdapter {
    private final String[] keys;

    public ColorFilterAdapter(Context context, String[] keys) {
        super(context, SizeUtils.dipToPx(context, 60), -1);
        this.keys = keys;
    }

    @Override
    protected void bindImage(ImageView image, int position) {
        int id = context.getResources().getIdentifier(keys[position], "drawable", context.getPackageName());
        if (id != 0) {
            image.setImageResource(id);
        } else {
            image.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return keys == null ? 0 : keys.length;
    }
}
