/*
 * Handles the Yes button of the delete-post dialog: it removes the post's row from the posts
 * table, deletes the post's image and video files, and removes its media from the grid list. It
 * reaches the adapter through the PostMenuItemListener and PostMenuClickListener chain, using
 * index for the post in postItems and the click listener's position for the tapped grid row.
 */
package app.instagram.adapter;

import android.content.DialogInterface;
import android.widget.Toast;

import app.instagram.database.DatabaseHelper;

import com.application.MyApplication;
import com.lormeza.neon.photo.editor.R;

import java.io.File;

public class DeletePostListener implements DialogInterface.OnClickListener {
    /**
     * Index into the adapter's postItems, chosen by PostMenuItemListener because that post's path
     * matched the tapped media item's id.
     */
    public final int index;
    public final PostMenuItemListener itemListener;

    public DeletePostListener(PostMenuItemListener itemListener, int index) {
        this.itemListener = itemListener;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Opens a fresh writable database on each click, stores it in the adapter's shared field
        // and closes it right after the delete.
        itemListener.clickListener.adapter.database = new DatabaseHelper(MyApplication.getAppContext()).getWritableDatabase();
        // The post's path is the value matched against the id column, the same key the adapter
        // uses to pair media items with posts.
        itemListener.clickListener.adapter.database.execSQL("DELETE FROM posts WHERE id = ?", new Object[]{itemListener.clickListener.adapter.postItems.get(index).getPath()});
        itemListener.clickListener.adapter.database.close();

        // Removes the tapped item first; position - 1 skips the header row at adapter position 0.
        itemListener.clickListener.adapter.mediaItems.remove(itemListener.clickListener.position - 1);

        itemListener.clickListener.adapter.notifyDataSetChanged();
        for (int i = 0; i < itemListener.clickListener.adapter.postItems.get(index).getItems().size(); i++) {
            // Null or empty paths are skipped, so an item with only an image or only a video
            // deletes just that one file.
            if (itemListener.clickListener.adapter.postItems.get(index).getItems().get(i).getPath() != null && !itemListener.clickListener.adapter.postItems.get(index).getItems().get(i).getPath().equals("")) {
                (new File(itemListener.clickListener.adapter.postItems.get(index).getItems().get(i).getPath())).delete();
            }
            if (itemListener.clickListener.adapter.postItems.get(index).getItems().get(i).getVideoPath() != null && !itemListener.clickListener.adapter.postItems.get(index).getItems().get(i).getVideoPath().equals("")) {
                (new File(itemListener.clickListener.adapter.postItems.get(index).getItems().get(i).getVideoPath())).delete();
            }
        }

        Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();

        // Then removes every remaining media item of the same post from the grid list, matching by
        // equals.
        itemListener.clickListener.adapter.mediaItems.removeAll(itemListener.clickListener.adapter.postItems.get(index).getItems());
        itemListener.clickListener.adapter.notifyDataSetChanged();
    }
}
