/*
 * Tests saving the edited frame and sharing it. Saving writes a PNG of the main frame with its
 * stickers, records it among the saved frames and opens a share dialog whose buttons depend on
 * which packages are installed. The second test saves from the leave prompt, first making the
 * write fail so the editor stays open, then letting it succeed so the editor closes.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.ais.man.photo.suit.R;
import com.android.objects.FrameData;
import com.pelvavex.photosuit.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashSaveShareTest {

    @Test
    public void saveWritesPhotoAndStickerThenSharesToTheInstalledAppOrTheChooser() throws Exception {
        // Only this one package is installed, so only its share button is visible and the four
        // others are gone.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        DashActivity dash = DashEditorTest.openEditor(TestSupport.writePicture("save", 60, 40, Color.BLUE));
        shadowOf(dash.getPackageManager()).installPackage(whatsapp);
        DashStickersTest.pickSticker(dash, 0);
        View frame = dash.findViewById(R.id.layout_main_frame);

        dash.findViewById(R.id.img_save).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        // One save records exactly one frame, named with the app prefix, an underscore, a run of
        // digits and .png.
        List<FrameData> saved = AppUtils.getSavedFrames();
        assertEquals(1, saved.size());
        File file = new File(saved.get(0).path);
        assertTrue(file.getName().matches("Man Photo Suit_\\d+\\.png"));
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        // The saved image is as wide as the main frame. Its centre shows the sticker's first-pixel
        // colour, and 100 px to the left shows the blue photo.
        assertEquals(frame.getWidth(), picture.getWidth());
        int cx = frame.getWidth() / 2;
        int cy = frame.getHeight() / 2;
        int stickerColor = BitmapFactory.decodeResource(dash.getResources(), R.drawable.sticker_1).getPixel(0, 0);
        assertEquals(stickerColor, picture.getPixel(cx, cy));
        assertEquals(Color.BLUE, picture.getPixel(cx - 100, cy));

        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_whatup).getVisibility());
        for (int id : new int[]{R.id.share_facebook, R.id.share_instagram, R.id.share_gplus, R.id.share_twitter}) {
            assertEquals(View.GONE, share.findViewById(id).getVisibility());
        }
        // Sharing dismisses the share dialog and starts a send aimed at that package, carrying the
        // file as a content URI.
        share.findViewById(R.id.share_whatup).performClick();
        assertFalse(share.isShowing());
        ShadowActivity.IntentForResult sent = shadowOf(dash).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.whatsapp", sent.intent.getPackage());
        Uri uri = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith(file.getName()));
        // A dialog stays showing until the share result comes back, and is then dismissed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(dash).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        dash.findViewById(R.id.img_save).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        // The other button wraps the send intent in a chooser instead of naming a package.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(dash).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // saved, so Back closes without asking
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
    }

    @Test
    public void saveOnLeavingSavesThenCloses() throws Exception {
        DashActivity dash = DashEditorTest.openEditor(TestSupport.writePicture("leave", 60, 40, Color.BLUE));
        // a file where the saved-works folder goes: the save fails, says so and keeps the editor open
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Man Photo Suit");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        // Back with unsaved work asks to save; the positive button attempts the save, which fails
        // here and shows the failed-to-save toast.
        dash.onBackPressed();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(dash.getString(R.string.failed_to_save), ShadowToast.getTextOfLatestToast());
        assertFalse(dash.isFinishing());
        // With the blocking file removed, the same steps save and close the editor, leaving
        // exactly one saved frame.
        folder.delete();
        dash.onBackPressed();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the save is handled before the wait for finishing.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitUntil(dash::isFinishing);
        assertEquals(1, AppUtils.getSavedFrames().size());
    }
}
