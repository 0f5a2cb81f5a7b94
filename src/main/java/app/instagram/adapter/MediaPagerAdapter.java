package app.instagram.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.application.MyApplication;
import com.bumptech.glide.Glide;
import com.lormeza.neon.photo.editor.R;

import app.model2.MediaItem;

import java.io.File;
import java.util.ArrayList;

/**
 * One page per MediaItem: a video page plays the file at getPath(), an image page loads the file
 * at getPath(). The page view itself is the key returned from instantiateItem.
 */
public class MediaPagerAdapter extends PagerAdapter {

    public ArrayList<MediaItem> mediaItems;
    public LinearLayout failedLayout;
    public ImageView previewImage;
    public LayoutInflater inflater;

    /**
     * These are static and hold the views of the visible page: setPrimaryItem moves them to each
     * page the pager shows, and the preview screen pauses and resumes that page's video through
     * them. The listeners of a page act on that page's own views.
     */
    public static VideoView videoView;
    public static ImageView playIcon;

    public MediaPagerAdapter(Context context, ArrayList<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Always one page per entry in mediaItems. An empty list gives no pages.
     */
    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View imageLayout = inflater.inflate(R.layout.adapter_instagram, container, false);

        previewImage = imageLayout.findViewById(R.id.ivPreviewMedia);
        // This page's own views, which its listeners below capture; they hide the static fields.
        final ImageView playIcon = imageLayout.findViewById(R.id.ivVideo);
        failedLayout = imageLayout.findViewById(R.id.lltMediaFailed);
        final VideoView videoView = imageLayout.findViewById(R.id.vvPreviewMedia);

        String url;
        if(mediaItems.get(position).isVideo()){
            url = mediaItems.get(position).getThumbnailPath();
            Log.e("Videourltrrrrr", ">>>"+mediaItems.get(position).isVideo());
            videoView.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.GONE);
            // The video is loaded only if the file exists. Otherwise the video view stays visible
            // but empty.
            File imgFile = new File(mediaItems.get(position).getPath());
            if (imgFile.exists()) {
                Log.e("Videourl", ">>>"+ Uri.parse(mediaItems.get(position).getPath()));
                File mediaFile = new File(mediaItems.get(position).getPath());
                videoView.setVideoPath(mediaFile+"");
                playIcon.setVisibility(View.VISIBLE);
                // Shows the play icon: the video starts only once its page is the visible one
                // (setPrimaryItem), so pages built ahead of time stay silent.
                playIcon.setImageResource(R.drawable.vdo_play);
            }
        }
        else{
            url = mediaItems.get(position).getPath();
            playIcon.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            File imgFile = new File(url);
            if (imgFile.exists()) {
                // If the image file is missing, the preview stays visible with nothing loaded into
                // it.
                Glide.with(MyApplication.getInstance()).load(new File(url)).into(previewImage);
            }
        }

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playIcon!=null) {
                    playIcon.setVisibility(View.VISIBLE);
                    playIcon.setImageResource(R.drawable.vdo_play);//change icon pause -> play
                }
            }
        });
        // Returning false leaves the touch unconsumed, so the VideoView still handles it.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (playIcon.getVisibility() == View.GONE) {

                    playIcon.setVisibility(View.VISIBLE);
                    
                } else {

                    playIcon.setVisibility(View.GONE);

                }
                // Every touch schedules its own 5000 ms hide, and earlier ones are never
                // cancelled. The icon can therefore vanish less than 5 s after the latest touch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playIcon.setVisibility(View.GONE);
                    }
                }, 5000
                );
                return false;
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback, and the icon shows the action the next tap will take.
                if(videoView.isPlaying()){
                    Log.e("WhatIsIt", "Image");
                    videoView.pause();
                    playIcon.setImageResource(R.drawable.vdo_play);
                }
                else{
                    Log.e("WhatIsIt", "start");
                    videoView.start();
                    playIcon.setImageResource(R.drawable.vdo_pause);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playIcon.setVisibility(View.GONE);
                    }
                }, 5000
                );

            }
        });
        // Hides the icon 5000 ms after the page is built, whether or not the user touched it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playIcon.setVisibility(View.GONE);
            }
        }, 5000
        );


        container.addView(imageLayout);
        return imageLayout;
    }

    /**
     * The pager calls this with the visible page, again on every layout. When that page changes,
     * the video of the page left behind pauses, the static fields move to the new page's views,
     * and a video page starts playing.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        VideoView pageVideo = ((View) object).findViewById(R.id.vvPreviewMedia);
        if (pageVideo == videoView) {
            return;
        }
        if (videoView != null) {
            videoView.pause();
            playIcon.setImageResource(R.drawable.vdo_play);
        }
        videoView = pageVideo;
        playIcon = ((View) object).findViewById(R.id.ivVideo);
        if (mediaItems.get(position).isVideo()) {
            playIcon.setImageResource(R.drawable.vdo_pause);
            videoView.start();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as the key, so a page matches only its own view.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
