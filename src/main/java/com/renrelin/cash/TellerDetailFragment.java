/*
 * Fragment that shows the static teller detail layout under a fixed title; MapsActivity opens it
 * through SingleFragmentActivity when a marker's info window is tapped.
 */
package com.renrelin.cash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrelin.BaseFragment;
import com.renrelin.R;

public class TellerDetailFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teller_detail, container, false);
    }

    @Override
    public String getTitle() {
        return "Người giao dịch";
    }
}
