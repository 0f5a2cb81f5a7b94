/*
 * Grid adapter for saved posts: a header row at position 0 with grid and list buttons, then one
 * row per entry in mediaItems. Each media row finds its post in postItems by comparing the post's
 * path with the media item's id, and uses that post for the avatar, the name text, the preview
 * screen and the popup menu. getItemCount also toggles MainActivitySaverInstagram's static content
 * and empty views, so those must exist before the list is laid out. The public lists and database
 * field are shared with PostMenuClickListener, PostMenuItemListener and DeletePostListener, which
 * change them and call notifyDataSetChanged.
 */
package app.instagram.adapter;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.DownloadItem;
import app.model2.MediaItem;

import com.application.MyApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lormeza.neon.photo.editor.R;
import com.google.gson.Gson;
import com.dalbetia.insatgram.activity.InstagramPreviewActivity;
import com.dalbetia.insatgram.activity.MainActivitySaverInstagram;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Objects;

public class InstagramPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until DeletePostListener opens it for a delete and closes it again afterwards.
     */
    public SQLiteDatabase database;
    /**
     * Saved posts; each post's path is the key that media items' ids refer to.
     */
    public ArrayList<DownloadItem> postItems;
    /**
     * Media shown in the grid; adapter position p maps to index p - 1 because of the header.
     */
    public ArrayList<MediaItem> mediaItems;
    /**
     * Set through setHeaderListener; the header's list button calls it, so it must be set before
     * that button is tapped.
     */
    public HeaderClickListener headerListener;

    public InstagramPostAdapter(ArrayList<DownloadItem> postItems, ArrayList<MediaItem> mediaItems) {
        this.postItems = postItems;
        this.mediaItems = mediaItems;
    }

    // Makes the popup menu show its item icons through the hidden mPopup helper.
    public static void forceShowPopupIcons(PopupMenu popupMenu) {
        try {
            // Searches PopupMenu's own declared fields by name; any reflection failure is printed
            // and the menu is left unchanged.
            for (Field declaredField : popupMenu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(declaredField.getName())) {
                    declaredField.setAccessible(true);
                    Object popupHelper = declaredField.get(popupMenu);
                    // Looks the method up on the helper's runtime class and calls
                    // setForceShowIcon(true) on it.
                    Class.forName(popupHelper.getClass().getName()).getMethod("setForceShowIcon", Boolean.TYPE).invoke(popupHelper, Boolean.TRUE);
                    return;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        Log.e("Media size", ">>>" + mediaItems.size());
        // Runs on every count query, so the empty views show exactly while mediaItems is empty.
        if (mediaItems.size() > 0) {
            MainActivitySaverInstagram.contentView.setVisibility(View.VISIBLE);
            MainActivitySaverInstagram.emptyView.setVisibility(View.GONE);
            MainActivitySaverInstagram.emptyLayout.setVisibility(View.GONE);
            MainActivitySaverInstagram.contentLayout.setVisibility(View.VISIBLE);


        } else {
            MainActivitySaverInstagram.contentView.setVisibility(View.GONE);
            MainActivitySaverInstagram.contentLayout.setVisibility(View.GONE);
            MainActivitySaverInstagram.emptyView.setVisibility(View.VISIBLE);
            MainActivitySaverInstagram.emptyLayout.setVisibility(View.VISIBLE);
        }
        // One extra row for the header.
        return mediaItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and 1 a media row; onCreateViewHolder uses the same codes.
        return isHeaderPosition(position) ? 0 : 1;
    }

    public final boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof PostViewHolder) {
            String path;

            // Videos are shown from their video file, other items from their image path.
            if (mediaItems.get(position - 1).isVideo()) {
                path = mediaItems.get(position - 1).getVideoPath();
            } else {
                path = mediaItems.get(position - 1).getPath();
            }
            final String finalPath = path;
            File file = new File(finalPath);
            // A missing file shows the failed layout instead, and no menu listener is attached in
            // that case.
            if (file.exists()) {


                PostViewHolder postViewHolder = (PostViewHolder) viewHolder;

                // The file is cached on disk by Glide but kept out of the memory cache.
                Glide.with(Objects.requireNonNull(MyApplication.getCurrentActivity()))
                        .load(new File(finalPath))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .into(postViewHolder.photoView);
                postViewHolder.failedLayout.setVisibility(View.GONE);
                // Every post whose path matches sets the avatar and name, so with several matches
                // the last one wins.
                for (int i = 0; i < this.postItems.size(); i++) {
                    if (this.postItems.get(i).getPath().equals(this.mediaItems.get(position - 1).getId())) {
                        Glide.with(Objects.requireNonNull(MyApplication.getCurrentActivity()))
                                .load(this.postItems.get(i).getThumbnail())
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(1000))).
                                into(postViewHolder.profileImage);

                        // The post's url is the text shown in the user-name view.
                        postViewHolder.userNameView.setText(this.postItems.get(i).getUrl());
                    }
                }

                if (mediaItems.get(position - 1).isVideo()) {
                    postViewHolder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    postViewHolder.videoIcon.setVisibility(View.GONE);

                }

                // The listener captures this position and path at bind time.
                postViewHolder.moreButton.setOnClickListener(new PostMenuClickListener(InstagramPostAdapter.this, postViewHolder, position, finalPath));
            } else {
                PostViewHolder postViewHolder = (PostViewHolder) viewHolder;
                postViewHolder.failedLayout.setVisibility(View.VISIBLE);
            }
            ((PostViewHolder) viewHolder).photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < postItems.size(); i++) {
                        if (postItems.get(i).getPath().equals(mediaItems.get(position - 1).getId())) {
                            Intent intent = new Intent(MyApplication.getCurrentActivity(), InstagramPreviewActivity.class);
                            // The whole post list goes to the preview as JSON, with the matching
                            // post's index and the item's index within that post's items, which is
                            // -1 when indexOf finds no equal item.
                            String json = new Gson().toJson(postItems);
                            Log.e("Apos", ">>>" + i);
                            intent.putExtra("s_path", finalPath);
                            intent.putExtra("pos", i);
                            intent.putExtra("imgpos", postItems.get(i).getItems().indexOf(mediaItems.get(position - 1)));
                            intent.putExtra("array", json);
                            MyApplication.getCurrentActivity().startActivity(intent);
                        }
                    }
                }
            });
        } else if (viewHolder instanceof HeaderViewHolder) {

            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;

            headerViewHolder.listButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headerListener.onToggle();
                }
            });
            // The grid button is always drawn as selected, since this adapter shows the grid
            // layout.
            headerViewHolder.gridButton.setBackgroundResource(R.drawable.insta_view_type_grid_select_bg);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == 1) {
            return new PostViewHolder(

                    LayoutInflater.from(viewGroup.getContext()).
                            inflate(R.layout.adapter_instagram_grid_post, viewGroup, false));
        }
        if (viewType == 0) {
            return new HeaderViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).
                            inflate(
                                    R.layout.adapter_instagram_header_post_grid_, viewGroup, false));
        }
        // Any other code throws, since getItemViewType returns only 0 or 1.
        throw new RuntimeException("There is no type that matches the type " + viewType + "!");
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public InstagramPostAdapter setHeaderListener(HeaderClickListener headerListener) {
        this.headerListener = headerListener;
        return this;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView gridIcon, listIcon;
        public LinearLayout gridButton, listButton;

        public HeaderViewHolder(View view) {
            super(view);
            gridButton = view.findViewById(R.id.lltGrid);
            listButton = view.findViewById(R.id.lltList);

            gridIcon = view.findViewById(R.id.ivGrid);
            listIcon = view.findViewById(R.id.ivList);
        }
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoView;
        public ImageView videoIcon;
        public LinearLayout failedLayout;
        public ImageView profileImage;
        public TextView userNameView;
        public ImageView moreButton;

        public PostViewHolder(View view) {
            super(view);
            photoView = view.findViewById(R.id.ivPreviewMedia);
            videoIcon = view.findViewById(R.id.ivVideo);
            failedLayout = view.findViewById(R.id.lltMediaFailed);
            profileImage = view.findViewById(R.id.ivUserProfile);
            userNameView = view.findViewById(R.id.tvUserName);
            moreButton = view.findViewById(R.id.ivMore);

        }
    }

    /**
     * Called when the header's list button is tapped.
     */
    public interface HeaderClickListener {
        void onToggle();
    }

}
