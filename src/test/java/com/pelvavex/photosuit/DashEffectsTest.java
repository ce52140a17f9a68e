package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void filterAppliesItsLookupTableAndItemZeroBringsTheOriginalBack() throws Exception {
        DashActivity dash = DashEditorTest.openEditor(TestSupport.writePicture("filter", 60, 40, Color.rgb(200, 120, 40)));
        Bitmap original = DashEditorTest.shown(dash);
        ViewGroup row = openStrip(dash);

        row.getChildAt(3).performClick();
        TestSupport.waitUntil(() -> DashEditorTest.shown(dash) != original);
        int mapped = BitmapFactory.decodeResource(dash.getResources(), R.drawable.lookup2).getPixel(0, 0);
        Bitmap filtered = DashEditorTest.shown(dash);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                assertEquals(mapped, filtered.getPixel(x, y));
            }
        }
        assertTrue(row.getChildAt(3).isSelected());
        assertTrue(!row.getChildAt(0).isSelected());

        row.getChildAt(0).performClick();
        TestSupport.waitUntil(() -> DashEditorTest.shown(dash) == original);
        assertSame(original, DashEditorTest.shown(dash));
    }
}
