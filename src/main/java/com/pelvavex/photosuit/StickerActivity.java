/*
 * Shows six sticker drawables in a grid through an anonymous BaseAdapter. A tap decodes the chosen
 * drawable, writes it to the cache with writeCachePng and sends its path as "sticker_path" in an
 * "ACTION_DASH" broadcast, then closes. The choice travels by broadcast instead of setResult, so a
 * receiver registered for that action must be alive to get it.
 */
package com.pelvavex.photosuit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ais.man.photo.suit.R;

/** A grid of stickers; a tap writes the chosen one to a file and sends its path to the editor as ACTION_DASH. */
public class StickerActivity extends LocalBaseActivity {
    /**
     * The order here sets the grid position and also the number in each cache file's name.
     */
    private static final int[] STICKERS = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3,
            R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        GridView grid = findViewById(R.id.grid_stickers);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return STICKERS.length;
            }

            @Override
            public Object getItem(int position) {
                return STICKERS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled ImageView is reused, and only its image is changed.
                ImageView sticker = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getActivity());
                sticker.setImageResource(STICKERS[position]);
                return sticker;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(position);
            }
        });
    }

    private void pick(int position) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), STICKERS[position]);
        // The file name comes from the position, so picking the same sticker again overwrites
        // "sticker_<position>.png"; the broadcast goes through the system-wide sendBroadcast, and
        // its path is null when the write failed.
        sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", writeCachePng(bitmap, "sticker_" + position)));
        finish();
    }
}
