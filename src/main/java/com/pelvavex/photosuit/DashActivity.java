/*
 * Runs the photo editing screen. A picked image is loaded as the background of a frame, and
 * stickers are stacked over it from broadcast file paths or from bitmaps returned by the text
 * screen. The background can be cropped, replaced from the gallery, recoloured with lookup-table
 * filters, and made touch-movable through the lock button. onCreate registers two receivers, reads
 * the starting image path and builds the views. Child screens report back by request code through
 * onActivityResult. Saving captures the whole frame to a file and then either opens a share dialog
 * or closes the screen. The shared flag hasChanges decides whether pressing back asks to save.
 */
package com.pelvavex.photosuit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ais.man.photo.suit.R;
import com.android.collageviews.MultiTouchListener;
import com.android.collageviews.TouchCallback;
import com.android.hlistview.widget.AdapterView;
import com.android.hlistview.widget.HListView;
import com.android.objects.ResponceData;
import com.android.progressview.LoadingDialog;
import com.android.stickerview.StickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;
import com.pelvavex.photosuit.utils.AppConstants;
import com.pelvavex.photosuit.utils.AppLog;
import com.pelvavex.photosuit.utils.AppUtils;
import com.pelvavex.photosuit.utils.ShareUtils;
import com.pelvavex.photosuit.utils.UriUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pelvavex.photosuit.model.FilterItem;
import com.pelvavex.photosuit.adapter.EffectsAdapter;
import com.pelvavex.photosuit.dialog.DialogHelper;
import com.pelvavex.photosuit.analytics.Analytics;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Calls such as getActivity, showAd, canSkipAd, releaseAds, loadBanner, loadInterstitial,
 * startActivityWithAd, onUserAction and removeAds are not defined in this class and are inherited
 * from LocalBaseActivity.
 */
public class DashActivity extends LocalBaseActivity {

