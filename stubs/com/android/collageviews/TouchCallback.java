/* Stand-in for the collage library's touch callback (outside code that is not served). */
package com.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

public interface TouchCallback {
    void onTouch(View view, MotionEvent event);
}
