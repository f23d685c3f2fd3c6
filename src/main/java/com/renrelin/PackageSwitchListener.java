package com.renrelin;

import com.andexert.library.RippleView;
import com.renrelin.data.PackageInfo2;

/**
 * Bound to active packages. Warns that the balance may not be kept before switching to
 * packageInfo.
 */
class PackageSwitchListener implements RippleView.c_2 {
    final PackageDetailFragment fragment;
    /**
     * The package captured when setPackage bound this listener, not whatever is shown later.
     */
    final PackageInfo2 packageInfo;

    PackageSwitchListener(PackageDetailFragment fragment, PackageInfo2 packageInfo) {
        this.fragment = fragment;
        this.packageInfo = packageInfo;
    }

    @Override
    public void a(RippleView rippleView) {
        final f.a.a.f_2.e_2 builder2 = new f.a.a.f_2.e_2(fragment.getActivity());
        builder2.e("Chú ý!");
        builder2.a("Khi chuyển đổi sang gói cước mới, "
                + "Tiền trong tài khoản của bạn có thể KHÔNG ĐƯỢC BẢO LƯU. Hãy chắc rằng bạn còn rất ít tiền trong tài khoản và muốn chuyển sang gói " + packageInfo.getDetail() + "!");
        builder2.d("Chuyển đổi");
        builder2.b("Bỏ qua");
        builder2.a(new PackageSwitchCallback(this));
        builder2.c();
    }
}
