// Stand-in for the Android support library's PagerAdapter (support-v4, not served by the reachable repositories).
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives ViewPager its pages: instantiateItem adds page "position" to the container and returns
 * the key object of it, destroyItem takes it out again.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }
}
