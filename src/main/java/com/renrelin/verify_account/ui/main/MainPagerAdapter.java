/*
 * Backs a pager whose page count is the length of tabTitles and whose titles are those strings.
 * Position 0 gets a new ScanQrCodeFragment and any other position gets a QrCodeFragment.
 */
package com.renrelin.verify_account.ui.main;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renrelin.QRcode.ScanQrCodeFragment;
import com.renrelin.R;

public class MainPagerAdapter extends FragmentPagerAdapter {
    @StringRes
    private static final int[] tabTitles = new int[]{R.string.tab_scan_qrcode, R.string.tab_myqrcode};
    private final Context context;

    public MainPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new ScanQrCodeFragment();
        } else {
            // The number passed is position + 1, so the second tab (position 1) asks for 2.
            return QrCodeFragment.newInstance(position + 1);
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(final int position) {
        // position indexes tabTitles directly; getCount keeps it within 0 to 1.
        return context.getResources().getString(tabTitles[position]);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }
}
