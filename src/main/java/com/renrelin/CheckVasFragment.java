/*
 * Shows one check command that depends on the user's carrier, behind a ripple button that opens an
 * SMS or dialer for it. onCreate builds the list of candidate commands. onCreateView picks the one
 * that fits the current user info and shows its description, or a not-supported message with the
 * button disabled.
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

import java.util.ArrayList;

public class CheckVasFragment extends BaseFragment {

    TextView guideText = null;
    RippleView guideRipple = null;

    /**
     * Four candidates; one network key has two entries that differ in charge type, syntax and
     * destination number. The list is built in onCreate, so it exists before onCreateView reads
     * it.
     */
    ArrayList<ActivationCommand> packages = null;

    /**
     * Null when no candidate fits the user info; the tap listener reads it at tap time.
     */
    ActivationCommand matchedPackage = null;

    @Override
    public String getTitle() {
        return getString(R.string.title_check_VAS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivationCommand command;

        packages = new ArrayList<>();
        command = new ActivationCommand();
        command.setNetwork("VIETTEL");
        command.setChargeType(ActivationCommand.NETWORK_CHARGE_TYPE);
        command.setType(ActivationCommand.TYPE_SMS);
        command.setSyntax("TC");
        command.setPrefix("1228");
        command.setNote("Miễn phí");
        packages.add(command);

        command = new ActivationCommand();
        command.setNetwork("MOBI");
        command.setChargeType(ActivationCommand.CHARGE_AFTER);
        command.setType(ActivationCommand.TYPE_SMS);
        command.setSyntax("KT");
        command.setPrefix("994");
        command.setNote("Miễn phí");
        packages.add(command);

        command = new ActivationCommand();
        command.setNetwork("MOBI");
        command.setChargeType(ActivationCommand.CHARGE_BEFORE);
        command.setType(ActivationCommand.TYPE_SMS);
        command.setSyntax("GTGT");
        command.setPrefix("901");
        command.setNote("Miễn phí");
        packages.add(command);

        command = new ActivationCommand();
        command.setNetwork("VINA");
        command.setChargeType(ActivationCommand.CHARGE_BEFORE);
        command.setType(ActivationCommand.TYPE_SMS);
        command.setSyntax("TK");
        command.setPrefix("123");
        command.setNote("Miễn phí");
        packages.add(command);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_check_vas, container, false);

        TextView text = (TextView) v.findViewById(R.id.intro);

        guideText = (TextView) v.findViewById(R.id.guide);
        guideRipple = (RippleView) v.findViewById(R.id.ripple_view);

        ApplicationController.getInstance().getUserInfo().getNetwork();
        matchedPackage = ActivationCommand.findMatching(packages, ApplicationController.getInstance().getUserInfo(), getActivity());

        // With no match the button is disabled and shows the not-supported text; the listener
        // below still guards against null.
        if (matchedPackage == null) {
            guideText.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
            guideRipple.setEnabled(false);
        } else {
            guideText.setText(matchedPackage.buildDescription());
        }

        // The listener fires only after the ripple animation completes, and then hands the chosen
        // command to AppUtils to open the SMS or dialer.
        guideRipple.setRippleDuration(100);
        guideRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (matchedPackage != null)
                    AppUtils.openSmsOrDialer(matchedPackage, getActivity());
            }
        });
        return v;
    }
}
