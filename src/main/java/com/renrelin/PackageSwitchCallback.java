package com.renrelin;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Callback for the switch warning. onPositive sends the switching SMS for the listener's package through
 * SmsLauncher.
 */
class PackageSwitchCallback extends MaterialDialog.ButtonCallback {
    final PackageSwitchListener listener;

    PackageSwitchCallback(PackageSwitchListener packageSwitchListener) {
        listener = packageSwitchListener;
    }

    @Override
    public void onAny(MaterialDialog dialog) {
        super.onAny(dialog);
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onPositive(dialog);
        dialog.dismiss();
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        SmsLauncher.sendSms(listener.packageInfo, listener.fragment.getActivity());
    }
}
