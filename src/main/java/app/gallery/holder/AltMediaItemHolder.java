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
public class AltMediaItemHolder extends RecyclerView.ViewHolder {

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
    public AltMediaItemHolder(View view) {
        super(view);
        thumbImage = (WaRoundedImageView) view.findViewById(R.id.roundedImgThumb);
        selectorImage = (WaRoundedImageView) view.findViewById(R.id.roundedImgSelector);
        playImage = (ImageView) view.findViewById(R.id.imgPlay);
        overlayImage = (WaRoundedImageView) view.findViewById(R.id.roundedImgOverlay);
        checkImage = (ImageView) view.findViewById(R.id.imgcheck);
        selectionLayout = (LinearLayout) view.findViewById(R.id.liner_selection);
        shareImage = (ImageView) view.findViewById(R.id.imgShare);
        deleteImage = (ImageView) view.findViewById(R.id.imgDelete);
        actionLayout = (LinearLayout) view.findViewById(R.id.liner_action);
    }

}
