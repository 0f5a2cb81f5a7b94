package app.sticker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * What the editor's grids share: the items are asset paths, and each cell is a view of cellType,
 * reused when the list hands one back and made by newCell otherwise, then bound to its item.
 */
public abstract class AssetGridAdapter<V extends View> extends BaseAdapter {
    protected final Context context;
    protected final String[] paths;
    private final Class<V> cellType;

    protected AssetGridAdapter(Context context, String[] paths, Class<V> cellType) {
        this.context = context;
        this.paths = paths;
        this.cellType = cellType;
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
        V cell = cellType.isInstance(convertView) ? cellType.cast(convertView) : newCell();
        bindCell(cell, position);
        return cell;
    }

    /**
     * A new cell, laid out but showing no item yet.
     */
    protected abstract V newCell();

    /**
     * Shows the item at position in the cell.
     */
    protected abstract void bindCell(V cell, int position);
}
