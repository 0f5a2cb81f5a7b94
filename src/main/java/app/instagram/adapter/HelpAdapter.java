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

/**
 * Shows help entries as an icon and a name. The details text is always hidden.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {

    public ArrayList<ItemInfo> helpItems;

    /**
     * The list is held by reference, so changes to it show after notifyDataSetChanged.
     */
    public HelpAdapter(ArrayList<ItemInfo> arrayList) {
        this.helpItems = arrayList;
    }

    @Override
    public int getItemCount() {
        return this.helpItems.size();
    }

    @Override
    public void onBindViewHolder(final HelpViewHolder holder, int position) {
        final ItemInfo postModelList = this.helpItems.get(position);

        // getCount carries a drawable resource id here, because it is passed straight to
        // setImageResource.
        holder.helpImage.setImageResource(postModelList.getCount());
        holder.helpname.setText(postModelList.getName());
        holder.txthelpDetails.setVisibility(View.GONE);

    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new HelpViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_instagram_help, viewGroup, false));
    }


    public class HelpViewHolder extends RecyclerView.ViewHolder {

        public ImageView helpImage;
        public TextView helpname, txthelpDetails;

        public HelpViewHolder(View view) {
            super(view);

            helpImage = view.findViewById(R.id.ivHelp);
            helpname = view.findViewById(R.id.tvHelp);
            txthelpDetails = view.findViewById(R.id.txthelpdetails);
        }
    }
}
