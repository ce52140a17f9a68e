package com.pelvavex.photosuit.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.pelvavex.photosuit.assist.FailReason;

public interface ImageLoadListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
