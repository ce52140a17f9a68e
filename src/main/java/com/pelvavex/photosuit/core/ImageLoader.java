package com.pelvavex.photosuit.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.assist.FailReason;
import com.pelvavex.photosuit.listener.ImageLoadListener;

/** The app's image loader: hands every call on to universal-image-loader. */
public class ImageLoader {
    private static ImageLoader instance;
    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(String uri, ImageView imageView) {
        loader.displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, ImageLoadListener listener) {
        loader.displayImage(uri, imageView, wrap(listener));
    }

    public void displayImage(String uri, ImageLoadListener listener) {
        loader.loadImage(uri, wrap(listener));
    }

    public void cancelDisplayTask(ImageView imageView) {
        loader.cancelDisplayTask(imageView);
    }

    public DiskCache getDisplayOptions() {
        return loader.getDiskCache();
    }

    public MemoryCache getCacheOptions() {
        return loader.getMemoryCache();
    }

    private static ImageLoadingListener wrap(final ImageLoadListener listener) {
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new FailReason(failReason.getType().name(), failReason.getCause()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        };
    }
}
