/*
 * Takes the bucket ids from MyApplication's folder images, sorts them without regard to case, and
 * makes sure the selected folder is one of them. It then builds covers in the same index order, so
 * albumNames.get(i) and covers.get(i) always describe the same album. Binding reads the image
 * count from MyApplication each time and marks the row equal to getSelectedFolder. A tap writes
 * the new selection back to MyApplication before the listener hears of it.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.MyApplication;
import com.bumptech.glide.Glide;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.model.ImageData;
import com.peltania.activity.ImageSelectionActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The picker's folder strip: one entry per bucket id of MyApplication's folder images, shown
 * with the folder name, its first image and its image count. A tap makes that folder the
 * selected one (MyApplication.selectedFolder), whose images the image grid shows.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {

    public final ImageSelectionActivity activity;
    public final MyApplication app;
    /** Bucket ids, in display order. */
    public ArrayList<String> albumNames;
    /** First image of each entry of albumNames, filled by loadAlbums. */
    public ArrayList<ImageData> covers = new ArrayList<>();
    public ItemClickListener<Object> itemClickListener;

    public AlbumAdapter(ImageSelectionActivity activity) {
        this.activity = activity;
        this.app = MyApplication.getInstance();
        // The key set is copied into a new list, so sorting it leaves MyApplication's map alone.
        albumNames = new ArrayList<>(app.getFolderImages().keySet());
        Collections.sort(albumNames, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                // A null key compares equal to every name, so it keeps no fixed place in the
                // order.
                if (s1 != null && s2 != null) {
                    return s1.compareToIgnoreCase(s2);
                }
                return 0;
            }
        });
        // If the stored folder is missing, or none was chosen, the first album in sorted order
        // becomes the selected one. With no albums at all, the selection is left as it was.
        if (!albumNames.contains(app.getSelectedFolder()) && !albumNames.isEmpty()) {
            app.setSelectedFolder(albumNames.get(0));
        }
        // Covers are built only here and in later loadAlbums calls, so they do not follow changes
        // to the folder images on their own.
        loadAlbums();
    }

    /** Rebuilds the covers for the current albumNames. */
    public void loadAlbums() {
        covers = new ArrayList<>();
        for (String bucketId : albumNames) {
            ArrayList<ImageData> images = app.getImagesForFolder(bucketId);
            // An empty folder adds null, which keeps covers the same length as albumNames and
            // aligned with it by index.
            covers.add(images.isEmpty() ? null : images.get(0));
        }
    }

    public void setItemClickListener(ItemClickListener<Object> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_album_item, parent, false);
        return new AlbumHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
        final String bucketId = albumNames.get(position);
        // This guard shows no cover if covers has fallen behind albumNames.
        ImageData cover = position < covers.size() ? covers.get(position) : null;
        int count = app.getImagesForFolder(bucketId).size();

        // The name comes from the cover image, so an empty folder shows a blank name.
        holder.nameView.setText(cover != null && cover.folderName != null ? cover.folderName : "");
        holder.countView.setText(String.valueOf(count));
        if (cover != null) {
            // The thumbnail is used when there is one; otherwise the full image path is loaded.
            Glide.with(activity).load(cover.imageThumbnail != null ? cover.imageThumbnail : cover.imagePath)
                    .centerCrop().into(holder.coverView);
        } else {
            // The image is cleared so a recycled row does not keep another album's cover.
            holder.coverView.setImageDrawable(null);
        }
        boolean selected = bucketId.equals(app.getSelectedFolder());
        holder.selectedMark.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored first and every row rebinds to move the mark, so the
                // listener already sees the new folder through getSelectedFolder.
                app.setSelectedFolder(bucketId);
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, bucketId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return albumNames.size();
    }

    public static class AlbumHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public TextView nameView;
        public TextView countView;
        public View selectedMark;

        public AlbumHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.ivAlbumCover);
            nameView = itemView.findViewById(R.id.tvAlbumName);
            countView = itemView.findViewById(R.id.tvAlbumCount);
            selectedMark = itemView.findViewById(R.id.viewAlbumSelected);
        }
    }
}
