/*
 * Shows the details of the service held in the static ServiceInfo.instance, which the caller must
 * set before this fragment's view is created. When it is null the labels keep their layout
 * defaults. Each of the two instruction lines joins an uppercased field, the word "gửi", and a
 * second field.
 */
package com.renrelin.vas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.data.ServiceInfo;

public class ServiceDetailFragment  extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_service_detail, container, false);
		
		TextView nameView = (TextView)view.findViewById(R.id.name);
		TextView introView = (TextView)view.findViewById(R.id.intro);
		TextView regView = (TextView)view.findViewById(R.id.reg);
		TextView unregView = (TextView)view.findViewById(R.id.unreg);
		
		RippleView rippleView = (RippleView)view.findViewById(R.id.ripple_view);
		rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView ripple) {
				
			}
		});
		
		// Read once when the view is created, so a later change to instance is not reflected until
		// the view is rebuilt.
		ServiceInfo service = ServiceInfo.instance;
		if (service != null) {
			nameView.setText(service.getServiceName());
			introView.setText(service.getServiceCode());
			// getLogoUrl and getStatus must return non-null values here, since toUpperCase is
			// called on them directly.
			regView.setText(service.getLogoUrl().toUpperCase() + " gửi " + service.getDescription());
			unregView.setText(service.getStatus().toUpperCase() + " gửi " + service.getShortName());
		}
		
				
		return view;
	}

	@Override
	public String getTitle() {
		return "Dịch vụ";
	}

}
