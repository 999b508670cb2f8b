package com.lanbetro.tv.Carcam.common.utils;

import android.graphics.Bitmap;

import com.lanbetro.tv.Carcam.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/** Universal Image Loader display options. */
public class ImageOptionUtils {

    /** Avatars: the default avatar while loading and on failure; cached. */
    public static DisplayImageOptions getHeadImageOption() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_profile_image)
                .showImageForEmptyUri(R.drawable.default_profile_image)
                .showImageOnFail(R.drawable.default_profile_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** Pictures that change under the same URI: res while loading and on failure; not cached. */
    public static DisplayImageOptions getNoCacheOption(int res) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(res)
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** No picture while loading; res for an empty URI or a failure; cached. */
    public static DisplayImageOptions getf1OptionNoLoad(int res) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** As getf1OptionNoLoad, at the picture's own size (scaled down only if too big), in full colour. */
    public static DisplayImageOptions getf1OptionNoLoadandOril(int res) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE_SAFE)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /** Device pictures: res while loading, for an empty URI and on failure; cached. */
    public static DisplayImageOptions getf1OptionNoLoadEx(int res) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(res)
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
