/*
 * Shows a preview grid of at most six saved creations from a list of image paths, with the sixth
 * cell used as a link to the full creations screen instead of a thumbnail. For each position,
 * onBindViewHolder picks whether the card or the "more" layout is visible and loads the path into
 * the thumbnail with Glide. It also wires a click that either opens MyCreationCategory or opens
 * CreationViewerActivity with the path, index and a from-main flag.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.photo.util.ImageUtils;

import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.activity.CreationViewerActivity;
import com.lormeza.neon.photo.editor.activity.MyCreationCategory;

import java.util.ArrayList;

@SuppressLint({"NewApi", "InflateParams"})
public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.CreationHolder> {
    public Context context;
    // Read by position both at bind time and again when a cell is clicked, so the click's extras
    // reflect the list as it is at click time.
    public ArrayList<String> imagePaths;
    public CreationAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public CreationAdapter.CreationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(this.context).inflate(R.layout.raw_template_list, parent, false);
        return new CreationAdapter.CreationHolder(rowView);
    }

    @Override
    public int getItemCount() {
        // Caps the count at six: 10 paths give 6 cells (positions 0–5), 3 paths give 3 cells, and
        // an empty list gives none.
        if (imagePaths.size()>=6){
            return 6;
        }else {
            return imagePaths.size();
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Each position gets its own view type, so RecyclerView only puts a holder back into the
    // position it was created for.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(CreationHolder holder, final int position) {
        final String path = this.imagePaths.get(position);
        // Centre-crops each thumbnail and rounds its corners by a radius that
        // ImageUtils.dipIntToPixels derives from 8.
        RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(ImageUtils.dipIntToPixels(context, 8)));
        // the sixth slot shows the "more" tile instead of a creation
        if (imagePaths.size()>=5&&position==5){
            // Because getItemCount stops at six, position 5 is bound only when there are six or
            // more paths, so this test holds whenever position 5 is shown.
            holder.cardView.setVisibility(View.GONE);
            holder.moreThemeLayout.setVisibility(View.VISIBLE);
        }
        else {
            holder.cardView.setVisibility(View.VISIBLE);
            holder.moreThemeLayout.setVisibility(View.GONE);
            // Visibility is set in both branches, so the cell's state comes only from this bind.
            Glide.with(this.context).load(path).apply(options).into(holder.thumbnail);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same test as the bind to pick the target. With 8 paths, tapping
                // position 5 opens MyCreationCategory, and tapping position 2 opens
                // CreationViewerActivity for the third path.
                if (imagePaths.size()>=5&&position==5){
                    context.startActivity(new Intent(context, MyCreationCategory.class));
                }else{
                    Intent intent = new Intent(context, CreationViewerActivity.class);
                    intent.putExtra("img_path",imagePaths.get(position));
                    // id carries the list index, and isFromMain is always true from this adapter.
                    intent.putExtra("id",position);
                    intent.putExtra("isFromMain",true);
                    context.startActivity(intent);
                }
            }
        });
    }

    public class CreationHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public LinearLayout moreThemeLayout;
        public View rootView;
        public ImageView thumbnail;

        public CreationHolder(View view) {
            super(view);
            this.rootView = view;
            this.cardView = (CardView) view.findViewById(R.id.cardView);
            this.moreThemeLayout = (LinearLayout) view.findViewById(R.id.linMoreTheme);
            this.thumbnail = (ImageView) view.findViewById(R.id.imgtemplate);
        }
    }
}
