package app.sticker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import app.sticker.view.SizeUtils;

/**
 * The font grid: each cell shows a sample in one font; the items are the fonts' asset paths.
 * setSelectedIndex marks one cell (-1 none).
 */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    private final String[] fonts;
    private final Map<String, Typeface> typefaces = new HashMap<>();
    private int selectedIndex = -1;

    public FontAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fonts == null ? 0 : fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dipToPx(context, 44)));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            textView.setSingleLine(true);
        }
        textView.setText("Abc");
        textView.setTypeface(typeface(fonts[position]));
        boolean selected = position == selectedIndex;
        textView.setTextColor(selected ? Color.BLACK : Color.WHITE);
        textView.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
        return textView;
    }

    private Typeface typeface(String path) {
        Typeface typeface = typefaces.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            typefaces.put(path, typeface);
        }
        return typeface;
    }
}
