/*
 * Offers a cash advance through one of three fixed carrier plans, one a dial code and two SMS,
 * each marked with a fee note. onCreate builds the plan list. onCreateView matches the list
 * against the refreshed user info, then shows the plan's instructions or disables the button when
 * nothing matches. No user input is collected: pressing the button opens the SMS app or dialer
 * with the plan exactly as built, then logs the plan's network name.
 */
package com.renrelin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.renrelin.data.ActivationCommand;
import com.renrelin.utils.AppUtils;
import com.renrelin.utils.EventNames;

import java.util.ArrayList;

/**
 * Ứng tiền
 */
public class CashAdvanceFragment extends BaseFragment {
    TextView guideText = null;
    RippleView rippleButton = null;
    ArrayList<ActivationCommand> plans = null;
    ActivationCommand selectedPlan = null;
    ImageView iconView = null;

    @Override
    public String getTitle() {
        return getString(R.string.title_utility_cash_advance);
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        // Initialize the plans ...
        plans = new ArrayList<>();

        {
            ActivationCommand viettel = new ActivationCommand();
            viettel.setNetwork("VIETTEL");
            viettel.setChargeType(ActivationCommand.CHARGE_BEFORE);
            // This is a dial-code plan whose command has no placeholders, so no items need to be
            // set before the dialer opens.
            viettel.setType(ActivationCommand.TYPE_CALL);
            viettel.setCallCommand("*911#");
            viettel.setFeeNote("Miễn phí");
            plans.add(viettel);

            ActivationCommand mobi = new ActivationCommand();
            mobi.setNetwork("MOBI");
            mobi.setChargeType(ActivationCommand.CHARGE_BEFORE);
            mobi.setType(ActivationCommand.TYPE_SMS);
            // The SMS plans send a fixed keyword to the destination number; their content has no
            // placeholders, so nothing from the screen goes into the message.
            mobi.setContentFormat("UT");
            mobi.setDestinationNumber("900");
            mobi.setFeeNote("Miễn phí");
            plans.add(mobi);

            ActivationCommand vina = new ActivationCommand();
            vina.setNetwork("VINA");
            vina.setChargeType(ActivationCommand.CHARGE_BEFORE);
            vina.setType(ActivationCommand.TYPE_SMS);
            vina.setContentFormat("DK");
            vina.setDestinationNumber("1576");
            vina.setFeeNote("Miễn phí");
            plans.add(vina);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle states) {
        View view = inflater.inflate(R.layout.fragment_cash_advance, parent, false);

        TextView introText = (TextView)view.findViewById(R.id.intro);

        guideText = (TextView)view.findViewById(R.id.guide);
        rippleButton = (RippleView)view.findViewById(R.id.action);
        iconView = (ImageView)view.findViewById(R.id.icon);

        ApplicationController.getInstance().getUserInfo().refresh();

        // Matching reads the user info refreshed just above, so the refresh must stay before this
        // call.
        selectedPlan = ActivationCommand.findMatching(plans, ApplicationController.getInstance().getUserInfo(), getActivity());
        if (selectedPlan == null) {
            guideText.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
            rippleButton.setEnabled(false);
        } else {
            guideText.setText(selectedPlan.buildDescription());
        }

        rippleButton.setRippleDuration(100);

        rippleButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The null check guards the handler in addition to the disabled button, so a press
                // does nothing when no plan matched.
                if (selectedPlan != null) {
                    AppUtils.openSmsOrDialer(selectedPlan, getActivity());
                    ApplicationController.getInstance().logEvent(EventNames.CATEGORY, EventNames.CASH_ADVANCE, selectedPlan.getNetwork());
                }
            }
        });

        // Only a dial-code match swaps in the call icon; SMS plans and the no-match case keep the
        // layout's default icon.
        if (selectedPlan != null && selectedPlan.getType() == ActivationCommand.TYPE_CALL) {
            iconView.setImageResource(R.mipmap.ic_call);
        }

        return view;
    }
}
