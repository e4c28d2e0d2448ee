package util.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Depth transform: the page leaving to the left slides away as usual, the page coming from the
 * right fades in and grows from 75% while it stays in place.
 */
public class DetailsPageTransformer implements ViewPager.PageTransformer {

    public DetailsPageTransformer() {
    }

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            float scale = 0.75f + 0.25f * (1 - position);
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
