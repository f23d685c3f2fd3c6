/*
 * Builds a new promotion package, or edits the shared Promotion.instance, from seven kinds of
 * criterion: internal and external call rules, internal and external SMS rules, a contact list,
 * hour ranges, and price with validity period. The floating button first opens a list of criterion
 * names, and selectCriteria shows the matching panel and fills it through one of the load methods.
 * Pressed again in save mode, the button runs the matching save method, which validates the inputs
 * into a working object that is then set on the promotion, and the summary tags are redrawn.
 * Shared fields (selectedCriteria, internalRuleFlag, addingCriteria and the working rule objects)
 * carry state between these steps. The Save button persists the promotion list and finishes the
 * activity.
 */
package com.renrelin.charge.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ns.developer.tagview.widget.TagCloudLinkView;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.vas.SelectionListener;
import com.renrelin.utils.AppUtils;

import java.util.ArrayList;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ns.developer.tagview.entity.Tag;

/**
 * Implements SelectionListener so that TimePickerFragment can report a picked time back through
 * onSelected.
 */
public class PackageCustomFragment extends BaseFragment implements SelectionListener {

    /**
     * An inner, non-static class, so each instance needs an enclosing PackageCustomFragment.
     */
    public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                           View directTargetChild, View target, int nestedScrollAxes) {
            // Returning true for a vertical scroll makes CoordinatorLayout send the following
            // onNestedScroll calls to this behavior. Other axes are left to the base behavior's
            // answer.
            return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super
                    .onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
                                   int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            // The base behavior handles the scroll first, before the direction checks below.
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            // the button's visibility is left unchanged while scrolling
            if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            }
        }
    }

    /**
     * The promotion being edited. In edit mode it is Promotion.instance itself, so each criterion
     * saved with the floating button lands on that shared object at once; the Save button only
     * persists it and closes.
     */
    Promotion promotion = null;
    /**
     * Working list of contact numbers. getDisplayTitle rebuilds it from the promotion,
     * onActivityResult appends to it, and contact tag deletion removes from it. It reaches the
     * promotion only when the contact criterion is saved.
     */
    PhoneNumberList phoneBook = null;

    private TagCloudLinkView promotionTags;
    private Button saveButton;
    /**
     * Working objects for each criterion. The load methods replace them from the promotion, the
     * save methods fill them from the inputs, and the floating button hands them to the promotion
     * after validation passes.
     */
    CallPlan internalCallRule = null;
    CallPlan externalCallRule = null;
    SmsCriteria internalSmsRule = null;
    SmsCriteria externalSmsRule = null;
    /**
     * Its ranges are kept in the same order as intervalTags, because tag deletion removes a range
     * by the tag's index.
     */
    TimeCriteria intervalRule = null;
    PeriodCriteria priceRule = null;
    private FloatingActionButton addCriteriaButton;
    View freeSmsLayout;
    View freeCallLayout;
    View addContactLayout;
    View timeLayout;
    View periodLayout;
    /**
     * Hidden the first time any criterion is selected; nothing here shows it again.
     */
    View guideView;
    View clearButton;
    /**
     * Container shown while a criterion panel is open for editing, and hidden again on save or
     * clear.
     */
    View addCriteriaView;
    /**
     * Header of the shared call panel; loadCallRule sets one of two labels depending on the
     * direction being edited.
     */
    TextView isIntraText;

    public PackageCustomFragment() {

    }

    /**
     * Call panel widgets, looked up inside freeCallLayout. The SMS panel reuses several of the
     * same view ids, which works only because each bind method searches within its own panel root.
     */
    RadioGroup freeCallGroup;
    EditText freeCountEdit;
    EditText intervalStartEdit;
    EditText intervalEndEdit;
    EditText discountPercentEdit;
    EditText discountPriceEdit;
    RadioButton freeRadio;
    RadioGroup blockGroup;
    RadioButton block6Radio;
    TextInputLayout freeCountLayout;
    TextInputLayout intervalStartLayout;
    TextInputLayout intervalEndLayout;
    TextInputLayout discountPercentLayout;
    TextInputLayout discountPriceLayout;
    RadioGroup smsTypeGroup;
    /**
     * SMS panel widgets, looked up inside freeSmsLayout by bindSmsViews.
     */
    EditText smsFreeCountEdit;
    TextView smsTitle;
    TextInputLayout smsFreeCountLayout;
    EditText smsDiscountPercentEdit;
    TextInputLayout smsDiscountPercentLayout;
    EditText smsDiscountPriceEdit;
    TextInputLayout smsDiscountPriceLayout;
    //for interval
    TagCloudLinkView intervalTags;
    /**
     * The time panel reuses the ids start_free and end_free; these fields are resolved inside
     * timeLayout, not the call panel.
     */
    EditText intervalFromEdit;
    TextInputLayout intervalFromLayout;
    EditText intervalToEdit;
    TextInputLayout intervalToLayout;
    ImageView addIntervalButton;
    //for price
    RadioGroup periodTypeGroup;
    EditText periodNEdit;
    TextInputLayout periodNLayout;
    TextView startHourText;
    ImageButton pickTimeButton;
    EditText startDayEdit;
    TextInputLayout startDayLayout;
    CheckBox autoExtendCheck;
    EditText priceEdit;
    TextInputLayout priceLayout;
    //contact layout
    TagCloudLinkView contactTags;
    ImageButton addContactButton;

    /**
     * Value 1 means the isEdit argument asked to edit Promotion.instance; any other value,
     * including the default 0 when the argument is absent, builds a new promotion.
     */
    int editMode=0;
    /**
     * Binds the hour-range panel inside timeLayout. intervalTags must be found before
     * loadIntervals runs, since that method clears and refills it.
     */
    private void bindIntervalViews(View root) {
        intervalTags = root.findViewById(R.id.tags);
        intervalFromEdit = root.findViewById(R.id.start_free);
        intervalFromEdit.requestFocus();
        intervalToEdit = root.findViewById(R.id.end_free);
        intervalFromLayout = root.findViewById(R.id.start_free_title);
        intervalToLayout = root.findViewById(R.id.end_free_title);
        // Replaces intervalRule with TimeCriteria.copy of the promotion's time criteria and
        // redraws its tags, so the panel starts from what the promotion already holds.
        loadIntervals();
        addIntervalButton = root.findViewById(R.id.add_interval);
        addIntervalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on demand so the first range can be added even when the promotion had no
                // time criteria yet.
                if (intervalRule == null) {
                    intervalRule = new TimeCriteria();
                }
                // The empty check comes before parsing, so a blank field shows an error instead of
                // reaching Integer.valueOf.
                if (intervalFromEdit.getText().toString().trim().equals("")) {
                    intervalFromLayout.setError("Bạn chưa nhập giá trị");
                    intervalFromLayout.setErrorEnabled(true);
                    return;
                }
                // Example: from 8 and to 17 pass both the 24 limit and the order check, adding
                // range (8, 17) and tag "8h - 17h". From 18 to 6, or 9 to 9, fails the x >= y
                // check, so a range cannot cross midnight or be empty.
                int x = Integer.valueOf(intervalFromEdit.getText().toString());
                if (x > 24) {
                    intervalFromLayout.setError("Thời gian phải trong khoảng 0-24h");
                    intervalFromLayout.setErrorEnabled(true);
                    return;
                } else {
                    // The "from" error is cleared only once its value passes; the "to" error is
                    // cleared only after the order check.
                    intervalFromLayout.setErrorEnabled(false);
                }
                if (intervalToEdit.getText().toString().trim().equals("")) {
                    intervalToLayout.setError("Bạn chưa nhập giá trị");
                    intervalToLayout.setErrorEnabled(true);
                    return;
                }
                int y = Integer.valueOf(intervalToEdit.getText().toString());
                if (y > 24) {
                    intervalToLayout.setError("Thời gian phải trong khoảng 0-24h");
                    intervalToLayout.setErrorEnabled(true);
                    return;
                }
                if (x >= y) {
                    intervalToLayout.setError("Y phải lớn hơn X");
                    intervalToLayout.setErrorEnabled(true);
                    return;
                } else {
                    intervalToLayout.setErrorEnabled(false);
                }
                // The range and its tag are appended together, so a tag's index keeps matching its
                // range's index for the delete listener below.
                intervalRule.addRange(x, y);
                // Every interval tag gets id 1; deletion here goes by index, not by id.
                intervalTags.add(new Tag(1, x + "h - " + y + "h"));
                intervalTags.drawTags();
                // Inputs are cleared and focus returns to the first field so the next range can be
                // typed at once.
                intervalFromEdit.setText("");
                intervalToEdit.setText("");
                intervalFromEdit.requestFocus();
            }
        });
        // Removes the range at the deleted tag's index. If no rule exists yet, nothing is removed.
        intervalTags.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {
            @Override
            public void onTagDeleted(Tag tag, int index) {
                if (intervalRule != null) {
                    intervalRule.removeRange(index);
                }
            }
        });
    }


    /**
     * Reloads the contact panel. It clears the tags, replaces phoneBook with
     * PhoneNumberList.copyOf of the promotion's contact criteria, and redraws one tag per item.
     * Numbers picked but not yet saved are dropped when the panel is reopened.
     */
    private void getDisplayTitle() {
        contactTags.clear();
        phoneBook = PhoneNumberList.copyOf(promotion.getContactCriteria());
        if (phoneBook != null) {
            for (Tag tag : phoneBook.toItems()
                    ) {
                contactTags.add(tag);
            }
            contactTags.drawTags();
        }
    }

    /**
     * Rebuilds the summary tags from promotion.getSummaryItems. The tag ids are later used as
     * criterion positions 0 to 6 by the select and delete listeners.
     */
    private void refreshPromotionTags() {
        promotionTags.clear();
        ArrayList<Tag> list = promotion.getSummaryItems();
        for (Tag tag : list) {
            promotionTags.add(tag);
        }
        promotionTags.drawTags();
    }

    /**
     * Fills the price panel from a PeriodCriteria.copy of the promotion's period criteria. Type
     * codes map 0 to day1, 1 to p24, 2 to day30 and 3 to month, the same codes savePriceRule
     * writes. When the copy is null, the inputs keep whatever they held.
     */
    private void loadPriceRule() {
        priceRule = PeriodCriteria.copy(promotion.getPeriodCriteria());
        if (priceRule != null) {
            priceEdit.setText("" + priceRule.getPrice());
            if (priceRule.getType() == 0) {
                periodTypeGroup.check(R.id.day1);
            } else if (priceRule.getType() == 3) {
                periodTypeGroup.check(R.id.month);
            } else if (priceRule.getType() == 1) {
                periodTypeGroup.check(R.id.p24);
                // For type 1 the start time holds minutes since midnight, as set by onSelected.
                // For example, 510 gives hour 8 and min 30, shown as "8:30", and 485 is shown as
                // "8:5" because there is no zero padding.
                int hour = priceRule.getStartTime() / 60;
                int min = priceRule.getStartTime() - hour * 60;

                startHourText.setText(hour + ":" + min);
            } else if (priceRule.getType() == 2) {
                periodTypeGroup.check(R.id.day30);
                periodNEdit.setText("" + priceRule.getN());
                // For type 2 the same start-time field holds a day of the month (1 to 31), which
                // is the value savePriceRule stores for day30.
                startDayEdit.setText("" + priceRule.getStartTime());
                periodNEdit.requestFocus();
            }
            // Auto-extend is restored for every type, not only day30.
            autoExtendCheck.setChecked(priceRule.isAutoExtend());
        }
    }

    /**
     * Clears the interval tags, replaces intervalRule with TimeCriteria.copy of the promotion's
     * time criteria, and redraws one tag per range item when that copy is not null.
     */
    private void loadIntervals() {
        intervalTags.clear();
        intervalRule = TimeCriteria.copy(promotion.getTimeCriteria());
        if (intervalRule != null) {
            for (Tag tag : intervalRule.getRangeItems()
                    ) {
                intervalTags.add(tag);
            }
            intervalTags.drawTags();
        }
    }

    /**
     * Validates the call panel into the plan chosen by internalRuleFlag, which selectCriteria
     * sets: direction 1 for internal, 0 for external. It returns true only when the inputs for the
     * checked type pass. Price and type are written to the plan before validation, so a failed
     * save still leaves them changed on the working plan, though the promotion is not updated.
     */
    private boolean saveCallRule() {
        int type = freeCallGroup.getCheckedRadioButtonId();
        CallPlan plan;
        if (internalRuleFlag) {
            if (internalCallRule == null) {
                internalCallRule = new CallPlan();
                internalCallRule.setDirection(1);
            }
            plan = internalCallRule;
        } else {
            if (externalCallRule == null) {
                externalCallRule = new CallPlan();
                externalCallRule.setDirection(0);
            }
            plan = externalCallRule;
        }
        // The block6 radio gives price 6 and any other choice gives 60; loadCallRule maps 6 back
        // to block6 and everything else to block60.
        if (blockGroup.getCheckedRadioButtonId() == R.id.block6) {
            plan.setPrice(6);
        } else {
            plan.setPrice(60);
        }
        // Each branch checks for an empty value, then a rejected value, then stores the value and
        // clears the input. For example, a free interval with X = 5 and Y = 10 stores from 5 and
        // to 10, while Y = 5 fails the y <= x check.
        if (type == R.id.free) {
            plan.setType(CallPlan.TYPE_FIXED_MINUTES);
            if (freeCountEdit.getText().toString().trim().equals("")) {
                freeCountLayout.setError("Bạn chưa nhập N");
                freeCountLayout.setErrorEnabled(true);
                return false;
            }
            int n = Integer.valueOf(freeCountEdit.getText().toString());
            if (n == 0) {
                freeCountLayout.setError("N phải > 0");
                freeCountLayout.setErrorEnabled(true);
                return false;
            }
            freeCountLayout.setErrorEnabled(false);
            plan.setMinutes(n);
            // The input is cleared after saving; reopening the criterion refills it from the plan
            // through loadCallRule.
            freeCountEdit.setText("");
            return true;
        } else if (type == R.id.free_interval) {
            plan.setType(CallPlan.TYPE_FREE_RANGE);
            if (intervalStartEdit.getText().toString().trim().equals("")) {
                intervalStartLayout.setError("Bạn chưa nhập ");
                intervalStartLayout.setErrorEnabled(true);
                return false;
            }
            int x = Integer.valueOf(intervalStartEdit.getText().toString());
            if (x == 0) {
                intervalStartLayout.setError("X phải > 0 ");
                intervalStartLayout.setErrorEnabled(true);
                return false;
            }
            intervalStartLayout.setErrorEnabled(false);
            if (intervalEndEdit.getText().toString().trim().equals("")) {
                intervalEndLayout.setError("Bạn chưa nhập ");
                intervalEndLayout.setErrorEnabled(true);
                return false;
            }
            int y = Integer.valueOf(intervalEndEdit.getText().toString());
            if (y <= x) {
                intervalEndLayout.setError("Y phải > X");
                intervalEndLayout.setErrorEnabled(true);
                return false;
            }
            intervalEndLayout.setErrorEnabled(false);
            plan.setFrom(x);
            plan.setTo(y);
            intervalStartEdit.setText("");
            intervalEndEdit.setText("");
            return true;
        } else if (type == R.id.discount) {
            plan.setType(CallPlan.TYPE_PERCENT_DISCOUNT);
            if (discountPercentEdit.getText().toString().trim().equals("")) {
                discountPercentLayout.setError("Bạn chưa nhập X ");
                discountPercentLayout.setErrorEnabled(true);
                return false;
            }
            int x = Integer.valueOf(discountPercentEdit.getText().toString());
            if (x == 0) {
                discountPercentLayout.setError("X phải > 0 ");
                discountPercentLayout.setErrorEnabled(true);
                return false;
            }
            discountPercentLayout.setErrorEnabled(false);
            plan.setDiscount(x);
            discountPercentEdit.setText("");
            return true;
        } else if (type == R.id.discount_exact_price) {
            plan.setType(CallPlan.TYPE_AMOUNT_DISCOUNT);
            if (discountPriceEdit.getText().toString().trim().equals("")) {
                discountPriceLayout.setError("Bạn chưa nhập X ");
                discountPriceLayout.setErrorEnabled(true);
                return false;
            }
            int x = Integer.valueOf(discountPriceEdit.getText().toString());
            if (x == 0) {
                discountPriceLayout.setError("X phải > 0 ");
                discountPriceLayout.setErrorEnabled(true);
                return false;
            }
            discountPriceLayout.setErrorEnabled(false);
            plan.setDiscount(x);
            discountPriceEdit.setText("");
            return true;
        }
        // Reached when no radio is checked (-1) or the id is not one of the four types, so the
        // caller saves nothing.
        return false;
    }

    /**
     * Validates the SMS panel into the rule chosen by internalRuleFlag, using type codes 0 (free
     * count), 1 (percent) and 2 (exact price), which match loadSmsRule. If none of the three
     * radios is checked, no branch runs and the method still returns true.
     */
    private boolean saveSmsRule() {
        int type = smsTypeGroup.getCheckedRadioButtonId();
        SmsCriteria rule;
        if (internalRuleFlag) {
            if (internalSmsRule == null) {
                internalSmsRule = new SmsCriteria();
                internalSmsRule.setDirection(1);
            }
            rule = internalSmsRule;
        } else {
            if (externalSmsRule == null) {
                externalSmsRule = new SmsCriteria();
                externalSmsRule.setDirection(0);
            }
            rule = externalSmsRule;
        }

        if (type == R.id.free) {
            rule.setType(0);
            if (smsFreeCountEdit.getText().toString().trim().equals("")) {
                smsFreeCountLayout.setError("Bạn chưa nhập N ");
                smsFreeCountLayout.setErrorEnabled(true);
                return false;
            }
            int n = Integer.valueOf(smsFreeCountEdit.getText().toString());
            if (n == 0) {
                smsFreeCountLayout.setError("N phải > 0 ");
                smsFreeCountLayout.setErrorEnabled(true);
                return false;
            }
            smsFreeCountLayout.setErrorEnabled(false);
            rule.setAmount(n);
        } else if (type == R.id.discount) {
            rule.setType(1);
            if (smsDiscountPercentEdit.getText().toString().trim().equals("")) {
                smsDiscountPercentLayout.setError("Bạn chưa nhập X ");
                smsDiscountPercentLayout.setErrorEnabled(true);
                return false;
            }
            int x = Integer.valueOf(smsDiscountPercentEdit.getText().toString());
            // The percentage must lie between 1 and 99: 50 passes, while 0 and 100 are rejected.
            if (x <= 0 || x >= 100) {
                smsDiscountPercentLayout.setError("X phải > 0 và <100 ");
                smsDiscountPercentLayout.setErrorEnabled(true);
                return false;
            }
            smsDiscountPercentLayout.setErrorEnabled(false);
            rule.setAmount(x);
        } else if (type == R.id.discount_exact_price) {
            rule.setType(2);
            if (smsDiscountPriceEdit.getText().toString().trim().equals("")) {
                smsDiscountPriceLayout.setError("Bạn chưa nhập X ");
                smsDiscountPriceLayout.setErrorEnabled(true);
                return false;
            }
            int x = Integer.valueOf(smsDiscountPriceEdit.getText().toString());
            if (x == 0) {
                smsDiscountPriceLayout.setError("X phải > 0");
                smsDiscountPriceLayout.setErrorEnabled(true);
                return false;
            }
            smsDiscountPriceLayout.setErrorEnabled(false);
            rule.setAmount(x);
        }
        // All three SMS inputs are cleared after every successful save, whichever type was used.
        smsFreeCountEdit.setText("");
        smsDiscountPercentEdit.setText("");
        smsDiscountPriceEdit.setText("");
        return true;
    }

    /**
     * Validates the price panel into priceRule, creating it when absent. A price is required for
     * every type. Only day30 also needs N greater than zero and a start day. For p24 the start
     * time is not read here; it comes from the time picker through onSelected.
     */
    private boolean savePriceRule() {
        int type = periodTypeGroup.getCheckedRadioButtonId();
        if (priceRule == null) {
            priceRule = new PeriodCriteria();
        }
        if (priceEdit.getText().toString().trim().equals("")) {
            priceLayout.setError("Bạn chưa nhập Giá ");
            priceLayout.setErrorEnabled(true);
            return false;
        }
        priceLayout.setErrorEnabled(false);
        // Price and auto-extend are stored before the type checks, so they stay on priceRule even
        // if the day30 checks fail.
        priceRule.setPrice(Integer.valueOf(priceEdit.getText().toString()));
        priceRule.setAutoExtend(autoExtendCheck.isChecked());
        if (type == R.id.day1) {
            priceRule.setType(0);
        } else if (type == R.id.p24) {
            priceRule.setType(1);
        } else if (type == R.id.month) {
            priceRule.setType(3);
        } else if (type == R.id.day30) {
            priceRule.setType(2);
            if (periodNEdit.getText().toString().trim().equals("")) {
                periodNLayout.setError("Bạn chưa nhập N ");
                periodNLayout.setErrorEnabled(true);
                return false;
            }
            int n = Integer.valueOf(periodNEdit.getText().toString());
            if (n == 0) {
                periodNLayout.setError("N phải > 0");
                periodNLayout.setErrorEnabled(true);
                periodNLayout.setErrorEnabled(true);
                return false;
            }
            periodNLayout.setErrorEnabled(false);
            priceRule.setN(n);
            if (startDayEdit.getText().toString().trim().equals("")) {
                startDayLayout.setError("Bạn chưa nhập ngày bắt đầu ");
                startDayLayout.setErrorEnabled(true);
                return false;
            }
            int day = Integer.valueOf(startDayEdit.getText().toString());
            // Start days 1 to 31 pass; 0 and 32 are rejected.
            if (day == 0 || day > 31) {
                startDayLayout.setError("X phải > 0 và <31 ");
                startDayLayout.setErrorEnabled(true);
                return false;
            }
            startDayLayout.setErrorEnabled(false);
            priceRule.setStartTime(day);
        }
        return true;
    }

    /**
     * Static, so the framework can recreate it without an enclosing fragment. Context and listener
     * are plain fields set by the caller, and onCreateView sets them again on a picker found after
     * recreation.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        Context context;

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public Context getContext() {
            // Returns the stored context rather than the one the base class would supply, so it
            // stays null until setContext is called.
            return context;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Forwards the picked time to the listener, which is the editing fragment's
            // onSelected.
            listener.onSelected(hourOfDay, minute);
        }

        SelectionListener listener;

        public void setListener(SelectionListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens at the user's start minutes split into hours and minutes. For
            // example, 450 opens at 7:30 in 24-hour mode.
            int hour = ApplicationController.getInstance().getUserInfo().getStartMinutes() / 60;
            int minute = ApplicationController.getInstance().getUserInfo().getStartMinutes() - hour * 60;
            // Falls back to the hosting activity when no context was set before the dialog is
            // built.
            if (context == null) {
                context = getActivity();
            }
            return new TimePickerDialog(context, this, hour, minute, true);
        }
    }


    /**
     * Positions 0 to 6 line up with criteriaViews and with the summary tag ids. The floating
     * button compares selectedCriteria against these exact strings, so changing an entry needs the
     * matching equals check changed too.
     */
    String[] criteriaNames;
    /**
     * Request code for the contact picker started in bindContactViews and checked in
     * onActivityResult.
     */
    int requestCode = 10;

    /**
     * Handles the contact picker result. It reads the picked contact's _ID, queries the phone
     * table for that contact, takes the first number, sanitizes it with AppUtils, and appends it
     * to phoneBook and as a tag with id 0. The number joins only the working list until the
     * contact criterion is saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {

            if (resultCode == Activity.RESULT_OK) {

                Uri contactData = data.getData();
                Cursor cursor = getActivity().getContentResolver().query(contactData, null, null, null, null);

                if (cursor.moveToFirst()) {
                    // The contact id links the picked contact row to its rows in the phone table.
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                    Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    // Only the first phone row is used; other numbers of the same contact are
                    // ignored.
                    if (phones.moveToNext()) {
                        String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (number != null) {
                            String value = AppUtils.sanitizePhoneNumber(number);
                            if (phoneBook == null) {
                                phoneBook = new PhoneNumberList();
                            }
                            phoneBook.addNumber(value);
                            contactTags.add(new Tag(0, value));
                            contactTags.drawTags();
                        }
                    }
                    // Each query cursor is closed after its rows have been read.
                    phones.close();
                }
                cursor.close();
            }
        }
    }

    /**
     * True while a criterion panel is open and the floating button shows the save icon.
     * selectCriteria sets it; a successful save, the clear button and deletion of a tag whose
     * panel is showing reset it.
     */
    boolean addingCriteria = false;

    /**
     * Setup order matters: the promotion is chosen first, because bindContactViews and
     * bindIntervalViews read it; the panels are bound next; and the summary tags are built last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.package_custom, container, false);
        // Requires an arguments bundle; "name" names a new promotion and "isEdit" selects edit
        // mode.
        String packageName = getArguments().getString("name");
        editMode= getArguments().getInt("isEdit",0);
        if(editMode==1) {
            // In edit mode the shared instance is edited in place rather than a copy.
            promotion = Promotion.instance;
        } else {
            promotion = new Promotion();
            promotion.setName(packageName);
        }

        promotionTags = root.findViewById(R.id.tags);

        saveButton = root.findViewById(R.id.save);
        // Saving needs at least one of the four call or SMS rules and the period criteria;
        // contacts and hour ranges are optional. Only a new promotion is appended to the user's
        // list, and the whole list is then stored through UserInfoStore.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (promotion.getIntraCall() == null && promotion.getIntraSms() == null &&
                        promotion.getExtraCall() == null && promotion.getExtraSms() == null) {
                    showToast("Bạn chưa thêm đủ điều kiện khuyến mại");
                    return;
                }

                if (promotion.getPeriodCriteria() == null) {
                    showToast("Bạn chưa nhập Giá tiền & Thời hạn sử dụng");
                    return;
                }
                if(editMode != 1) {
                    ApplicationController.getInstance().getUserInfo().getPromotions().add(promotion);
                }
                UserInfoStore.savePromotions(getActivity());
                //set the requesting activity result to ok
                Intent intent = new Intent();
                // When the activity sits inside a parent activity, the result goes to the parent;
                // otherwise it goes to this activity. The activity then finishes.
                if(getActivity().getParent()==null) {
                    getActivity().setResult(Activity.RESULT_OK,intent);
                } else {
                    getActivity().getParent().setResult(Activity.RESULT_OK,intent);
                }
                getActivity().finish();
            }
        });

        addCriteriaButton = root.findViewById(R.id.add_criteria);

        freeSmsLayout = root.findViewById(R.id.free_sms_layout);
        freeCallLayout = root.findViewById(R.id.free_call_layout);
        addContactLayout = root.findViewById(R.id.add_contact_layout);
        timeLayout = root.findViewById(R.id.time_layout);
        periodLayout = root.findViewById(R.id.period_layout);
        guideView = root.findViewById(R.id.guide);
        clearButton = root.findViewById(R.id.clear);
        addCriteriaView = root.findViewById(R.id.addCriteriaView);
        // Hides every criterion panel and leaves save mode without touching the promotion or the
        // working rule objects.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < criteriaViews.size(); i++) {
                    criteriaViews.get(i).setVisibility(View.GONE);
                }
                addCriteriaButton.setImageResource(R.mipmap.ic_add_white);
                addingCriteria = false;
                addCriteriaView.setVisibility(View.GONE);

            }
        });
        // Indexed by criterion position: 0 and 1 both hold the call panel, 2 and 3 both hold the
        // SMS panel, then contacts, hours and period. One panel serves both directions, and
        // internalRuleFlag tells the save methods which rule to fill.
        criteriaViews.add(freeCallLayout);
        criteriaViews.add(freeCallLayout);
        criteriaViews.add(freeSmsLayout);
        criteriaViews.add(freeSmsLayout);
        criteriaViews.add(addContactLayout);
        criteriaViews.add(timeLayout);
        criteriaViews.add(periodLayout);
        // The bind calls must run after the panel roots are found above, and before selectCriteria
        // can show any panel.
        bindCallViews(freeCallLayout);
        bindSmsViews(freeSmsLayout);
        bindContactViews(addContactLayout);
        bindIntervalViews(timeLayout);
        bindPeriodViews(periodLayout);
        // A time picker restored after recreation reports back to this instance.
        Object picker = getActivity().getSupportFragmentManager().findFragmentByTag("timePicker");
        if (picker instanceof TimePickerFragment) {
            ((TimePickerFragment) picker).setContext(getActivity());
            ((TimePickerFragment) picker).setListener(this);
        }

        // Seven names whose positions are the criterion positions used throughout this class.
        criteriaNames = new String[]{"Khuyến mại gọi nội mạng","Khuyến mại gọi ngoại mạng",
                "Khuyến mại tin nhắn nội mạng","Khuyến mại tin nhắn ngoại mạng",
                "Danh sách Số điện thoại","Khung giờ khuyến mại","Giá tiền & Thời hạn sử dụng"};

        // Every panel starts hidden; the call and SMS panels are simply hidden twice because they
        // appear twice in the list.
        for (int i = 0; i < criteriaViews.size(); i++) {
            criteriaViews.get(i).setVisibility(View.GONE);
        }
        addCriteriaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In save mode this dispatches on the open criterion. Each branch returns early
                // when validation fails, which keeps the panel open in save mode.
                if (addingCriteria) {
                    // Only a null list is refused, so a list that still exists after all its
                    // numbers were deleted passes this check.
                    if(selectedCriteria.equals("Danh sách Số điện thoại")) {
                        if(phoneBook==null) {
                            showToast("Bạn chưa thêm số điện thoại");
                            return;
                        } else {
                            promotion.setContactCriteria(phoneBook);
                        }
                    } else if(selectedCriteria.equals("Khuyến mại gọi nội mạng")) {
                        // saveCallRule picks the internal or external plan from internalRuleFlag,
                        // which selectCriteria set for this same criterion.
                        if(!saveCallRule()) return;
                        promotion.setIntraCall(internalCallRule);

                    } else if(selectedCriteria.equals("Khuyến mại gọi ngoại mạng")) {
                        if(!saveCallRule()) return;
                        promotion.setExtraCall(externalCallRule);

                    } else if(selectedCriteria.equals("Khuyến mại tin nhắn nội mạng")) {
                        if(!saveSmsRule()) return;
                        promotion.setIntraSms(internalSmsRule);
                    } else if(selectedCriteria.equals("Khuyến mại tin nhắn ngoại mạng")) {
                        if(!saveSmsRule()) return;
                        promotion.setExtraSms(externalSmsRule);
                    } else if(selectedCriteria.equals("Khung giờ khuyến mại")) {
                        // Hour ranges need at least one range before they can be set on the
                        // promotion.
                        if(intervalRule==null ||intervalRule.getRanges().size()==0) {
                            showToast("Bạn chưa thêm khoảng thời gian");
                            return;
                        }
                        promotion.setTimeCriteria(intervalRule);
                    } else if(selectedCriteria.equals("Giá tiền & Thời hạn sử dụng")) {
                        if(!savePriceRule()) return;
                        promotion.setPeriodCriteria(priceRule);
                    }

                    // After a successful save the button returns to add mode, the panel container
                    // is hidden, and the summary reflects the new criterion.
                    addCriteriaButton.setImageResource(R.mipmap.ic_add_white);
                    addingCriteria = false;
                    addCriteriaView.setVisibility(View.GONE);
                    refreshPromotionTags();
                } else {
                    // Outside save mode the button lists the criterion names; the tapped row's
                    // position goes straight to selectCriteria.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    builder.title("Thêm điều kiện");
                    builder.items(criteriaNames);
                    builder.itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            selectCriteria(position);
                        }
                    });
                    builder.show();
                }
            }
        });
        // Builds the initial summary from the promotion, so in edit mode the existing criteria
        // appear at once.
        promotionTags = root.findViewById(R.id.tags);
        ArrayList<Tag> list = promotion.getSummaryItems();
        for (Tag tag : list
                ) {
            promotionTags.add(tag);
        }
        promotionTags.drawTags();
        // Tapping a summary tag reopens that criterion, using the tag id as its position.
        promotionTags.setOnTagSelectListener(new TagCloudLinkView.OnTagSelectListener() {
            @Override
            public void onTagSelected(Tag tag, int index) {
                selectCriteria(tag.getId());
            }
        });
        // With periodChange set to 1, the criterion of the last summary item opens at once; this
        // expects at least one summary item to exist.
        if (getArguments().getInt("periodChange", 0) == 1) {
            selectCriteria(list.get(list.size() - 1).getId());
        }
        // Deleting a summary tag clears that criterion on the promotion by tag id and hides its
        // panel if shown. Ids 0 and 1 share the call panel, so deleting either call tag hides that
        // panel whichever direction it was showing.
        promotionTags.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {
            @Override
            public void onTagDeleted(Tag tag, int index) {
                if (tag.getId() == 0) {
                    promotion.setIntraCall(null);
                } else if (tag.getId() == 1) {
                    promotion.setExtraCall(null);
                } else if (tag.getId() == 2) {
                    promotion.setIntraSms(null);
                } else if (tag.getId() == 3) {
                    promotion.setExtraSms(null);
                } else if (tag.getId() == 4) {
                    promotion.setContactCriteria(null);
                } else if (tag.getId() == 5) {
                    promotion.setTimeCriteria(null);
                } else if (tag.getId() == 6) {
                    promotion.setPeriodCriteria(null);
                }
                View root = criteriaViews.get(tag.getId());
                if (root.getVisibility() == View.VISIBLE) {
                    root.setVisibility(View.GONE);
                    if (addingCriteria) {
                        addingCriteria = false;
                        addCriteriaButton.setImageResource(R.mipmap.ic_add_white);
                    }
                }
            }
        });
        return root;
    }

    /**
     * Binds the call panel. The radio listener shows only the input for the checked type and
     * focuses it, the same visibility loadCallRule applies when restoring a plan.
     */
    private void bindCallViews(View root) {
        isIntraText = root.findViewById(R.id.isIntra);
        freeCallGroup = root.findViewById(R.id.free_call);
        freeCountEdit = root.findViewById(R.id.free_amount);
        freeCountLayout = root.findViewById(R.id.free_title);
        intervalStartEdit = root.findViewById(R.id.start_free);
        intervalStartLayout = root.findViewById(R.id.start_free_title);
        intervalEndEdit = root.findViewById(R.id.end_free);
        intervalEndLayout = root.findViewById(R.id.end_free_title);
        discountPercentEdit = root.findViewById(R.id.discount_percent);
        discountPercentLayout = root.findViewById(R.id.discount_layout);
        discountPriceEdit = root.findViewById(R.id.discount_price);
        discountPriceLayout = root.findViewById(R.id.discount_price_layout);
        freeRadio = root.findViewById(R.id.free);
        blockGroup = root.findViewById(R.id.block);
        block6Radio = root.findViewById(R.id.block6);
        freeCallGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.free) {
                    intervalStartEdit.setVisibility(View.GONE);
                    intervalEndEdit.setVisibility(View.GONE);
                    discountPercentEdit.setVisibility(View.GONE);
                    freeCountEdit.setVisibility(View.VISIBLE);
                    freeCountEdit.requestFocus();
                    discountPriceEdit.setVisibility(View.GONE);
                } else if (checkedId == R.id.free_interval) {
                    intervalStartEdit.setVisibility(View.VISIBLE);
                    intervalStartEdit.requestFocus();
                    intervalEndEdit.setVisibility(View.VISIBLE);
                    discountPercentEdit.setVisibility(View.GONE);
                    freeCountEdit.setVisibility(View.GONE);
                    discountPriceEdit.setVisibility(View.GONE);
                } else if (checkedId == R.id.discount) {
                    intervalStartEdit.setVisibility(View.GONE);
                    intervalEndEdit.setVisibility(View.GONE);
                    discountPercentEdit.setVisibility(View.VISIBLE);
                    discountPercentEdit.requestFocus();
                    freeCountEdit.setVisibility(View.GONE);
                    discountPriceEdit.setVisibility(View.GONE);
                } else if (checkedId == R.id.discount_exact_price) {
                    intervalStartEdit.setVisibility(View.GONE);
                    intervalEndEdit.setVisibility(View.GONE);
                    discountPercentEdit.setVisibility(View.GONE);
                    freeCountEdit.setVisibility(View.GONE);
                    discountPriceEdit.setVisibility(View.VISIBLE);
                    discountPriceEdit.requestFocus();
                }
            }
        });
    }

    /**
     * Binds the price panel. Checking day30 shows the start-day input, while the other types leave
     * its visibility as it was. The time button opens the picker with this fragment as listener.
     */
    private void bindPeriodViews(View root) {
        periodTypeGroup = root.findViewById(R.id.period_type);
        startDayEdit = root.findViewById(R.id.start_time);
        startDayLayout = root.findViewById(R.id.start_time_title);
        periodNEdit = root.findViewById(R.id.n);
        periodNLayout = root.findViewById(R.id.n_title);
        priceEdit = root.findViewById(R.id.amount);
        priceLayout = root.findViewById(R.id.price_title);
        startHourText = root.findViewById(R.id.start_hour);
        pickTimeButton = root.findViewById(R.id.pick_time);
        autoExtendCheck = root.findViewById(R.id.auto_extend);
        periodTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.day30) {
                    startDayEdit.setVisibility(View.VISIBLE);
                    startDayEdit.requestFocus();
                }
            }
        });
        pickTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment newFragment = new TimePickerFragment();
                newFragment.setContext(getActivity());
                newFragment.setListener(PackageCustomFragment.this);
                // The "timePicker" tag lets onCreateView find this dialog again after recreation
                // and reattach its context and listener.
                newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
            }
        });
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the SMS panel; its radio listener shows and focuses only the input for the checked
     * type.
     */
    private void bindSmsViews(View root) {
        smsFreeCountEdit = root.findViewById(R.id.free_amount);
        smsTitle = root.findViewById(R.id.intra);
        smsFreeCountLayout = root.findViewById(R.id.free_title);
        smsTypeGroup = root.findViewById(R.id.type);
        smsDiscountPercentEdit = root.findViewById(R.id.discount_percent);
        smsDiscountPercentLayout = root.findViewById(R.id.discount_layout);
        smsDiscountPriceEdit = root.findViewById(R.id.discount_price);
        smsDiscountPriceLayout = root.findViewById(R.id.discount_price_layout);
        smsTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.free) {
                    smsFreeCountEdit.setVisibility(View.VISIBLE);
                    smsFreeCountEdit.requestFocus();
                    smsDiscountPercentEdit.setVisibility(View.GONE);
                    smsDiscountPriceEdit.setVisibility(View.GONE);
                } else if (checkedId == R.id.discount) {
                    smsDiscountPercentEdit.setVisibility(View.VISIBLE);
                    smsDiscountPercentEdit.requestFocus();
                    smsFreeCountEdit.setVisibility(View.GONE);
                    smsDiscountPriceEdit.setVisibility(View.GONE);
                } else if (checkedId == R.id.discount_exact_price) {
                    smsDiscountPriceEdit.setVisibility(View.VISIBLE);
                    smsDiscountPriceEdit.requestFocus();
                    smsDiscountPercentEdit.setVisibility(View.GONE);
                    smsFreeCountEdit.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Name of the open criterion, compared against criteriaNames entries by the floating button;
     * it starts empty.
     */
    private String selectedCriteria = "";
    ArrayList<View> criteriaViews = new ArrayList<>();
    /**
     * Opens the panel for position 0 to 6, enters save mode and loads the panel's current values.
     * Visibility is set after the loop because of the shared panels. For position 1, for example,
     * index 0 hides the call panel, index 1 picks that same panel, and the line after the loop
     * shows it again.
     */
    private void selectCriteria(int position) {
        selectedCriteria = criteriaNames[position];
        guideView.setVisibility(View.GONE);
        addCriteriaButton.setImageResource(R.mipmap.ic_save_white);
        addingCriteria = true;
        addCriteriaView.setVisibility(View.VISIBLE);
        View selected = null;
        for (int i = 0; i < criteriaViews.size(); i++) {
            if (i == position) {
                selected = criteriaViews.get(i);
            } else {
                criteriaViews.get(i).setVisibility(View.GONE);
            }
        }
        selected.setVisibility(View.VISIBLE);
        // internalRuleFlag is set here and read by saveCallRule and saveSmsRule when this
        // criterion is saved.
        if(position==0) {
            internalRuleFlag = true;
            loadCallRule(true);
        } else if(position ==1) {
            internalRuleFlag = false;
            loadCallRule(false);
        } else if(position ==2 ) {
            internalRuleFlag = true;
            loadSmsRule(true);
        } else if(position ==3) {
            internalRuleFlag = false;
            loadSmsRule(false);
        } else if(position ==4) {
            getDisplayTitle();
        } else if(position ==5) {
            loadIntervals();
        } else if(position ==6) {
            loadPriceRule();
        }
    }
    /**
     * Clears the SMS inputs, replaces the working rule for the direction with SmsCriteria.copy of
     * the promotion's rule, and restores type, value and visibility. When no rule exists, it
     * defaults to the free type with an empty input.
     */
    private void loadSmsRule(boolean intra) {
        smsFreeCountEdit.setText("");
        smsDiscountPercentEdit.setText("");
        smsDiscountPriceEdit.setText("");
        SmsCriteria rule;
        if (intra) {
            internalSmsRule = SmsCriteria.copy(promotion.getIntraSms());
            rule = internalSmsRule;
        } else {
            externalSmsRule = SmsCriteria.copy(promotion.getExtraSms());
            rule = externalSmsRule;
        }
        if(intra) {
            smsTitle.setText("Tin nhắn nội mạng");
        } else {
            smsTitle.setText("Tin nhắn ngoại mạng");
        }
        if (rule != null) {
            if (rule.getType() == 0) {
                smsFreeCountEdit.setText("" + rule.getAmount());
                smsFreeCountEdit.setVisibility(View.VISIBLE);
                smsFreeCountEdit.requestFocus();
                smsTypeGroup.check(R.id.free);
                smsDiscountPercentEdit.setVisibility(View.GONE);
                smsDiscountPriceEdit.setVisibility(View.GONE);
            } else if (rule.getType() == 1) {
                smsTypeGroup.check(R.id.discount);
                smsDiscountPercentEdit.setText("" + rule.getAmount());
                smsDiscountPercentEdit.setVisibility(View.VISIBLE);
                smsDiscountPercentEdit.requestFocus();
                smsFreeCountEdit.setVisibility(View.GONE);
                smsDiscountPriceEdit.setVisibility(View.GONE);
            } else if (rule.getType() == 2) {
                smsTypeGroup.check(R.id.discount_exact_price);
                smsDiscountPriceEdit.setText("" + rule.getAmount());
                smsDiscountPriceEdit.setVisibility(View.VISIBLE);
                smsDiscountPriceEdit.requestFocus();
                smsDiscountPercentEdit.setVisibility(View.GONE);
                smsFreeCountEdit.setVisibility(View.GONE);
            }
        } else {
            smsFreeCountEdit.setText("");
            smsFreeCountEdit.setVisibility(View.VISIBLE);
            smsDiscountPercentEdit.setVisibility(View.GONE);
            smsDiscountPriceEdit.setVisibility(View.GONE);
            smsTypeGroup.check(R.id.free);
            smsFreeCountEdit.requestFocus();
        }
    }

    /**
     * Binds the contact panel and reloads its tags. The pick button opens the system contact
     * picker, and deleting a tag removes the number at that index, since tags and numbers are kept
     * in the same order.
     */
    private void bindContactViews(View root) {
        contactTags = root.findViewById(R.id.contacts);
        getDisplayTitle();
        addContactButton = root.findViewById(R.id.add_contact);
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, requestCode);
            }
        });
        contactTags.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {
            @Override
            public void onTagDeleted(Tag tag, int index) {
                phoneBook.removeNumber(index);
            }
        });

    }

    /**
     * Direction of the call or SMS rule being edited: true for internal, false for external.
     */
    boolean internalRuleFlag = true;
    /**
     * Replaces the working plan for the direction with CallPlan.copyOf of the promotion's plan and
     * restores the radio, value, visibility and block size. When no plan exists, it defaults to
     * the free type, empty inputs and block6.
     */
    private void loadCallRule(boolean isIntra) {
        CallPlan plan;

        if (isIntra) {
            internalCallRule = CallPlan.copyOf(promotion.getIntraCall());
            plan = internalCallRule;
        } else {
            externalCallRule = CallPlan.copyOf(promotion.getExtraCall());
            plan = externalCallRule;
        }
        if(isIntra) {
            isIntraText.setText("Gọi nội mạng");
        } else {
            isIntraText.setText("Gọi ngoại mạng");
        }
        if (plan != null) {
            if (plan.getType() == CallPlan.TYPE_FIXED_MINUTES) {
                freeCallGroup.check(R.id.free);
                intervalStartEdit.setVisibility(View.GONE);
                intervalEndEdit.setVisibility(View.GONE);
                discountPercentEdit.setVisibility(View.GONE);
                freeCountEdit.setVisibility(View.VISIBLE);
                freeCountEdit.requestFocus();
                freeCountEdit.setText("" + plan.getMinutes());
                discountPriceEdit.setVisibility(View.GONE);
            } else if (plan.getType() == CallPlan.TYPE_FREE_RANGE) {
                freeCallGroup.check(R.id.free_interval);
                intervalStartEdit.setVisibility(View.VISIBLE);
                intervalStartEdit.requestFocus();
                intervalEndEdit.setVisibility(View.VISIBLE);
                intervalStartEdit.setText("" + plan.getFrom());
                intervalEndEdit.setText("" + plan.getTo());
                discountPercentEdit.setVisibility(View.GONE);
                freeCountEdit.setVisibility(View.GONE);
                discountPriceEdit.setVisibility(View.GONE);
            } else if (plan.getType() == CallPlan.TYPE_PERCENT_DISCOUNT) {
                freeCallGroup.check(R.id.discount);
                intervalStartEdit.setVisibility(View.GONE);
                intervalEndEdit.setVisibility(View.GONE);
                discountPercentEdit.setVisibility(View.VISIBLE);
                discountPercentEdit.requestFocus();
                discountPercentEdit.setText("" + plan.getDiscount());
                freeCountEdit.setVisibility(View.GONE);
                discountPriceEdit.setVisibility(View.GONE);
            } else if (plan.getType() == CallPlan.TYPE_AMOUNT_DISCOUNT) {
                freeCallGroup.check(R.id.discount_exact_price);
                intervalStartEdit.setVisibility(View.GONE);
                intervalEndEdit.setVisibility(View.GONE);
                discountPercentEdit.setVisibility(View.GONE);
                discountPriceEdit.requestFocus();
                discountPriceEdit.setText("" + plan.getDiscount());
                discountPriceEdit.setVisibility(View.VISIBLE);
                freeCountEdit.setVisibility(View.GONE);
            }
            // The inverse of saveCallRule's mapping: price 6 checks block6, and any other price
            // checks block60.
            if (plan.getPrice() == 6) {
                blockGroup.check(R.id.block6);
            } else {
                blockGroup.check(R.id.block60);
            }
        } else {
            freeRadio.setChecked(true);
            freeCountEdit.setVisibility(View.VISIBLE);
            freeCountEdit.requestFocus();
            freeCountEdit.setText("");
            discountPercentEdit.setText("");
            intervalStartEdit.setText("");
            intervalEndEdit.setText("");
            block6Radio.setChecked(true);
        }

    }

    /**
     * Stores the picked time as minutes since midnight in priceRule, creating it if needed. For
     * example, 8 and 30 give 510, shown as "8:30". The value reaches the promotion only when the
     * period criterion is saved.
     */
    @Override
    public void onSelected(int hour, int minute) {
        if (priceRule == null) {
            priceRule = new PeriodCriteria();
        }
        priceRule.setStartTime(hour * 60 + minute);
        startHourText.setText(hour + ":" + minute);
    }

    @Override
    public String getTitle() {
        return "Cài đặt chương trình khuyến mại";
    }
}
