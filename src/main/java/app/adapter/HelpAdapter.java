/*
 * Shows a list of ItemInfo entries in a RecyclerView, with one adapter_instagram_help row per
 * entry. The constructor keeps the list it is given, not a copy, so getItemCount and binding see
 * later changes to it, but the adapter must still be notified of them. Each bind loads the item's
 * image resource into ivHelp through Glide and puts the item's name in tvHelp.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.MyApplication;
import com.lormeza.neon.photo.editor.R;

import app.model3.ItemInfo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {

    public ArrayList<ItemInfo> list;

    public class HelpViewHolder extends RecyclerView.ViewHolder {

        public TextView txthelpdetails;
        public ImageView ivHelp;
        public TextView tvHelp;

        public HelpViewHolder(View view) {
            super(view);
            ivHelp = view.findViewById(R.id.ivHelp);
            tvHelp = view.findViewById(R.id.tvHelp);
            txthelpdetails = view.findViewById(R.id.txthelpdetails);
        }
    }

    public HelpAdapter(ArrayList<ItemInfo> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new HelpViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_instagram_help, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(HelpViewHolder helpViewHolder, int position) {
        ItemInfo itemInfo = this.list.get(position);
        // Glide is bound to the application instance here, not to the row or its activity, so a
        // pending load is not cancelled when that activity stops.
        Glide.with(MyApplication.getInstance()).load(itemInfo.getImageResource()).into(helpViewHolder.ivHelp);
        helpViewHolder.tvHelp.setText(itemInfo.getName());
    }
}
