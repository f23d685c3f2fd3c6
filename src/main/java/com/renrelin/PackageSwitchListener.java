/*
 * Opens a warning dialog, naming the package, when the switch ripple finishes;
 * PackageSwitchCallback sends the switching SMS on confirm. It keeps the fragment and package so
 * the callback can reach both.
 */
package com.renrelin;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.renrelin.data.PackageInfo2;

class PackageSwitchListener implements RippleView.OnRippleCompleteListener {
    final PackageDetailFragment fragment;
    final PackageInfo2 packageInfo;

    PackageSwitchListener(PackageDetailFragment fragment, PackageInfo2 packageInfo) {
        this.fragment = fragment;
        this.packageInfo = packageInfo;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Uses the fragment's current activity at tap time as the dialog context.
        final MaterialDialog.Builder builder2 = new MaterialDialog.Builder(fragment.getActivity());
        builder2.title("Chú ý!");
        builder2.content("Khi chuyển đổi sang gói cước mới, "
                + "Tiền trong tài khoản của bạn có thể KHÔNG ĐƯỢC BẢO LƯU. Hãy chắc rằng bạn còn rất ít tiền trong tài khoản và muốn chuyển sang gói " + packageInfo.getDetail() + "!");
        builder2.positiveText("Chuyển đổi");
        builder2.negativeText("Bỏ qua");
        builder2.callback(new PackageSwitchCallback(this));
        builder2.show();
    }
}
