package app.sticker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.sticker.graphics.AssetBitmapLoader;
import app.sticker.view.SizeUtils;

/**
 * The sticker grid of one category: a square thumbnail per asset path; the items are the paths.
 */
public class StickerGridAdapter extends BaseAdapter {
    private final Context context;
    private final String[] paths;
    private final int size;

    public StickerGridAdapter(Context context, String[] paths) {
        this.context = context;
        this.paths = paths;
        this.size = SizeUtils.dipToPx(context, 70);
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.length;
    }

    @Override
    public Object getItem(int position) {
        return paths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int pad = SizeUtils.dipToPx(context, 6);
            imageView.setPadding(pad, pad, pad, pad);
        }
        imageView.setImageBitmap(AssetBitmapLoader.loadThumbnail(context, paths[position], size));
        return imageView;
    }
}
