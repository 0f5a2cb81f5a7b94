/*
 * Hides the play/pause button of the row that a PlayPauseClickListener watches; that listener
 * posts this task five seconds after each click.
 */
package app.adapter;

import android.view.View;

public class HidePlayPauseTask implements Runnable {
    public final PlayPauseClickListener listener;

    public HidePlayPauseTask(PlayPauseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.holder.playPauseButton.setVisibility(View.GONE);
    }
}
