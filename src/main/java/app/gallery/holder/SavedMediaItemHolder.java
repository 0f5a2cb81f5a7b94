/*
 * Does nothing but find a row's views once, when the holder is built. The adapter using it then
 * binds through these fields without any further findViewById calls.
 */
package app.gallery.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lormeza.neon.photo.editor.R;
import com.dalbetia.whtsapp.view.WaRoundedImageView;

/**
 * Same view ids as MediaItemHolder except that imgDelete takes the place of imgDownload, so it
 * needs a layout containing imgDelete.
 */
public class SavedMediaItemHolder extends RecyclerView.ViewHolder {

    public WaRoundedImageView thumbImage;
    public WaRoundedImageView overlayImage;
    public WaRoundedImageView selectorImage;
    public ImageView playImage;
    public ImageView shareImage;
    public ImageView deleteImage;
    public LinearLayout actionLayout;
    public LinearLayout selectionLayout;
    public ImageView checkImage;

    /**
     * A missing id leaves its field null, and a view of another type fails the cast while the
     * holder is being built.
     */
    public SavedMediaItemHolder(View view) {
        super(view);
        thumbImage = view.findViewById(R.id.roundedImgThumb);
        selectorImage = view.findViewById(R.id.roundedImgSelector);
        playImage = view.findViewById(R.id.imgPlay);
        overlayImage = view.findViewById(R.id.roundedImgOverlay);
        checkImage = view.findViewById(R.id.imgcheck);
        selectionLayout = view.findViewById(R.id.liner_selection);
        shareImage = view.findViewById(R.id.imgShare);
        // A layout that has imgDownload but no imgDelete leaves this field null.
        deleteImage = view.findViewById(R.id.imgDelete);
        actionLayout = view.findViewById(R.id.liner_action);
    }

}
