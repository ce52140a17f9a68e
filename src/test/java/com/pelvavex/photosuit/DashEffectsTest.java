/*
 * Tests the editor's filter strip. The effect tab toggles a row of filter items, and picking one
 * replaces the shown bitmap with the picture mapped through a colour lookup table. openStrip opens
 * the row and waits for it, and both tests reuse the editor test's launch and bitmap helpers.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.ais.man.photo.suit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashEffectsTest {

    /**
     * The items live in the first child of the effects layout; the row is returned only once the
     * strip is visible and holds at least one item.
     */
    static ViewGroup openStrip(DashActivity dash) throws Exception {
        View strip = dash.findViewById(R.id.effects_hor);
        ViewGroup row = (ViewGroup) ((ViewGroup) dash.findViewById(R.id.effects_layout)).getChildAt(0);
        dash.findViewById(R.id.tab_effect).performClick();
        TestSupport.waitUntil(() -> strip.getVisibility() == View.VISIBLE && row.getChildCount() > 0);
        return row;
    }

    @Test
    public void effectTabShowsTwentyOneFiltersWithTheFirstSelectedAndHidesThemAgain() throws Exception {
        DashActivity dash = DashEditorTest.openEditor(TestSupport.writePicture("strip", 60, 40, Color.BLUE));
        ViewGroup row = openStrip(dash);
        assertEquals(21, row.getChildCount());
        for (int i = 0; i < 21; i++) {
            assertEquals(i == 0, row.getChildAt(i).isSelected());
        }
        dash.findViewById(R.id.tab_effect).performClick();
        TestSupport.waitUntil(() -> dash.findViewById(R.id.effects_hor).getVisibility() == View.INVISIBLE);
    }

    /** The standard lookup of a colour: the tile of its blue level, red across and green down in it. */
    private static int lookedUp(Bitmap table, int color) {
        // Example for (200, 120, 40): tile = round(40 * 63 / 255) = 10, x = 10 % 8 * 64 + 200 * 63
        // / 255 = 128 + 49 = 177, y = 10 / 8 * 64 + 120 * 63 / 255 = 64 + 29 = 93. Red and green
        // use truncating integer division; blue is rounded.
        int tile = Math.round(Color.blue(color) * 63 / 255f);
        return table.getPixel(tile % 8 * 64 + Color.red(color) * 63 / 255, tile / 8 * 64 + Color.green(color) * 63 / 255);
    }

    @Test
    public void filterMapsEachColourThroughItsLookupTableAndItemZeroBringsTheOriginalBack() throws Exception {
        int[] colors = new int[60 * 40];
        for (int i = 0; i < colors.length; i++) {
            // Columns below 30 take the first colour and the rest take the second, so x 10 and x
            // 50 sample one of each.
            colors[i] = i % 60 < 30 ? Color.rgb(200, 120, 40) : Color.rgb(30, 200, 220);
        }
        Bitmap picture = Bitmap.createBitmap(colors, 60, 40, Bitmap.Config.ARGB_8888);
        DashActivity dash = DashEditorTest.openEditor(TestSupport.writePicture("filter", picture));
        Bitmap original = DashEditorTest.shown(dash);
        ViewGroup row = openStrip(dash);

        row.getChildAt(3).performClick();
        // Item 3 is checked against the lookup2 table, and each channel may differ from the table
        // value by up to 4.
        TestSupport.waitUntil(() -> DashEditorTest.shown(dash) != original);
        Bitmap table = BitmapFactory.decodeResource(dash.getResources(), R.drawable.lookup2);
        Bitmap filtered = DashEditorTest.shown(dash);
        assertNotEquals(filtered.getPixel(10, 20), filtered.getPixel(50, 20));
        for (int x : new int[]{10, 50}) {
            int expected = lookedUp(table, picture.getPixel(x, 20));
            int actual = filtered.getPixel(x, 20);
            assertEquals(Color.red(expected), Color.red(actual), 4);
            assertEquals(Color.green(expected), Color.green(actual), 4);
            assertEquals(Color.blue(expected), Color.blue(actual), 4);
        }
        assertTrue(row.getChildAt(3).isSelected());
        assertTrue(!row.getChildAt(0).isSelected());

        // Item 0 brings back the very same bitmap object, which assertSame checks, not just equal
        // pixels.
        row.getChildAt(0).performClick();
        TestSupport.waitUntil(() -> DashEditorTest.shown(dash) == original);
        assertSame(original, DashEditorTest.shown(dash));
    }
}
