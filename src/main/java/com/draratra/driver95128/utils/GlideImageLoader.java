package com.draratra.driver95128.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader of the home ad dialog: the image cropped to the banner with rounded corners.
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // This converts 8 dp to pixels, rounded. At density 3.0 that is 24.5, giving 24 px.
        int radius = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(radius));
        Glide.with(context).load(path).apply(options).into(imageView);
    }
}
