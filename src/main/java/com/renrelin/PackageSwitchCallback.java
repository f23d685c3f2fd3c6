package com.renrelin;

/**
 * Callback for the switch warning. d sends the switching SMS for the listener's package through
 * SmsLauncher.
 */
class PackageSwitchCallback extends f.a.a.f_2.f_3 {
    final PackageSwitchListener listener;

    PackageSwitchCallback(PackageSwitchListener packageSwitchListener) {
        listener = packageSwitchListener;
    }

    @Override
    public void a(f.a.a.f_2 dialog) {
        super.a(dialog);
    }

    @Override
    public void b(f.a.a.f_2 dialog) {
        super.d(dialog);
        dialog.dismiss();
    }

    @Override
    public void d(f.a.a.f_2 dialog) {
        super.d(dialog);
        SmsLauncher.sendSms(listener.packageInfo, listener.fragment.getActivity());
    }
}
