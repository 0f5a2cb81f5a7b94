/*
 * Shows each saved image path as a Glide preview and runs a selection mode whose state lives in
 * MyCreationActivity's static selectedPositions list. A long press adds the position and calls
 * enterSelectionMode. While the list is not empty, a tap on a preview adds its position, and a tap
 * on the row's select button removes it; the button emptying the list calls exitSelectionMode.
 * With the list empty, a tap opens CreationViewerActivity for that path and finishes the list
 * screen.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.activity.CreationViewerActivity;
import com.lormeza.neon.photo.editor.activity.MyCreationActivity;

import java.util.ArrayList;

/**
 * Grid of saved creations for MyCreationActivity. Clicks cast the context to that activity.
 */
@SuppressLint({"NewApi", "InflateParams"})
public class MyCreationAdapter extends RecyclerView.Adapter<MyCreationAdapter.CreationViewHolder> {

    // The constructor replaces this list with the caller's list, so later changes the caller makes
    // show up after a notify.
    public ArrayList<String> paths = new ArrayList<String>();
    public Context context;

    public MyCreationAdapter(Context appContext, ArrayList<String> arrayList) {
        new ArrayList<String>();
        context = appContext;
        LayoutInflater.from(appContext);
        paths = arrayList;
        // Together with getItemId, this makes each row's id its position, so an id follows the
        // slot and not the image.
        setHasStableIds(true);
    }

    public static Context getContext(MyCreationAdapter adapter) {
        return adapter.context;
    }

    // This returns a raw list; the click handler casts the element back to String.
    public static ArrayList getPaths(MyCreationAdapter adapter) {
        return adapter.paths;
    }

    @Override
    public CreationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.open_gallery_adapter, parent, false);
        return new CreationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a row's view is never reused for another
        // position.
        return position;
    }

    @Override
    public void onBindViewHolder(final CreationViewHolder holder, final int position) {
        String currentPath = paths.get(position);
        Glide.with(context).load(currentPath)
                .into(holder.previewImage);
        holder.previewImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no selection, a tap opens this image in the viewer and closes the list
                // screen. "id" carries the grid position and "isFromMain" is false here.
                if (MyCreationActivity.selectedPositions.size() == 0) {
                    Intent intent = new Intent(MyCreationAdapter.getContext(MyCreationAdapter.this), CreationViewerActivity.class);
                    intent.putExtra("img_path", (String) MyCreationAdapter.getPaths(MyCreationAdapter.this).get(position));
                    intent.putExtra("id", position);
                    intent.putExtra("isFromMain", false);
                    // The viewer is started from the tapped view's context before the list screen
                    // finishes.
                    v.getContext().startActivity(intent);
                    ((MyCreationActivity)MyCreationAdapter.getContext(MyCreationAdapter.this)).finish();
                    return;
                }
                // In selection mode a tap adds the position once.
                holder.selectButton.setVisibility(View.VISIBLE);
                if (!MyCreationActivity.selectedPositions.contains(position))
                    MyCreationActivity.selectedPositions.add(position);
            }
        });
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.selectButton.setVisibility(View.GONE);
                // Drops entries equal to this position. The list is static on MyCreationActivity
                // and shared by every row.
                for (int i = 0; i < MyCreationActivity.selectedPositions.size(); i++) {
                    // The entries are Integer, so remove(i) below removes by index, not by value.
                    if (position == MyCreationActivity.selectedPositions.get(i).intValue()) {
                        MyCreationActivity.selectedPositions.remove(i);
                        // Stepping back keeps the loop from skipping the entry that moves into
                        // slot i after the removal.
                        i--;
                    }
                }
                // Every row rebinds, which also re-installs the listeners with their captured
                // positions.
                MyCreationAdapter.this.notifyDataSetChanged();
                // Removing the last entry ends selection mode.
                if (MyCreationActivity.selectedPositions.size() == 0) {
                    ((MyCreationActivity)MyCreationAdapter.getContext(MyCreationAdapter.this)).exitSelectionMode();
                }
            }
        });
        holder.previewImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press enters selection mode, starting with this position.
                if (!MyCreationActivity.selectedPositions.contains(position))
                    MyCreationActivity.selectedPositions.add(position);
                holder.selectButton.setVisibility(View.VISIBLE);
                ((MyCreationActivity)MyCreationAdapter.getContext(MyCreationAdapter.this)).enterSelectionMode(position);
                // Returning true consumes the long press, so the tap listener does not also fire
                // for the same touch.
                return true;
            }
        });
    }


    public class CreationViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;
        public ImageButton selectButton;

        public CreationViewHolder(View view) {
            super(view);
            // Both views must exist in open_gallery_adapter, because the listeners above use them
            // without a null check.
            previewImage = (ImageView) view.findViewById(R.id.gallery_image_preview_item);
            selectButton = (ImageButton) view.findViewById(R.id.imgbtn_select);

        }
    }

}
