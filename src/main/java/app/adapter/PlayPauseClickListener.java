/*
 * Toggles playback of one row's video on click: a playing video is paused and the button shows the
 * play icon, otherwise playback starts and the button shows the pause icon. Each click then posts
 * a HidePlayPauseTask that hides the button five seconds later.
 */
package app.adapter;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.lormeza.neon.photo.editor.R;

public class PlayPauseClickListener implements View.OnClickListener {
    public final MediaPagerAdapter.MediaViewHolder holder;

    public PlayPauseClickListener(final MediaPagerAdapter adapter, final MediaPagerAdapter.MediaViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.videoView.isPlaying()) {
            Log.e("WhatIsIt", "Image");
            holder.videoView.pause();
            holder.playPauseButton.setImageResource(R.drawable.vdo_play);
        } else {
            Log.e("WhatIsIt", "start");
            holder.videoView.start();
            holder.playPauseButton.setImageResource(R.drawable.vdo_pause);
        }
        new Handler().postDelayed(new HidePlayPauseTask(this), 5000);
    }
}
