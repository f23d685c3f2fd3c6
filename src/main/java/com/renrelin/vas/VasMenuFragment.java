/*
 * Builds a menu of up to four ripple buttons, each opening another screen once its ripple
 * animation completes. The auto-check button goes through ActivityLauncher with the activity saved
 * in onAttach; the others start SingleFragmentActivity with the target fragment's class name in
 * the "fragment" extra. The scheduler button is shown and wired only for one account type and
 * provider, read from the stored user info.
 */
package com.renrelin.vas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andexert.library.RippleView;
import com.renrelin.BaseFragment;
import com.renrelin.CheckVasFragment;
import com.renrelin.Check3GFragment;
import com.renrelin.LoginFragment;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.activity.BaseActivity;
import com.renrelin.util.ActivityLauncher;
import com.renrelin.utils.AppUtils;

public class VasMenuFragment extends BaseFragment {
    /**
     * Saved in onAttach; the cast there means the host activity must be a BaseActivity, or
     * attaching throws ClassCastException.
     */
    private BaseActivity activity;

    @Override
    public String getTitle() {
        return getString(R.string.title_check_vas);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vas_service, container, false);
        RippleView vasAutoCheckButton = (RippleView) rootView.findViewById(R.id.ripple_check_vas_auto);
        RippleView popularCheckVasButton = (RippleView) rootView.findViewById(R.id.ripple_popular_vas);
        RippleView checkRegInfoButton = (RippleView) rootView.findViewById(R.id.ripple_check_reg_info);
        RippleView checkSchedulerButton = (RippleView) rootView.findViewById(R.id.ripple_check_scheduler);

        // Only three buttons get this ripple color and a duration of 100; the scheduler button
        // keeps its defaults.
        vasAutoCheckButton.setRippleColor(R.color.colorAccent);
        vasAutoCheckButton.setRippleDuration(100);
        popularCheckVasButton.setRippleColor(R.color.colorAccent);
        popularCheckVasButton.setRippleDuration(100);
        checkRegInfoButton.setRippleColor(R.color.colorAccent);
        checkRegInfoButton.setRippleDuration(100);

        // Each screen opens on ripple completion, not on touch, so the ripple finishes before the
        // new screen starts.
        vasAutoCheckButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                ActivityLauncher.startFragment(activity, VasAutoCheckFragment.class.getName());
            }
        });

        popularCheckVasButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", CheckVasFragment.class.getName());
                startActivity(intent);
            }
        });

        checkRegInfoButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", Check3GFragment.class.getName());
                startActivity(intent);
            }
        });

        // The provider test runs only when the account type is 1, because && short-circuits; it
        // compares against a fixed name ignoring case, and getProvider must then return a non-null
        // value.
        if (UserInfoStore.loadUserInfo(getActivity()).getAccountType() == 1
                && UserInfoStore.loadUserInfo(getActivity()).getProvider().equalsIgnoreCase("viettel")) {
            checkSchedulerButton.setVisibility(View.VISIBLE);
            checkSchedulerButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    intent.putExtra("fragment", LoginFragment.class.getName());
                    startActivity(intent);
                }
            });
        } else {
            // Every other user has the button hidden, and it gets no listener.
            checkSchedulerButton.setVisibility(View.GONE);
        }

        AppUtils.bindShareButton(getActivity(), rootView);
        return rootView;
    }
}
