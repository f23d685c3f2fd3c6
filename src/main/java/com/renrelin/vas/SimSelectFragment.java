/*
 * Lets the user pick a package for each of two SIMs before entering the main screen. Each SIM row
 * opens PackageSelectFragment in a SingleFragmentActivity, passing that SIM's number and network
 * label, and when it returns, onActivityResult redraws both rows from the shared UserInfo. The
 * next button requires the package id (SIM 1) and the account type (SIM 2) to differ from -1. Only
 * then does it start MainActivity2 and finish this activity.
 */
package com.renrelin.vas;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.MainActivity2;
import com.renrelin.PackageSelectFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.UserInfo;

public class SimSelectFragment extends BaseFragment {
	TextView sim1Text;
	TextView sim2Text;
	Button nextButton;
	UserInfo userInfo;
	
	/**
	 * Null until onCreateView replaces them with the fallback label.
	 */
	String sim1Network;
	String sim2Network;
	
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);		
		
		UserInfo userInfo = ApplicationController.getInstance().getUserInfo();
		// Row format is "SIM 1 - <network>", a newline, then number and carrier, with null fields
		// shown as empty; e.g. a null msisdn and carrier "X" give " X" on the second line.
		sim1Text.setText("SIM 1 - " + sim1Network + "\n" + (userInfo.getMsisdn() == null ? "":userInfo.getMsisdn()) + " " + (userInfo.getCarrierName() == null ? "":userInfo.getCarrierName()));
		// The SIM 2 row uses the subscriber name and account alias in place of the number and
		// carrier.
		sim2Text.setText("SIM 2 - " + sim2Network + "\n" + (userInfo.getSubscriberName() == null ? "":userInfo.getSubscriberName()) + " " + (userInfo.getAccountAlias() != null ? userInfo.getAccountAlias() : ""));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sim_select, container, false);
		
		sim1Text = (TextView)view.findViewById(R.id.sim1);
		sim2Text = (TextView)view.findViewById(R.id.sim2);
		nextButton = (Button)view.findViewById(R.id.btn_next);		
		userInfo = ApplicationController.getInstance().getUserInfo();		
		
		// The fallback label keeps the rows and the intent extras below from ever carrying null.
		if (sim1Network == null) {
			sim1Network = "Không xác định mạng";
		}
		
		if (sim2Network == null) {
			sim2Network = "Không xác định mạng";
		}
		
		sim1Text.setText("SIM 1 - " + sim1Network+ "\n" + (userInfo.getMsisdn() == null ? "":userInfo.getMsisdn()) + " " + (userInfo.getCarrierName() == null ? "":userInfo.getCarrierName()));
		sim2Text.setText("SIM 2 - " + sim2Network + "\n" + (userInfo.getSubscriberName() == null ? "":userInfo.getSubscriberName()) + " " + (userInfo.getAccountAlias() != null ? userInfo.getAccountAlias() : ""));
		
		sim1Text.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);		 
				intent.putExtra("fragment", PackageSelectFragment.class.getName());
				intent.putExtra("sim", "1");		
				intent.putExtra("network", sim1Network);				
				// Both rows use request code 1, so onActivityResult cannot tell which SIM returned
				// and redraws both.
				startActivityForResult(intent, 1);
			}
		});
		
		sim2Text.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);		 
				intent.putExtra("fragment", PackageSelectFragment.class.getName());
				intent.putExtra("sim", "2");	
				intent.putExtra("network", sim2Network);				
				startActivityForResult(intent, 1);
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Uses the UserInfo captured in onCreateView, where -1 means no choice yet. SIM 1
				// is checked first, so only one message shows at a time.
				if (userInfo.getPackageId() == -1) {
					Toast.makeText(getActivity(), "Vui lòng chọn gói cước cho SIM 1", Toast.LENGTH_SHORT).show();
				} else if (userInfo.getAccountType() == -1) {
					Toast.makeText(getActivity(), "Vui lòng chọn gói cước cho SIM 2", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getActivity(), MainActivity2.class);
					startActivity(intent);
					// Finishing removes this screen from the back stack, so Back from the main
					// screen does not return here.
					getActivity().finish();
				}				
			}
		});
		
		return view;		
	}
	
	public String getTitle() {
		// Fixed title for this screen.
		return "Lựa chọn gói cước";
	}

}
