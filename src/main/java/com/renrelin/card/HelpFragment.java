/*
 * Shows the static help layout under the title "Trợ giúp". Through AppUtils, touches on the root
 * view are wired to hide the soft keyboard.
 */
package com.renrelin.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.utils.AppUtils;

public class HelpFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        AppUtils.attachHideKeyboardOnTouch(rootView, getActivity());
        return rootView;
    }

    @Override
    public String getTitle() {
        return "Trợ giúp";
    }
}
