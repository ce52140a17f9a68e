/*
 * List adapter for filter thumbnails; setItems swaps in a new list and redraws. Each row is a
 * square ImageView 64dp on a side, padded by a sixteenth of that, on item_background. Its image is
 * looked up by the item's name among the drawables, and the item's selected flag sets the view's
 * selected state.
 */
package com.pelvavex.photosuit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ais.man.photo.suit.R;
import com.pelvavex.photosuit.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

/** One thumbnail per filter, the drawable named by the item's name; the selected one is marked. */
public class EffectsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list starts empty, so getCount is 0 until setItems; setItems keeps the caller's list
     * itself, so later edits to it show only after notifyDataSetChanged.
     */
    private List<FilterItem> items = new ArrayList<>();

    public EffectsAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FilterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FilterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView thumbnail = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // With density 2, size is 128 pixels and padding is 8.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        int padding = size / 16;
        thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        thumbnail.setPadding(padding, padding, padding, padding);
        thumbnail.setBackgroundResource(R.drawable.item_background);
        FilterItem item = items.get(position);
        // getIdentifier gives 0 when no drawable has that name.
        thumbnail.setImageResource(context.getResources().getIdentifier(item.name, "drawable", context.getPackageName()));
        // The selected state is set on every bind, so a recycled view never keeps the mark from
        // another item.
        thumbnail.setSelected(item.selected);
        return thumbnail;
    }
}
