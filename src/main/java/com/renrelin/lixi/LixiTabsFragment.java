/*
 * Hosts two LixiListFragment pages in a ViewPager linked to a TabLayout: index 0 holds created
 * lixi and index 1 holds received lixi. When a page is selected, the action bar shows that page's
 * subtitle and every tab's text is set again. An optional "tab" argument goes through selectTab,
 * which either switches to the named page or, if it is already showing, calls its onDone to reload
 * it. Building the view also calls UserInfoStore.setLixi(true, …).
 */
package com.renrelin.lixi;

import android.os.Bundle;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrelin.BaseFragment;
import com.renrelin.OnDoneCallback;
import com.renrelin.R;
import com.renrelin.UserInfoStore;

import java.util.ArrayList;
import java.util.List;

public class LixiTabsFragment extends BaseFragment {
	ViewPager viewPager;
	LixiTabsPagerAdapter pagerAdapter;

	TabLayout tabLayout;

	class LixiTabsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		/**
		 * pages, titles and subtitles are parallel lists. addPage keeps them the same length, so
		 * one position indexes all three.
		 */
		private final List<Fragment> pages = new ArrayList<>();

		private final List<String> titles = new ArrayList<>();

		private final List<String> subtitles = new ArrayList<>();

		public LixiTabsPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		public void addPage(Fragment pageToAdd, String title, String subtitle) {
			pages.add(pageToAdd);
			titles.add(title);
			subtitles.add(subtitle);
		}

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(final int position) {
			// Assumes the host is an AppCompatActivity with a support action bar. Selecting
			// position 1 sets the title to "Lì xì đã nhận".
			ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
			ab.setTitle(subtitles.get(position));
			// The selected tab gets styledTitle and the others get getPageTitle. Both return the
			// plain title wrapped in a SpannableString with no spans.
			for (int i = 0; i < tabLayout.getTabCount(); i++) {
				TabLayout.Tab tab = tabLayout.getTabAt(i);
				if (i == position) {
					tab.setText(styledTitle(i));
				} else {
					tab.setText(getPageTitle(i));
				}
			}
		}

		@Override
		public Fragment getItem(int index) {
			return pages.get(index);
		}

		public CharSequence styledTitle(int position) {
			TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
			SpannableString s = new SpannableString(titles.get(position) + "");
			return s;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
			SpannableString s = new SpannableString(titles.get(position) + "");
			return s;
		}
	}

	private void setupPager(ViewPager pager) {
		pagerAdapter = new LixiTabsPagerAdapter(getChildFragmentManager());
		// The order of addPage calls fixes the indices 0 and 1 that selectTab relies on.
		pagerAdapter.addPage(new LixiListFragment().setReceived(false), "Đã tạo", "Lì xì đã tạo");
		pagerAdapter.addPage(new LixiListFragment().setReceived(true), "Đã nhận", "Lì xì đã nhận");
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(pagerAdapter);
		// An offscreen limit of 2 keeps both pages alive while the other is shown.
		pager.setOffscreenPageLimit(2);
	}

	// Selecting the already visible page notifies it instead of switching pages
	public void selectTab(String title) {
		if (title != null) {
			// Any title other than "active" or "deactive" leaves selectedPage at 0. Only tab 0's
			// text is then reset, and no page is switched or reloaded.
			int selectedPage = 0;
			if (title.equals("active")) {
				if(viewPager.getCurrentItem() == 0) {
					((OnDoneCallback)pagerAdapter.getItem(0)).onDone();
				} else {
					viewPager.setCurrentItem(0);
				}
				selectedPage = 0;
			} else if (title.equals("deactive")) {
				if (viewPager.getCurrentItem() == 1) {
					((OnDoneCallback) pagerAdapter.getItem(1)).onDone();
				}
				else
				{
					viewPager.setCurrentItem(1);
				}
				selectedPage = 1;
			}
			// Only the chosen tab's text is set here. The other tab keeps its current text unless
			// a page change fires onPageSelected.
			tabLayout.getTabAt(selectedPage).setText(pagerAdapter.styledTitle(selectedPage));
		}
	}

	@Override
	public String getTitle() {
		return "Lì xì đã tạo";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lixi_main_fragment, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		if (viewPager != null) {
			setupPager(viewPager);
		}
		tabLayout = (TabLayout) view.findViewById(R.id.tabs);
		// The tabs take their titles from the adapter, so this has to follow setupPager. The "tab"
		// argument is handled only after tabLayout is assigned, because selectTab uses it.
		tabLayout.setupWithViewPager(viewPager);
		if (getArguments()!=null && getArguments().getString("tab") != null) {
			selectTab(getArguments().getString("tab"));
		}
		UserInfoStore.setLixi(true, getActivity());
		return view;
	}
}
