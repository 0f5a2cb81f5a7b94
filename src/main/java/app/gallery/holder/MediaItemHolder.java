/*
 * Holds the child views of one gallery grid cell so a RecyclerView adapter can bind a media item
 * without searching the view tree again. The constructor looks up all nine fields once, from the
 * item view passed to it.
 */
package app.gallery.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lormeza.neon.photo.editor.R;
import com.dalbetia.whtsapp.view.WaRoundedImageView;

public class MediaItemHolder extends RecyclerView.ViewHolder {

    public WaRoundedImageView thumbImage;
    public WaRoundedImageView overlayImage;
    public WaRoundedImageView selectorImage;
    public ImageView playImage;
    public ImageView shareImage;
    public ImageView downloadImage;
    public LinearLayout actionLayout;
    public LinearLayout selectionLayout;
    public ImageView checkImage;

    /**
     * findViewById returns null when the inflated layout lacks an id. So the item layout must
     * contain all nine ids before any binder dereferences these fields.
     */
    public MediaItemHolder(View view) {
        super(view);
        thumbImage = view.findViewById(R.id.roundedImgThumb);
        selectorImage = view.findViewById(R.id.roundedImgSelector);
        playImage = view.findViewById(R.id.imgPlay);
        overlayImage = view.findViewById(R.id.roundedImgOverlay);
        downloadImage = view.findViewById(R.id.imgDownload);
        shareImage = view.findViewById(R.id.imgShare);
        actionLayout = view.findViewById(R.id.liner_action);
        selectionLayout = view.findViewById(R.id.liner_selection);
        checkImage = view.findViewById(R.id.imgcheck);
    }

}
