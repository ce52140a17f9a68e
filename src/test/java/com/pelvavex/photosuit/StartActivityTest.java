package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.ais.man.photo.suit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherOpensTheEditorOnAPickedPictureAndMyWorks() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The package manager's launch intent resolving to StartActivity shows that StartActivity
        // is the app's launcher entry.
        Intent launcher = start.getPackageManager().getLaunchIntentForPackage(start.getPackageName());
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        ShadowActivity shadow = shadowOf(start);

        start.findViewById(R.id.btn_edit_photo).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File picture = TestSupport.writePicture("picked", 40, 30, Color.RED);
        // The pick returns a file Uri to a 40 x 30 red PNG in the cache folder. The editor is
        // expected to receive a plain absolute path, not the Uri string.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(DashActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picture.getAbsolutePath(), editor.getStringExtra("image_uri"));

        start.findViewById(R.id.btn_my_works).performClick();
        assertEquals(MyWorksActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
