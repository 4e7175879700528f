// Stand-in for banner 1.4's Transformer (com.youth.banner): the page-change animations the app
// picks. Stack: the current image slides off and uncovers the next one lying still beneath it.
package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Transformer {
    public static final ViewPager.PageTransformer Stack = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(position > 0 ? -page.getWidth() * position : 0);
        }
    };
}
