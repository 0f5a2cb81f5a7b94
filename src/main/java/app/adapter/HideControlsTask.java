/*
 * Hides the play/pause button of the row that a PlaybackTouchListener watches; that listener posts
 * this task five seconds after each touch.
 */
package app.adapter;

import android.view.View;

public class HideControlsTask implements Runnable {
    public final PlaybackTouchListener listener;

    public HideControlsTask(PlaybackTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.holder.playPauseButton.setVisibility(View.GONE);
    }
}
