/*
 * Tests stickers on the editor's canvas. Picked images and typed text become child views of the
 * canvas, and touches on the canvas select, drag, resize and delete them. pickSticker and typeText
 * drive the sticker and text screens end to end, and drawn renders a sticker view so the tests can
 * check its pixels.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.ais.man.photo.suit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DashStickersTest {

    /**
     * Opens the sticker grid under request code 333, waits until the grid has more than position
     * children, clicks that item, then waits for the canvas to gain exactly one child.
     */
    static void pickSticker(DashActivity dash, int position) throws Exception {
        ViewGroup canvas = dash.findViewById(R.id.canvasView);
        int before = canvas.getChildCount();
        dash.findViewById(R.id.tab_emoji).performClick();
        ShadowActivity.IntentForResult open = shadowOf(dash).getNextStartedActivityForResult();
        assertEquals(333, open.requestCode);
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, open.intent).setup().get();
        GridView grid = stickers.findViewById(R.id.grid_stickers);
        TestSupport.waitUntil(() -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, position);
        assertTrue(stickers.isFinishing());
        TestSupport.waitUntil(() -> canvas.getChildCount() == before + 1);
    }

    /**
     * Renders the view at its own size; the tests read the result at canvas-centred coordinates.
     */
    static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The text screen's own result code and intent are forwarded to the editor by hand, under
     * request code 444.
     */
    private static ShadowActivity.IntentForResult typeText(DashActivity dash, String text) {
        dash.findViewById(R.id.tab_textplus).performClick();
        ShadowActivity.IntentForResult open = shadowOf(dash).getNextStartedActivityForResult();
        assertEquals(444, open.requestCode);
        TextActivity editor = Robolectric.buildActivity(TextActivity.class, open.intent).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text)).setText(text);
        editor.findViewById(R.id.btn_done).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(dash).receiveResult(open.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return open;
    }

    @Test
    public void typedTextBecomesASelectedStickerAndEmptyTextAddsNothing() throws Exception {
        DashActivity dash = DashEditorTest.openEditor(TestSupport.writePicture("text", 60, 40, Color.BLUE));
        ViewGroup canvas = dash.findViewById(R.id.canvasView);
        // Empty text adds no child to the canvas.
        typeText(dash, "");
        assertEquals(0, canvas.getChildCount());

        typeText(dash, "Hello");
        TestSupport.waitUntil(() -> canvas.getChildCount() == 1 && canvas.getChildAt(0).getWidth() > 0);
        Bitmap sticker = drawn(canvas.getChildAt(0));
        // Counts pixels that exactly match the text sticker colour; more than 50 shows the word
        // was drawn.
        int textColor = dash.getResources().getColor(R.color.text_sticker);
        int textPixels = 0;
        for (int x = 0; x < sticker.getWidth(); x++) {
            for (int y = 0; y < sticker.getHeight(); y++) {
                textPixels += sticker.getPixel(x, y) == textColor ? 1 : 0;
            }
        }
        assertTrue(textPixels > 50);
    }

    @Test
    public void pickedStickersAreSelectedMovedTakenUpAndDeleted() throws Exception {
        DashActivity dash = DashEditorTest.openEditor(TestSupport.writePicture("stickers", 60, 40, Color.BLUE));
        ViewGroup canvas = dash.findViewById(R.id.canvasView);
        pickSticker(dash, 0);
        pickSticker(dash, 1);
        TestSupport.waitUntil(() -> canvas.getChildAt(1).getWidth() > 0);
        View first = canvas.getChildAt(0);
        View second = canvas.getChildAt(1);
        // The second sticker image's first pixel serves as its colour. Both stickers start centred
        // on the canvas, and the one added last is selected.
        int color = BitmapFactory.decodeResource(dash.getResources(), R.drawable.sticker_2).getPixel(0, 0);
        int cx = canvas.getWidth() / 2;
        int cy = canvas.getHeight() / 2;
        // the selected sticker shows its delete corner on its top left corner
        assertEquals(Color.RED, drawn(second).getPixel(cx - 48, cy - 48));
        assertNotEquals(Color.RED, drawn(first).getPixel(cx - 48, cy - 48));

        // drag the second sticker 100 px right; a touch on the first then selects it
        DashEditorTest.touch(canvas, MotionEvent.ACTION_DOWN, cx, cy);
        // Dragging from the centre moves the selected second sticker 100 px right, so its delete
        // corner moves to (cx + 52, cy - 48) and its old area at cx - 40 becomes transparent.
        DashEditorTest.touch(canvas, MotionEvent.ACTION_MOVE, cx + 100, cy);
        DashEditorTest.touch(canvas, MotionEvent.ACTION_UP, cx + 100, cy);
        assertEquals(color, drawn(second).getPixel(cx + 100, cy));
        assertEquals(Color.TRANSPARENT, drawn(second).getPixel(cx - 40, cy));
        // A tap at the centre now hits only the first sticker and selects it, which removes the
        // delete corner from the second.
        DashEditorTest.touch(canvas, MotionEvent.ACTION_DOWN, cx, cy);
        DashEditorTest.touch(canvas, MotionEvent.ACTION_UP, cx, cy);
        assertEquals(Color.RED, drawn(first).getPixel(cx - 48, cy - 48));
        assertNotEquals(Color.RED, drawn(second).getPixel(cx + 52, cy - 48));

        // the handle on the bottom right corner, dragged twice as far from the centre, doubles the sticker
        DashEditorTest.touch(canvas, MotionEvent.ACTION_DOWN, cx + 48, cy + 48);
        // The handle starts 48 px from the centre on each axis and ends 96 px away, a scale of 2,
        // so the corners move out to 96 px and cx - 80 falls inside the sticker.
        DashEditorTest.touch(canvas, MotionEvent.ACTION_MOVE, cx + 96, cy + 96);
        DashEditorTest.touch(canvas, MotionEvent.ACTION_UP, cx + 96, cy + 96);
        int firstColor = BitmapFactory.decodeResource(dash.getResources(), R.drawable.sticker_1).getPixel(0, 0);
        assertEquals(firstColor, drawn(first).getPixel(cx - 80, cy));

        // the delete corner, now at the doubled sticker's top left, removes it
        DashEditorTest.touch(canvas, MotionEvent.ACTION_DOWN, cx - 96, cy - 96);
        // A down event on the delete corner removes the first sticker at once, leaving only the
        // second.
        assertEquals(1, canvas.getChildCount());
        assertEquals(second, canvas.getChildAt(0));
    }
}
