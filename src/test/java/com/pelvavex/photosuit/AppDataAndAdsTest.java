/*
 * Robolectric tests of how the editor handles app data and ads. Each test opens DashActivity
 * through DashEditorTest.openEditor on a written picture. App data arrives either over real HTTP,
 * from a local server on the app_data_url port, or through the same local broadcast that
 * UpdateAppData sends. The tests then check preferences, dialogs, the banner container and started
 * activities. InterstitialAd.setFillForTests decides whether an interstitial loads.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.ais.man.photo.suit.R;
import com.android.ads.InterstitialAd;
import com.android.server.AppDataServer;
import com.pelvavex.photosuit.utils.AppConstants;
import com.pelvavex.photosuit.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppDataAndAdsTest {

    @After
    public void noFill() {
        // Turning fill off after each test means the next one starts with no filled interstitial,
        // whatever order the tests run in.
        InterstitialAd.setFillForTests(false);
    }

    /**
     * Reads a flag from default shared preferences, false when absent.
     */
    private static boolean pref(DashActivity dash, String key) {
        return PreferenceManager.getDefaultSharedPreferences(dash).getBoolean(key, false);
    }

    private static void receive(DashActivity dash, String json) {
        // The action and extra names match those UpdateAppData builds from the package name.
        Intent update = new Intent(dash.getPackageName() + ".UPDATE_ACTION").putExtra(dash.getPackageName() + ".SPLASH_DATA", json);
        LocalBroadcastManager.getInstance(dash).sendBroadcast(update);
        // Idling the main looper runs the receiver, and any dialog it opens, before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theEditorFetchesTheAppDataThatTurnsTheAdsOff() throws Exception {
        File json = File.createTempFile("app_data", ".json");
        // statuscode 1 with disabled_ad 1 is the payload expected to turn the ads off.
        Files.write(json.toPath(), "{\"statuscode\":1,\"disabled_ad\":1}".getBytes());
        String url = RuntimeEnvironment.getApplication().getString(R.string.app_data_url);
        // The server listens on the port from app_data_url so the editor's own request reaches it;
        // it is stopped in finally even when an assert fails.
        HttpServer server = AppDataServer.start(new URL(url).getPort(), json);
        try {
            DashActivity dash = DashEditorTest.openEditor(TestSupport.writePicture("data", 60, 40, Color.BLUE));
            // The fetch runs off the main thread, so the test polls until the preference appears.
            TestSupport.waitUntil(() -> pref(dash, AppConstants.ADS_DISABLED));
            assertEquals(0, ((ViewGroup) dash.findViewById(R.id.adLayout)).getChildCount());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aNewerVersionAsksToUpdate() throws Exception {
        DashActivity dash = DashEditorTest.openEditor(TestSupport.writePicture("update", 60, 40, Color.BLUE));
        // With current_version_code 1, no update AlertDialog is expected to be the latest dialog.
        receive(dash, "{\"statuscode\":2,\"disabled_ad\":0,\"meta_values\":{\"update_app\":1,\"current_version_code\":1,\"update_url\":\"http://localhost/new\"}}");
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // current_version_code 9 with update_app 1 gives a dialog whose Later button is visible.
        receive(dash, "{\"statuscode\":2,\"disabled_ad\":0,\"meta_values\":{\"update_app\":1,\"current_version_code\":9,\"update_url\":\"http://localhost/new\"}}");
        AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, later.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
        later.dismiss();

        // update_app 2 drops Later and makes the dialog impossible to cancel; clicking Update must
        // start ACTION_VIEW at update_url, and statuscode 1 leaves SERVICE_DOWN false.
        receive(dash, "{\"statuscode\":1,\"disabled_ad\":0,\"meta_values\":{\"update_app\":2,\"current_version_code\":9,\"update_url\":\"http://localhost/new\"}}");
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, update.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(update).isCancelable());
        update.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(dash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://localhost/new", store.getDataString());
        assertFalse(pref(dash, AppConstants.SERVICE_DOWN));
    }

    @Test
    public void serviceDownShowsTheMessageAndOkCloses() throws Exception {
        DashActivity dash = DashEditorTest.openEditor(TestSupport.writePicture("down", 60, 40, Color.BLUE));
        // statuscode 3 must set SERVICE_DOWN and show no_service_available, and OK must finish the
        // editor.
        receive(dash, "{\"statuscode\":3}");
        assertTrue(pref(dash, AppConstants.SERVICE_DOWN));
        assertEquals(dash.getString(R.string.no_service_available), DashEditorTest.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dash.isFinishing());
    }

    @Test
    public void aFilledInterstitialShowsBeforeSaveAndBeforeATool() throws Exception {
        InterstitialAd.setFillForTests(true);
        DashActivity dash = DashEditorTest.openEditor(TestSupport.writePicture("ads", 60, 40, Color.BLUE));
        View save = dash.findViewById(R.id.img_save);
        // With a filled interstitial, the first Save shows the ad dialog instead of saving, and
        // closing it still leaves no saved work.
        save.performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertFalse(ad instanceof AlertDialog);
        assertTrue(ad.isShowing());
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppUtils.getSavedFrames().isEmpty());

        // The second Save click must write a saved work; the test waits because saving is not
        // synchronous.
        save.performClick();
        TestSupport.waitUntil(() -> !AppUtils.getSavedFrames().isEmpty());

        dash.findViewById(R.id.tab_textplus).performClick();
        // The text tool waits for the ad: nothing starts until the ad dialog is dismissed, and
        // then a start for result with request code 444 follows.
        assertNull(shadowOf(dash).getNextStartedActivityForResult());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(444, shadowOf(dash).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void adsOffAskForNoBannerAndNoInterstitial() throws Exception {
        InterstitialAd.setFillForTests(true);
        // With ADS_DISABLED stored beforehand, the editor must add no banner and Save must go
        // straight through, even though an interstitial could fill.
        AppUtils.putPreference(RuntimeEnvironment.getApplication(), AppConstants.ADS_DISABLED, true);
        DashActivity dash = DashEditorTest.openEditor(TestSupport.writePicture("noads", 60, 40, Color.BLUE));
        assertEquals(0, ((ViewGroup) dash.findViewById(R.id.adLayout)).getChildCount());
        dash.findViewById(R.id.img_save).performClick();
        TestSupport.waitUntil(() -> !AppUtils.getSavedFrames().isEmpty());
    }
}
