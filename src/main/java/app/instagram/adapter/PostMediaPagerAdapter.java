/*
 * Builds one pager page per media item of the saved posts. Each page inflates a preview layout and
 * shows a video marker for videos. It loads the local file with Glide when the file exists and
 * shows a failure layout when it does not. A tap on the preview finds the saved post whose path
 * equals the item's id. It then starts the preview activity with the whole post list as JSON, that
 * post's index, the page position and the page's local path. Pages are keyed by their own view, so
 * destroyItem removes that view and isViewFromObject compares by identity.
 */
package app.instagram.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;

import app.model2.DownloadItem;
import app.model2.MediaItem;

import com.application.MyApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lormeza.neon.photo.editor.R;
import com.google.gson.Gson;
import com.dalbetia.insatgram.activity.InstagramPreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * {@link PagerAdapter} to show the given {@link MediaItem media items} inside a pager.
 */
public class PostMediaPagerAdapter extends PagerAdapter {

    /**
     * The preview image of the last instantiated page.
     */
    public ImageView previewImage;
    /**
     * The video icon of the last instantiated page.
     */
    public ImageView videoIcon;
    /**
     * The layout shown when the media file of the last instantiated page is missing.
     */
    public LinearLayout failedLayout;

    /**
     * One page per item; getCount returns this list's size.
     */
    public ArrayList<MediaItem> mediaItems;

    /**
     * Instance of the interface {@link LayoutInflater} to be able to inflate the layout {@link R.layout#adapter_instagram_media}.
     */
    public LayoutInflater inflater;

    /**
     * The saved posts; a post belongs to a media item when its path equals the item's id.
     */
    public ArrayList<DownloadItem> posts;

    /**
     * The base constructor to instantiate a new {@link PagerAdapter} with the
     * given {@link Context}, media items and download items.
     *
     * @param context    to type {@link Context} to get the system service.
     * @param mediaItems the media items to show, one per page.
     * @param posts      the download items passed to the preview screen.
     */
    public PostMediaPagerAdapter(Context context,
                                 ArrayList<MediaItem> mediaItems, ArrayList<DownloadItem> posts) {
        // The list is kept by reference, so later changes to it reach the pager only through the
        // usual PagerAdapter data-change notification.
        this.mediaItems = mediaItems;
        // The inflater comes from the context given to the constructor, while image loading and
        // clicks use the current activity.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.posts = posts;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the row view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mediaItems.size(); //The page size of view pager decided from here.
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because the view is added to the container explicitly, after its
        // listeners are set.
        View rowView = inflater.inflate(R.layout.adapter_instagram_media, container, false);

        // These fields are overwritten on every instantiateItem, so they point at the most
        // recently created page, which may be a page next to the visible one.
        previewImage = rowView.findViewById(R.id.ivPreviewMedia);
        videoIcon = rowView.findViewById(R.id.ivVideo);
        failedLayout = rowView.findViewById(R.id.lltMediaFailed);


        // Videos use the local video path; other items use the local path.
        String localPath = null;
        // position indexes mediaItems directly, so it must stay below getCount for the list as it
        // is now.
        if (mediaItems.get(position).isVideo()) {
            videoIcon.setVisibility(View.VISIBLE);
            localPath = mediaItems.get(position).getVideoPath();
        } else {
            videoIcon.setVisibility(View.GONE);
            localPath = mediaItems.get(position).getPath();
        }

        // The chosen path must be non-null, because new File(null) throws NullPointerException.
        if (new File(localPath).exists()) {
            failedLayout.setVisibility(View.GONE);
            // Glide is bound to the current activity, which requireNonNull demands be present. The
            // memory cache is skipped, while the disk cache keeps both the source and the decoded
            // result.
            Glide.with(Objects.requireNonNull(MyApplication.getCurrentActivity())).load(new File(localPath)).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(previewImage);
        } else {
            // When the file is missing no image is loaded, but the preview still gets its click
            // listener below.
            failedLayout.setVisibility(View.VISIBLE);
        }

        previewImage.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {

                try {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);

                    Uri uri = FileProvider.getUriForFile(MyApplication.getAppContext(),
                            MyApplication.getAppContext().getPackageName(), new File(mediaItems.get(position).getPath()));
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    viewIntent.setDataAndType(uri, MyApplication.getCurrentActivity().getContentResolver().getType(uri));
                    MyApplication.getCurrentActivity().startActivity(viewIntent);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.no_viewer), Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Copied into an effectively final local so the anonymous listener can capture it.
        String finalLocalPath = localPath;
        previewImage.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {

                // Opens the preview for the post whose path equals this item's id. pos is that
                // post's index in posts, and imgpos is this page's position.
                for (int i = 0; i < posts.size(); i++) {

                    // A post's path is also its row id in DatabaseHelper, which is why it is
                    // compared with the media item's id.
                    if (posts.get(i).getPath().equals(mediaItems.get(position).getId())) {
                        Intent intent = new Intent(MyApplication.getCurrentActivity(), InstagramPreviewActivity.class);
                        Gson gson = new Gson();
                        // The whole post list travels as JSON in the "array" extra, and pos
                        // indexes into it.
                        String json = gson.toJson(posts);
                        Log.e("Apos", ">>>" + i);

                        // s_path is the video path for a video item and the image path otherwise,
                        // as chosen above.
                        intent.putExtra("s_path", finalLocalPath);
                        intent.putExtra("pos", i);
                        intent.putExtra("imgpos", position);
                        intent.putExtra("array", json);

                        // The preview is started from the current activity, not from the context
                        // given to the constructor.
                        MyApplication.getCurrentActivity().startActivity(intent);
                    }
                }
            }
        });

        // The view itself is returned as the page key, so isViewFromObject compares by identity.
        container.addView(rowView);
        return rowView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }



}
