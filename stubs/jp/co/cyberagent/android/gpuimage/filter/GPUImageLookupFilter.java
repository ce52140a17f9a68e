/*
 * Stand-in for the GPU image library's GPUImageLookupFilter (served, but it renders through OpenGL
 * ES, which the host lacks): holds the lookup image that the stand-in GPUImage applies.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageLookupFilter {
    private Bitmap bitmap;

    public GPUImageLookupFilter() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
