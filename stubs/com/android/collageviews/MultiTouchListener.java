/*
 * Stand-in for the collage library's MultiTouchListener (outside code that is not served): one
 * finger moves the touched view, two scale and turn it; the callback hears every event.
 */
package com.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchListener implements View.OnTouchListener {
    private final TouchCallback callback;
    private float downX;
    private float downY;
    private float[] lastSpan;

    public MultiTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        callback.onTouch(view, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(view, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastSpan = null;
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                downX = event.getX(remaining);
                downY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 && lastSpan != null) {
                    float[] now = span(view, event);
                    float scale = (float) (Math.hypot(now[0], now[1]) / Math.hypot(lastSpan[0], lastSpan[1]));
                    float turn = (float) Math.toDegrees(Math.atan2(now[1], now[0]) - Math.atan2(lastSpan[1], lastSpan[0]));
                    view.setScaleX(view.getScaleX() * scale);
                    view.setScaleY(view.getScaleY() * scale);
                    view.setRotation(view.getRotation() + turn);
                    lastSpan = now;
                } else if (lastSpan == null) {
                    float[] delta = {event.getX() - downX, event.getY() - downY};
                    view.getMatrix().mapVectors(delta);
                    view.setTranslationX(view.getTranslationX() + delta[0]);
                    view.setTranslationY(view.getTranslationY() + delta[1]);
                }
                break;
            default:
                break;
        }
        return true;
    }

    // the vector between the first two fingers, in the parent's coordinates
    private static float[] span(View view, MotionEvent event) {
        float[] vector = {event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)};
        view.getMatrix().mapVectors(vector);
        return vector;
    }
}
