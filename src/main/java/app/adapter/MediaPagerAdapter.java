/*
 * Binds a list of media items to full-page rows, showing each one either in a video player or,
 * through Glide, as a still image, chosen by the file extension of its source path. Video rows
 * request playback on bind, resize the player to fit its container once the media is prepared, and
 * attach a touch listener and a click listener that toggle the play/pause button and hide it again
 * five seconds later. The shared playingHolder field records the row whose video last started
 * after preparing; a newly prepared video pauses that row first, and binding an image row pauses
 * it and clears the record.
 */
package app.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import app.model3.VideoItem;

import com.bumptech.glide.Glide;

import com.lormeza.neon.photo.editor.R;

import java.util.ArrayList;

public class MediaPagerAdapter extends RecyclerView.Adapter<MediaPagerAdapter.MediaViewHolder> {
    public Context context;
    public MediaController mediaController;
    /**
     * Backing list read by position; the constructor keeps the caller's list object rather than a
     * copy.
     */
    public ArrayList<VideoItem> items;
    /**
     * Row whose video was most recently prepared and started, or null after an image row is bound;
     * the anonymous listeners read and write it through the static accessors below.
     */
    public MediaViewHolder playingHolder;

    public MediaPagerAdapter(Context context, ArrayList<VideoItem> items) {
        this.context = context;
        this.items = items;
    }


    // Create new views
    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.play_video_viewpager_item, parent, false);

        MediaViewHolder viewHolder = new MediaViewHolder(itemView);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only hands a holder back to a row
        // at the same position.
        return position;
    }


    @Override
    public void onBindViewHolder(MediaViewHolder holder, final int position) {
        final VideoItem item = items.get(position);


        // The lowercased path decides the branch: "Clip.MP4" becomes "clip.mp4" and matches "mp4",
        // while "photo.jpg" matches none and falls to the image branch; gif files go to the video
        // player too.
        if (item.getSourcePath().toLowerCase().endsWith("mp4") ||
                item.getSourcePath().toLowerCase().endsWith("mkv") ||
                item.getSourcePath().toLowerCase().endsWith("mov") ||
                item.getSourcePath().toLowerCase().endsWith("gif") ||
                item.getSourcePath().toLowerCase().endsWith("3gp") ||
                item.getSourcePath().toLowerCase().endsWith("avi") ||
                item.getSourcePath().toLowerCase().endsWith("flv")) {

            Log.e("WhatIsIt", "Video");

            holder.videoContainer.setVisibility(View.VISIBLE);
            holder.photoContainer.setVisibility(View.GONE);

            mediaController = new MediaController(context, false);
            mediaController.setAnchorView(holder.videoView);
            Uri uri = Uri.parse(item.getSourcePath());

            holder.videoView.setMediaController(null);
            holder.videoView.setVideoURI(uri);
            holder.videoView.requestFocus();
            holder.videoView.start();

            holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d("aaaaa", "err");
                    return false;
                }
            });

            // Runs once the media is ready and its real width and height are known, which is why
            // the fit calculation has to wait until here.
            holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // pause the previously playing video before starting this one

                    if (playingHolder != null) {
                        getPlayingHolder(MediaPagerAdapter.this).videoView.pause();
                    }

                    Log.e("WhatIsIt", "onPrepared");

                    // Adjust the size of the video
                    // so it fits on the screen
                    float videoProportion = (float) mp.getVideoWidth() / mp.getVideoHeight();

                    // Uses the container's size from its last layout pass; if both are still 0,
                    // the ratio is NaN, the comparison below fails and the else branch sets the
                    // player to 0x0.
                    int screenWidth = holder.videoContainer.getMeasuredWidth();
                    int screenHeight = holder.videoContainer.getMeasuredHeight();
                    float screenProportion = (float) screenWidth / screenHeight;
                    ViewGroup.LayoutParams lp = holder.videoView.getLayoutParams();

                    // Fit example: a 1920x1080 video (ratio 1.78) in a 1080x1920 container
                    // (0.5625) is wider, so it gets width 1080 and height 1080/1.78 = 607; a
                    // 480x960 video (0.5) is narrower, so it gets height 1920 and width 0.5*1920 =
                    // 960.
                    if (videoProportion > screenProportion) {
                        lp.width = screenWidth;
                        lp.height = (int) (screenWidth / videoProportion);
                    } else {
                        lp.width = (int) (videoProportion * screenHeight);
                        lp.height = screenHeight;
                    }
                    holder.videoView.setLayoutParams(lp);


                    // Playback starts after the layout change, then this row is recorded so the
                    // next prepared video or bound image pauses it.
                    holder.videoView.start();
                    setPlayingHolder(MediaPagerAdapter.this, holder);

                    holder.playPauseButton.setImageResource(R.drawable.vdo_pause);
                }
            });

            holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    // The button is shown with the play icon so a click can restart playback; no
                    // hide task is posted here, so it stays visible.
                    if (holder.videoView != null) {
                        holder.playPauseButton.setVisibility(View.VISIBLE);
                        holder.playPauseButton.setImageResource(R.drawable.vdo_play);
                    }
                }
            });

            // Fresh listeners are bound to this holder on every bind; both toggle the play/pause
            // button and post a hide five seconds later.
            holder.videoView.setOnTouchListener(new PlaybackTouchListener(this, holder));
            holder.playPauseButton.setOnClickListener(new PlayPauseClickListener(this, holder));

            // Hides the button five seconds after binding; the no-argument Handler posts to the
            // binding thread's looper, the main thread here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.playPauseButton.setVisibility(View.GONE);
                }
            }, 5000);


        } else {
            Log.e("WhatIsIt", "Image");

            // Switching to an image pauses whichever row was last playing, then this row's own
            // player.
            if (playingHolder != null) {
                getPlayingHolder(this).videoView.pause();
            }

            if (holder.videoView != null) {
                Log.e("WhatIsIt", "not null");
                holder.videoView.pause();
            }

            // With no record left, the next prepared video has nothing to pause.
            playingHolder = null;

            holder.videoContainer.setVisibility(View.GONE);
            holder.photoContainer.setVisibility(View.VISIBLE);

            // Load the photo into the image view
            Glide.with(context).load(item.getSourcePath()).into(holder.photoView);



        }
    }

    /**
     * Holds the views of one row; onBindViewHolder shows one container and hides the other.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public VideoView videoView;
        public ImageView photoView;

        public ImageView playPauseButton;
        public RelativeLayout videoContainer, photoContainer;

        public MediaViewHolder(View v) {
            super(v);

            this.videoView = v.findViewById(R.id.videoPlayer);
            this.playPauseButton = v.findViewById(R.id.imgPlayPause);
            this.photoView = v.findViewById(R.id.imgPhoto);
            this.videoContainer = v.findViewById(R.id.rltVideoView);
            this.photoContainer = v.findViewById(R.id.rltImgView);
        }


    }

    /**
     * Static accessors used from the anonymous listeners to read and replace playingHolder; the
     * setter returns the holder it stored.
     */
    public static MediaViewHolder getPlayingHolder(MediaPagerAdapter mediaPagerAdapter) {
        return mediaPagerAdapter.playingHolder;
    }

    public static MediaViewHolder setPlayingHolder(MediaPagerAdapter mediaPagerAdapter, MediaViewHolder mediaViewHolder) {
        mediaPagerAdapter.playingHolder = mediaViewHolder;
        return mediaViewHolder;
    }

}
