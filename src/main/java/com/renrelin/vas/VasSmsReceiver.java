/*
 * Shows an overlay popup when a received SMS comes from a sender whose normalized number starts
 * with neither 0 nor + and contains a phrase that VasService.parseRegistration accepts. The popup
 * lists the sender, any prices found and the message text. Its detail link turns on call
 * monitoring, opens MainActivity2 with the scan_service extra and removes the popup.
 */
package com.renrelin.vas;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.ApplicationController;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.smsmanager.Sms;
import com.renrelin.smsmanager.SmsListener;
import com.renrelin.utils.AppUtils;
import com.renrelin.utils.PopupAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class VasSmsReceiver implements SmsListener {
    public void onSmsReceived(final Sms sms, final Context context) {
        String phone = AppUtils.normalizePhoneNumber(sms.getAddress());
        // charAt(0) needs a non-empty normalized number; e.g. 1234 passes, while 0123 or +123 are
        // skipped.
        if (sms.getType() == Sms.Type.RECEIVED && phone.charAt(0) != '0' && phone.charAt(0) != '+') {
            AppUsageInfo info = new AppUsageInfo();
            info.setSummary(sms.getMsg());
            if (VasService.parseRegistration(info, null, null)) {
                List<Pattern> pricePatterns = new ArrayList<Pattern>();
                // Stricter than classify's patterns: nothing may sit between d/ and the unit, so
                // 3000d/ngay matches but 3000d/1 ngay does not.
                pricePatterns.add(Pattern.compile("(\\d+(\\.\\d+)?d/ngay)"));
                pricePatterns.add(Pattern.compile("(\\d+(\\.\\d+)?d/tuan)"));
                pricePatterns.add(Pattern.compile("(\\d+(\\.\\d+)?d/thang)"));
                List<String> prices = VasService.extractPrices(info, pricePatterns);
                StringBuilder priceSum = new StringBuilder();
                for (String s : prices) {
                    priceSum.append(s).append(" ");
                }
                // Each price is followed by a space, e.g. 3000d/ngay 5000d/tuan with a trailing
                // space; with no prices the cost line is set to an empty string.
                String popupTitle = priceSum.toString();
                if (popupTitle.length() > 0) {
                    popupTitle = " Giá: " + popupTitle;
                }
                final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                LayoutInflater inflater = LayoutInflater.from(context);
                View layout = inflater.inflate(R.layout.popup_vas_service, null, false);

                LinearLayout mContainer = new LinearLayout(context);
                TextView number = (TextView) layout.findViewById(R.id.number);
                TextView cost = (TextView) layout.findViewById(R.id.cost);
                TextView close = (TextView) layout.findViewById(R.id.close);
                TextView detail = (TextView) layout.findViewById(R.id.detail);
                TextView message = (TextView) layout.findViewById(R.id.guide);

                number.setText("Bạn vừa đăng ký sử dụng dịch vụ từ " + phone);
                cost.setText(popupTitle);
                message.setText(sms.getMsg());

                final PopupAnimator popupAnimator = new PopupAnimator(context);
                // With auto-dismiss off the popup does not go away on its own; the close view is
                // handed to show, and the detail link removes the popup below.
                popupAnimator.setAutoDismiss(false);
                popupAnimator.show(wm, mContainer, layout, close, Gravity.TOP, false, false);
                detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApplicationController.getInstance().setCallMonitoring(true);
                        Intent intent = new Intent(context, MainActivity2.class);
                        // NEW_TASK is required to start an activity from a context that is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("scan_service", true);
                        context.startActivity(intent);
                        popupAnimator.setShowing(false);
                        try {
                            // removeView throws IllegalArgumentException when the container is not
                            // attached, e.g. if it was already removed; that case is only logged.
                            wm.removeView(mContainer);
                        } catch (IllegalArgumentException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
