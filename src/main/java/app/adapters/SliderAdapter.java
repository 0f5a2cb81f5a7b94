/*
 * Feeds an auto image slider: each item's image URL is loaded with Glide, and a tap opens the
 * store page for the package named in the item's description. setItems swaps the list and
 * refreshes the slider. launchMarket builds a market URI and shows a toast when no app can handle
 * it.
 */
package app.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lormeza.neon.photo.editor.R;
import com.lormeza.neon.photo.editor.model.SliderItem;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderViewHolder> {


    /**
     * Starts empty, so getCount returns 0 until setItems is called.
     */
    public List<SliderItem> items = new ArrayList<>();
    public Context context;

    public SliderAdapter(Context context) {
        this.context = context;

    }

    public static void openAppPage(SliderAdapter adapter, String appPackageName) {
        adapter.launchMarket(appPackageName);
    }

    @Override
    public void onBindViewHolder(SliderAdapter.SliderViewHolder viewHolder, int position) {

        final SliderItem item = items.get(position);

        Glide.with(viewHolder.itemView)
                .load(item.getImageUrl())
                .fitCenter()
                .into(viewHolder.sliderImage);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's description is passed as the package name appended to the market URI.
                SliderAdapter.openAppPage(SliderAdapter.this, item.getDescription());
            }
        });
    }

    @Override
    public SliderAdapter.SliderViewHolder onCreateViewHolder(ViewGroup parent) {


        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // slider.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);

        return new SliderViewHolder(view);
    }

    public void setItems(List<SliderItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public final void launchMarket(String appPackageName) {

        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // ActivityNotFoundException means no installed app handles market URIs; the user sees a
        // toast and nothing else happens.
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }

    }

    public class SliderViewHolder extends SliderViewAdapter.ViewHolder {

        public ImageView sliderImage;
        public View itemView;

        public SliderViewHolder(View itemView) {
            super(itemView);
            sliderImage = itemView.findViewById(R.id.iv_auto_image_slider);
            this.itemView = itemView;
        }

    }
}
