/*
 * Builds a tabbed page. onCreate sets the layout, runs initViews, sets the title, then finds the
 * NoScrollViewPager and PagerSlidingTabStrip by the subclass's ids. It fills the pager with a
 * FragmentTitlePagerAdapter built from getFragments and getTabTitles. Page selection is passed on
 * to onPageChanged, and the tab strip also follows the pager. getCurrentFragment maps the pager's
 * current index back into the same fragment list.
 */
package com.sytenia.comm.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.sytenia.comm.wedgit.NoScrollViewPager;
import com.netease.nim.common.ui.viewpager.PagerSlidingTabStrip;
import com.netease.nim.main.reminder.ReminderItem;

import java.util.List;

/**
 * 描述：ViewPager设计图，公共的父类
 */
public abstract class CommViewPagerActivity extends CommActivity {
    protected NoScrollViewPager viewPager;
    protected PagerSlidingTabStrip tabStrip;
    /**
     * Kept so getCurrentFragment can index the same list the adapter pages through.
     */
    private List<Fragment> fragments;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        // initViews runs after setContentView and before the title, pager and tabs are set up.
        setTitleText(getTitleText());
        viewPager = (NoScrollViewPager) findViewById(getViewPagerId());
        tabStrip = (PagerSlidingTabStrip) findViewById(getTabStripId());
        fragments = getFragments();
        String[] titles = getTabTitles();
        viewPager.setAdapter(new FragmentTitlePagerAdapter(getSupportFragmentManager(), fragments, titles));
        // By default the limit equals the number of titles, so all pages stay alive. For example,
        // 4 titles give a limit of 4, which covers every page.
        viewPager.setOffscreenPageLimit(getOffscreenPageLimit(titles.length));
        // The default page is selected before the listeners are added, so onPageChanged is not
        // called for it.
        viewPager.setCurrentItem(getDefaultPage());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The tab strip is added as a second page listener so its highlight follows swipes.
        viewPager.addOnPageChangeListener(tabStrip);
        // isNoScroll decides whether the pager may be swiped.
        viewPager.setNoScroll(isNoScroll());
        tabStrip.setViewPager(viewPager);
    }

    public void initViews() {
    }

    public void onPageChanged(int current) {

    }

    /**
     * 默认显示的标签
     */
    public int getDefaultPage() {
        return 0;
    }

    /**
     * 预加载的标签（类似Page Size）
     */
    public int getOffscreenPageLimit(int pageSize) {
        return pageSize;
    }

    /**
     * 是否禁止滚动
     */
    public boolean isNoScroll() {
        return false;
    }

    /**
     * 更新未读数字
     */
    public void updateUnread(int index, int unread) {
        if (tabStrip != null) {
            // A new ReminderItem is built for each call, carrying the unread count with the
            // indicator off. Calls made before onCreate do nothing.
            ReminderItem item = new ReminderItem(index);
            item.setUnread(unread);
            item.setIndicator(false);
            tabStrip.updateTab(index, item);
        }
    }

    public int getCurrentPage() {
        // Returns 0 until the pager has been found in onCreate.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    /**
     * 获取当前激活的fragment
     */
    public Fragment getCurrentFragment() {
        // Any failure, such as a null list or an index past its end, returns null.
        try {
            int page = getCurrentPage();
            return fragments.get(page);
        } catch (Exception e) {
            return null;
        }
    }

    public abstract int getLayoutId();

    public abstract String getTitleText();

    public abstract int getTabStripId();

    public abstract int getViewPagerId();

    /**
     * 标签标题
     */
    public abstract String[] getTabTitles();

    /**
     * The list size sets the page count; getTabTitles's titles are matched by the same
     * index.
     */
    public abstract List<Fragment> getFragments();


}
