/*
 * Launcher screen. Edit photo opens the system picker for any image; its content or file URI is
 * turned into a file path by UriUtils and passed to DashActivity as the "image_uri" extra. My
 * works starts MyWorksActivity directly, without a result.
 */
package com.pelvavex.photosuit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ais.man.photo.suit.R;
import com.pelvavex.photosuit.utils.UriUtils;

/** The launcher: opens the editor on a picked picture, or My works. */
public class StartActivity extends LocalBaseActivity {
    /**
     * Request code that matches the picker's answer in onActivityResult.
     */
    private static final int PICK_IMAGE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btn_edit_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        findViewById(R.id.btn_my_works).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyWorksActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick and a missing data URI are all ignored.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = UriUtils.getPathFromUri(this, data.getData());
            // The path is null when the URI is neither a file URI nor a content URI with a data
            // column, and then no editor opens.
            if (path != null) {
                startActivity(new Intent(this, DashActivity.class).putExtra("image_uri", path));
            }
        }
    }
}
