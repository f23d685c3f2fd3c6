/*
 * Lets the user send an SMS request to another subscriber asking them to transfer credit to this
 * one. onCreate builds the supported carrier configuration. onCreateView picks the entry matching
 * the current user through ActivationCommand.findMatching and shows either its description or a
 * not-supported message. The action button fills that command with the entered number, amount and
 * password, hands it to AppUtils.openSmsOrDialer and logs the event. The contact icon opens the
 * system contact picker, and onActivityResult copies the chosen contact's first phone number into
 * the number field.
 */
package com.renrelin;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.renrelin.data.ActivationCommand;
import com.renrelin.utils.AppUtils;
import com.renrelin.utils.EventNames;

import java.util.ArrayList;

public class RechargeMeFragment extends BaseFragment
{
    TextView guideText = null, moneyInput, numberInput, passwordInput;
    RippleView actionButton = null;
    ArrayList<ActivationCommand> carrierInfos = null;
    ActivationCommand selectedCarrier = null;
    /**
     * Request code for the contact picker, matched in onActivityResult to recognise its result.
     */
    int contactRequestCode = 0;

    @Override
    public String getTitle()
    {
        return getString(R.string.title_utility_recharge_me);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only an OK result from the picker is handled; a cancelled pick leaves the number field
        // unchanged.
        if(reqCode == contactRequestCode && resultCode == getActivity().RESULT_OK)
        {
            Uri contactData = data.getData();
            // Two-step lookup: the picked contact row gives its _ID, then the Phone table is
            // queried by CONTACT_ID and only the first number found is used.
            Cursor c =  getActivity().getContentResolver().query(contactData, null, null, null, null);
            if (c.moveToFirst())
            {
                String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                if (phone.moveToNext())
                {
                    String n = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if(n!=null)
                    {
                        numberInput.setText(AppUtils.normalizePhoneNumber(n));
                    }
                }
                // Each cursor is closed inside the branch that opened it, whether or not a row was
                // found.
                phone.close();
            }
            c.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        carrierInfos = new ArrayList<ActivationCommand>();
        // The only entry: Viettel prepaid, SMS template "CT {1} {2}" sent to 5858, so findMatching
        // can only ever return this entry or null.
        ActivationCommand info = new ActivationCommand();
        info.setNetwork("VIETTEL");
        info.setSubscriberType(ActivationCommand.SUBSCRIBER_PREPAID);
        info.setActionType(ActivationCommand.ACTION_SMS);
        info.setSmsTemplate("CT {1} {2}");
        info.setSmsNumber("5858");
        info.setDescription("Điều kiện: thuê bao chuyển tiền hoạt động trên 180 ngày\n+ Qua USSD: Bấm gọi *585# và làm theo hướng dẫn (Miễn phí).\n+ Qua SMS: Để gửi yêu cầu cho thuê bao khác chuyển tiền cho TB của mình, soạn CT  SĐTĐượcyêucầu Sốtiềngửi 5858");
        carrierInfos.add(info);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_recharge_me, container, false);
        TextView introText = (TextView) v.findViewById(R.id.intro);
        guideText = (TextView) v.findViewById(R.id.guide);
        actionButton = (RippleView) v.findViewById(R.id.action);
        numberInput = (TextView) v.findViewById(R.id.number);
        moneyInput = (TextView) v.findViewById(R.id.money);
        passwordInput = (TextView) v.findViewById(R.id.password);
        ImageView iconImg = (ImageView) v.findViewById(R.id.icon);
        // contact
        ImageView contactImg = (ImageView) v.findViewById(R.id.contact);
        contactImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(i, contactRequestCode);
            }
        });

        // getMsisdn here holds a network name and is compared with "VIETTEL" below; when it is
        // null, selectedCarrier stays null and the screen shows the unsupported message.
        String network = ApplicationController.getInstance().getUserInfo().getMsisdn();
        if(network!=null)
        {
            for (ActivationCommand info : carrierInfos)
            {
                // findMatching chooses from carrierInfos using the current user info and may
                // return null.
                selectedCarrier = ActivationCommand.findMatching(carrierInfos, ApplicationController.getInstance().getUserInfo(), getActivity());
            }
            if(network.equals("VIETTEL"))
            {
                // Hiding the password field makes the amount field the last input, so its keyboard
                // action becomes Done.
                passwordInput.setVisibility(View.GONE);
                moneyInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }
        // Without a matching carrier the button is disabled and the guide text says the user's
        // package is not supported.
        if(selectedCarrier==null)
        {
            guideText.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
            actionButton.setEnabled(false);
        }
        else
        {
            guideText.setText(selectedCarrier.buildDescription());
        }

        actionButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
        {
            @Override
            public void onComplete(RippleView rippleView)
            {
                // nothing to send without a matching carrier
                if(selectedCarrier==null)
                    return;

                // The number is required: an empty or blank value moves focus to the field and
                // sends nothing, while amount and password are not checked.
                if(numberInput.getText().toString().trim().isEmpty())
                {
                    numberInput.requestFocus();
                    return;
                }

                // Items are passed in a fixed order: number, amount, password.
                ArrayList<String> items = new ArrayList<>();
                items.add(numberInput.getText().toString());
                items.add(moneyInput.getText().toString());
                items.add(passwordInput.getText().toString());
                selectedCarrier.setItems(items);
                AppUtils.openSmsOrDialer(selectedCarrier, getActivity());
                // Logged after the SMS or dialer is opened, with the network name as the event
                // label.
                ApplicationController.getInstance().logEvent(EventNames.CATEGORY, EventNames.ACTION_RECHARGE, selectedCarrier.getNetwork());
            }
        });
        return v;
    }
}
