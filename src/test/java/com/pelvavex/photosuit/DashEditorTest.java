/*
 * Tests the photo editing screen under Robolectric. Each test writes a PNG to disk, launches the
 * editor on it and waits for the picture to appear. It then clicks tabs, dispatches touch events
 * or feeds back result intents, and checks the shown bitmap, the intents started and the latest
 * dialog. The static helpers openEditor, shown, dialogMessage and touch are also called by the
 * effects, save and sticker tests, so those tests depend on how these helpers behave.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ais.man.photo.suit.R;
import com.android.collageviews.MultiTouchListener;
import com.android.progressview.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DashEditorTest {

    /**
     * The extra carries a plain absolute path under the key the editor reads. The wait returns
     * only once a bitmap is on the background view and the main frame has been laid out with a
     * nonzero width, because later checks use both.
     */
    static DashActivity openEditor(File picture) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashActivity.class)
                .putExtra("image_uri", picture.getAbsolutePath());
        DashActivity dash = Robolectric.buildActivity(DashActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> shown(dash) != null && dash.findViewById(R.id.layout_main_frame).getWidth() > 0);
        return dash;
    }

    /**
     * Returns null while the background view holds no drawable, or one that is not a
     * BitmapDrawable, so callers can poll it until the picture arrives.
     */
    static Bitmap shown(DashActivity dash) {
        ImageView photo = dash.findViewById(R.id.img_main_background);
        return photo.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) photo.getDrawable()).getBitmap() : null;
    }

    /**
     * Fails the test unless the most recent dialog is still showing, then returns the text of its
     * standard message view.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Sends one single-pointer event at view coordinates x, y, with equal down and event times and
     * no meta state.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void opensThePictureWhileTheLoadingDialogShows() throws Exception {
        DashActivity dash = openEditor(TestSupport.writePicture("open", 60, 40, Color.BLUE));
        Bitmap bitmap = shown(dash);
        assertEquals(60, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        assertEquals(Color.BLUE, bitmap.getPixel(30, 20));
        // The latest dialog created is the loading dialog, and it is already dismissed by the time
        // the picture is shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof LoadingDialog);
        assertFalse(progress.isShowing());
    }

    @Test
    public void closesWithoutAPicture() {
        // Launched with no picture extra, the editor finishes during setup.
        DashActivity dash = Robolectric.buildActivity(DashActivity.class).setup().get();
        assertTrue(dash.isFinishing());
    }

    @Test
    public void unlockedPhotoMovesWithOneFingerAndLockedItDoesNot() throws Exception {
        DashActivity dash = openEditor(TestSupport.writePicture("lock", 60, 40, Color.GREEN));
        ImageView lock = dash.findViewById(R.id.img_lock);
        ImageView photo = dash.findViewById(R.id.img_main_background);
        // The photo starts locked: the lock icon is shown and the photo has no touch listener.
        assertEquals(R.drawable.btn_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(photo).getOnTouchListener());

        lock.performClick();
        assertEquals(R.drawable.btn_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(photo).getOnTouchListener() instanceof MultiTouchListener);
        // One finger dragged from (10, 10) to (30, 25) moves the photo by the difference, 20
        // across and 15 down.
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(photo, MotionEvent.ACTION_MOVE, 30, 25);
        assertEquals(20f, photo.getTranslationX(), 0.01);
        assertEquals(15f, photo.getTranslationY(), 0.01);

        // A second click shows the lock icon again and removes the listener from the photo.
        lock.performClick();
        assertEquals(R.drawable.btn_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(photo).getOnTouchListener());
    }

    @Test
    public void twoFingersScaleAndTurnThePhoto() throws Exception {
        DashActivity dash = openEditor(TestSupport.writePicture("turn", 60, 40, Color.GREEN));
        // Unlocks first, because a locked photo has no touch listener to receive the gesture.
        dash.findViewById(R.id.img_lock).performClick();
        ImageView photo = dash.findViewById(R.id.img_main_background);
        // Two pointers, with the second given id 1 so the events can tell the fingers apart.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        // The action packs pointer index 1 into the index bits, marking the second finger as the
        // one going down; it lands 50 px right of the first.
        photo.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 100, 100, 150, 100));
        // the second finger moves from 50 px right of the first to 100 px below it: twice the span, a quarter turn
        photo.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, ids, 100, 100, 100, 200));
        assertEquals(2f, photo.getScaleX(), 0.01);
        assertEquals(90f, photo.getRotation(), 0.01);
    }

    /**
     * Builds a two-pointer event with both sets of coordinates, unit x and y precision, and zero
     * meta state, buttons, device, edge flags, source and flags.
     */
    private static MotionEvent twoFingers(int action, MotionEvent.PointerProperties[] ids, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerCoords first = new MotionEvent.PointerCoords();
        first.x = x0;
        first.y = y0;
        MotionEvent.PointerCoords second = new MotionEvent.PointerCoords();
        second.x = x1;
        second.y = y1;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, ids, new MotionEvent.PointerCoords[]{first, second}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pickedPictureReplacesThePhotoAndAMissingOneShowsTheMessage() throws Exception {
        DashActivity dash = openEditor(TestSupport.writePicture("before", 60, 40, Color.BLUE));
        ShadowActivity shadow = shadowOf(dash);
        // The add-photo tab must start a pick for a result under request code 292.
        dash.findViewById(R.id.tab_add_photo).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(292, pick.requestCode);
        File replacement = TestSupport.writePicture("after", 30, 50, Color.YELLOW);
        // The reply is delivered against the intent that was started, and the replacement is 30 by
        // 50, so a shown width of 30 proves it has loaded.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(replacement)));
        TestSupport.waitUntil(() -> shown(dash).getWidth() == 30);
        // (15, 25) is the centre of the 30 by 50 replacement.
        assertEquals(Color.YELLOW, shown(dash).getPixel(15, 25));

        dash.findViewById(R.id.tab_add_photo).performClick();
        pick = shadow.getNextStartedActivityForResult();
        // This URI points to a file that does not exist; once the main looper runs its queued
        // work, the editor shows its missing-picture message.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such.png"))));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(dash.getString(R.string.Picture_not_exist_in_memory_card), dialogMessage());
    }

    @Test
    public void cropReturnsTheMovedAndResizedRectangleAndDashFitsItToTheScreen() throws Exception {
        // The 100 by 100 picture is redrawn red for x below 50 and blue from 50 on, so the crop's
        // horizontal edges can be read from where the colour changes.
        File picture = TestSupport.writePicture("crop", 100, 100, Color.RED);
        Bitmap half = BitmapFactory.decodeFile(picture.getAbsolutePath()).copy(Bitmap.Config.ARGB_8888, true);
        half.eraseColor(Color.RED);
        for (int x = 50; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                half.setPixel(x, y, Color.BLUE);
            }
        }
        // Overwrites the file with the two-coloured bitmap as a lossless PNG before the editor
        // opens it.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            half.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DashActivity dash = openEditor(picture);
        dash.findViewById(R.id.tab_crop).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(dash).getNextStartedActivityForResult();
        // The crop tab passes the picture's path in the image-path extra, under request code 393.
        assertEquals(393, crop.requestCode);
        assertEquals(picture.getAbsolutePath(), crop.intent.getStringExtra("image-path"));

        // The cropper is built from the exact intent the editor started.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        View cropView = ((FrameLayout) cropper.findViewById(R.id.crop_container)).getChildAt(0);
        // the picture fills the view's width; the rectangle starts inset by a tenth on each side
        float scale = cropView.getWidth() / 100f;
        // The square picture fills the width and is centred vertically. For a 480 wide, 800 high
        // view, top is (800 - 480) / 2 = 160 and picture pixel 90 lies at 90 * 4.8 = 432.
        float top = (cropView.getHeight() - cropView.getWidth()) / 2f;
        // drag the bottom right corner 20 picture pixels left, then the rectangle 10 right and 10 down
        touch(cropView, MotionEvent.ACTION_DOWN, 90 * scale, top + 90 * scale);
        // After this corner drag the rectangle spans x 10..70 and y 10..90, 60 by 80 picture
        // pixels.
        touch(cropView, MotionEvent.ACTION_MOVE, 70 * scale, top + 90 * scale);
        touch(cropView, MotionEvent.ACTION_UP, 70 * scale, top + 90 * scale);
        touch(cropView, MotionEvent.ACTION_DOWN, 40 * scale, top + 40 * scale);
        // Dragging from inside the rectangle moves it without resizing it, so the 60 by 80 size
        // holds.
        touch(cropView, MotionEvent.ACTION_MOVE, 50 * scale, top + 50 * scale);
        touch(cropView, MotionEvent.ACTION_UP, 50 * scale, top + 50 * scale);
        cropper.findViewById(R.id.btn_done).performClick();
        // Done finishes the cropper with a result intent whose cropp_path extra names the file
        // written for the crop.
        assertTrue(cropper.isFinishing());
        Intent result = shadowOf(cropper).getResultIntent();
        Bitmap cropped = BitmapFactory.decodeFile(result.getStringExtra("cropp_path"));
        // x 20..80, y 20..90 of the picture: red up to x 50, blue after
        assertEquals(60, cropped.getWidth());
        assertEquals(80, cropped.getHeight());
        // Crop column 29 is picture column 49, the last red one; crop column 30 is picture column
        // 50, the first blue one.
        assertEquals(Color.RED, cropped.getPixel(29, 40));
        assertEquals(Color.BLUE, cropped.getPixel(30, 40));

        // Once the crop result reaches the editor, the photo is replaced by the crop scaled to the
        // screen width, so the 100 wide original is no longer shown.
        shadowOf(dash).receiveResult(crop.intent, Activity.RESULT_OK, result);
        TestSupport.waitUntil(() -> shown(dash).getWidth() != 100);
        assertEquals(dash.getResources().getDisplayMetrics().widthPixels, shown(dash).getWidth());
    }

    @Test
    public void cropOfAPictureThatIsGoneShowsTheMessage() throws Exception {
        File picture = TestSupport.writePicture("gone", 60, 40, Color.BLUE);
        DashActivity dash = openEditor(picture);
        // The file is deleted after it is shown, so the crop tab starts nothing and shows the
        // missing-picture message instead.
        assertTrue(picture.delete());
        dash.findViewById(R.id.tab_crop).performClick();
        assertNull(shadowOf(dash).getNextStartedActivityForResult());
        assertEquals(dash.getString(R.string.Picture_not_exist_in_memory_card), dialogMessage());
    }

    @Test
    public void backHidesTheStripThenAsksToSaveAndDiscardCloses() throws Exception {
        DashActivity dash = openEditor(TestSupport.writePicture("back", 60, 40, Color.BLUE));
        View strip = dash.findViewById(R.id.effects_hor);
        // The effect tab shows the filter strip; the first Back only hides it and leaves the
        // editor open.
        dash.findViewById(R.id.tab_effect).performClick();
        TestSupport.waitUntil(() -> strip.getVisibility() == View.VISIBLE);
        dash.onBackPressed();
        TestSupport.waitUntil(() -> strip.getVisibility() == View.INVISIBLE);
        assertFalse(dash.isFinishing());

        // With the strip hidden and nothing saved, Back asks whether to save; the negative button
        // discards, and the editor finishes after the main looper runs.
        dash.onBackPressed();
        assertEquals(dash.getString(R.string.save_changes_msg), dialogMessage());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dash.isFinishing());
    }
}
