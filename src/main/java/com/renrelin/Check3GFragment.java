/*
 * Shows two balance-check commands that depend on the user's carrier, each behind a ripple button
 * that opens an SMS or dialer for it, and tries to name the user's current data package. onCreate
 * builds a primary command list and an alternate command list. onCreateView picks one command from
 * each list and starts a background task. That task matches the codes of the carrier's stored
 * packages against history records for the primary command's prefix. A matched package is shown in
 * a label and saved, and for three codes it turns the second button into a call.
 */
package com.renrelin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.renrelin.data.ActivationCommand;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.DataPackage;
import com.renrelin.data.HistoryDao;
import com.renrelin.data.Package3gDao;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Check3GFragment extends BaseFragment {
    TextView guideText = null;
    RippleView guideRipple = null;
    TextView guide2Text = null;
    RippleView guide2Ripple = null;

    /**
     * Primary commands, one per network key; findMatching picks from this list for the first
     * button. It stays null until onCreate has run initPackages.
     */
    public ArrayList<ActivationCommand> packages = null;
    /**
     * Commands for the second button; one network key has two entries that differ only in charge
     * type and syntax, and the last entry sets no note.
     */
    ArrayList<ActivationCommand> altPackages = null;

    /**
     * Null when no command fits. The tap listeners read these fields at tap time, so when
     * onPostExecute reassigns altPackage, the next tap on the second button sends the new command.
     */
    ActivationCommand matchedPackage = null;
    ActivationCommand altPackage = null;
    /**
     * Written by the background task: userPackages holds the carrier's stored packages, and
     * userPackage holds the first one whose code appears in a history summary. userPackage is only
     * ever given non-null values, so a match from an earlier run is kept.
     */
    List<DataPackage> userPackages = null;
    DataPackage userPackage = null;
    TextView packageLabel = null;
    ImageView icon = null;

    @Override
    public String getTitle() {
        return getString(R.string.title_check_3G);
    }

    /**
     * Rebuilds both lists from scratch, setting network, charge type, SMS type, syntax,
     * destination number and note on each entry; it must run before onCreateView calls
     * findMatching.
     */
    public void initPackages() {
        ActivationCommand command;

        packages = new ArrayList<>();
        command = new ActivationCommand();
        command.setNetwork("VIETTEL");
        command.setChargeType(ActivationCommand.NETWORK_CHARGE_TYPE);
        command.setType(ActivationCommand.TYPE_SMS);
        command.setSyntax("KTMI");
        command.setPrefix("191");
        command.setNote("Miễn phí");
        packages.add(command);

        command = new ActivationCommand();
        command.setNetwork("MOBI");
        command.setChargeType(ActivationCommand.NETWORK_CHARGE_TYPE);
        command.setType(ActivationCommand.TYPE_SMS);
        command.setSyntax("KT DATA");
        command.setPrefix("999");
        command.setNote("200 đ/SMS");
        packages.add(command);

        command = new ActivationCommand();
        command.setNetwork("VINA");
        command.setChargeType(ActivationCommand.NETWORK_CHARGE_TYPE);
        command.setType(ActivationCommand.TYPE_SMS);
        command.setSyntax("DATA");
        command.setPrefix("888");
        command.setNote("Miễn phí");
        packages.add(command);

        altPackages = new ArrayList<>();
        command = new ActivationCommand();
        command.setNetwork("VIETTEL");
        command.setChargeType(ActivationCommand.CHARGE_BEFORE);
        command.setType(ActivationCommand.TYPE_SMS);
        command.setSyntax("KTTK");
        command.setPrefix("191");
        command.setNote("100 đ/SMS");
        altPackages.add(command);

        command = new ActivationCommand();
        command.setNetwork("VIETTEL");
        command.setChargeType(ActivationCommand.CHARGE_AFTER);
        command.setType(ActivationCommand.TYPE_SMS);
        command.setSyntax("tra cuoc");
        command.setPrefix("191");
        command.setNote("Miễn phí");
        altPackages.add(command);

        command = new ActivationCommand();
        command.setNetwork("MOBI");
        command.setChargeType(ActivationCommand.NETWORK_CHARGE_TYPE);
        command.setType(ActivationCommand.TYPE_SMS);
        command.setSyntax("KT DATA");
        command.setPrefix("999");
        command.setNote("200 đ/SMS");
        altPackages.add(command);

        command = new ActivationCommand();
        command.setNetwork("VINA");
        command.setChargeType(ActivationCommand.CHARGE_BEFORE);
        command.setType(ActivationCommand.TYPE_SMS);
        command.setSyntax("DATA");
        command.setPrefix("888");
        command.setNote("Miễn phí");
        altPackages.add(command);

        command = new ActivationCommand();
        command.setNetwork("VIETNAM_MOBILE");
        command.setChargeType(ActivationCommand.CHARGE_BEFORE);
        command.setType(ActivationCommand.TYPE_SMS);
        command.setSyntax("TKGT");
        command.setPrefix("123");
        altPackages.add(command);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPackages();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_check_3g, container, false);

        TextView text = (TextView) v.findViewById(R.id.intro);

        guideText = (TextView) v.findViewById(R.id.guide);
        guideRipple = (RippleView) v.findViewById(R.id.ripple_view);
        guide2Text = (TextView) v.findViewById(R.id.guide2);
        guide2Ripple = (RippleView) v.findViewById(R.id.ripple_view2);
        icon = (ImageView) v.findViewById(R.id.icon2);
        packageLabel = (TextView) v.findViewById(R.id.package3G);

        ApplicationController.getInstance().getUserInfo().getNetwork();
        // findMatching gets the whole list plus the current user info and returns one command or
        // null; the alternate list is searched separately.
        matchedPackage = ActivationCommand.findMatching(packages, ApplicationController.getInstance().getUserInfo(), getActivity());
        altPackage = ActivationCommand.findMatching(altPackages, ApplicationController.getInstance().getUserInfo(), getActivity());

        if (matchedPackage == null) {
            guideText.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
            guideRipple.setEnabled(false);
        } else {
            guideText.setText(matchedPackage.buildDescription());
            // The background lookup queries history by matchedPackage's prefix, so it is started
            // here only once a primary command exists.
            new LoadPackagesTask().execute("");
        }

        guideRipple.setRippleDuration(100);
        guideRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (matchedPackage != null)
                    AppUtils.openSmsOrDialer(matchedPackage, getActivity());
            }
        });

        if (altPackage == null) {
            guide2Text.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
            guide2Ripple.setEnabled(false);
        } else {
            guide2Text.setText(altPackage.buildDescription());
            // Also started whenever an alternate command exists; if matchedPackage is null,
            // doInBackground returns null before opening either database.
            new LoadPackagesTask().execute("");
        }

        guide2Ripple.setRippleDuration(100);
        guide2Ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (altPackage != null)
                    AppUtils.openSmsOrDialer(altPackage, getActivity());
            }
        });

        return v;
    }

    /**
     * Runs the database work off the UI thread. doInBackground fills userPackages and userPackage,
     * and onPostExecute, back on the UI thread, reads userPackage to update the label, storage and
     * second button. The returned list is not read.
     */
    private class LoadPackagesTask extends AsyncTask<String, Void, List<AppUsageInfo>> {

        @Override
        protected List<AppUsageInfo> doInBackground(String... params) {
            // With no carrier, or no primary command whose prefix can be queried, the task returns
            // before touching storage and userPackage keeps its previous value.
            String network = ApplicationController.getInstance().getUserInfo().getCarrier();
            if (network == null)
                return null;

            if (matchedPackage == null)
                return null;

            HistoryDao hisdao = new HistoryDao(getActivity());
            hisdao.open();
            List<AppUsageInfo> usages = hisdao
                    .getRecordsByNumbers(0L, 0L, Arrays.asList(new String[]{
                            matchedPackage.getPrefix()
                    }), false);

            hisdao.setup();

            Package3gDao package3gDao = new Package3gDao(getActivity());
            package3gDao.open();
            userPackages = package3gDao.findByNetwork(network);
            package3gDao.setup();

            // Find the first package whose code appears in a received message summary
            if (usages != null && userPackages != null) {
                // Example: stored codes MI10 and MI30 and a rank-0 summary containing mi10 in any
                // case set userPackage to MI10, and both loops stop. Records of any other rank are
                // skipped. Matching is by substring, and the first code in userPackages order
                // wins.
                for (AppUsageInfo usage : usages) {
                    if (usage.getRank() == 0) {
                        String sum = usage.getSummary().toLowerCase();
                        for (DataPackage dpc : userPackages) {
                            if (sum.contains(dpc.getCode().toLowerCase())) {
                                userPackage = dpc;
                                break;
                            }
                        }
                    }
                    if (userPackage != null) {
                        break;
                    }
                }
            }

            return usages;
        }

        @Override
        protected void onPostExecute(final List<AppUsageInfo> result) {
            // Groups thousands with the default locale's separator and shows no decimals, e.g. a
            // price of 70000 prints as 70,000 in an English locale.
            DecimalFormat formatter = new DecimalFormat("###,###");
            if (userPackage != null) {
                // getActivity is null once the fragment is detached, so saving is skipped then;
                // the label below is still set.
                if (getActivity() != null) {
                    UserInfoStore.saveDataPackage(getActivity(), userPackage.getPackageId(), userPackage.getCode());
                }
                packageLabel.setText("Bạn đang sử dụng gói " + userPackage.getCode() + ". Giá cước hàng tháng " + formatter.format(userPackage.getPrice()) + " VND, dung lượng " + userPackage.getExpiryDate());
                // MI packages: the second check becomes a USSD call
                if (userPackage.getCode().equals("MI10") || userPackage.getCode().equals("MI30") || userPackage.getCode().equals("MI50")) {
                    // This code check is exact and case-sensitive, unlike the lowercase matching
                    // in doInBackground. guide2Text keeps its earlier description; only the icon
                    // and the command the second button sends change.
                    ActivationCommand callCommand = new ActivationCommand();
                    callCommand.setNetwork("VIETTEL");
                    callCommand.setChargeType(ActivationCommand.CHARGE_BEFORE);
                    callCommand.setType(ActivationCommand.TYPE_CALL);
                    callCommand.setKey("*102#");
                    altPackage = callCommand;
                    icon.setImageResource(R.mipmap.ic_call);
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
