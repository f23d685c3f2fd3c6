/*
 * Offers a retry for one eKYC step after its request fails on the network, and otherwise lets the
 * user leave the flow. The failed step arrives as the "request" argument. getStepName maps it to
 * the step name the base screen uses. The retry button maps it to a fresh instance of that step's
 * screen and marks it with "isRetry" so the screen can resend at once. The home button finishes
 * the activity and reports EXITED through the static callback listener.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.RequestName;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class RequestFailedFragment extends BaseScreenFragment {
    private Button retryBtn;

    @Override
    public String getStepName() {
        // The "request" argument must be present, since it is dereferenced at once. Matching
        // ignores case, and both ID card sides report the same "ID_CARD" step. Any other name
        // gives the empty string.
        String requestName = getArguments().getString("request");
        if (requestName.equalsIgnoreCase(RequestName.SELFIE.toString())) {
            return "SELFIE";
        } else if (requestName.equalsIgnoreCase(RequestName.FRONT_ID_CARD.toString())) {
            return "ID_CARD";
        } else if (requestName.equalsIgnoreCase(RequestName.BACK_ID_CARD.toString())) {
            return "ID_CARD";
        } else if (requestName.equalsIgnoreCase(RequestName.PERSONAL_INFO.toString())) {
            return "CONFIRM_INFO";
        }
        return "";
    }

    @Override
    public boolean isShowCloseButton() {
        // There is no close button in the bar; leaving goes through the go-home button instead.
        return false;
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_request_failed_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button closeBtn = view.findViewById(R.id.go_home_btn);

        closeBtn.setOnClickListener((v) -> {
            // The activity is finished first and the host is told afterwards. The static listener
            // may be unset, so it is checked before use.
            getActivity().finish();
            if (EkycModuleManager.callbackListener != null)
                EkycModuleManager.callbackListener.onCallback(CallbackValue.EXITED);
        });
        retryBtn = view.findViewById(R.id.retry_btn);
        retryBtn.setVisibility(View.VISIBLE);
        retryBtn.setOnClickListener(v -> {
            // Without a connection the tap is ignored and the screen stays, so the user can try
            // again once online.
            if (!Utils.isNetworkConnected(getContext())) {
                return;
            }
            String requestName = getArguments().getString("request");
            String log = "RequestName: " + requestName;
            Fragment fragment = null;
            // This uses the same mapping as getStepName. For example, "SELFIE", as sent by
            // SelfieResultFragment.navigateToNetworkError, builds a new SelfieResultFragment.
            if (requestName.equalsIgnoreCase(RequestName.SELFIE.toString())) {
                fragment = new SelfieResultFragment();
            } else if (requestName.equalsIgnoreCase(RequestName.FRONT_ID_CARD.toString())) {
                fragment = new FrontIdCardResultFragment();
            } else if (requestName.equalsIgnoreCase(RequestName.BACK_ID_CARD.toString())) {
                fragment = new BackIdCardResultFragment();
            } else if (requestName.equalsIgnoreCase(RequestName.PERSONAL_INFO.toString())) {
                fragment = new PersonalInfoFragment();
            }

            // An unrecognised request name leaves this screen in place.
            if (fragment == null) return;
            Bundle args = new Bundle();
            // The target screen is built with only this flag in its arguments.
            // SelfieResultFragment, for one, reads it in onViewCreated and starts its upload
            // without a tap.
            args.putBoolean("isRetry", true);
            fragment.setArguments(args);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The transaction is not added to the back stack, so this failure screen is dropped
            // rather than kept behind the retried step.
            transaction.replace(R.id.fragmentContainer, fragment);
            transaction.commit();
        });
    }
}
