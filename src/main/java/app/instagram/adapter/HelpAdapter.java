/*
 * Shows help entries in a RecyclerView, each row an image and a name taken from the ItemInfo at
 * the same position. The constructor keeps the given list itself, so later changes to it appear
 * only after a notify call.
 */
package app.instagram.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model3.ItemInfo;

import com.lormeza.neon.photo.editor.R;

import java.util.ArrayList;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {

    public ArrayList<ItemInfo> helpItems;

    public HelpAdapter(ArrayList<ItemInfo> helpItems) {
        this.helpItems = helpItems;
    }

    @Override
    public int getItemCount() {
        return this.helpItems.size();
    }

    @Override
    public void onBindViewHolder(final HelpViewHolder holder, int position) {
        final ItemInfo item = this.helpItems.get(position);

        holder.helpImage.setImageResource(item.getImageResource());
        holder.helpName.setText(item.getName());
        // The details text is hidden on every bind, so a row shows only its image and name.
        holder.helpDetails.setVisibility(View.GONE);

    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself.
        return new HelpViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_instagram_help, viewGroup, false));
    }


    /**
     * Holds the row's three views, looked up once when the row is created so binding doesn't
     * search the layout again.
     */
    public class HelpViewHolder extends RecyclerView.ViewHolder {

        public ImageView helpImage;
        public TextView helpName, helpDetails;

        public HelpViewHolder(View view) {
            super(view);

            helpImage = view.findViewById(R.id.ivHelp);
            helpName = view.findViewById(R.id.tvHelp);
            helpDetails = view.findViewById(R.id.txthelpdetails);
        }
    }
}
