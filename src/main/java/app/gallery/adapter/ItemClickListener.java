/*
 * In the gallery adapters T is Object, and the item passed is a bucket id, an ImageData or a slot
 * index.
 */
package app.gallery.adapter;

import android.view.View;

/**
 * Told after a row of a gallery list was tapped and the adapter has applied the tap.
 */
public interface ItemClickListener<T> {

    void onItemClick(View view, T item);
}
