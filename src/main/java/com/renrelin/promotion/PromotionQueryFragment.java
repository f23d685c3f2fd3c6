/*
 * Offers a single promotion-query command fitted to the user's carrier. onCreate builds candidate
 * ActivationCommands, one each for three networks. onCreateView picks the one matching the stored
 * user info with ActivationCommand.findMatching and shows its description. If none matches, it
 * shows an unsupported message and disables the button. When the button's ripple completes, the
 * chosen command is handed to AppUtils.openSmsOrDialer, which dials or prepares an SMS.
 */
package com.renrelin.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.data.ActivationCommand;
import com.renrelin.utils.AppUtils;

import java.util.ArrayList;

public class PromotionQueryFragment extends BaseFragment {
	TextView guideText = null;
	RippleView actionButton = null;
	ArrayList<ActivationCommand> promotions = null;
	ActivationCommand selectedPromotion = null;
	ImageView iconView = null;

	@Override
	public String getTitle() {
		return getString(R.string.title_utility_promotion_query);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Call-type candidates carry a dial key, and SMS-type candidates carry a syntax and a
		// prefix. All three are charge-before, free queries.
		promotions = new ArrayList<ActivationCommand>();

		ActivationCommand viettel = new ActivationCommand();
		viettel.setNetwork("VIETTEL");
		viettel.setChargeType(ActivationCommand.CHARGE_BEFORE);
		viettel.setType(ActivationCommand.TYPE_CALL);
		viettel.setKey("*098#");
		viettel.setNote("Miễn phí");
		promotions.add(viettel);

		ActivationCommand mobi = new ActivationCommand();
		mobi.setNetwork("MOBI");
		mobi.setChargeType(ActivationCommand.CHARGE_BEFORE);
		mobi.setType(ActivationCommand.TYPE_SMS);
		mobi.setSyntax("KM");
		mobi.setPrefix("994");
		mobi.setNote("Miễn phí");
		promotions.add(mobi);

		ActivationCommand vina = new ActivationCommand();
		vina.setNetwork("VINA");
		vina.setChargeType(ActivationCommand.CHARGE_BEFORE);
		vina.setType(ActivationCommand.TYPE_CALL);
		vina.setKey("*091#");
		vina.setNote("Miễn phí");
		promotions.add(vina);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_promotion_query, container, false);
		TextView introText = (TextView) rootView.findViewById(R.id.intro);
		guideText = (TextView) rootView.findViewById(R.id.guide);
		actionButton = (RippleView) rootView.findViewById(R.id.action);
		iconView = (ImageView) rootView.findViewById(R.id.icon);
		ApplicationController.getInstance().getUserInfo().getCarrier();
		// The choice depends on the user info and the activity, and it is null when no candidate
		// fits.
		selectedPromotion = ActivationCommand.findMatching(promotions, ApplicationController.getInstance().getUserInfo(), getActivity());

		if (selectedPromotion == null) {
			guideText.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
			actionButton.setEnabled(false);
		} else {
			guideText.setText(selectedPromotion.buildDescription());
		}

		// A short ripple keeps the wait brief, because the action fires only in onComplete, after
		// the ripple.
		actionButton.setRippleDuration(100);
		actionButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				// The listener is attached even when the button is disabled, so it checks again
				// for a selected command.
				if (selectedPromotion != null) {
					AppUtils.openSmsOrDialer(selectedPromotion, getActivity());
				}
			}
		});
		// Only call-type commands switch to the call icon. SMS commands keep the layout's icon.
		if (selectedPromotion != null && selectedPromotion.getType() == ActivationCommand.TYPE_CALL) {
			iconView.setImageResource(R.mipmap.ic_call);
		}
		return rootView;
	}
}