    /**
     * Created lazily by showProgress on first use and then reused for every spinner on this
     * screen, so a later show or stop acts on the same instance.
     */
    LoadingDialog progressDialog;
    private String logTag = getClass().getSimpleName();
    private DialogHelper messageHelper = new DialogHelper();
    File imageFile;
    /**
     * Path of the current background source. It is set from the launch intent, replaced after a
     * successful gallery pick, and read by openCropTool. It is not updated by a crop.
     */
    private String imagePath;
    private HListView effectsList;
    private LinearLayout effectsContainer;
    private EffectsAdapter effectsAdapter;
    /**
     * Unfiltered background bitmap. Every filter is applied to this bitmap rather than to
     * filteredBitmap, so choosing filters one after another never stacks their effects.
     */
    private Bitmap originalBitmap;
    /**
     * Result of the last filter, or the same object as originalBitmap when no filter or filter 0
     * is chosen. setBackgroundBitmap resets it whenever a new background arrives.
     */
    private Bitmap filteredBitmap;
    /**
     * The single save or share dialog currently held. dismissDialog closes and clears it before
     * either kind is built again, so at most one of them is kept open.
     */
    private AlertDialog dialog;
    /**
     * Sticker currently drawn in edit mode. It stays null until the first addSticker, and
     * deselectSticker only turns edit mode off without clearing the reference.
     */
    private StickerView selectedSticker;
    RelativeLayout mainFrame;
    ImageLoader imageLoader;
    ImageView backgroundView;
    RelativeLayout canvasLayout;
    /**
     * True means the background ignores touches. This matches initViews, which starts the
     * background with no touch listener.
     */
    boolean locked = true;
    ImageView saveButton;
    ImageView lockButton;
    /**
     * Starts at 0 and is set to 1 by onResume. While it is 0, selecting the emoji tab does not
     * open the sticker screen, so a selection delivered before the first onResume is ignored.
     */
    int stickerTabVisited = 0;
    private GPUImageLookupFilter lookupFilter;
    private GPUImage gpuImage;
    /**
     * Guards initFilters so the filter list is built only on the first request for the effects
     * panel.
     */
    private boolean filterLoaded = false;
    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // When canSkipAd() returns false, an interstitial is shown instead and this tap's save
            // or lock action is not performed. The user has to tap again once an ad may be
            // skipped.
            boolean interstitialShown = false;
            if (!canSkipAd()) {
                interstitialShown = true;
                showAd(AppConstants.INTERSTITIAL_AD);
            }
            if (!interstitialShown) {
                // Edit handles are turned off before either action, so the frame captured by a
                // save does not contain the selected sticker's controls.
                deselectSticker();
                if (v == saveButton) {
                    try {
                        onUserAction();
                        if (effectsContainer.getVisibility() == View.VISIBLE) {
                            hideView(effectsContainer);
                        }
                        Analytics.trackEvent(getActivity(), "Google Play Store", "Dashboard", "Save");
                        // Flags (share, no finish): after a successful save the share dialog opens
                        // and the activity stays open.
                        new SaveImageTask(true, false).execute(new RelativeLayout[]{mainFrame});
                    } catch (Exception e) {
                        AppLog.log(e);
                    }

                } else if (v == lockButton) {

                    // Toggles between locked and unlocked. Unlocking attaches a MultiTouchListener
                    // that reports events to touchListener. Locking removes the listener so the
                    // background no longer reacts to touches.
                    if (locked) {
                        locked = false;
                        lockButton.setImageResource(R.drawable.btn_unlock);
                        backgroundView.setOnTouchListener(new MultiTouchListener(touchListener));
                    } else {
                        locked = true;
                        lockButton.setImageResource(R.drawable.btn_lock);
                        backgroundView.setOnTouchListener(null);
                    }
                }

            }
        }
    };
    /**
     * Stickers currently on the canvas, kept in step with canvasLayout. Each is added in
     * addSticker and removed together with its view on delete.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * Set by a touch on the unlocked background, a new sticker, a sticker edit, a filter pick or a
     * new background bitmap. Cleared only after a successful save. onBackPressed reads it to
     * decide whether to ask before leaving.
     */
    boolean hasChanges = false;
    TouchCallback touchListener = new TouchCallback() {
        @Override
        public void onTouch(View v, MotionEvent event) {
            // Any press on the movable background counts as an edit and drops the sticker
            // selection, so only one kind of item looks active at a time.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hasChanges = true;
                deselectSticker();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }
        }
    };
    /**
     * Settings passed to AppUtils.saveBitmap by SaveImageTask.
     */
    private int saveQuality = 100;
    private String saveFormat = "png";
    /**
     * Computed once when the activity object is built; the integer division drops the
     * milliseconds. Every save from this screen instance therefore passes the same name.
     */
    private String saveName = "Man Photo Suit_" + System.currentTimeMillis() / 1000;
    /**
     * Filled lazily by initFilters with 21 entries. The adapter is given this same list after each
     * change.
     */
    private ArrayList<FilterItem> filterItems = new ArrayList<>();
    AdapterView.OnItemClickListener effectItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // All flags are cleared before the clicked one is set, so exactly one item is marked
            // as selected when the adapter refreshes.
            for (int i = 0; i < filterItems.size(); i++) {
                filterItems.get(i).selected = false;
            }
            filterItems.get(position).selected = true;
            effectsAdapter.setItems(filterItems);

            if (parent == effectsList) {
                hasChanges = true;
                // The list position doubles as the filter index: 0 restores the original, and
                // position n uses lookup table n-1.
                new ApplyFilterTask(position).execute(new Void[0]);
            }
        }
    };
    BroadcastReceiver dashReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The receiver is registered context-wide by registerDashReceiver for this action
            // only. The check still guards against other actions, and a missing sticker_path extra
            // is ignored.
            if (intent.getAction().equals("ACTION_DASH")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey("sticker_path")) {
                        // loadSticker dereferences imageLoader, so the loader is fetched again
                        // before use.
                        initImageLoader();
                        String sticker_path = extras.getString("sticker_path");
                        AppLog.log(logTag, "sticker_path:--NEW " + sticker_path);
                        loadSticker(sticker_path);
                    }
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);
        registerDashReceiver();
        // The starting image path must arrive under the image_uri extra. finish() only schedules
        // the close, so the setup below still runs when the extra is missing.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }
        Analytics.trackScreen(getActivity(), "Dashboard");
        initImageLoader();
        // The update receiver and its background fetch are started here and torn down in
        // onDestroy.
        registerUpdateReceiver();
        // The filter and the GPUImage instance are created once and shared by every
        // ApplyFilterTask, which swaps the lookup bitmap and source image on each run.
        lookupFilter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getActivity());
        initViews();
        // The banner and the interstitial are prepared only when ads are enabled. The same check
        // decides later whether child screens are started through startActivityWithAd.
        if (AppUtils.isAdEnabled(getActivity())) {
            loadBanner(R.id.adLayout);
            loadInterstitial();
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    private void initViews() {
        mainFrame = findViewById(R.id.layout_main_frame);
        backgroundView = findViewById(R.id.img_main_background);
        canvasLayout = findViewById(R.id.canvasView);
        saveButton = findViewById(R.id.img_save);

        saveButton.setOnClickListener(buttonClickListener);

        lockButton = findViewById(R.id.img_lock);
        lockButton.setOnClickListener(buttonClickListener);
        try {
            // The theme colour comes from a stored preference string and falls back to the given
            // default. A string Color.parseColor cannot read throws, is logged, and skips the
            // tinting.
            int colorCode = Color.parseColor(AppUtils.getStringPref(getActivity(), "APP_COLOR_THEME", "#37474F"));
            lockButton.setColorFilter(colorCode, PorterDuff.Mode.MULTIPLY);
            saveButton.setColorFilter(colorCode, PorterDuff.Mode.MULTIPLY);

            // The background starts with no touch listener, which keeps it consistent with locked
            // being true.
            backgroundView.setOnTouchListener(null);

        } catch (Exception e) {
            AppLog.log(e);
        }
        effectsContainer = findViewById(R.id.effects_hor);
        effectsList = findViewById(R.id.effects_layout);
        // The adapter starts empty. Items are only supplied once initFilters finishes, on the
        // first opening of the effects panel.
        effectsAdapter = new EffectsAdapter(getActivity());
        effectsList.setAdapter(effectsAdapter);
        effectsList.setOnItemClickListener(effectItemClickListener);
        // handle button clicks in bottom bar
        BottomBar bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {

                // Apart from the emoji tab's stickerTabVisited guard, every tab maps to the same
                // action on first selection as on reselection.
                if (tabId == R.id.tab_emoji) {
                    if (stickerTabVisited != 0) {
                        openStickerEditor();
                        // This assignment leaves the value unchanged, because the branch is only
                        // entered when the value is already non-zero.
                        stickerTabVisited = 1;
                    }
                } else if (tabId == R.id.tab_textplus) {
                    openTextEditor();
                } else if (tabId == R.id.tab_effect) {
                    showEffectsPanel();
                } else if (tabId == R.id.tab_crop) {
                    openCropTool();
                } else if (tabId == R.id.tab_add_photo) {
                    openAddPhoto();
                }
            }
        });
        // A reselection runs the tab's action again, so tapping the current tab reopens its screen
        // or toggles the effects panel. The emoji tab has no visited guard here.
        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
                if (tabId == R.id.tab_emoji) {
                    openStickerEditor();
                } else if (tabId == R.id.tab_textplus) {
                    openTextEditor();
                } else if (tabId == R.id.tab_effect) {
                    showEffectsPanel();
                } else if (tabId == R.id.tab_crop) {
                    openCropTool();
                } else if (tabId == R.id.tab_add_photo) {
                    openAddPhoto();
                }
            }
        });
        // The first load is not scaled to the screen width, unlike a cropped result.
        loadImage(imagePath, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the first onCreate and after every return from a child screen, which unlocks
        // the emoji tab's selection handler.
        stickerTabVisited = 1;
    }

    private void showEffectsPanel() {
        try {
            onUserAction();
            Analytics.trackEvent(getActivity(), "Google Play Store", "Dashboard", "Filter Effect");

            // load filter on first request
            try {
                // The flag is set as soon as the background task is started, not when it finishes,
                // so a second tap during loading does not start another task.
                if (!filterLoaded) {
                    initFilters();
                    filterLoaded = true;
                }
            } catch (Exception e) {
                AppLog.log(e);
            }
            // hideView and showView change visibility only when their 100 ms fade ends. A check
            // made during that window still sees the previous state.
            if (effectsContainer.getVisibility() == View.VISIBLE) {
                hideView(effectsContainer);
            } else {
                showView(effectsContainer);
            }
        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    private void openTextEditor() {
        try {
            if (effectsContainer.getVisibility() == View.VISIBLE) {
                hideView(effectsContainer);
            }
            Analytics.trackEvent(getActivity(), "Google Play Store", "Dashboard", "Text");
            // Ads are released before leaving the screen. The result comes back to
            // onActivityResult under code 444, which reloads the banner.
            releaseAds(false);
            Intent intent = new Intent(getActivity(), TextActivity.class);
            if (AppUtils.isAdEnabled(getActivity())) {
                startActivityWithAd(getActivity(), intent, 444);
            } else {
                startActivityForResult(intent, 444);
            }
        } catch (Exception e) {
            AppLog.log(e);
        }

    }

    private void openStickerEditor() {
        try {
            if (effectsContainer.getVisibility() == View.VISIBLE) {
                hideView(effectsContainer);
            }
            Analytics.trackEvent(getActivity(), "Google Play Store", "Dashboard", "Emojo");
            releaseAds(false);
            // The sticker screen is started under request code 333.
            Intent stickerIntent = new Intent(getActivity(), StickerActivity.class);
            if (AppUtils.isAdEnabled(getActivity())) {
                startActivityWithAd(getActivity(), stickerIntent, 333);
            } else {
                startActivityForResult(stickerIntent, 333);
            }
        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    private void openAddPhoto() {
        try {
            if (effectsContainer.getVisibility() == View.VISIBLE) {
                hideView(effectsContainer);
            }
            Analytics.trackEvent(getActivity(), "Google Play Store", "Dashboard", "Add Photo");
            // openGallery starts the pick under request code 292 and shows a spinner, which
            // onActivityResult hides.
            openGallery();
        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    private void openCropTool() {
        try {
            if (effectsContainer.getVisibility() == View.VISIBLE) {
                hideView(effectsContainer);
            }
            Analytics.trackEvent(getActivity(), "Google Play Store", "Dashboard", "Frame");
            // Cropping always starts from the current imagePath. The output of an earlier crop is
            // not fed back in, because that branch never updates imagePath.
            imageFile = new File(imagePath);
            cropImageFile();

        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    /**
     * Wraps a non-null bitmap in a StickerView and adds it to the canvas and to stickerViews. The
     * new sticker becomes the selected one, and hasChanges is set. A null bitmap is ignored.
     */
    public void addSticker(final Bitmap bitmap) {
        if (bitmap != null) {
            try {
                hasChanges = true;
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(bitmap);
                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Deleting removes the sticker from both the tracking list and the layout,
                        // so the two stay in step.
                        stickerViews.remove(sticker);
                        canvasLayout.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView stickerView) {
                        // Switches edit mode from the old selection to the reporting sticker.
                        // selectedSticker is already non-null here, because selectSticker runs for
                        // every sticker as soon as it is added.
                        selectedSticker.setInEdit(false);
                        selectedSticker = stickerView;
                        hasChanges = true;
                        selectedSticker.setInEdit(true);
                    }
                });

                // The sticker view fills the canvas and is centred in it.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                canvasLayout.addView(sticker, params);
                stickerViews.add(sticker);
                selectSticker(sticker);
            } catch (Exception e) {
                AppLog.log(e);
            }
        }
    }

    /**
     * Turns edit mode off on the previous sticker before enabling it on the new one, so only one
     * sticker shows its controls at a time.
     */
    private void selectSticker(StickerView stickerView) {
        try {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            selectedSticker = stickerView;
            stickerView.setInEdit(true);
        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    /**
     * Keeps the reference, so a later selectSticker or onEdit can still clear the old sticker's
     * edit mode.
     */
    public void deselectSticker() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    /**
     * Shows or hides the shared loading spinner. Each show re-reads the theme colour. Hiding
     * before any dialog exists does nothing, and all failures are only logged.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(getActivity());
                }
                int color_code_theme = Color.parseColor(AppUtils.getStringPref(getActivity(), "APP_COLOR_THEME", "#37474F"));
                progressDialog.setColor(color_code_theme);
                progressDialog.run();
            } else {
                if (progressDialog != null) {
                    progressDialog.stop();
                }
            }
        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    UpdateReceiver updateReceiver;

    /**
     * The receiver is registered before the fetch thread starts, so a broadcast from that thread
     * cannot arrive before a receiver exists. The action name is built from the package name,
     * matching UpdateReceiver's check.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
            // UpdateAppData runs on a plain thread with the application context and the URL from
            // resources, keeping network work off the main thread.
            new Thread(new UpdateAppData(getApplicationContext(), getString(R.string.app_data_url))).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unregisters from the same LocalBroadcastManager that registerUpdateReceiver used. It does
     * nothing if registration never created the receiver.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception ex) {
            AppLog.log(ex);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Each teardown step runs inside one try, so an exception in an earlier step skips the
            // ones after it. super.onDestroy is still always called.
            unregisterDashReceiver();
            releaseAds(true);
            unregisterUpdateReceiver();
        } catch (Exception ex) {
            AppLog.log(ex);
        }
        super.onDestroy();
    }

    /**
     * Parses the JSON status delivered by the update fetch and applies it. Status 1 or 2 marks the
     * service as up, stores the ad setting and may offer an update. Status 3 marks the service as
     * down and shows a message. Any other status changes nothing.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            AppLog.log(logTag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            if (intent.getAction().equals(getActivity().getPackageName() + ".UPDATE_ACTION")) {
                AppLog.log(logTag, "UpdateAppData UPDATE_ACTION Call:");
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey(getActivity().getPackageName() + ".SPLASH_DATA")) {
                        String response = extras.getString(getActivity().getPackageName() + ".SPLASH_DATA");
                        // A null or empty payload is ignored, so the stored service and ad
                        // preferences keep their previous values.
                        if (response != null && response.length() > 0) {
                            AppLog.log(logTag, "UpdateAppData response:" + response);
                            Type resType = new TypeToken<ResponceData>() {
                            }.getType();
                            Gson gson = new Gson();
                            ResponceData newResponce = gson.fromJson(response, resType);
                            if (newResponce != null && (newResponce.statuscode == 1 || newResponce.statuscode == 2)) {
                                AppUtils.putPreference(getActivity(), AppConstants.SERVICE_DOWN, false);
                                // disabled_ad equal to 1 also removes the ads currently shown. Any
                                // other value only stores that ads are enabled and does not reload
                                // anything here.
                                if (newResponce.disabled_ad == 1) {
                                    AppUtils.putPreference(getActivity(), AppConstants.ADS_DISABLED, true);
                                    removeAds();
                                } else {
                                    AppUtils.putPreference(getActivity(), AppConstants.ADS_DISABLED, false);
                                }

                                if (newResponce.meta_values != null && (newResponce.meta_values.update_app == 1 || newResponce.meta_values.update_app == 2)) {
                                    // The dialog appears only for a strictly newer remote version
                                    // code. For example, remote 12 against installed 10 shows it,
                                    // while 10 against 10 does not.
                                    if (newResponce.meta_values.current_version_code > AppUtils.getVersionCode(getActivity())) {
                                        messageHelper.showUpdateDialog(getActivity(), newResponce.meta_values.update_app, newResponce.meta_values.update_url);
                                    }
                                }
                            } else if (newResponce != null && newResponce.statuscode == 3) {
                                AppUtils.putPreference(getActivity(), AppConstants.SERVICE_DOWN, true);
                                messageHelper.showMessage(getActivity(), getString(R.string.no_service_available), false, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks whether to save before leaving. Save runs SaveImageTask with finish set, and Discard
     * closes the activity without saving. Cancelling leaves the screen open.
     */
    public void showSaveDialog() {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Analytics.trackEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.save));
                        // With both flags set, SaveImageTask finishes the activity on success and
                        // never opens the share dialog, because the finish branch is checked
                        // first.
                        new SaveImageTask(true, true).execute(new RelativeLayout[]{mainFrame});
                    } catch (Exception e) {
                        AppLog.log(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Analytics.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.discard));
                        getActivity().finish();
                    } catch (Exception e) {
                        AppLog.log(e);
                    }
                }
            });

            dialog = builder.create();
            dialog.show();
            // Button colours are applied after show(), because the dialog's buttons are only
            // available once it has been shown.
            int color_code_theme = Color.parseColor(AppUtils.getStringPref(getActivity(), "APP_COLOR_THEME", "#37474F"));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color_code_theme);
        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back press priority: an open effects panel is closed first. Otherwise unsaved changes
        // trigger the save prompt, and only a screen with no changes closes directly.
        if (effectsContainer.getVisibility() == View.VISIBLE) {
            hideView(effectsContainer);
        } else if (hasChanges) {
            deselectSticker();
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any spinner left showing, for example the one started by openGallery, is hidden on every
        // result, whatever the request code or outcome.
        showProgress(false);
        AppLog.log(logTag, "requestCode: " + requestCode);
        AppLog.log(logTag, "resultCode : " + resultCode);
        // Text screen result: the file named by text_path is decoded and added as a sticker. A
        // missing extra, an empty path or an undecodable file adds nothing.
        if (requestCode == 444) {
            if (AppUtils.isAdEnabled(getActivity())) {
                loadBanner(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("text_path")) {
                        String str_text_image_path = data.getStringExtra("text_path");
                        if (str_text_image_path != null && str_text_image_path.length() != 0) {

                            try {
                                Bitmap textBitmap = BitmapFactory.decodeFile(str_text_image_path);
                                if (textBitmap != null) {
                                    AppLog.log(logTag, "decodeFile getHeight is " + textBitmap.getHeight());
                                    AppLog.log(logTag, "decodeFile getHeight is " + textBitmap.getWidth());
                                    addSticker(textBitmap);
                                }
                            } catch (Exception ex) {
                                AppLog.log(ex);
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 292) {
            if (AppUtils.isAdEnabled(getActivity())) {
                loadBanner(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                onUserAction();
                // imageFile is cleared first, so a failed path resolution falls through to the
                // not-found message instead of reusing an earlier file.
                imageFile = null;
                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    AppLog.log(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());
                    // The content Uri is turned into a file path by UriUtils. A null or empty path
                    // leaves imageFile null.
                    String selectedImagePath = UriUtils.getPathFromUri(getActivity(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        AppLog.log(logTag, "selectedImagePath : " + selectedImagePath);
                        imageFile = new File(selectedImagePath);
                        AppLog.log(logTag, "fileUri : " + imageFile.getAbsolutePath());
                    }
                }
                if (imageFile != null && imageFile.exists()) {
                    // A successful pick replaces imagePath, so later crops start from the new
                    // picture. The new picture is loaded unscaled, like the initial one.
                    imagePath = imageFile.getAbsolutePath();
                    AppLog.log(logTag, "file_path::" + imagePath);
                    loadImage(imagePath, false);
                } else {
                    messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                }
            }
        } else if (requestCode == 393) {
            if (AppUtils.isAdEnabled(getActivity())) {
                loadBanner(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("cropp_path")) {
                        String croppedPath = data.getStringExtra("cropp_path");
                        if (croppedPath != null && croppedPath.length() != 0) {
                            // A cropped image is scaled to fit the screen width before it becomes
                            // the background. imagePath keeps pointing at the source file.
                            loadImage(croppedPath, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Multiplies both sides by the same factor and truncates each toward zero. For example,
     * 1000x333 at 1.048 gives 1048x348, because 348.98 is cut down to 348.
     */
    public Bitmap scaleBitmap(Bitmap bm, float scale_factor) {
        int width = (int) (bm.getWidth() * scale_factor);
        int height = (int) (bm.getHeight() * scale_factor);
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    // scale that fits the bitmap to the screen width minus the background's side margins
    private float computeFitScale(Bitmap bm) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
        int sideMargins = params.leftMargin + params.rightMargin;
        width = width - sideMargins;
        // For example, a 1080-pixel-wide display with 16-pixel margins on each side leaves 1048
        // pixels. A 524-pixel-wide bitmap then gets scale 2.0, and a 2096-pixel one gets 0.5.
        return (float) width / bm.getWidth();
    }

    /**
     * Loads a file as the new background through the image loader. The spinner shows while loading
     * and hides on every outcome. When doScale is true, the bitmap is first fitted to the screen
     * width.
     */
    private void loadImage(final String file_path, final boolean doScale) {
        AppLog.log(logTag, "file_path:" + file_path);
        // Both caches are cleared for this file Uri, so a file rewritten at the same path is
        // decoded again rather than served from an older cached copy.
        DiskCacheUtils.removeFromCache("file://" + file_path, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache("file://" + file_path, imageLoader.getMemoryCache());
        imageLoader.loadImage("file://" + file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                AppLog.log(logTag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                AppLog.log(logTag, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                AppLog.log(logTag, "Image Loaded");
                showProgress(false);
                if (doScale) {
                    float scale_factor = computeFitScale(loadedImage);
                    Bitmap scaledBitmap = scaleBitmap(loadedImage, scale_factor);
                    setBackgroundBitmap(scaledBitmap);
                } else {
                    setBackgroundBitmap(loadedImage);
                }

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                AppLog.log(logTag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }

    /**
     * Loads a sticker file through the image loader, with the same cache clearing and spinner
     * handling as loadImage. A non-null result is added with addSticker, and a failure or cancel
     * only hides the spinner.
     */
    public void loadSticker(final String file_path) {
        AppLog.log(logTag, "sticker_path OLD:" + file_path);
        DiskCacheUtils.removeFromCache("file://" + file_path, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache("file://" + file_path, imageLoader.getMemoryCache());
        imageLoader.loadImage("file://" + file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                showProgress(false);
                if (loadedImage != null) {
                    AppLog.log(logTag, " photoImg.getHeight():" + loadedImage.getHeight());
                    AppLog.log(logTag, "photoImg.getWidth():" + loadedImage.getWidth());
                    addSticker(loadedImage);
                }

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                showProgress(false);
            }
        });
    }

    /**
     * Replaces the background and resets filteredBitmap to it, which drops any applied filter.
     * Because the initial load also comes through here, hasChanges is true once the first image
     * appears. A null bitmap changes nothing.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            hasChanges = true;
            originalBitmap = bitmap;
            filteredBitmap = originalBitmap;
            backgroundView.setImageBitmap(originalBitmap);
        }
    }

    /**
     * Dismisses the held dialog if it is showing, then cancels it and clears the reference, so
     * showSaveDialog and showShareDialog always start from no held dialog.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    /**
     * Builds the share dialog with a preview of the saved file. Each per-app button closes the
     * dialog, records an event, shows the spinner and hands the file to ShareUtils for one target
     * package. Buttons for apps that are not installed are hidden.
     */
    public void showShareDialog(Activity act, final String filePath) {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getThemedContext(getActivity()));

            LayoutInflater boxInflater = getActivity().getLayoutInflater();
            View layout = boxInflater.inflate(R.layout.dialog_share_photo_layout, null);
            builder.setView(layout);

            final ImageView cropped_photo = layout.findViewById(R.id.crop_photo);

            // The cache entries for this path are cleared, so the preview shows the newly written
            // file even when an earlier save used the same path.
            DiskCacheUtils.removeFromCache("file://" + filePath, imageLoader.getDiskCache());
            MemoryCacheUtils.removeFromCache("file://" + filePath, imageLoader.getMemoryCache());
            imageLoader.displayImage("file://" + filePath, cropped_photo);

            final ImageView share_facebook = layout.findViewById(R.id.share_facebook);
            share_facebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissDialog();
                        Analytics.trackEvent(getActivity(), "Google Play Store", "Share", "Facebook");
                        showProgress(true);
                        ShareUtils.shareImage(getActivity(), filePath, getString(R.string.app_name), "com.facebook.katana");
                    } catch (Exception ex) {
                        AppLog.log(ex);
                    }
                }
            });

            // Same sequence as the first button, with a different target package.
            final ImageView share_whatup = layout.findViewById(R.id.share_whatup);
            share_whatup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissDialog();
                        Analytics.trackEvent(getActivity(), "Google Play Store", "Share", "Whatsup");
                        showProgress(true);
                        ShareUtils.shareImage(getActivity(), filePath, getString(R.string.app_name), "com.whatsapp");
                    } catch (Exception ex) {
                        AppLog.log(ex);
                    }

                }
            });

            final ImageView share_instagram = layout.findViewById(R.id.share_instagram);
            share_instagram.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissDialog();
                        Analytics.trackEvent(getActivity(), "Google Play Store", "Share", "Instagram");
                        showProgress(true);
                        ShareUtils.shareImage(getActivity(), filePath, getString(R.string.app_name), "com.instagram.android");
                    } catch (Exception ex) {
                        AppLog.log(ex);
                    }

                }
            });

            final ImageView share_gplus = layout.findViewById(R.id.share_gplus);
            share_gplus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissDialog();
                        Analytics.trackEvent(getActivity(), "Google Play Store", "Share", "G plus");
                        showProgress(true);
                        ShareUtils.shareImage(getActivity(), filePath, getString(R.string.app_name), "com.google.android.apps.plus");
                    } catch (Exception ex) {
                        AppLog.log(ex);
                    }

                }
            });

            final ImageView share_twitter = layout.findViewById(R.id.share_twitter);
            share_twitter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissDialog();
                        Analytics.trackEvent(getActivity(), "Google Play Store", "Share", "Twitter");
                        showProgress(true);
                        ShareUtils.shareImage(getActivity(), filePath, getString(R.string.app_name), "com.twitter.android");
                    } catch (Exception ex) {
                        AppLog.log(ex);
                    }

                }
            });

            final ImageView share_other = layout.findViewById(R.id.share_other);
            share_other.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissDialog();
                        Analytics.trackEvent(getActivity(), "Google Play Store", "Share", "All Share apps");
                    } catch (Exception ex) {
                        AppLog.log(ex);
                    }
                    // Unlike the other buttons, the spinner and the share call here sit outside
                    // the try, and this share names no target package.
                    showProgress(true);
                    ShareUtils.shareImage(getActivity(), filePath, getString(R.string.app_name));

                }
            });

            ImageView iv_close_dialog = layout.findViewById(R.id.iv_close_dialog_ss);
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                }
            });
            // Each app button's visibility follows a package-installed check, so only apps present
            // on the device are offered. The generic share button is always left visible.
            if (AppUtils.isPackageInstalled(getActivity(), "com.facebook.katana")) {
                share_facebook.setVisibility(View.VISIBLE);

            } else {
                share_facebook.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getActivity(), "com.whatsapp")) {

                share_whatup.setVisibility(View.VISIBLE);
            } else {

                share_whatup.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getActivity(), "com.instagram.android")) {

                share_instagram.setVisibility(View.VISIBLE);
            } else {
                share_instagram.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getActivity(), "com.google.android.apps.plus")) {

                share_gplus.setVisibility(View.VISIBLE);
            } else {

                share_gplus.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getActivity(), "com.twitter.android")) {

                share_twitter.setVisibility(View.VISIBLE);
            } else {
                share_twitter.setVisibility(View.GONE);
            }
            dialog = builder.create();
            // A transparent window background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            final int color_code_theme = Color.parseColor(AppUtils.getStringPref(getActivity(), "APP_COLOR_THEME", "#37474F"));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color_code_theme);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color_code_theme);
        } catch (Exception ex) {
            AppLog.log(ex);
        }
    }

    /**
     * Captures the frame passed as the first parameter to a bitmap and writes it with the save
     * settings off the main thread. On success it clears hasChanges, then either finishes the
     * activity or opens the share dialog. finishAfterSave wins when both flags are set.
     */
    private class SaveImageTask extends AsyncTask {
        final boolean shareAfterSave;
        final boolean finishAfterSave;

        public SaveImageTask(boolean shareAfterSave, boolean finishAfterSave) {
            this.shareAfterSave = shareAfterSave;
            this.finishAfterSave = finishAfterSave;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected String doInBackground(Object[] params) {
            String imgPath = null;
            try {
                RelativeLayout frame = (RelativeLayout) params[0];
                // A null capture skips the write and leaves imgPath null, which onPostExecute
                // reports as a failed save.
                Bitmap bmp = AppUtils.captureLayout(frame);
                if (bmp != null) {
                    imgPath = AppUtils.saveBitmap(getActivity(), bmp, saveName, saveQuality, saveFormat);
                }
            } catch (Exception e) {
                AppLog.log(getActivity(), "SaveFilesTask", e);
            }
            return imgPath;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                showProgress(false);
                String filePath = (String) result;
                // Only a non-empty path counts as success. A null or empty path, or any exception
                // while handling the result, shows the failed-to-save toast and leaves hasChanges
                // as it was.
                if (filePath != null && filePath.length() != 0) {
                    hasChanges = false;
                    if (finishAfterSave) {
                        getActivity().finish();
                    } else if (shareAfterSave) {
                        showShareDialog(getActivity(), filePath);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                AppLog.log(e);
            }
        }
    }

    /**
     * Fades the view in over 100 ms and marks it VISIBLE only when the animation ends. Below API
     * 16 the visibility is set at once without animation.
     */
    public void showView(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.VISIBLE);
                }
            });
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    public void hideView(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // INVISIBLE rather than GONE keeps the panel's layout space, so the rest of
                    // the screen does not shift.
                    v.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts the system image picker under request code 292. The spinner shown here is hidden by
     * onActivityResult, and a failure to start is only logged.
     */
    public void openGallery() {
        try {
            releaseAds(false);
            showProgress(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // The picker task is kept out of the recent-apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            if (AppUtils.isAdEnabled(getActivity())) {
                startActivityWithAd(getActivity(), intent, 292);
            } else {
                startActivityForResult(intent, 292);
            }
        } catch (Exception e) {
            AppLog.log(e);
        }
    }

    /**
     * Starts the crop screen only for a file that exists on disk. A missing file shows the
     * not-found message instead.
     */
    public void cropImageFile() {
        if (imageFile != null && imageFile.exists()) {
            String file_path = imageFile.getAbsolutePath();
            AppLog.log(logTag, "file_path::" + file_path);
            startCrop(file_path);
        } else {
            messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    private void startCrop(String file_path) {
        releaseAds(false);

        Intent intent = new Intent(this, CropActivity.class);
        // The crop screen receives the path under the image-path extra and returns its result
        // under cropp_path with request code 393.
        intent.putExtra("image-path", file_path);
        if (AppUtils.isAdEnabled(getActivity())) {
            startActivityWithAd(getActivity(), intent, 393);
        } else {
            startActivityForResult(intent, 393);
        }
    }

    /**
     * Rebuilds the list from scratch with 21 unselected items named filter_0 to filter_20.
     * Clearing first means repeated calls never duplicate entries.
     */
    private void loadFilterItems() {
        filterItems.clear();
        for (int i = 0; i < 21; i++) {
            filterItems.add(new FilterItem("filter_" + i, false));
        }
    }

    /**
     * Produces the background for one filter position in the background and shows it when done.
     * The spinner appears on start and hides when the result is posted.
     */
    private class ApplyFilterTask extends AsyncTask {
        /**
         * The default is always overwritten by the constructor.
         */
        int filterIndex = 1;

        public ApplyFilterTask(int filterIndex) {
            this.filterIndex = filterIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Bitmap doInBackground(Object[] params) {
            return applyFilter((Void[]) params);
        }

        protected Bitmap applyFilter(Void... params) {
            try {
                // index 0 restores the unfiltered image; others use lookup table (index - 1)
                if (filterIndex == 0) {
                    filteredBitmap = originalBitmap;
                } else {
                    // For example, filterIndex 5 looks up the drawable named lookup4, so the 21
                    // positions use lookup0 to lookup19 plus the unfiltered original.
                    int lookup_resuid = getResources().getIdentifier("lookup" + (filterIndex - 1), "drawable", getPackageName());
                    Bitmap lookup_bmp = BitmapFactory.decodeResource(getResources(), lookup_resuid);
                    lookupFilter.setBitmap(lookup_bmp);
                    // The source is always originalBitmap, so each filter replaces the previous
                    // one rather than adding to it.
                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(lookupFilter);
                    filteredBitmap = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception e) {
                AppLog.log(e);
            }
            // On an exception the previous filteredBitmap is returned, so the background keeps its
            // last filtered state.
            return filteredBitmap;
        }

        @Override
        protected void onPostExecute(Object result) {
            showFilteredImage((Bitmap) result);
        }

        protected void showFilteredImage(Bitmap result) {
            super.onPostExecute(result);
            showProgress(false);
            // A null result leaves the displayed background unchanged.
            if (result != null) {
                backgroundView.setImageBitmap(result);
            }
        }
    }

    /**
     * Builds the filter items off the main thread. It then marks item 0 as selected, which is the
     * unfiltered original, hands the list to the adapter and hides the spinner.
     */
    private void initFilters() {
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadItems((Void[]) params);
            }

            protected Void loadItems(Void... params) {
                try {
                    loadFilterItems();
                } catch (Exception ex) {
                    AppLog.log(ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                finishLoading((Void) result);
            }

            protected void finishLoading(Void result) {
                super.onPostExecute(result);
                // The size check covers a list left empty by an exception in loadFilterItems.
                if (filterItems.size() > 0) {
                    filterItems.get(0).selected = true;
                }
                effectsAdapter.setItems(filterItems);
                showProgress(false);
            }
        }.execute(new Void[0]);
    }

    private void registerDashReceiver() {
        try {
            // This is a context-wide registration for the ACTION_DASH action, unlike the update
            // receiver, which goes through LocalBroadcastManager. A failure is only printed.
            registerReceiver(dashReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterDashReceiver() {
        try {
            // Called from onDestroy. A failure, such as the receiver not being registered, is only
            // printed.
            unregisterReceiver(dashReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
