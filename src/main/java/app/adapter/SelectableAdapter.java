/*
 * The selection is kept by position in the adapter's current list, so a tab can toggle, count and
 * clear it, and load fresh VideoItems without building a new adapter.
 */
package app.adapter;

import app.model3.VideoItem;

import java.util.ArrayList;

/**
 * What a status tab asks of its grid adapter (VideoAdapter, StatusAdapter): the selection kept by
 * position, and reloading the list in place.
 */
public interface SelectableAdapter {
    void toggleSelection(int position);

    int getSelectedCount();

    void clearSelection();

    void replaceItems(ArrayList<VideoItem> items);
}
