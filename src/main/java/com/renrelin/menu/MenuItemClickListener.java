/*
 * Turns a tap on a ChargeItem row into opening the matching screen: the item's type picks a
 * fragment class name, which is passed as the "fragment" extra to SingleFragmentActivity. Of the
 * constructor arguments, only the context and adapter are kept.
 */
package com.renrelin.menu;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.renrelin.SingleFragmentActivity;
import com.renrelin.card.BuyCardFragment;
import com.renrelin.card.PostpaidTopupFragment;
import com.renrelin.card.TopupInfo;
import com.renrelin.card.TopupRequestFragment;

public class MenuItemClickListener implements AdapterView.OnItemClickListener {

	Context context;
	MenuAdapter adapter;

	public MenuItemClickListener(Context context, ActionBar bar, DrawerLayout drawerLayout, View drawerWrapper,
                                 FragmentActivity fragmentActivity, MenuAdapter adapter) {
		this.context = context;
		this.adapter = adapter;

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The adapter index is one below the list position, so position 1 reads item 0; a tap at
		// position 0 would ask for index -1 and throw.
		ChargeItem item = adapter.getItem(position - 1);

		String clsName = null;
		if (TopupInfo.TOPUP_SLOW.equals(item.type)) {
			// slow top-up opens no screen
		} else if (TopupInfo.TOPUP_POSTPAID_SLOW.equals(item.type)) {
			clsName = PostpaidTopupFragment.class.getName();
		} else if (TopupInfo.CARD_PURCHASE.equals(item.type)) {
			clsName = BuyCardFragment.class.getName();
		} else if (TopupInfo.TOPUP_FAST.equals(item.type)) {
			clsName = TopupRequestFragment.class.getName();
		} else if (TopupInfo.TOPUP_PROMO.equals(item.type)) {
			clsName = TopupRequestFragment.class.getName();
		}

		// Slow top-ups and unknown types leave the name null, so nothing is started.
		if (clsName != null) {
			Intent intent = new Intent(context, SingleFragmentActivity.class);
			intent.putExtra("fragment", clsName);
			context.startActivity(intent);
		}

	}

}
