/*
 * Shows a URL's image in an ImageView through Universal Image Loader's singleton, with one shared
 * options object that caches in memory and on disk.
 */
package com.bradavia.jjh.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载（内存和磁盘缓存）
 */
public class ImageLoad {
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static void getImageCache(String url, ImageView view) {
        // ImageLoader must be initialised with a configuration before this is called.
        ImageLoader.getInstance().displayImage(url, view, options);
    }
}
