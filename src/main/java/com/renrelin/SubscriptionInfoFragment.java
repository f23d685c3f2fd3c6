/*
 * Shows the stored subscription info and, after a ripple tap, hands a fixed SMS command (syntax
 * TTTB, prefix 1414) to AppUtils.openSmsOrDialer. The info text is read from the controller both
 * when the view is created and on every resume.
 */
package com.renrelin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.renrelin.data.ActivationCommand;
import com.renrelin.utils.AppUtils;

public class SubscriptionInfoFragment extends BaseFragment {

    RippleView rippleView = null;
    TextView infoText = null;

    @Override
    public String getTitle() {
        return getString(R.string.title_utility_subscription_info);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_subscription_info, container, false);

        TextView introText = (TextView) view.findViewById(R.id.intro);
        TextView guideText = (TextView) view.findViewById(R.id.guide);
        rippleView = (RippleView) view.findViewById(R.id.ripple_view);
        infoText = (TextView) view.findViewById(R.id.info);

        // Built once for each view and captured by the ripple listener, so every tap sends the
        // same command.
        final ActivationCommand command = new ActivationCommand();
        command.setType(ActivationCommand.TYPE_SMS);
        command.setSyntax("TTTB");
        command.setPrefix("1414");

        // Acts on ripple completion rather than the raw click, so the animation finishes before
        // the SMS or dialer opens.
        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (command != null) {
                    AppUtils.openSmsOrDialer(command, getActivity());
                }
            }
        });

        // A null value leaves the layout's default text.
        if (ApplicationController.getInstance().getUserInfo().getSubscriptionInfo() != null) {
            infoText.setText(ApplicationController.getInstance().getUserInfo().getSubscriptionInfo());
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the controller again, so a value stored while another screen was in front appears
        // on return.
        if (ApplicationController.getInstance().getUserInfo().getSubscriptionInfo() != null) {
            infoText.setText(ApplicationController.getInstance().getUserInfo().getSubscriptionInfo());
        }
    }
}
