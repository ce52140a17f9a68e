/*
 * Stand-in for the GPU image library's lookup filter (outside code that is not served): holds the
 * lookup image that the stand-in image class applies.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class c {
    Bitmap lookup;

    public c() {
    }

    public void a(Bitmap lookup) {
        this.lookup = lookup;
    }
}
