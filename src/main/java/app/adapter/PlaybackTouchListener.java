/*
 * Shows or hides a row's play/pause button whenever the video view receives a touch event, then
 * posts a HideControlsTask that hides it five seconds later.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class PlaybackTouchListener implements View.OnTouchListener {
    public final MediaPagerAdapter.MediaViewHolder holder;

    public PlaybackTouchListener(final MediaPagerAdapter adapter, final MediaPagerAdapter.MediaViewHolder holder) {
        this.holder = holder;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        holder.playPauseButton.setVisibility(holder.playPauseButton.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        new Handler().postDelayed(new HideControlsTask(this), 5000);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
