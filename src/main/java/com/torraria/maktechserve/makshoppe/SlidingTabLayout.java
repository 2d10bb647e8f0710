package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position}
         * is selected.
         */
        int getIndicatorColor(int position);

    }

    private static final int TITLE_OFFSET_DIPS = 24;

    private int tabViewResId;
    private int tabViewTextId;
    private boolean distributeEvenly;

    private ViewPager viewPager;
    private SparseArray<String> contentDescriptions = new SparseArray<>();
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final SlidingTabStrip tabStrip;

    private int tabScrollOffset;

    /**
     * constructor
     * @param context Store the current context of the application's package.
     * @param attrs Collection of attributes in the XML element.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        tabScrollOffset = (int) (getResources().getDisplayMetrics().density * TITLE_OFFSET_DIPS);

        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Scrolls the tab strip so that the tab at the given position comes into view.
     * @param position The tab position to focus.
     * @param positionOffset Extra horizontal offset in pixels from the tab's left edge.
     */
    private void scrollToTab(int position, int positionOffset) {
        int tabStripChildCount = tabStrip.getChildCount();

        if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(position);

        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if ((position > 0 || positionOffset > 0)) {
                // If we're not at the first child and are mid-scroll, make sure
                // we
                // obey the offset
                targetScrollX -= tabScrollOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} to achieve
     * similar effects.
     * @param tabColorizer TabColorized class interface.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * This method is used to set values as per requirement.
     * @param distributeEvenly boolean variable.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Register a pageChangeListener for the SlidingTabLayout's
     * viewpager object.
     * @param listener The listener that should be notified of page changes in the
     * ViewPapger linked to this SlidingTabLayout.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Shows or hides the tab strip together with the ViewPager attached to it.
     * @param visibility View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (viewPager != null) {
            viewPager.setVisibility(visibility);
        }
    }

    /**
     * Sets the indicator colors for the selected tab and
     * drops any custom tab colorizer.
     *
     * @param colors the selected tabs indicator.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.tabColorizer = null;
        tabStrip.defaultColorizer.colors = colors;
        tabStrip.invalidate();
    }

    /**
     * Attaches the given ViewPager and builds one tab
     * for each of its pages.
     * @param viewPager ViewPager class object which is attached to this SlidingTabLayout.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new InternalPageListener());
            populateTabStrip();
        }
    }

    /**
     * Create a default view to present tabs in the TabBar.
     * This is only used if no custom tab view was inflated for a tab.
     * @param context Store the current context of the application's package.
     * @return the default tab view
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    /**
     * Populate the tab strip with the {@link #tabStrip} based on the different tabs in the
     * viewpager where each tab is being attached to this {@link SlidingTabLayout}
     */
    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (tabViewResId != 0) {
                // If there is a custom tab view layout id set try and inflate
                // it
                tabView = LayoutInflater.from(getContext()).inflate(tabViewResId, tabStrip,
                        false);
                tabTitleView = (TextView) tabView.findViewById(tabViewTextId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView
                        .getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            String desc = contentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }

            tabTitleView.setTextColor(getResources().getColorStateList(R.color.selector));
            tabTitleView.setTextSize(14);
        }
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.setScrollPosition(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle
                    .getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setScrollPosition(position, 0f);
                scrollToTab(position, 0);
            }

            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

    }

    /**
     * Listens for clicks on the tab views and selects the page
     * of the clicked tab in the ViewPager.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (view == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

}
