/*
 * Stand-in for the GPU image library's GPUImage (served, but it renders through OpenGL ES, which the
 * host lacks): applies the lookup filter on the CPU instead of the GPU. The lookup image holds 8 x 8
 * tiles, one for each of 64 blue levels; inside a tile red runs left to right and green top to
 * bottom, at the image's size.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

public class GPUImage {
    private Bitmap image;
    private GPUImageLookupFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap lookup = filter.getBitmap();
        int size = lookup.getWidth();
        int[] table = new int[size * lookup.getHeight()];
        lookup.getPixels(table, 0, size, 0, 0, size, lookup.getHeight());
        float tile = size / 8f;
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            float blue = Color.blue(color) * 63 / 255f;
            int low = (int) Math.floor(blue);
            int high = (int) Math.ceil(blue);
            float red = Color.red(color) / 255f * (tile - 1);
            float green = Color.green(color) / 255f * (tile - 1);
            int first = table[texel(low, red, green, tile, size)];
            int second = table[texel(high, red, green, tile, size)];
            float mix = blue - low;
            pixels[i] = Color.argb(Color.alpha(color),
                    Math.round(Color.red(first) + (Color.red(second) - Color.red(first)) * mix),
                    Math.round(Color.green(first) + (Color.green(second) - Color.green(first)) * mix),
                    Math.round(Color.blue(first) + (Color.blue(second) - Color.blue(first)) * mix));
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int texel(int quad, float red, float green, float tile, int size) {
        int x = (int) ((quad % 8) * tile + red);
        int y = (int) ((quad / 8) * tile + green);
        return y * size + x;
    }
}
