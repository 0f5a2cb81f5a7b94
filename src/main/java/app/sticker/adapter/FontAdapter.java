package app.sticker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import app.sticker.graphics.AssetFontLoader;
import app.sticker.view.SizeUtils;

/**
 * The font grid: each cell shows a sample in one font; the items are the fonts' asset paths.
 * setSelectedIndex marks one cell (-1 none).
 */
public class FontAdapter extends AssetGridAdapter<TextView> {
    private final Map<String, Typeface> typefaces = new HashMap<>();
    private int selectedIndex = -1;

    public FontAdapter(Context context, String[] fonts) {
        super(context, fonts, TextView.class);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    protected TextView newCell() {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dipToPx(context, 44)));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setSingleLine(true);
        return textView;
    }

    @Override
    protected void bindCell(TextView textView, int position) {
        textView.setText("Abc");
        textView.setTypeface(AssetFontLoader.load(context, typefaces, paths[position]));
        boolean selected = position == selectedIndex;
        textView.setTextColor(selected ? Color.BLACK : Color.WHITE);
        textView.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
    }
}
