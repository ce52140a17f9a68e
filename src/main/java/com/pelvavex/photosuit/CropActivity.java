/*
 * Decodes the file named by the "image-path" extra and shows it in a CropView, which fits the
 * picture centred in the view and keeps a crop rectangle in view coordinates. On Done, the
 * rectangle is mapped back to picture pixels, that part of the bitmap is cut out and written by
 * writeCachePng from LocalBaseActivity, and its path goes back under "cropp_path" with RESULT_OK.
 * The rectangle is first set in onSizeChanged, so the view must have been laid out before done()
 * gives a useful crop.
 */
package com.pelvavex.photosuit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ais.man.photo.suit.R;

/** Shows the picture in "image-path" with a crop rectangle; Done returns the cropped part's file in "cropp_path". */
public class CropActivity extends LocalBaseActivity {
    private Bitmap picture;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // decodeFile gives null when the path cannot be decoded; finishing without setResult
        // leaves the caller with the default RESULT_CANCELED.
        picture = BitmapFactory.decodeFile(getIntent().getStringExtra("image-path"));
        if (picture == null) {
            finish();
            return;
        }
        cropView = new CropView(this, picture);
        ((FrameLayout) findViewById(R.id.crop_container)).addView(cropView);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void done() {
        RectF crop = cropView.getCropOnPicture();
        // The float rectangle is rounded to whole pixels, and max(1, …) keeps both sides at least
        // one pixel, because createBitmap rejects a zero size; for example, a crop 0.4 pixels wide
        // rounds to 0 and becomes 1.
        Bitmap cropped = Bitmap.createBitmap(picture, Math.round(crop.left), Math.round(crop.top),
                Math.max(1, Math.round(crop.width())), Math.max(1, Math.round(crop.height())));
        // The extra holds whatever writeCachePng returns, which is null when the write fails.
        setResult(RESULT_OK, new Intent().putExtra("cropp_path", writeCachePng(cropped, "crop_" + System.currentTimeMillis())));
        finish();
    }

    /** The picture fitted to the view, with a rectangle that a drag inside moves and a drag on a corner resizes. */
    static class CropView extends View {
        private final Bitmap picture;
        /**
         * shown is where the picture is drawn, in view pixels; crop is the user's rectangle in the
         * same coordinates, and the touch code keeps it inside shown.
         */
        private final RectF shown = new RectF();
        private final RectF crop = new RectF();
        private final Paint framePaint = new Paint();
        private final Paint shadePaint = new Paint();
        /**
         * 24dp in pixels: how near a touch must land to grab a corner; twice this is the smallest
         * side the crop may shrink to.
         */
        private final float touchRadius;
        /**
         * -1 means a drag moves the whole rectangle; 0 to 3 are top-left, top-right, bottom-right
         * and bottom-left, in the order of the corners array below.
         */
        private int corner = -1;
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap picture) {
            super(context);
            this.picture = picture;
            touchRadius = 24 * context.getResources().getDisplayMetrics().density;
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3);
            shadePaint.setColor(0x88000000);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The picture is fitted by the smaller axis ratio so that it fits whole; for a 200x100
            // picture in a 400x400 view, scale = min(2, 4) = 2, giving 400x200 at left 0 and top
            // 100.
            float scale = Math.min((float) w / picture.getWidth(), (float) h / picture.getHeight());
            float left = (w - picture.getWidth() * scale) / 2;
            float top = (h - picture.getHeight() * scale) / 2;
            shown.set(left, top, left + picture.getWidth() * scale, top + picture.getHeight() * scale);
            crop.set(shown);
            // The crop starts 10% in from each side; with shown = (0,100,400,300) it becomes
            // (40,120,360,280).
            crop.inset(shown.width() / 10, shown.height() / 10);
        }

        RectF getCropOnPicture() {
            // One factor serves both axes because the fit keeps the aspect ratio; with 200 / 400 =
            // 0.5, the crop (40,120,360,280) maps to (20,10,180,90) in the picture.
            float scale = picture.getWidth() / shown.width();
            return new RectF((crop.left - shown.left) * scale, (crop.top - shown.top) * scale,
                    (crop.right - shown.left) * scale, (crop.bottom - shown.top) * scale);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(picture, null, shown, null);
            // Four shade bands cover the picture outside the crop: the top and bottom bands run
            // full width, and the side bands only span crop.top to crop.bottom, so no area is
            // darkened twice.
            canvas.drawRect(shown.left, shown.top, shown.right, crop.top, shadePaint);
            canvas.drawRect(shown.left, crop.bottom, shown.right, shown.bottom, shadePaint);
            canvas.drawRect(shown.left, crop.top, crop.left, crop.bottom, shadePaint);
            canvas.drawRect(crop.right, crop.top, shown.right, crop.bottom, shadePaint);
            canvas.drawRect(crop, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                corner = -1;
                // Corner positions as x,y pairs; the loop keeps the last match, so when grab
                // circles overlap on a small crop the later corner wins.
                float[] corners = {crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom, crop.left, crop.bottom};
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= touchRadius) {
                        corner = i;
                    }
                }
                // Returning false for a down outside the crop and its corners turns the gesture
                // down, so this view gets no MOVE events for it.
                if (corner < 0 && !crop.contains(x, y)) {
                    return false;
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float dx = x - lastX;
                float dy = y - lastY;
                if (corner < 0) {
                    // dx is clamped to [shown.left - crop.left, shown.right - crop.right] so the
                    // rectangle never leaves the picture; with crop.left 40 and shown.left 0, a dx
                    // of -60 becomes -40.
                    dx = Math.max(shown.left - crop.left, Math.min(shown.right - crop.right, dx));
                    dy = Math.max(shown.top - crop.top, Math.min(shown.bottom - crop.bottom, dy));
                    crop.offset(dx, dy);
                } else {
                    // Each resized edge is clamped both to the picture and to at least twice the
                    // grab radius from the opposite edge, so the rectangle cannot turn inside out.
                    float min = 2 * touchRadius;
                    // Corners 0 and 3 hold the left edge and 0 and 1 the top edge; the others move
                    // the right and bottom edges.
                    if (corner == 0 || corner == 3) {
                        crop.left = Math.max(shown.left, Math.min(crop.right - min, crop.left + dx));
                    } else {
                        crop.right = Math.min(shown.right, Math.max(crop.left + min, crop.right + dx));
                    }
                    if (corner == 0 || corner == 1) {
                        crop.top = Math.max(shown.top, Math.min(crop.bottom - min, crop.top + dy));
                    } else {
                        crop.bottom = Math.min(shown.bottom, Math.max(crop.top + min, crop.bottom + dy));
                    }
                }
                invalidate();
            }
            // The last point is stored on every event, DOWN included, so the first MOVE measures
            // its delta from the touch-down point.
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
