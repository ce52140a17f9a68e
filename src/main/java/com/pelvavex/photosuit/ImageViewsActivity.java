package com.pelvavex.photosuit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ais.man.photo.suit.R;
import com.android.objects.FrameData;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.u.FrameImageHelper;

import java.io.File;

/** Shows one saved work ("FrameCategory") as "start+1 / total"; Delete removes its file and closes. */
public class ImageViewsActivity extends LocalBaseActivity {
    private FrameData frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_views);
        frame = new Gson().fromJson(getIntent().getStringExtra("FrameCategory"), FrameData.class);
        // "start" must be a numeric string, or parseInt throws; "total" is shown as given, so "0"
        // and "5" read "1 / 5".
        int start = Integer.parseInt(getIntent().getStringExtra("start"));
        ((TextView) findViewById(R.id.txt_count)).setText((start + 1) + " / " + getIntent().getStringExtra("total"));
        ImageLoader.getInstance().displayImage(FrameImageHelper.getImageUri(this, frame), (ImageView) findViewById(R.id.img_view));
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean from delete is not checked, so RESULT_OK is set whether or not the
                // file went away.
                new File(frame.path).delete();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
