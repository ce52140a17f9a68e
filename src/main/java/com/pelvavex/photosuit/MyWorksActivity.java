/*
 * Shows the saved frames as a paged grid of nine thumbnails with next and previous buttons, and
 * opens a viewer activity when a filled thumbnail is tapped. loadFrames posts a task that refills
 * frameData from AppUtils.getSavedFrames. changePage then sets pageIndex, and loadPageImages binds
 * each slot to its FrameData through the view tag and starts an ImageLoader request for it.
 * pageIndex, pageSize and totalFrames are shared by the navigation listener, the thumbnail
 * listener and the binding code, so the item a tap maps to is always pageIndex * pageSize plus the
 * slot's position. When the viewer started with request code 555 returns, the list is reloaded and
 * the current page is kept, or moved back one page if it no longer holds any item. Every call of
 * changePage first clears all nine slots and cancels their pending loads.
 */
package com.pelvavex.photosuit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ais.man.photo.suit.R;
import com.android.objects.FrameData;
import com.android.progressview.LoadingDialog;
import com.google.gson.Gson;
import com.pelvavex.photosuit.utils.AppConstants;
import com.pelvavex.photosuit.utils.AppLog;
import com.pelvavex.photosuit.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.dialog.DialogHelper;
import com.pelvavex.photosuit.u.FrameImageHelper;
import com.pelvavex.photosuit.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class MyWorksActivity extends LocalBaseActivity {
    /**
     * The nine slots show items start_index to start_index + 8 of the current page in this order,
     * slot 01 at offset 0 and slot 09 at offset 8; loadPageImages and thumbnailClickListener both
     * depend on this pairing of slot and offset.
     */
    private ImageView thumbnail01;
    private ImageView thumbnail02;
    private ImageView thumbnail03;
    private ImageView thumbnail04;
    private ImageView thumbnail05;
    private ImageView thumbnail06;
    private ImageView thumbnail07;
    private ImageView thumbnail08;
    private ImageView thumbnail09;
    /**
     * These two layouts take the clicks; the icons inside them only change tint to show whether
     * moving that way can still change the page.
     */
    private FrameLayout nextButton;
    private FrameLayout previousButton;
    private ImageView nextIcon;
    private ImageView previousIcon;
    private TextView pageText;
    /**
     * Shown by updateEmptyState when a load leaves frameData empty, and hidden again when a later
     * load finds items.
     */
    private TextView noMediaText;
    /**
     * Bar N is paired with thumbnail N: the loading listener for that slot shows it while the
     * image loads and hides it when the load finishes, fails or is cancelled.
     */
    private ProgressBar progressBar01;
    private ProgressBar progressBar02;
    private ProgressBar progressBar03;
    private ProgressBar progressBar04;
    private ProgressBar progressBar05;
    private ProgressBar progressBar06;
    private ProgressBar progressBar07;
    private ProgressBar progressBar08;
    private ProgressBar progressBar09;
    /**
     * Taken from the runtime class, so the log tag follows the class name of the running instance.
     */
    private String logTag = getClass().getSimpleName();
    /**
     * Created on the first showProgressDialog(true) and reused for every later show and dismiss.
     */
    LoadingDialog progressDialog;
    private DialogHelper messageHelper = new DialogHelper();
    /**
     * Created while the activity object is constructed, so it is bound to the looper of that
     * thread; loadFrames posts its work here.
     */
    private Handler handler = new Handler();
    /**
     * Cleared and refilled by each loadFrames task; read by the paging code, the binding code and
     * the image failure callbacks.
     */
    private ArrayList<FrameData> frameData = new ArrayList<>();
    /**
     * Stays null if ImageLoader.getInstance throws; the displayImage and cancelDisplayTask calls
     * then throw, and the try blocks in changePage and clearThumbnails log that exception.
     */
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);
        Analytics.trackScreen(getActivity(), "My Works");
        // Runs before initViews because initViews ends with loadFrames, whose task uses
        // imageLoader through clearThumbnails and loadPageImages.
        initImageLoader();
        initViews();
        // Ads load only when AppUtils.isAdEnabled allows it; the banner goes into the adLayout
        // container of this layout.
        if (AppUtils.isAdEnabled(getActivity())) {
            loadBanner(R.id.adLayout);
            loadInterstitial();
        }
    }

    /**
     * Fetches the shared ImageLoader; any exception is logged and imageLoader keeps its null
     * value.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    private void initViews() {
        // The empty-list message starts hidden; only updateEmptyState makes it visible.
        noMediaText = findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        noMediaText.setTextColor(getResources().getColor(R.color.colorAccent));
        noMediaText.setVisibility(View.GONE);
        pageText = findViewById(R.id.txt_page);
        // Hidden at start; loadPageImages writes the one-based page number into it.
        pageText.setVisibility(View.INVISIBLE);
        nextIcon = findViewById(R.id.img_next);
        nextButton = findViewById(R.id.frm_next);
        // Both buttons share navClickListener, which tells them apart by comparing the clicked
        // view with nextButton and previousButton.
        nextButton.setOnClickListener(navClickListener);
        previousIcon = findViewById(R.id.img_previous);
        previousButton = findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);
        thumbnail01 = findViewById(R.id.image01);
        // All nine thumbnails share thumbnailClickListener, which works out the slot offset from
        // which view was clicked.
        thumbnail01.setOnClickListener(thumbnailClickListener);
        thumbnail02 = findViewById(R.id.image02);
        thumbnail02.setOnClickListener(thumbnailClickListener);
        thumbnail03 = findViewById(R.id.image03);
        thumbnail03.setOnClickListener(thumbnailClickListener);
        thumbnail04 = findViewById(R.id.image04);
        thumbnail04.setOnClickListener(thumbnailClickListener);
        thumbnail05 = findViewById(R.id.image05);
        thumbnail05.setOnClickListener(thumbnailClickListener);
        thumbnail06 = findViewById(R.id.image06);
        thumbnail06.setOnClickListener(thumbnailClickListener);
        thumbnail07 = findViewById(R.id.image07);
        thumbnail07.setOnClickListener(thumbnailClickListener);
        thumbnail08 = findViewById(R.id.image08);
        thumbnail08.setOnClickListener(thumbnailClickListener);
        thumbnail09 = findViewById(R.id.image09);
        thumbnail09.setOnClickListener(thumbnailClickListener);
        // Every bar starts hidden; the loading listeners in loadPageImages show it while a load
        // runs.
        progressBar01 = findViewById(R.id.progressBar01);
        progressBar01.setVisibility(View.GONE);
        progressBar02 = findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);
        progressBar03 = findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);
        progressBar04 = findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);
        progressBar05 = findViewById(R.id.progressBar05);
        progressBar05.setVisibility(View.GONE);
        progressBar06 = findViewById(R.id.progressBar06);
        progressBar06.setVisibility(View.GONE);
        progressBar07 = findViewById(R.id.progressBar07);
        progressBar07.setVisibility(View.GONE);
        progressBar08 = findViewById(R.id.progressBar08);
        progressBar08.setVisibility(View.GONE);
        progressBar09 = findViewById(R.id.progressBar09);
        progressBar09.setVisibility(View.GONE);
        // Both calls need the views found above, so they must stay at the end. -2 matches no case
        // in changePage, so pageIndex keeps its current value, which is 0 on first creation, and
        // the first page loads.
        applyThemeColors();
        loadFrames(-2);
    }

    /**
     * Tints the navigation icons and the loading bars; any exception is logged and the remaining
     * tints are skipped.
     */
    public void applyThemeColors() {
        try {
            int ic_next_prev_color;
            // Both icons start with the same tint that enableNextButton and enablePreviousButton
            // apply.
            ic_next_prev_color = Color.parseColor("#37474F");
            nextIcon.setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
            previousIcon.setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
            // The APP_COLOR_THEME preference falls back to the same color as the icons. If the
            // stored string is not a valid color, Color.parseColor throws IllegalArgumentException
            // here, after the icons are tinted but before any bar is, so only the bars keep their
            // default look.
            ic_next_prev_color = Color.parseColor(AppUtils.getStringPref(getActivity(), "APP_COLOR_THEME", "#37474F"));
            progressBar01.getIndeterminateDrawable().setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
            progressBar02.getIndeterminateDrawable().setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
            progressBar03.getIndeterminateDrawable().setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
            progressBar04.getIndeterminateDrawable().setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
            progressBar05.getIndeterminateDrawable().setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
            progressBar06.getIndeterminateDrawable().setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
            progressBar07.getIndeterminateDrawable().setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
            progressBar08.getIndeterminateDrawable().setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
            progressBar09.getIndeterminateDrawable().setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    /**
     * Reloads frameData and shows the page chosen by pageNo, using the codes that changePage
     * understands (1, -1, 0, 2; any other value keeps pageIndex).
     */
    public void loadFrames(final int pageNo) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Clearing first means a failed network check leaves the list empty, so
                // updateEmptyState shows the empty message instead of stale items.
                frameData.clear();
                // Saved frames are read only when isNetworkAvailable returns true; otherwise the
                // page is treated as empty.
                if (isNetworkAvailable()) {
                    List<FrameData> data = AppUtils.getSavedFrames();

                    frameData.addAll(data);
                    // changePage runs before updateEmptyState, so a non-empty list is bound and
                    // totalFrames updated before the empty check hides the message.
                    changePage(pageNo);
                }
                updateEmptyState();
            }
        };

        // The task is posted rather than run at once, so it runs after the current callback, such
        // as onCreate or onActivityResult, has returned.
        handler.post(task);
    }

    /**
     * For an empty list it shows the message, dims both icons because no page exists, and resets
     * totalFrames to 0; for a non-empty list it only hides the message. The visibility checks skip
     * calls that would not change anything.
     */
    private void updateEmptyState() {
        if (frameData != null && frameData.isEmpty()) {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
            dimPreviousButton();
            dimNextButton();
            totalFrames = 0;
        } else {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches the nine thumbnail slots; changing it also needs matching slots, offsets in
     * thumbnailClickListener and binding blocks in loadPageImages.
     */
    private int pageSize = 9;
    /**
     * Zero-based index of the page on screen, changed only by changePage.
     */
    private int pageIndex = 0;
    /**
     * Item count from the last load that found items; passed to the viewer as "total" and used for
     * the last-page checks.
     */
    private int totalFrames = 0;

    /**
     * Moves one page forward or back, or only dims the icon when that direction has no further
     * page. onNavigationClick and afterNavigationClick run on every branch, whether or not the
     * page moved.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Navigation is ignored until a non-empty list has been loaded, and after a load that
            // found the list empty.
            if (totalFrames != 0) {
                if (v == nextButton) {

                    AppLog.log(logTag, "page number:" + (totalFrames / pageSize));
                    // Integer division finds the last page when the count is not a multiple of 9:
                    // with 10 frames, 10 / 9 = 1, so a next click on page 1 only dims the icon.
                    if (pageIndex == totalFrames / pageSize) {
                        dimNextButton();
                        onNavigationClick();
                        afterNavigationClick();
                    } else {
                        // Covers counts that are exact multiples of 9: with 18 frames, 18 / 9 = 2
                        // never equals the last pageIndex 1, but on page 1 start is 18, equal to
                        // the size, so there is no next page.
                        int start = (pageIndex + 1) * pageSize;
                        if (frameData.size() == start) {
                            dimNextButton();
                            onNavigationClick();
                            afterNavigationClick();
                        } else {
                            // A next page exists, so both directions become available and
                            // pageIndex advances by one.
                            enableNextButton();
                            enablePreviousButton();
                            changePage(1);
                            onNavigationClick();
                            afterNavigationClick();
                        }
                    }
                } else if (v == previousButton) {
                    // On the first page there is nothing before it, so the click only dims the
                    // icon.
                    if (pageIndex == 0) {
                        dimPreviousButton();
                        onNavigationClick();
                        afterNavigationClick();
                    } else {
                        // Stepping back from a later page always leaves a page ahead, so both
                        // icons are enabled.
                        enableNextButton();
                        enablePreviousButton();
                        changePage(-1);
                        onNavigationClick();
                        afterNavigationClick();
                    }
                }
            } else {
                AppLog.log(logTag, "total page is " + totalFrames);
            }
        }
    };
    /**
     * Opens the viewer for the tapped slot's frame, or does nothing but log when the slot is
     * empty.
     */
    View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isNetworkAvailable = true;

            // Without a network only the NO_INTERNET_MESSAGE message is shown and the viewer is
            // not opened.
            if (!(isNetworkAvailable())) {
                isNetworkAvailable = false;
                showMessage(AppConstants.NO_INTERNET_MESSAGE);
            }

            if (isNetworkAvailable) {
                // The tag is set by loadPageImages and cleared to null by clearThumbnails, so
                // slots past the end of the list lead to the "No photo" log.
                FrameData tempData = (FrameData) v.getTag();

                if (tempData != null) {
                    // The position in the whole list is the page start plus the slot offset: on
                    // pageIndex 2, thumbnail05 gives 18 + 4 = 22. thumbnail01 matches no branch
                    // and keeps offset 0.
                    int start_index = pageIndex * pageSize;

                    if (v == thumbnail02) {
                        start_index = start_index + 1;
                    } else if (v == thumbnail03) {
                        start_index = start_index + 2;
                    } else if (v == thumbnail04) {
                        start_index = start_index + 3;
                    } else if (v == thumbnail05) {
                        start_index = start_index + 4;
                    } else if (v == thumbnail06) {
                        start_index = start_index + 5;
                    } else if (v == thumbnail07) {
                        start_index = start_index + 6;
                    } else if (v == thumbnail08) {
                        start_index = start_index + 7;
                    } else if (v == thumbnail09) {
                        start_index = start_index + 8;
                    }

                    openImageViewer(tempData, start_index);
                } else {
                    AppLog.log(logTag, "No photo");
                }
            }
        }
    };

    /**
     * Passes the frame as Gson JSON under "FrameCategory" and the position and total count as
     * decimal strings under "start" and "total". The request code 555 must match the check in
     * onActivityResult; any exception is logged and no activity starts.
     */
    private void openImageViewer(FrameData frame, int pos) {
        try {
            Gson gson = new Gson();
            String frameJson = gson.toJson(frame);
            AppLog.log(logTag, "FrameCategory::" + frameJson);
            Intent intent = new Intent(this, ImageViewsActivity.class);
            intent.putExtra("start", pos + "");
            intent.putExtra("total", totalFrames + "");
            intent.putExtra("FrameCategory", frameJson);
            startActivityForResult(intent, 555);
        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        showProgressDialog(false);

        if (requestCode == 555) {
            try {
                // Code 2 keeps the current page but steps back when it has become empty. With 10
                // frames on page 1 and a reload that finds 9, start 9 is not below 9, so
                // changePage clicks previous and moves to page 0.
                loadFrames(2);
            } catch (Exception e) {
                AppLog.log(e);
            }
        }
    }

    /**
     * Only dims icons and never enables them; enabling happens in navClickListener. With 10 frames
     * page 1 dims next, while with 18 frames page 1 leaves next as it is until a click finds start
     * equal to the size.
     */
    private void updateNavButtons() {
        if (pageIndex == totalFrames / pageSize) {
            dimNextButton();
        }
        if (pageIndex == 0) {
            dimPreviousButton();
        }
    }

    /**
     * Uses a tint distinct from the enabled one. The button itself stays clickable, and
     * navClickListener checks the bounds again on every click.
     */
    private void dimNextButton() {
        int ic_next_prev_color = Color.parseColor("#4D4D4D");
        nextIcon.setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
    }

    private void enableNextButton() {
        int ic_next_prev_color = Color.parseColor("#37474F");
        nextIcon.setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
    }

    private void dimPreviousButton() {
        int ic_next_prev_color = Color.parseColor("#4D4D4D");
        previousIcon.setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousButton() {
        int ic_next_prev_color = Color.parseColor("#37474F");
        previousIcon.setColorFilter(ic_next_prev_color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Clears every slot, sets pageIndex from diff (1 next, -1 previous, 0 first page, 2 keep
     * unless the page is past the end, any other value keeps it), then binds the page. Any
     * exception, including one from loadPageImages, is logged.
     */
    public void changePage(int diff) {
        try {
            // Clearing comes first so that images, tags and pending loads from the old page never
            // remain on the new one.
            clearThumbnails();

            if (diff == 1) {
                pageIndex++;
            } else if (diff == -1) {
                pageIndex--;
            } else if (diff == 0) {
                pageIndex = 0;
            } else if (diff == 2) {
                // With an empty list there is no earlier page to fall back to, so pageIndex is
                // left alone and loadPageImages binds nothing.
                if (frameData.size() > 0) {
                    int start_index = pageIndex * pageSize;
                    AppLog.log(logTag, "frameData.size():" + frameData.size());
                    AppLog.log(logTag, "start:" + start_index);
                    if (frameData.size() > start_index) {
                        AppLog.log(logTag, "No Need previous click");
                    } else {
                        AppLog.log(logTag, "Need previous click");
                        // performClick runs navClickListener at once, so the nested
                        // changePage(-1), with its own clear and bind, finishes before this call
                        // goes on to loadPageImages with the decremented pageIndex.
                        previousButton.performClick();
                    }
                }
            }

            loadPageImages();
        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    /**
     * Shows the themed loading dialog for true and dismisses it for false; exceptions are logged
     * in either case.
     */
    private void showProgressDialog(boolean show) {
        if (show) {
            try {
                // Created only once and reused on later shows.
                if (progressDialog == null)
                    progressDialog = new LoadingDialog(getActivity());
                // The theme color is read again on each show, so a preference changed since the
                // last show takes effect.
                int theme_color = Color.parseColor(AppUtils.getStringPref(getActivity(), "APP_COLOR_THEME", "#37474F"));
                progressDialog.setColor(theme_color);
                progressDialog.run();
            } catch (Exception e) {
                AppLog.log(e);
            }
        } else {
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
            } catch (Exception e) {
                AppLog.log(e);
            }
        }
    }

    /**
     * Binds up to nine items starting at pageIndex * pageSize. It does nothing when the list is
     * empty, which leaves the cleared slots from changePage in place.
     */
    private void loadPageImages() {
        int total_frames = frameData.size();
        if (total_frames > 0) {
            // totalFrames is only updated here when the list is non-empty. An empty list keeps the
            // previous count until updateEmptyState sets it to 0.
            totalFrames = total_frames;
            AppLog.log(logTag, "total images :" + totalFrames);

            // pageIndex is zero-based, so the first page shows as 1.
            pageText.setText((pageIndex + 1) + "");

            int start_index = pageIndex * pageSize;

            // Called after totalFrames is updated because its last-page check reads that value.
            updateNavButtons();
            // Each slot is filled only if the list reaches its offset; on a short last page the
            // remaining slots keep the transparent image and null tag set by clearThumbnails.
            if (frameData.size() > start_index) {
                // The tag is set before the load starts, so a tap works even while the image is
                // still loading.
                thumbnail01.setTag(frameData.get(start_index));
                imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index)), thumbnail01, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar01Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar01Visible(false);
                        // On failure the same URI is requested once more without a listener, so
                        // bar 01 stays hidden during the retry; the frame is read from frameData
                        // again when the callback runs. start_index is captured from the enclosing
                        // method and does not change after this block.
                        imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index)), thumbnail01);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar01Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar01Visible(false);
                    }
                });
            }
            // Slot 02 takes item start_index + 1; slots 03 to 09 below repeat this pattern with
            // offsets 2 to 8, each with the progress bar of the same number.
            if (frameData.size() > start_index + 1) {
                thumbnail02.setTag(frameData.get(start_index + 1));
                imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 1)), thumbnail02, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar02Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar02Visible(false);
                        imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 1)), thumbnail02);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar02Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar02Visible(false);
                    }
                });
            }
            if (frameData.size() > start_index + 2) {
                thumbnail03.setTag(frameData.get(start_index + 2));
                imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 2)), thumbnail03, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar03Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar03Visible(false);
                        imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 2)), thumbnail03);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar03Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar03Visible(false);
                    }
                });
            }
            if (frameData.size() > start_index + 3) {
                thumbnail04.setTag(frameData.get(start_index + 3));
                imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 3)), thumbnail04, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar04Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar04Visible(false);
                        imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 3)), thumbnail04);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar04Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar04Visible(false);
                    }
                });
            }
            if (frameData.size() > start_index + 4) {
                thumbnail05.setTag(frameData.get(start_index + 4));
                imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 4)), thumbnail05, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar05Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar05Visible(false);
                        imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 4)), thumbnail05);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar05Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar05Visible(false);
                    }
                });
            }
            if (frameData.size() > start_index + 5) {
                thumbnail06.setTag(frameData.get(start_index + 5));
                imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 5)), thumbnail06, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar06Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar06Visible(false);
                        imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 5)), thumbnail06);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar06Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar06Visible(false);
                    }
                });
            }
            if (frameData.size() > start_index + 6) {
                thumbnail07.setTag(frameData.get(start_index + 6));
                imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 6)), thumbnail07, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar07Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar07Visible(false);
                        imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 6)), thumbnail07);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar07Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar07Visible(false);
                    }
                });
            }
            if (frameData.size() > start_index + 7) {
                thumbnail08.setTag(frameData.get(start_index + 7));
                imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 7)), thumbnail08, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar08Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar08Visible(false);
                        imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 7)), thumbnail08);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar08Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar08Visible(false);
                    }
                });
            }
            // Slot 09 takes the last item of a full page: on page 1 that is index 17, so it is
            // filled only when the list has at least 18 items.
            if (frameData.size() > start_index + 8) {
                thumbnail09.setTag(frameData.get(start_index + 8));
                imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 8)), thumbnail09, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar09Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar09Visible(false);
                        imageLoader.displayImage(FrameImageHelper.getImageUri(getActivity(), frameData.get(start_index + 8)), thumbnail09);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar09Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar09Visible(false);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Marked destroyed first, before the slots are cleared.
        markDestroyed(true);
        // Cancels the slots' pending display tasks so ImageLoader stops delivering images to views
        // that are going away.
        clearThumbnails();
        clearBitmaps();
        super.onDestroy();
    }

    /**
     * Removes every slot's image in three passes, each in its own try block, so an exception in
     * one pass is logged and the later passes still run.
     */
    public void clearBitmaps() {
        try {
            thumbnail01.setImageBitmap(null);
            thumbnail02.setImageBitmap(null);
            thumbnail03.setImageBitmap(null);
            thumbnail04.setImageBitmap(null);
            thumbnail05.setImageBitmap(null);
            thumbnail06.setImageBitmap(null);
            thumbnail07.setImageBitmap(null);
            thumbnail08.setImageBitmap(null);
            thumbnail09.setImageBitmap(null);
        } catch (Exception e) {
            AppLog.log(e);
        }
        try {
            thumbnail01.setImageResource(0);
            thumbnail02.setImageResource(0);
            thumbnail03.setImageResource(0);
            thumbnail04.setImageResource(0);
            thumbnail05.setImageResource(0);
            thumbnail06.setImageResource(0);
            thumbnail07.setImageResource(0);
            thumbnail08.setImageResource(0);
            thumbnail09.setImageResource(0);
        } catch (Exception e) {
            AppLog.log(e);
        }
        try {
            thumbnail01.setImageDrawable(null);
            thumbnail02.setImageDrawable(null);
            thumbnail03.setImageDrawable(null);
            thumbnail04.setImageDrawable(null);
            thumbnail05.setImageDrawable(null);
            thumbnail06.setImageDrawable(null);
            thumbnail07.setImageDrawable(null);
            thumbnail08.setImageDrawable(null);
            thumbnail09.setImageDrawable(null);
        } catch (Exception e) {
            AppLog.log(e);
        }

    }

    /**
     * Resets every slot to the transparent placeholder with a null tag and cancels its pending
     * display task, so a load started for the old page cannot paint into the new one. The null
     * checks let it run before initViews has found the views.
     */
    private void clearThumbnails() {
        try {
            if (thumbnail01 != null) {
                thumbnail01.invalidate();
                thumbnail01.setImageBitmap(null);
                thumbnail01.setImageResource(R.drawable.transperent_full);
                thumbnail01.setTag(null);
                // Cancellation comes after the tag is cleared; if imageLoader is null this throws,
                // and the catch below logs it and skips the slots that follow.
                imageLoader.cancelDisplayTask(thumbnail01);
            }
            if (thumbnail02 != null) {
                thumbnail02.invalidate();
                thumbnail02.setImageBitmap(null);
                thumbnail02.setImageResource(R.drawable.transperent_full);
                thumbnail02.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail02);
            }
            if (thumbnail03 != null) {
                thumbnail03.invalidate();
                thumbnail03.setImageBitmap(null);
                thumbnail03.setImageResource(R.drawable.transperent_full);
                thumbnail03.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail03);
            }
            if (thumbnail04 != null) {
                thumbnail04.invalidate();
                thumbnail04.setImageBitmap(null);
                thumbnail04.setImageResource(R.drawable.transperent_full);
                thumbnail04.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail04);
            }
            if (thumbnail05 != null) {
                thumbnail05.invalidate();
                thumbnail05.setImageBitmap(null);
                thumbnail05.setImageResource(R.drawable.transperent_full);
                thumbnail05.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail05);
            }
            if (thumbnail06 != null) {
                thumbnail06.invalidate();
                thumbnail06.setImageBitmap(null);
                thumbnail06.setImageResource(R.drawable.transperent_full);
                thumbnail06.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail06);
            }
            if (thumbnail07 != null) {
                thumbnail07.invalidate();
                thumbnail07.setImageBitmap(null);
                thumbnail07.setImageResource(R.drawable.transperent_full);
                thumbnail07.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail07);
            }
            if (thumbnail08 != null) {
                thumbnail08.invalidate();
                thumbnail08.setImageBitmap(null);
                thumbnail08.setImageResource(R.drawable.transperent_full);
                thumbnail08.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail08);
            }
            if (thumbnail09 != null) {
                thumbnail09.invalidate();
                thumbnail09.setImageBitmap(null);
                thumbnail09.setImageResource(R.drawable.transperent_full);
                thumbnail09.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail09);
            }

            // The bars are hidden because the loads they tracked were just cancelled.
            if (progressBar01 != null) {
                setProgressBar01Visible(false);
            }
            if (progressBar02 != null) {
                setProgressBar02Visible(false);
            }
            if (progressBar03 != null) {
                setProgressBar03Visible(false);
            }
            if (progressBar04 != null) {
                setProgressBar04Visible(false);
            }
            if (progressBar05 != null) {
                setProgressBar05Visible(false);
            }
            if (progressBar06 != null) {
                setProgressBar06Visible(false);
            }
            if (progressBar07 != null) {
                setProgressBar07Visible(false);
            }
            if (progressBar08 != null) {
                setProgressBar08Visible(false);
            }
            if (progressBar09 != null) {
                setProgressBar09Visible(false);
            }
        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    /**
     * Maps true to VISIBLE and false to GONE; called from slot 01's loading callbacks and from
     * clearThumbnails.
     */
    public void setProgressBar01Visible(boolean visible) {
        if (visible) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }
    }

    public void setProgressBar02Visible(boolean visible) {
        if (visible) {
            progressBar02.setVisibility(View.VISIBLE);
        } else {
            progressBar02.setVisibility(View.GONE);
        }
    }

    public void setProgressBar03Visible(boolean visible) {
        if (visible) {
            progressBar03.setVisibility(View.VISIBLE);
        } else {
            progressBar03.setVisibility(View.GONE);
        }
    }

    public void setProgressBar04Visible(boolean visible) {
        if (visible) {
            progressBar04.setVisibility(View.VISIBLE);
        } else {
            progressBar04.setVisibility(View.GONE);
        }
    }

    public void setProgressBar05Visible(boolean visible) {
        if (visible) {
            progressBar05.setVisibility(View.VISIBLE);
        } else {
            progressBar05.setVisibility(View.GONE);
        }
    }

    public void setProgressBar06Visible(boolean visible) {
        if (visible) {
            progressBar06.setVisibility(View.VISIBLE);
        } else {
            progressBar06.setVisibility(View.GONE);
        }
    }

    public void setProgressBar07Visible(boolean visible) {
        if (visible) {
            progressBar07.setVisibility(View.VISIBLE);
        } else {
            progressBar07.setVisibility(View.GONE);
        }
    }

    public void setProgressBar08Visible(boolean visible) {
        if (visible) {
            progressBar08.setVisibility(View.VISIBLE);
        } else {
            progressBar08.setVisibility(View.GONE);
        }
    }

    /**
     * Same mapping for bar 09; called from slot 09's loading callbacks and from clearThumbnails.
     */
    public void setProgressBar09Visible(boolean visible) {
        if (visible) {
            progressBar09.setVisibility(View.VISIBLE);
        } else {
            progressBar09.setVisibility(View.GONE);
        }
    }
}
