/*
 * Hosts three history tabs in a ViewPager linked to a TabLayout: pending and cancelled top-up
 * requests, both TopupRequestHistoryFragment with different active values, and processed top-ups
 * in between. TabPagerAdapter supplies the pages and also listens for page changes, setting the
 * action bar title to the selected tab's subtitle and re-setting every tab's text. A "tab"
 * argument of active or deactive selects the first or third page when the view is created, or
 * calls onDone on that page if it is already showing.
 */
package com.renrelin.card;

import android.os.Bundle;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrelin.BaseFragment;
import com.renrelin.OnDoneCallback;
import com.renrelin.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionTabsFragment extends BaseFragment {
    TabPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Keeps fragments, titles and subtitles as parallel lists indexed by page position;
     * addFragment appends to all three, so they stay equal in length.
     */
    class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> subtitles = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added through addFragment at that position.
            return (Fragment) this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            TypedValue.applyDimension(1, 24.0f, TransactionTabsFragment.this.getResources().getDisplayMetrics());
            // The tab label is the title wrapped in a SpannableString with no spans applied.
            return new SpannableString("" + ((String) this.titles.get(position)));
        }

        public void addFragment(Fragment fragment, String title, String subtitle) {
            this.fragments.add(fragment);
            this.titles.add(title);
            this.subtitles.add(subtitle);
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        /**
         * Sets the action bar title to the page's subtitle, which needs an AppCompatActivity host
         * with a support action bar, then rewrites every tab's text; buildSpannedTitle and
         * getPageTitle produce the same text, so the labels look alike.
         */
        @Override
        public void onPageSelected(int i) {
            ((AppCompatActivity) TransactionTabsFragment.this.getActivity()).getSupportActionBar().setTitle((CharSequence) this.subtitles.get(i));
            for (int s = 0; s < TransactionTabsFragment.this.tabLayout.getTabCount(); s++) {
                TabLayout.Tab tab = TransactionTabsFragment.this.tabLayout.getTabAt(s);
                if (s == i) {
                    tab.setText(buildSpannedTitle(s));
                } else {
                    tab.setText(getPageTitle(s));
                }
            }
        }

        /**
         * Label for the selected tab, built the same way as getPageTitle.
         */
        public CharSequence buildSpannedTitle(int i) {
            TypedValue.applyDimension(1, 24.0f, TransactionTabsFragment.this.getResources().getDisplayMetrics());
            return new SpannableString("" + ((String) this.titles.get(i)));
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        this.viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        if (this.viewPager != null) {
            setupViewPager(this.viewPager);
        }
        this.tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // setupWithViewPager runs after the adapter is set, so the tabs are created from
        // getPageTitle.
        this.tabLayout.setupWithViewPager(this.viewPager);
        if (!(getArguments() == null || getArguments().getString("tab") == null)) {
            selectTab(getArguments().getString("tab"));
        }
        return rootView;
    }

    /**
     * Page order fixes the positions selectTab relies on: 0 is pending with setActive(1), 1 is
     * processed, and 2 is cancelled with setActive(0).
     */
    private void setupViewPager(ViewPager viewPager) {
        this.pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        TabPagerAdapter tabPagerAdapter = this.pagerAdapter;
        String string = "Chờ xử lý";
        TopupRequestHistoryFragment topupRequestHistoryFragment = new TopupRequestHistoryFragment();
        topupRequestHistoryFragment.setActive(1);
        tabPagerAdapter.addFragment(topupRequestHistoryFragment, string, "Chờ xử lý");
        tabPagerAdapter = this.pagerAdapter;
        string = "Đã xử lý";
        tabPagerAdapter.addFragment(new TopupHistoryFragment(), string, "Đã xử lý");
        tabPagerAdapter = this.pagerAdapter;
        string = "Đã hủy";
        topupRequestHistoryFragment = new TopupRequestHistoryFragment();
        topupRequestHistoryFragment.setActive(0);
        tabPagerAdapter.addFragment(topupRequestHistoryFragment, string, "Đã hủy");
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.addOnPageChangeListener(this.pagerAdapter);
        // ViewPager raises a limit below 1 to its default of one page, so neighbouring pages are
        // still kept.
        viewPager.setOffscreenPageLimit(0);
    }

    /**
     * Maps "active" to page 0 and "deactive" to page 2. If that page is already current, its
     * fragment, which must implement OnDoneCallback, is told via onDone instead of switching. Any
     * other string leaves pos at 0 and changes no page, yet tab 0's text is still rewritten.
     */
    public void selectTab(String tab) {
        int pos = 0;
        if (tab != null) {
            if (tab.equals("active")) {
                pos = 0;
                if (this.viewPager.getCurrentItem() == 0) {
                    ((OnDoneCallback) this.pagerAdapter.getItem(0)).onDone();
                } else {
                    this.viewPager.setCurrentItem(0);
                }
            } else if (tab.equals("deactive")) {
                pos = 2;
                if (this.viewPager.getCurrentItem() == 2) {
                    ((OnDoneCallback) this.pagerAdapter.getItem(2)).onDone();
                } else {
                    this.viewPager.setCurrentItem(2);
                }
            }
            this.tabLayout.getTabAt(pos).setText(this.pagerAdapter.buildSpannedTitle(pos));
        }
    }

    @Override
    public String getTitle() {
        return "Lịch sử giao dịch";
    }
}
