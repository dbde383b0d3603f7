/*
 * Pages a ViewPager through a fixed list of prebuilt views, one per emotion page. Each page view
 * is also the page's key, so instantiateItem and destroyItem only attach and detach that same view
 * object in the container.
 */
package com.avoscloud.leanchatlib.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** The input bar's emotion pages. */
public class ChatEmotionPagerAdapter extends PagerAdapter {

    private final List<View> pages;

    public ChatEmotionPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so an identity check is enough to
        // match a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
