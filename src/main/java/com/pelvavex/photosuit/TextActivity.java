/*
 * Draws the entered text in the text_sticker colour at 48dp onto a transparent bitmap sized to the
 * text, writes it to the cache with writeCachePng and returns its path as "text_path" with
 * RESULT_OK. Blank input returns RESULT_CANCELED without writing anything.
 */
package com.pelvavex.photosuit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ais.man.photo.suit.R;

/** Takes a text and returns it drawn on a transparent PNG, its path in "text_path". */
public class TextActivity extends LocalBaseActivity {
    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        textInput = findViewById(R.id.edit_text);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void done() {
        String text = textInput.getText().toString();
        // Text that is empty after trimming cancels, which also keeps createBitmap from getting a
        // zero width.
        if (text.trim().isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.text_sticker));
        paint.setTextSize(48 * getResources().getDisplayMetrics().density);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text));
        // The height spans ascent to descent, and ascent is negative; with ascent -100 and descent
        // 25 the bitmap is 125 high and the baseline sits at y = 100, so the tallest glyphs reach
        // the top edge.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        setResult(RESULT_OK, new Intent().putExtra("text_path", writeCachePng(bitmap, "text_" + System.currentTimeMillis())));
        finish();
    }
}
