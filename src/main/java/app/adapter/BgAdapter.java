/*
 * Binds each background row in three steps: it resets the loader, download icon, use button and
 * progress bar, lets FrameAdapter's binding load the thumbnail, then replaces the row's tap. The
 * tap tries its cases in order. A downloaded item goes straight to applyBackground. Otherwise it
 * needs a network connection, the shared ImageUtils.processing flag to be clear, and a thumbnail
 * already loaded, and only then does downloadFrame start. applyBackground draws into
 * SuitEditorActivity's static effectImageView, so it depends on that screen holding the view.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.model.BgItem;
import app.photo.util.ImageUtils;

import com.Eldero.activity.SuitEditorActivity;
import com.bumptech.glide.Glide;
import com.lormeza.neon.photo.editor.R;

import frame.ui.adapter.FrameAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * The background list of the suit editor: the frame list's horizontal rows, thumbnails and
 * download (one download at a time, shared with the frame list through ImageUtils.processing),
 * but a tap on a downloaded item shows it as the editor's background.
 */
public class BgAdapter extends FrameAdapter {

    public BgAdapter(Context context, ArrayList<BgItem> items) {
        // The string is handed to FrameAdapter as it stands, and the items are the list that
        // frames reads from below.
        super(context, items, "FrameDP");
    }

    @Override
    public void onBindViewHolder(@NonNull final FrameViewHolder holder, int position) {
        final BgItem item = frames.get(position);
        // Rows are recycled across positions here, so the row starts over until its thumbnail
        // arrives.
        holder.loader.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.useButton.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
        // The thumbnail and the icons it shows are the frame list's; its tap is replaced below.
        super.onBindViewHolder(holder, position);

        // This is set after super.onBindViewHolder because a listener set before it would be
        // overwritten by the frame list's own tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A downloaded item needs neither the network nor the download flag, so it is
                // checked first.
                if (item.isDownloaded()) {
                    applyBackground(item);
                } else if (!ImageUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getResources().getString(R.string.internet_not), Toast.LENGTH_SHORT).show();
                } else if (ImageUtils.processing) {
                    Toast.makeText(context, context.getResources().getString(R.string.downloading_msg), Toast.LENGTH_SHORT).show();
                } else if (holder.frameImage.getDrawable() == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.image_loading_msg), Toast.LENGTH_SHORT).show();
                } else {
                    // The flag is raised before the download starts, so a tap on any other row
                    // during the download gets the downloading message instead.
                    ImageUtils.processing = true;
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    // This starts at 0 because a recycled row could still show the progress of an
                    // earlier download.
                    holder.progressView.setProgress(0);
                    downloadFrame(holder, item);
                }
            }
        });
    }

    /** One view type for every row, unlike the frame list, so rows are recycled. */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /** Shows the downloaded image in the suit editor's background view. */
    public void applyBackground(BgItem item) {
        // While the field is null the tap does nothing.
        if (SuitEditorActivity.effectImageView != null) {
            // This loads from the local file, which is why the caller sends only downloaded items
            // here.
            Glide.with(context).load(new File(item.getLocalPath())).into(SuitEditorActivity.effectImageView);
        }
    }
}
