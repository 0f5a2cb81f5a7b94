/*
 * Lays out a grid of fixed-size cells, one per asset path, and fills each cell by decoding a
 * reduced thumbnail of that asset whenever the cell is bound.
 */
package app.sticker.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

import app.sticker.graphics.AssetBitmapLoader;
import app.sticker.view.SizeUtils;

/**
 * The sticker grid of one category: a square thumbnail per asset path; the items are the paths.
 */
public class StickerGridAdapter extends AssetGridAdapter<ImageView> {
    private final int size;

    public StickerGridAdapter(Context context, String[] paths) {
        super(context, paths, ImageView.class);
        // 70dp in pixels, used both as the cell's side and as the thumbnail target, so the decoded
        // picture is never much smaller than its cell.
        this.size = SizeUtils.dipToPx(context, 70);
    }

    @Override
    protected ImageView newCell() {
        ImageView imageView = new ImageView(context);
        // AbsListView layout params, because the grid's cells are children of an AbsListView.
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int pad = SizeUtils.dipToPx(context, 6);
        imageView.setPadding(pad, pad, pad, pad);
        return imageView;
    }

    @Override
    protected void bindCell(ImageView imageView, int position) {
        // Decoded synchronously on each bind; an unreadable asset gives null, which clears the
        // cell's image.
        imageView.setImageBitmap(AssetBitmapLoader.loadThumbnail(context, paths[position], size));
    }
}
