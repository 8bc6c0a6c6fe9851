// Stand-in for androidx.viewpager.widget.ViewPager: shows only the current page (made by the adapter, the previous
// one destroyed) and tells listeners the selected page; no swiping.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private int current;
    private Object page;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        show(0);
    }

    public void setCurrentItem(int item) {
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current) return;
        show(item);
        // Listeners only get onPageSelected; the two scroll callbacks are never called here.
        for (OnPageChangeListener l : listeners) l.onPageSelected(item);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Only the current page exists at a time; the library also keeps one neighbour on each side by
     * default.
     */
    private void show(int item) {
        if (page != null) adapter.destroyItem(this, current, page);
        current = item;
        page = adapter.getCount() > 0 ? adapter.instantiateItem(this, item) : null;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setVisibility(page != null && adapter.isViewFromObject(v, page) ? VISIBLE : GONE);
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);

        void onPageSelected(int position);
    }
}
