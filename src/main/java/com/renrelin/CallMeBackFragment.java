/*
 * Lets the user request a call back, either by dialing a code or by sending an SMS that carries a
 * phone number and an optional name. onCreate builds a fixed list of three carrier plans.
 * onCreateView picks the plan that matches the refreshed user info, then shows that plan's
 * instructions or disables the button when none matches. A contact icon launches the system
 * contact picker, and onActivityResult fills the number field from the chosen contact's first
 * phone. Pressing the ripple button passes the number and name to the selected plan and opens the
 * SMS app or dialer through AppUtils.
 */
package com.renrelin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.renrelin.data.ActivationCommand;
import com.renrelin.utils.AppUtils;
import com.renrelin.utils.EventNames;

import java.util.ArrayList;

/**
 * Call me later
 */
public class CallMeBackFragment extends BaseFragment {

    TextView guideText = null;
    RippleView rippleButton = null;
    ArrayList<ActivationCommand> plans = null;
    ActivationCommand selectedPlan = null;
    TextView numberField = null;
    TextView nameField  = null;
    /**
     * Request code used both to launch the contact picker and to check the result in
     * onActivityResult; both must use this same value, or the picked contact is ignored.
     */
    int requestCode = 0;
    ImageView iconView = null;

    @Override
    public String getTitle() {
        return getString(R.string.title_utility_call_me_back);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // A result with any other request code, or with any result code other than RESULT_OK (such
        // as a cancelled pick), leaves the number field unchanged.
        if (reqCode == requestCode && resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            // The picked contact URI yields a row holding the contact's _ID, which is needed to
            // look up its numbers in the separate Phone data table.
            Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
            if (c.moveToFirst()) {
                String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));

                Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(id)}, null);

                // Only the first phone row is used, so a contact with several numbers fills in
                // whichever one the provider returns first; a contact with no phone leaves the
                // field as it was.
                if (phones.moveToNext()) {
                    String numberStr = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (numberStr != null) {
                        // The stored number goes through AppUtils.normalizePhoneNumber before it
                        // is shown, so the field holds the normalized form rather than the
                        // contact's own format.
                        numberField.setText(AppUtils.normalizePhoneNumber(numberStr));
                    }
                } // Only the first phone
                phones.close();
            } // For the selected contact
            // Closed whether or not a row was found, and only after the inner phone cursor has
            // been closed.
            c.close();
        }
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        // Initialize the plans ...
        plans = new ArrayList<>();

        {
            ActivationCommand viettel = new ActivationCommand();
            viettel.setNetwork("VIETTEL");
            viettel.setChargeType(ActivationCommand.CHARGE_BEFORE);
            viettel.setType(ActivationCommand.TYPE_SMS);
            // This plan sends an SMS built from a two-placeholder format to the destination
            // number, while the two plans below are dial codes with a single placeholder.
            viettel.setContentFormat("{1} {2}");
            viettel.setDestinationNumber("9119");
            viettel.setDescription("Cách 1: sốđiệnthoại tên khách gửi 9119 (tên khách < 8 ký tự)\nCách 2: số điện thoại gửi 9119 ");
            plans.add(viettel);

            ActivationCommand mobi = new ActivationCommand();
            mobi.setNetwork("MOBI");
            mobi.setChargeType(ActivationCommand.CHARGE_BEFORE);
            mobi.setType(ActivationCommand.TYPE_CALL);
            mobi.setCallCommand("*105*{1}#");
            mobi.setDescription("Quay số *105*Số Điện Thoa\u1ecb# (Miễn phí)");
            plans.add(mobi);

            ActivationCommand vina = new ActivationCommand();
            vina.setNetwork("VINA");
            vina.setChargeType(ActivationCommand.CHARGE_BEFORE);
            vina.setType(ActivationCommand.TYPE_CALL);
            vina.setCallCommand("*110*{1}#");
            vina.setDescription("Quay số *110*số điện thoại# (Miễn phí)");
            plans.add(vina);
        }


        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle states) {
        View view = inflater.inflate(R.layout.fragment_call_me_back, parent, false);

        TextView introText = (TextView)view.findViewById(R.id.intro);

        guideText = (TextView)view.findViewById(R.id.guide);
        rippleButton = (RippleView)view.findViewById(R.id.ripple_view);
        numberField = (TextView) view.findViewById(R.id.number);
        nameField = (TextView) view.findViewById(R.id.name);
        iconView = (ImageView)view.findViewById(R.id.icon);
        //Contact
        ImageView contact =(ImageView) view.findViewById(R.id.contact);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, requestCode);
            }
        });

        // The user info is refreshed first because findMatching reads it on the next line to
        // choose the plan.
        ApplicationController.getInstance().getUserInfo().refresh();

        selectedPlan = ActivationCommand.findMatching(plans, ApplicationController.getInstance().getUserInfo(), getActivity());
        // When no plan matches, the button is disabled, and the click handler also checks for
        // null, so no SMS or call is attempted.
        if (selectedPlan == null) {
            guideText.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
            rippleButton.setEnabled(false);
        } else {
            guideText.setText(selectedPlan.buildDescription());
        }

        rippleButton.setRippleDuration(100);

        rippleButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if(selectedPlan != null) {
                    // A blank or whitespace-only number only moves focus to the number field;
                    // nothing is sent or logged.
                    if(numberField.getText().toString().trim().isEmpty()){
                        numberField.requestFocus();
                    } else {
                        // Items are added number first, then name, on every press, so the current
                        // field values are used; the name may be an empty string.
                        ArrayList<String> items = new ArrayList<>();
                        items.add(numberField.getText().toString());
                        items.add(nameField.getText().toString());
                        selectedPlan.setItems(items);
                        AppUtils.openSmsOrDialer(selectedPlan, getActivity());
                        // The event is logged after the SMS app or dialer is opened, and is tagged
                        // with the plan's network name.
                        ApplicationController.getInstance().logEvent(EventNames.CATEGORY, EventNames.CALL_ME_BACK, selectedPlan.getNetwork());
                    }
                }
            }
        });

        // SMS plans and the no-match case keep the layout's default icon; only a dialing plan
        // switches to the call icon.
        if (selectedPlan != null && selectedPlan.getType() == ActivationCommand.TYPE_CALL) {
            iconView.setImageResource(R.mipmap.ic_call);
        }

        return view;
    }

}
