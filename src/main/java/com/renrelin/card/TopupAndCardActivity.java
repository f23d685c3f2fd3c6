/*
 * A screen with two tabs in a ViewPager, TopupRequestFragment and BuyCardFragment, and a banner
 * slide show filled from the startup-banner API. TabPagerAdapter both supplies the pages and
 * listens for page changes, setting the toolbar subtitle and the tab texts for the selected page.
 * onCreate wires the pager, the tabs and the action bar, then calls onPageSelected once by hand
 * for the starting page.
 */
package com.renrelin.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrelin.R;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.model.AccountInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TopupAndCardActivity  extends BaseActivity {
    ViewPager viewPager;
    TopupAndCardActivity.TabPagerAdapter pagerAdapter;
    TabLayout tabLayout;

    private void setupPager(ViewPager pager) {
        // The order of the addFragment calls sets the tab order. The same adapter is also
        // registered as the page-change listener.
        pagerAdapter = new TopupAndCardActivity.TabPagerAdapter (getSupportFragmentManager());
        pagerAdapter.addFragment(new TopupRequestFragment( ), "N\u1ea1p ti\u1ec1n", "N\u1ea1p ti\u1ec1n \u0111i\u1ec7n tho\u1ea1i");
        pagerAdapter.addFragment(new BuyCardFragment( ) , "Mua m\u00e3 th\u1ebb", "Mua m\u00e3 th\u1ebb");

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pagerAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_topup_card);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupPager(viewPager);
        }

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // This must follow setupPager, because the tabs take their titles from the adapter.
        tabLayout.setupWithViewPager(viewPager);
        if (viewPager != null) {
            // Runs after setupWithViewPager so the tabs it renames exist. ViewPager does not
            // report the starting page as selected, so this call sets the first subtitle.
            pagerAdapter.onPageSelected(viewPager.getCurrentItem());
        }

        // getSupportActionBar is non-null here because setSupportActionBar installed the toolbar
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The layout's slide_show view must be a SlideShowView, or this cast throws
        // ClassCastException.
        loadSlides((SlideShowView) findViewById(R.id.slide_show));
    }

    /** The banners of the home feed (title, link, picture) as the slide show's slides. */
    private void loadSlides(final SlideShowView slideShow) {
        ApiService.getStartupBanner(this, new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject result) {
                ArrayList<AccountInfo> slides = new ArrayList<>();
                // A response without "banners" yields an empty list, which is still handed to
                // setSlides. Missing fields become "" through optString and 0 through optLong.
                JSONArray banners = result.optJSONArray("banners");
                for (int i = 0; banners != null && i < banners.length(); i++) {
                    JSONObject banner = banners.optJSONObject(i);
                    slides.add(new AccountInfo(banner.optString("title"), banner.optString("link"),
                            banner.optString("image"), "", banner.optLong("startTime")));
                }
                slideShow.setSlides(slides);
                return false;
            }

            @Override
            public void onClose() {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's home arrow closes this screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * fragments, tabTitles and subtitles are parallel lists indexed by page position, and
     * addFragment keeps them in step.
     */
    class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> tabTitles = new ArrayList<>();
        private final List<String> subtitles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addFragment(Fragment fragment, String title, String subtitle) {
            fragments.add(fragment);
            tabTitles.add(title);
            subtitles.add(subtitle);

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // shows the subtitle of the selected page and refreshes the tab titles
        @Override
        public void onPageSelected(int position) {
            // The subtitle is looked up by the same position as the page, from the parallel list.
            getSupportActionBar().setSubtitle(subtitles.get(position));

            // The selected tab gets getTabTitle and the others get getPageTitle, so styling only
            // the selected tab means changing getTabTitle.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (i == position) {
                    tab.setText(getTabTitle(i));

                } else {
                    tab.setText(getPageTitle(i));

                }

            }




        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }


        public CharSequence getTabTitle(int position) {
            // The "" + concatenation turns a null title into the text "null" instead of throwing.
            SpannableString sb = new SpannableString("" + tabTitles.get(position));
            return sb;
        }
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // TabLayout.setupWithViewPager reads this to label the tabs.
            SpannableString sb = new SpannableString("" + tabTitles.get(position));
            return sb;
        }
    }



}
