/*
 * Robolectric tests of MyWorksActivity's paged grid of saved works, run against real PNG files
 * written through AppUtils. saveWorks puts the pictures on disk before the activity is built, and
 * open builds it and runs the main looper once. page and filledSlots then read the page label and
 * count the slots that hold a work. The tests cover paging through 20 works, the empty state, a
 * tap that starts ImageViewsActivity with its position extras, the offline case, and a deletion in
 * the viewer whose result sends the grid back a page.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ais.man.photo.suit.R;
import com.android.objects.FrameData;
import com.google.gson.Gson;
import com.pelvavex.photosuit.utils.AppConstants;
import com.pelvavex.photosuit.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {
    /**
     * The nine grid slots in on-screen order; filledSlots counts a slot as holding a work when its
     * tag is non-null.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
            R.id.image06, R.id.image07, R.id.image08, R.id.image09};
    private static final PorterDuffColorFilter DIMMED = new PorterDuffColorFilter(Color.parseColor("#4D4D4D"), PorterDuff.Mode.MULTIPLY);

    /**
     * Each work is the same 20 x 20 magenta PNG. The list this returns comes from
     * AppUtils.getSavedFrames, and the tests index into it to match positions in the grid.
     */
    private static List<FrameData> saveWorks(int count) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        for (int i = 0; i < count; i++) {
            String path = AppUtils.saveBitmap(RuntimeEnvironment.getApplication(), bitmap, "work_" + i, 100, "png");
            // Gives every file a distinct, rising modification time: work_0 gets 1,000,000 ms and
            // work_19 gets 20,000,000 ms.
            new File(path).setLastModified(1_000_000L * (i + 1));
        }
        return AppUtils.getSavedFrames();
    }

    private static MyWorksActivity open() throws Exception {
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        // The condition is already true, so waitUntil idles the main looper for one 10 ms step and
        // returns, letting work posted during setup run first.
        TestSupport.waitUntil(() -> true);
        return works;
    }

    private static String page(MyWorksActivity works) {
        return ((TextView) works.findViewById(R.id.txt_page)).getText().toString();
    }

    private static int filledSlots(MyWorksActivity works) {
        int filled = 0;
        for (int id : SLOTS) {
            filled += works.findViewById(id).getTag() != null ? 1 : 0;
        }
        return filled;
    }

    @Test
    public void twentyWorksFillThreePagesAndNextStopsOnTheLast() throws Exception {
        saveWorks(20);
        MyWorksActivity works = open();
        assertEquals("1", page(works));
        assertEquals(9, filledSlots(works));
        // The thumbnails load off the main thread, so this waits until every slot shows a
        // BitmapDrawable 20 px wide, which is the saved picture itself.
        TestSupport.waitUntil(() -> {
            for (int id : SLOTS) {
                ImageView slot = works.findViewById(id);
                if (!(slot.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth() != 20) {
                    return false;
                }
            }
            return true;
        });
        // On the first page the previous arrow is expected to be dimmed.
        assertEquals(DIMMED, ((ImageView) works.findViewById(R.id.img_previous)).getColorFilter());

        works.findViewById(R.id.frm_next).performClick();
        assertEquals("2", page(works));
        assertEquals(9, filledSlots(works));
        works.findViewById(R.id.frm_next).performClick();
        assertEquals("3", page(works));
        // 20 works fill the pages as 9, 9 and 2: page 1 holds works 0 to 8, page 2 holds works 9
        // to 17, and page 3 holds works 18 and 19.
        assertEquals(2, filledSlots(works));
        assertEquals(DIMMED, ((ImageView) works.findViewById(R.id.img_next)).getColorFilter());
        // Next on the last page leaves the page at 3, and previous still moves back afterwards.
        works.findViewById(R.id.frm_next).performClick();
        assertEquals("3", page(works));

        works.findViewById(R.id.frm_previous).performClick();
        assertEquals("2", page(works));
    }

    @Test
    public void noSavedWorksShowsTheNoMediaText() throws Exception {
        MyWorksActivity works = open();
        assertEquals(View.VISIBLE, works.findViewById(R.id.imgNoMedia).getVisibility());
        assertEquals(DIMMED, ((ImageView) works.findViewById(R.id.img_next)).getColorFilter());
        assertEquals(DIMMED, ((ImageView) works.findViewById(R.id.img_previous)).getColorFilter());
    }

    @Test
    public void aTapOpensTheViewerAtTheWorksPositionAndAnEmptySlotOpensNothing() throws Exception {
        List<FrameData> saved = saveWorks(20);
        MyWorksActivity works = open();
        works.findViewById(R.id.frm_next).performClick();
        // Page 2 starts at work 9, so its fourth slot is work 9 + 3 = 12, out of 20. Both numbers
        // arrive as string extras.
        works.findViewById(R.id.image04).performClick();
        ShadowActivity.IntentForResult viewer = shadowOf(works).getNextStartedActivityForResult();
        assertEquals(555, viewer.requestCode);
        assertEquals(ImageViewsActivity.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals("12", viewer.intent.getStringExtra("start"));
        assertEquals("20", viewer.intent.getStringExtra("total"));
        // The work travels as Gson JSON under the "FrameCategory" extra; only its path is compared
        // with the saved list.
        assertEquals(saved.get(12).path, new Gson().fromJson(viewer.intent.getStringExtra("FrameCategory"), FrameData.class).path);

        // Page 3 fills only slots 1 and 2, so image05 is empty and tapping it starts nothing.
        works.findViewById(R.id.frm_next).performClick();
        works.findViewById(R.id.image05).performClick();
        assertNull(shadowOf(works).getNextStartedActivityForResult());
    }

    @Test
    public void offlineTheListStaysEmptyAndATapShowsTheMessage() throws Exception {
        saveWorks(3);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline. Even with 3 works on disk the grid then
        // stays empty, and a tap shows the no-internet toast instead of opening the viewer.
        shadowOf(network).setActiveNetworkInfo(null);
        MyWorksActivity works = open();
        assertEquals(View.VISIBLE, works.findViewById(R.id.imgNoMedia).getVisibility());
        works.findViewById(R.id.image01).performClick();
        assertEquals(AppConstants.NO_INTERNET_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(works).getNextStartedActivityForResult());
    }

    @Test
    public void deletingTheOnlyWorkOnTheLastPageStepsBackAPage() throws Exception {
        // With 10 works, page 2 holds only work 9, in its first slot.
        List<FrameData> saved = saveWorks(10);
        MyWorksActivity works = open();
        works.findViewById(R.id.frm_next).performClick();
        assertEquals("2", page(works));
        works.findViewById(R.id.image01).performClick();
        ShadowActivity.IntentForResult open = shadowOf(works).getNextStartedActivityForResult();

        // The viewer is built from the very intent the tap started; its count reads position 9 + 1
        // out of 10.
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, open.intent).setup().get();
        assertEquals("10 / 10", ((TextView) viewer.findViewById(R.id.txt_count)).getText().toString());
        ImageView picture = viewer.findViewById(R.id.img_view);
        // Delete is pressed only after the picture has loaded.
        TestSupport.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        viewer.findViewById(R.id.btn_delete).performClick();
        assertTrue(viewer.isFinishing());
        assertFalse(new File(saved.get(9).path).exists());

        // Returning RESULT_OK makes the grid reload. With 9 works left, page 2 would be empty, so
        // the grid steps back to page 1 and shows all 9.
        shadowOf(works).receiveResult(open.intent, Activity.RESULT_OK, null);
        TestSupport.waitUntil(() -> "1".equals(page(works)));
        assertEquals(9, filledSlots(works));
    }
}
