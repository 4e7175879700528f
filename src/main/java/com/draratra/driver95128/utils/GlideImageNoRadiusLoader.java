package com.draratra.driver95128.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader of the splash ads: the image cropped to the banner, square corners.
 */
public class GlideImageNoRadiusLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Unlike GlideImageLoader there are no rounded corners. path is passed straight to Glide,
        // so a url or a resource id both work.
        Glide.with(context).load(path).centerCrop().into(imageView);
    }
}
