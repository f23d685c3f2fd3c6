/*
 * Screen that prepares a VCB SMS banking top-up. onCreate builds a fixed ActivationCommand with
 * the SMS syntax, prefix and description. onCreateView lets the user type a phone number or pick
 * one from contacts and choose an amount from a dialog, and the action button hands the command to
 * AppUtils.openSmsOrDialer. The amount choice is kept in selectedAmount between the dialog
 * callback and the button, and a chosen-once flag is saved in the shared user info. The button
 * sends only when both the phone and the amount are set.
 */
package com.renrelin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renrelin.data.ActivationCommand;
import com.renrelin.utils.AppUtils;

import java.util.ArrayList;

public class VcbTopupFragment extends BaseFragment {

    TextView guideText = null;

    RippleView actionButton = null;

    ActivationCommand topupRequest = null;

    TextView phoneText = null;

    TextView amountText = null;

    /**
     * Request code for the contact picker; onActivityResult only handles results that carry this
     * same code.
     */
    int contactRequestCode = 0;

    /**
     * Amount code such as "50n"; empty until the amount dialog reports a choice, and the button
     * stops while it is empty.
     */
    String selectedAmount = "";

    @Override
    public String getTitle() {
        return "Nạp thẻ qua SMS banking VCB";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == contactRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                // The picked contact's URI is queried first for its _ID, and then the phone table
                // is searched by that id.
                Cursor cursor = getActivity().getContentResolver().query(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    Cursor phones = getActivity().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = " + id, null, null);
                    // Only the contact's first phone row is used; a contact with no phone leaves
                    // the field unchanged.
                    if (phones.moveToNext()) {
                        String contactNumber = phones.getString(phones.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (contactNumber != null) {
                            // The field shows the output of AppUtils.normalizePhoneNumber, not the
                            // raw contact text.
                            phoneText.setText(AppUtils.normalizePhoneNumber(contactNumber));
                        }
                    }
                    // Both cursors are closed after reading: phones inside the moveToFirst branch
                    // and cursor after it.
                    phones.close();
                }
                cursor.close();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The command is the same on every visit; "8170" is the number the description text tells
        // the user to send to.
        ActivationCommand request = new ActivationCommand();
        request.setNetwork("VIETTEL");
        request.setChargeType(ActivationCommand.CHARGE_BEFORE);
        request.setType(ActivationCommand.TYPE_SMS);
        request.setSyntax("VCB nap {1} {2}");
        request.setPrefix("8170");
        request.setCachedDescription("Nạp thẻ qua SMS Banking của ngân hàng VCB với cú pháp Vcb nap {SĐT} 30n gửi 8170 (30n = 30 nghìn)");
        topupRequest = request;
        // Lets this fragment take part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topup_vcb, container, false);
        TextView introText = (TextView) view.findViewById(R.id.intro);
        guideText = (TextView) view.findViewById(R.id.guide);
        actionButton = (RippleView) view.findViewById(R.id.action);
        phoneText = (TextView) view.findViewById(R.id.number);
        amountText = (TextView) view.findViewById(R.id.money);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        ImageView buttonContact = (ImageView) view.findViewById(R.id.contact);

        buttonContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(pickContact, contactRequestCode);
            }
        });

        // Refreshes the shared user info before the amount dialog reads its isAmountSelected flag.
        ApplicationController.getInstance().getUserInfo().refresh();

        amountText.setOnTouchListener(new View.OnTouchListener() {
            // onTouch fires for every event of a gesture (down, moves, up). This flag keeps the
            // builder block from running again until the onPositive callback below clears it.
            boolean dialogOpen = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!dialogOpen) {
                    // The dialog is built on the first touch event of a gesture; the later events
                    // find dialogOpen set and skip this block.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

                    builder.title("Chọn số tiền");
                    String[] items = {"30.000", "50.000", "100.000", "200.000", "500.000"};

                    builder.items(items);
                    // Preselects index 1 ("50.000") until an amount has been chosen once, and
                    // index 0 ("30.000") after that.
                    builder.itemsCallbackSingleChoice(!ApplicationController.getInstance().getUserInfo().isAmountSelected() ? 1 : 0, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // Maps the list index to the amount code used in the SMS, e.g.
                            // "100.000" at index 2 gives "100n", the "n" form the description
                            // explains.
                            switch (which) {
                                case 0:
                                    selectedAmount = "30n";
                                    break;
                                case 1:
                                    selectedAmount = "50n";
                                    break;
                                case 2:
                                    selectedAmount = "100n";
                                    break;
                                case 3:
                                    selectedAmount = "200n";
                                    break;
                                case 4:
                                    selectedAmount = "500n";
                                    break;
                            }

                            // Marks an amount as chosen and saves the user info, so later openings
                            // preselect index 0.
                            ApplicationController.getInstance().getUserInfo().setAmountSelected(true);

                            UserInfoStore.saveUserInfo(getActivity(), ApplicationController.getInstance().getUserInfo());
                            // The field shows the chosen label, such as "100.000", while
                            // selectedAmount keeps the code.
                            amountText.setText(text);
                            return true;
                        }
                    });
                    builder.positiveText("CHỌN");
                    builder.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            dialogOpen = false;
                        }
                    });
                    // Not cancelable, so the dialog closes only through its single CHỌN button,
                    // whose callback clears dialogOpen.
                    builder.cancelable(false);
                    builder.show();
                    dialogOpen = true;
                }

                // Returns false so the touch event still reaches the view's own handling.
                return false;
            }
        });

        // Without a command the guide text reports that the service does not support the user's
        // plan, and the button is disabled.
        if (topupRequest == null) {
            guideText.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
            actionButton.setEnabled(false);
        } else {
            guideText.setText(topupRequest.buildDescription());
        }

        actionButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (topupRequest != null) {
                    // Trimmed so a phone of only spaces counts as empty and focus returns to the
                    // field.
                    String phone = phoneText.getText().toString().trim();
                    if (phone.isEmpty()) {
                        phoneText.requestFocus();
                        return;
                    }

                    if (selectedAmount.isEmpty()) {
                        amountText.requestFocus();
                        return;
                    }
                    // The phone and the amount code are set on topupRequest before
                    // AppUtils.openSmsOrDialer.
                    ArrayList<String> items = new ArrayList<>();
                    // The phone goes first and the amount code second, e.g. the typed number
                    // followed by "50n".
                    items.add(phone);
                    items.add(selectedAmount);
                    topupRequest.setItems(items);
                    AppUtils.openSmsOrDialer(topupRequest, getActivity());
                }
            }
        });

        return view;
    }
}
