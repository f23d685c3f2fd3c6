/*
 * Static helpers for an Android app: hiding the soft keyboard, reading JSON values with defaults,
 * normalising and validating phone numbers, date and size formatting, dialogs, and launching
 * share, dial, SMS and browser intents. The largest part estimates usage costs. buildFeeSummaries
 * prices each usage entry for every package through calculateFee, which routes calls to
 * calculateCallFee and messages to calculateSmsFee. Both classify the number with
 * getMobileCarrier, look up the first matching promotion, and write the chosen network type back
 * onto the entry. Carrier names, account data, promotions and user info come from the
 * ApplicationController singleton, and amountByCode is built once when the class loads.
 */
package com.renrelin.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nineoldandroids.view.ViewHelper;

import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.UserInfoVnp;
import com.renrelin.charge.ServicePriceTable;
import com.renrelin.charge.custom.Promotion;
import com.renrelin.data.ActivationCommand;
import com.renrelin.data.AppUsage;
import com.renrelin.data.PackageInfo2;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.util.VersionChecks;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Maps a single code digit to a fixed per-message amount. calculateSmsFee looks up the second
     * character of a short-code number here, so a number whose second digit is 6 is charged 10000
     * per SMS segment. It is filled in the static initializer and only read by the methods shown.
     */
    static Map<String, Integer> amountByCode = null;

    static {
        List<String> prefixesSupportUssd = new ArrayList<>(Arrays.asList("021", "023", "024", "028", "032", "035", "050", "051", "065", "071", "078"));

        Map<String, Integer> ppmap = new HashMap<String, Integer>();

        amountByCode = new HashMap<>();
        amountByCode.put("0", 500);
        amountByCode.put("1", 1000);
        amountByCode.put("2", 2000);
        amountByCode.put("3", 3000);
        amountByCode.put("4", 4000);
        amountByCode.put("5", 5000);
        amountByCode.put("6", 10000);
        amountByCode.put("7", 15000);
    }

    /**
     * Does nothing when view is null. Otherwise it hides the soft keyboard using the window token
     * of the given view, so the view has to be attached to a window for the call to have an
     * effect.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * If encoding throws, the exception is printed and the input is returned unchanged.
     */
    public static String urlEncode(String src) {
        String dst;
        try {
            dst = Uri.encode(src, "UTF-8");
            return dst;
        } catch (Exception e) {
            e.printStackTrace();
            dst = src;
        }
        return dst;
    }

    /**
     * Returns "" for null or empty input and when MD5 is unavailable; otherwise it returns 32
     * lowercase hex characters. The bytes come from the platform default charset, so the hash of
     * non-ASCII input depends on that charset.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            if (s == null || s.equals(""))
                return "";

            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Adding 256 to each unsigned byte forces a three-digit hex string whose first digit
            // is then dropped, which keeps a leading zero: byte 0x0A gives 266, then "10a", then
            // "0a".
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer
                        .toString((messageDigest[i] & 0xFF) + 256, 16)
                        .substring(1));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }


    public static void showServiceUnderDevelopmentDialog(Context context) {
        // Each call creates and shows a separate cancelable notice dialog. Nothing keeps a
        // reference to it, so only the user can dismiss it.
        SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
        dialog.setTitleText("THÔNG BÁO");
        dialog.setContentText("Dịch vụ đang phát triển.");
        dialog.setCancelable(true);
        dialog.show();
    }

    public static void showUnverifiedAccountDialog(Context context) {
        // The title is centred and tinted with the primary colour. The only button just dismisses,
        // so the dialog carries no follow-up action.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title("THÔNG BÁO");
        builder.titleGravity(GravityEnum.CENTER);
        builder.titleColor(context.getResources().getColor(R.color.colorPrimary));
        builder.content("Tài khoản của bạn chưa định danh, vui lòng định danh để sử dụng dịch vụ");
        builder.positiveText("ĐÓNG");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    /**
     * Any JSONException, such as a missing key, is printed and yields "", so callers cannot tell a
     * missing key from an empty value. Non-string values are coerced to text by getString.
     */
    public static String getJsonString(JSONObject jsonObject, String key) {
        String str = "";
        try {
            str = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Same lookup as getJsonString with the arguments in the opposite order; a missing key also
     * yields "".
     */
    public static String getJsonValueString(String key, JSONObject jsonObject) {
        String value = "";
        try {
            value = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Maps a phone number to a carrier name through the application's config map, using a prefix
     * key whose shape depends on the leading digits. Numbers starting with "+84" are rewritten to
     * a leading 0 first. Any other "+" number is "INTERNATIONAL", and a number not starting with 0
     * gives "".
     */
    public static String getMobileCarrier(String mobileNumber) {
        if (mobileNumber.startsWith("+84")) {
            mobileNumber = "0" + mobileNumber.substring(3);
        } else if (mobileNumber.startsWith("+")) {
            return "INTERNATIONAL";
        }

        String carrier = null;
        // pair is taken before the leading-zero check, so the number needs at least three
        // characters here or substring throws. For example, "0912345678" gives pair "91".
        String pair = mobileNumber.substring(1, 3);

        // Cần xem lại
        if (mobileNumber.charAt(0) != '0')
            return "";

        // A second digit of 9 or 8 keys on the first three characters, so "0912345678" gives
        // "091". A second digit of 1 keys on four, so "0123..." gives "0123".
        if (mobileNumber.charAt(1) == '9' | mobileNumber.charAt(1) == '8') {
            carrier = mobileNumber.substring(0, 3);
        } else {
            if (mobileNumber.charAt(1) == '1') {
                carrier = mobileNumber.substring(0, 4);
            } else {
                // When digits two and three are 28 or 24, the key is the single digit at index 3,
                // so "02838123456" gives "3". Other numbers whose second digit is 3, 5 or 7 key on
                // three characters. The rest key on the single digit at index 4, which needs at
                // least five characters.
                if (pair.equals("28") || pair.equals("24")) {
                    carrier = mobileNumber.substring(3, 4);
                } else {
                    String pre = mobileNumber.substring(0, 3);
                    if (pair.charAt(0) == '3' || pair.charAt(0) == '5' || pair.charAt(0) == '7')
                        carrier = pre;
                    else
                        carrier = mobileNumber.substring(4, 5);
                }
            }
        }
        // When the key is absent from the config map, a one-character key gives "EXTRA_LANDLINE"
        // and a longer key gives "OTHER". Every branch above builds a key of one, three or four
        // characters, so this fallback always returns one of those two labels.
        String mobileCarrier = (String) ApplicationController.getInstance().getConfigMap().get(carrier);
        if (mobileCarrier == null) {
            if (carrier.length() == 1) {
                return "EXTRA_LANDLINE";
            } else if (carrier.length() > 1) {
                return "OTHER";
            }
        }
        return mobileCarrier;
    }


    /**
     * Replaces every character except the last four with 'X', so "123456789" becomes "XXXXX6789".
     * Input of four characters or fewer comes back unchanged, and null input throws.
     */
    public static String maskAllButLastFour(String input) {
        // Converting String to character array
        char ch[] = input.toCharArray();

        String output = "";
        for (int i = 0; i < ch.length; i++) {
            if (i < ch.length - 4) {
                output += "X";
            } else {
                output += ch[i];
            }
        }

        return output;
    }

    /**
     * Fills the UserInfoVnp held by the ApplicationController singleton rather than a new object,
     * and returns that same instance. Nothing changes unless "status" is 1. A missing key in the
     * main block stops parsing there, leaving earlier fields updated and later ones at their old
     * values.
     */
    public static UserInfoVnp parseUserInfo(JSONObject obj) {
        UserInfoVnp info = ApplicationController.getInstance().getUserInfoVnp();
        try {
            if (obj.getInt("status") == 1) {
                JSONObject data = obj.getJSONObject("data");
                info.setEkyc(data.getString("ekyc"));
                JSONObject mainInfo = data.getJSONObject("info");
                info.setName(mainInfo.getString("name"));
                info.setIdentificationNo(mainInfo.getString("identification_no"));
                info.setIdentificationPlace(mainInfo.getString("identification_place"));
                info.setProvince(mainInfo.getString("province"));
                info.setDistrict(mainInfo.getString("district"));
                info.setCommune(mainInfo.getString("commune"));
                info.setAddress(mainInfo.getString("address"));
                info.setCurrentProvince(mainInfo.getString("c_province"));
                info.setCurrentDistrict(mainInfo.getString("c_district"));
                info.setCurrentCommune(mainInfo.getString("c_commune"));
                info.setCurrentAddress(mainInfo.getString("c_address"));
                info.setFullAddress(mainInfo.getString("full_address"));
                info.setCurrentFullAddress(mainInfo.getString("c_full_address"));
                info.setEmail(mainInfo.getString("email"));
                try {
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    // birth is in seconds and is scaled to milliseconds, then formatted as
                    // dd-MM-yyyy in the device's default time zone. A missing or non-numeric value
                    // skips only this field, so any earlier birth date stays.
                    calendar.setTimeInMillis(mainInfo.getLong("birth") * 1000);
                    String date = DateFormat.format("dd-MM-yyyy", calendar.getTime()).toString();
                    info.setBirthDate(date);
                }
                catch (Exception ex) {
                }

                try {
                    Calendar calendar2 = Calendar.getInstance(Locale.ENGLISH);
                    // Same conversion as the birth date, guarded on its own so a bad
                    // identification_date does not stop gender and the two require flags from
                    // being read.
                    calendar2.setTimeInMillis(mainInfo.getLong("identification_date") * 1000);
                    String date2 = DateFormat.format("dd-MM-yyyy", calendar2.getTime()).toString();
                    info.setIdentificationDate(date2);
                }
                catch (Exception ex) {
                }


                info.setGender(mainInfo.getString("gender"));

                info.setOpenWalletRequire(data.getInt("open_wallet_require"));
                info.setUpdateInfoRequire(data.getInt("update_info_require"));
            }
        }
        catch (Exception ex) {
        }

        return info;
    }

    /**
     * Returns 0 when the key is missing or not numeric, so a real 0 and a failure look the same to
     * callers.
     */
    public static int getJsonInt(JSONObject jsonObject, String key) {
        int value = 0;
        try {
            value = jsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same as getJsonInt with the arguments reversed.
     */
    public static int getJsonIntByKey(String key, JSONObject jsonObject) {
        int value = 0;
        try {
            value = jsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Long counterpart of getJsonInt; it also defaults to 0 and prints the exception.
     */
    public static long getJsonLong(JSONObject jsonObject, String key) {
        long value = 0;
        try {
            value = jsonObject.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean isValidMobileNumber(String mobileNumber) {
        // Everything except digits and '+' is stripped before matching, so spaces and dashes are
        // ignored.
        mobileNumber = mobileNumber.replaceAll("[^\\d+]", "");
        // The pattern is anchored only at the end and matched with find. It accepts text ending in
        // 0, an allowed pair of prefix digits and seven more digits. "0912 345 678" passes, while
        // "+84912345678" fails because it has no 0 before the prefix digits.
        String MOBILE_PATTERN = "0(9[012346789]|8[123456789]|7[06789]|5[689]|3[23456789])\\d{7}$";
        Pattern pattern = Pattern.compile(MOBILE_PATTERN);

        java.util.regex.Matcher matcher = pattern.matcher(mobileNumber);
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds half the width, computed by integer division, to the x position from ViewHelper, so a
     * 101-pixel-wide view at x 10 gives 60.
     */
    public static float getViewCenterX(final View view) {
        return ViewHelper.getX(view) + view.getWidth() / 2;
    }

    /**
     * Vertical counterpart of getViewCenterX, with the same integer halving of the height.
     */
    public static float getViewCenterY(final View view) {
        return ViewHelper.getY(view) + view.getHeight() / 2;
    }

    /**
     * Keeps digits and '+', then rewrites country-coded numbers longer than nine characters to a
     * leading 0. "+84 91-234-5678" and "0084912345678" both give "0912345678". A '+' number of
     * nine characters or fewer only loses the '+', so "+12345" gives "12345". A longer '+' number
     * with another country code stays as it is. If stripping leaves nothing, the original input is
     * returned.
     */
    public static String normalizePhoneNumber(String mobileNumber) {
        String original = mobileNumber;
        mobileNumber = mobileNumber.replaceAll("[^\\d+]", "");
        // replace rewrites every "+84" in the string, while the "0084" branch uses replaceFirst
        // and changes only the first occurrence.
        if (mobileNumber.length() > 9 && mobileNumber.startsWith("+84")) {
            mobileNumber = mobileNumber.replace("+84", "0");
        } else {
            if (mobileNumber.length() > 9 && mobileNumber.startsWith("0084")) {
                mobileNumber = mobileNumber.replaceFirst("0084", "0");
            } else {
                if (mobileNumber.length() <= 9 && mobileNumber.startsWith("+")) {
                    mobileNumber = mobileNumber.substring(1);
                }
            }
        }

        if (mobileNumber.length() == 0)
            mobileNumber = original;

        return mobileNumber;
    }

    /**
     * Same steps and results as normalizePhoneNumber.
     */
    public static String sanitizePhoneNumber(String mobileNumber) {
        String original = mobileNumber;
        mobileNumber = mobileNumber.replaceAll("[^\\d+]", "");
        if (mobileNumber.length() > 9 && mobileNumber.startsWith("+84")) {
            mobileNumber = mobileNumber.replace("+84", "0");
        } else {
            if (mobileNumber.length() > 9 && mobileNumber.startsWith("0084")) {
                mobileNumber = mobileNumber.replaceFirst("0084", "0");
            } else {
                if (mobileNumber.length() <= 9 && mobileNumber.startsWith("+")) {
                    mobileNumber = mobileNumber.substring(1);
                }
            }
        }

        if (mobileNumber.length() == 0)
            mobileNumber = original;

        return mobileNumber;
    }

    /**
     * Copies the input after "tel:" and encodes each '#' as "%23", because a raw '#' would begin
     * the URI fragment and cut off the rest of the code. For example, "*101#" gives "tel:*101%23".
     */
    public static Uri buildTelUri(String input) {
        char[] cArray = input.toCharArray();
        String telUri = "tel:";

        for (char temp : cArray) {
            if (temp == '#')
                telUri += Uri.encode("#");
            else
                telUri += temp;
        }

        return Uri.parse(telUri);
    }

    /**
     * ACTION_CALL places the call without the dialer's confirmation step, which needs the
     * CALL_PHONE permission at run time. NEW_TASK lets a non-Activity context start it.
     */
    public static void dialNumber(String number, Context context) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends through the default SmsManager, attaching broadcast PendingIntents for the sent and
     * delivered reports. Both use request code 0 and carry only an action, and the number and text
     * are passed as given.
     */
    public static void sendSms(Context context, String text, String phoneNumber) {
        SmsManager sms = SmsManager.getDefault();
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(android.content.Intent.ACTION_SENDTO), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(android.content.Intent.ACTION_SEND), PendingIntent.FLAG_IMMUTABLE);
        sms.sendTextMessage(phoneNumber, null, text, sentPI, deliveredPI);
    }

    /**
     * exp is the whole power of the unit that fits, and it selects the prefix at exp - 1. With si
     * false, 1536 bytes gives exp 1, prefix K and "1.5 KB"; with si true it gives "1.5 kB". Values
     * under one unit, including negatives, print as plain bytes, and the largest long reaches only
     * exp 6, the last prefix. The decimal separator follows the default locale.
     */
    public static String formatByteCountDecimal(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Same scaling with no decimals. %.0f rounds half up, so 1536 bytes with si false gives "2
     * KB".
     */
    public static String formatByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format("%.0f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Splits seconds into whole minutes and the remainder, dropping a zero remainder. 125 gives "2
     * phút 5 giây", 120 gives "2 phút", and 45 or 0 give seconds only. A negative input never
     * reaches the minute branch.
     */
    public static String formatDurationMinutesSeconds(int seconds) {
        int minutes = seconds / 60;
        int secondsRemaining = seconds - minutes * 60;

        if (minutes > 0) {
            if (secondsRemaining == 0) {
                return minutes + " phút";
            }
            return minutes + " phút " + secondsRemaining + " giây";
        } else {
            return secondsRemaining + " giây";
        }
    }

    /**
     * Integer division truncates, so 1500 gives "1K" and 999 gives "0K".
     */
    public static String formatThousandsAsK(int thousands) {
        return (thousands / 1000) + "K";
    }

    /**
     * Builds a normal date dialog, then uses reflection to find the dialog's mDatePicker field and
     * that picker's mDaySpinner, and hides the spinner so only year and month show.
     * getDeclaredFields sees only fields declared on each exact class. If either field is absent
     * the loop finds nothing, and any reflection error is swallowed; in both cases the dialog is
     * returned with the day visible.
     */
    public static DatePickerDialog createDayHiddenDatePicker(Context context, DatePickerDialog.OnDateSetListener listener, Calendar calendar) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, listener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        try {
            Field[] datePickerDialogFields = datePickerDialog.getClass().getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(datePickerDialog);
                    Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        if ("mDaySpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            Object dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return datePickerDialog;
    }

    /**
     * Works on a copy, so the argument is not changed. The fields are set in the default time zone
     * of Calendar.getInstance, which can differ from the argument's. The 17th at 14:30 becomes the
     * 1st at 00:00:00.000 of the same month.
     */
    public static Calendar getStartOfMonth(Calendar calendar) {
        Calendar result = Calendar.getInstance();
        result.setTime(calendar.getTime());
        result.set(Calendar.DAY_OF_MONTH, 1);
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    /**
     * Only moves the month back by one, keeping day and time; Calendar pins a day past the end of
     * the shorter month to that month's last day. Passing in the result of getStartOfMonth
     * therefore gives the first instant of the previous month.
     */
    public static Calendar getStartOfPreviousMonth(Calendar calendar) {
        Calendar result = Calendar.getInstance();
        result.setTime(calendar.getTime());
        result.add(Calendar.MONTH, -1);
        return result;
    }

    public static Calendar getStartOfDay(Calendar calendar) {
        Calendar result = Calendar.getInstance();
        result.setTime(calendar.getTime());
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    /**
     * Adds one month and then subtracts one second. For a month start such as the 1st at 00:00:00,
     * the result is 23:59:59 on the last day of that same month. Milliseconds are kept.
     */
    public static Calendar getEndOfNextMonth(Calendar calendar) {
        Calendar result = Calendar.getInstance();
        result.setTime(calendar.getTime());
        result.add(Calendar.MONTH, 1);
        result.add(Calendar.SECOND, -1);
        return result;
    }

    /**
     * Same steps by a day: a start of day at 00:00:00 becomes 23:59:59 of that day, the inclusive
     * end of a one-day range.
     */
    public static Calendar getEndOfNextDay(Calendar calendar) {
        Calendar result = Calendar.getInstance();
        result.setTime(calendar.getTime());
        result.add(Calendar.DATE, 1);
        result.add(Calendar.SECOND, -1);
        return result;
    }

    /**
     * Returns a copy of the argument moved back one day, keeping the time of day.
     */
    public static Calendar getPreviousDay(Calendar calendar) {
        Calendar result = Calendar.getInstance();
        result.setTime(calendar.getTime());
        result.add(Calendar.DATE, -1);
        return result;
    }

    /**
     * The same-day test compares year, month and day in the default time zone. Times from today
     * print as " lúc H:mm" with the hour unpadded and the minute padded, e.g. " lúc 9:05". Other
     * days print " ngày " followed by dateFormat's text. Both results begin with a space.
     */
    public static String formatTimeOrDate(long time, SimpleDateFormat dateFormat) {
        String result = "";
        Calendar current = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);

        if (current.get(Calendar.YEAR) == target.get(Calendar.YEAR) &&
            current.get(Calendar.MONTH) == target.get(Calendar.MONTH) &&
            current.get(Calendar.DAY_OF_MONTH) == target.get(Calendar.DAY_OF_MONTH)) {
            String mins = target.get(Calendar.MINUTE) > 9 ? (target.get(Calendar.MINUTE) + "") : ("0" + target.get(Calendar.MINUTE));
            result += " lúc " + target.get(Calendar.HOUR_OF_DAY) + ":" + mins;
        } else {
            result += " ngày " + dateFormat.format(target.getTime());
        }
        return result;
    }

    /**
     * The window token comes from the focused view, so nothing is hidden when there is no current
     * focus.
     */
    public static void hideKeyboardFromActivity(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            if(inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }


    /**
     * Walks the view tree depth first and gives every non-EditText view, layout containers
     * included, a touch listener that hides the keyboard. Text fields are skipped so touching them
     * keeps the keyboard. The listener returns false, so the touch still reaches the view's normal
     * handling. It replaces any touch listener set earlier, and views added after the call are not
     * covered.
     */
    public static void attachHideKeyboardOnTouch(View view, Activity activity) {
        if (activity == null || view == null)
            return;
        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboardFromActivity(activity);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                attachHideKeyboardOnTouch(innerView, activity);
            }
        }
    }

    /**
     * Prices one call for a package and records on the usage entry which network type was applied.
     * A zero duration costs nothing. Numbers for which getMobileCarrier gives "" are billed at the
     * price table's USSD rate per started minute. Otherwise the package's on-net or off-net
     * per-minute price applies, unless a matching promotion returns a cost other than -1.
     */
    private static float calculateCallFee(AppUsageInfo userInfoStore, PackageInfo2 servicePackage, Context context, boolean checkTotals) {
        float fee = 0f;
        int chargeType = servicePackage.getMinimumChargeSeconds();

        int duration = userInfoStore.getDuration();
        if (duration == 0)
            return 0f;

        // Check carrier
        String carrier = AppUtils.getMobileCarrier(userInfoStore.getPhoneNumber());
        if(carrier == null){
            return 0f;
        }
        else{
            if (carrier.equals("")) {
                float ussd_fee = ServicePriceTable.getInstance(context).getUssdPrice(userInfoStore.getPhoneNumber());

                // Charged per started minute
                int minutes = duration / 60;
                // With 125 seconds, minutes starts at 2; since 120 < 125 it becomes 3, while
                // exactly 120 seconds stays at 2.
                if(minutes * 60 < duration){
                    minutes++;
                }
                userInfoStore.setNetworkType(2);
                return minutes * ussd_fee;
            } else {
                if (carrier.equals(servicePackage.getCarrier())) {
                    fee = servicePackage.getOnNetCallPrice();
                    // Network type 1 is stored before the promotion is tried, so it stays set
                    // whether or not the promotion's result is used.
                    userInfoStore.setNetworkType(1);


                    Promotion promotion = AppUtils.findOnNetCallPromotion(userInfoStore.getPackageType());

                    if (promotion != null) {
                        float discount = promotion.computeCallCost(userInfoStore, promotion.getIntraCall(), fee, context, checkTotals);
                        // A result of -1 from computeCallCost means the promotion does not price
                        // this call, and control falls through to the standard charge.
                        if (discount != -1) {
                            return discount;
                        }
                    }


                } else {
                    // Every carrier other than the package's own, "INTERNATIONAL" included, is
                    // charged at the off-net price here.
                    fee = servicePackage.getOffNetCallPrice();
                    userInfoStore.setNetworkType(0);

                    Promotion promotion = AppUtils.findOffNetCallPromotion(userInfoStore.getPackageType());

                    if (promotion != null) {
                        float discount = promotion.computeCallCost(userInfoStore, promotion.getExtraCall(), fee, context, checkTotals);
                        if (discount != -1) {
                            return discount;
                        }
                    }
                }
                // The charge is per second with a floor of the package's minimum seconds. At 1200
                // per minute and a 60-second minimum, a 30-second call costs 60 * 1200 / 60 =
                // 1200, and a 90-second call costs 1800.
                int realCharge = duration > chargeType ? duration : chargeType;
                return (float) realCharge * fee / 60;
            }
        }
    }

    public static float calculateSmsFee(AppUsageInfo userInfoStore, PackageInfo2 servicePackage, Context context, boolean checkTotals) {
        // Prices one message by the number of SMS segments its text needs, which calculateLength
        // returns at index 0.
        int smsCount = SmsMessage.calculateLength(userInfoStore.getContent(), false)[0];
        // Type 3 entries take the short-code path with network type 2. Numbers of two characters
        // or fewer cost 0. A number starting with 6, 7 or 8 uses amountByCode keyed by its second
        // digit, so "85..." over two segments costs 2 * 5000 = 10000. All other numbers use the
        // price table's SMS price.
        if (userInfoStore.getType() == 3) {
            userInfoStore.setNetworkType(2);
            if (userInfoStore.getPhoneNumber().length() > 2) {
                char c0 = userInfoStore.getPhoneNumber().charAt(0);
                char c1 = userInfoStore.getPhoneNumber().charAt(1);

                if (c0 == '6' || c0 == '7' || c0 == '8') {

                    Integer smsFee = amountByCode.get(c1 + "");
                    if (smsFee != null) {
                        return smsCount * smsFee;
                    }
                }
            } else {
                return 0;
            }
            return smsCount * ServicePriceTable.getInstance(context).getSmsPrice(userInfoStore.getPhoneNumber());
        }

        // For ordinary messages, a number that getMobileCarrier maps to "" reaches the off-net
        // branch below unless it matches the package carrier.
        String carrier = AppUtils.getMobileCarrier(userInfoStore.getPhoneNumber());
        if(carrier == null){
            return 0f;
        }
        else{

            if (carrier.equals(servicePackage.getCarrier())) {
                userInfoStore.setNetworkType(1);
                Promotion promotion = AppUtils.findOnNetSmsPromotion(userInfoStore.getPackageType());
                if (promotion != null) {
                    // When a promotion is found it always decides the SMS cost; this method has no
                    // -1 fallback to the plain price as the call path does.
                    return promotion.computeSmsCost(userInfoStore, promotion.getIntraSms(), smsCount, servicePackage.getOnNetSmsPrice(), context, checkTotals);
                } else
                    return smsCount * servicePackage.getOnNetSmsPrice();
            }
            else{
                // Only "+" numbers other than +84 get "INTERNATIONAL". They use the international
                // price, with no promotion, and network type 3.
                if(carrier.equals("INTERNATIONAL")){
                    userInfoStore.setNetworkType(3);
                    return smsCount * servicePackage.getInternationalSmsPrice();
                }
                else{
                    userInfoStore.setNetworkType(0);
                    Promotion promotion = AppUtils.findOffNetSmsPromotion(userInfoStore.getPackageType());
                    if (promotion != null) {
                        return promotion.computeSmsCost(userInfoStore, promotion.getExtraSms(), smsCount, servicePackage.getOffNetSmsPrice(), context, checkTotals);
                    } else
                        return smsCount * servicePackage.getOffNetSmsPrice();
                }
            }
        }

    }

    /**
     * A null package costs 0. Types 0 and 2 are calls, and every other type, including short-code
     * type 3, goes to the SMS path.
     */
    public static float calculateFee(AppUsageInfo userInfoStore, PackageInfo2 servicePackage, Context context, boolean checkTotals) {
        if (servicePackage == null)
            return 0;

        if (userInfoStore.getType() == 0 || userInfoStore.getType() == 2) {
            return calculateCallFee(userInfoStore, servicePackage, context, checkTotals);
        } else {
            return calculateSmsFee(userInfoStore, servicePackage, context, checkTotals);
        }
    }


    /**
     * Produces one summary per package in the given order, pricing every usage entry against each
     * package with checkTotals false. The total includes the subscription fee, so an empty usage
     * list gives a total equal to that fee. Because pricing writes the network type onto each
     * entry, the entries end up with the values from the last package.
     */
    public static List<AppUsage> buildFeeSummaries(List<AppUsageInfo> userInfoStoreList, List<PackageInfo2> packages, Context context) {
        List<AppUsage> list = new ArrayList<AppUsage>();
        for (PackageInfo2 servicePackage : packages) {
            AppUsage summary = new AppUsage();
            summary.setPackageName(servicePackage.getDetail());
            float callFee = 0f;
            float smsFee = 0f;
            for (AppUsageInfo userInfoStore : userInfoStoreList) {
                if (userInfoStore.getType() == 0 || userInfoStore.getType() == 2) {
                    callFee += AppUtils.calculateFee(userInfoStore, servicePackage, context, false);
                } else {
                    smsFee += AppUtils.calculateFee(userInfoStore, servicePackage, context, false);
                }
            }

            summary.setCallFee(callFee);
            summary.setSmsFee(smsFee);
            summary.setTotalFee(callFee + smsFee + servicePackage.getSubscriptionFee());

            summary.setSubscriptionFee(servicePackage.getSubscriptionFee());

            summary.setPackageId(servicePackage.getId());

            list.add(summary);
        }
        return list;
    }

    /**
     * Without an account name the bare chat address is opened. Otherwise the name and email are
     * URL-encoded into the query, with contact info appended to the email after a space, so a null
     * email with contact info gives a value starting with a space. The user id is added without
     * encoding. The intent has no NEW_TASK flag, so the context must be an Activity.
     */
    public static void openChat(Context mContext) {
        String url = "http://phoneguard.example/chat";
        if (ApplicationController.getInstance().getAccount().getName() != null) {
            url = url + "?name=" + urlEncode(ApplicationController.getInstance().getAccount().getName());
            String email = "";
            if (ApplicationController.getInstance().getAccount().getEmail() != null)
                email = ApplicationController.getInstance().getAccount().getEmail();
            if (ApplicationController.getInstance().getAccount().getContactInfo() != null) {
                email += " " + ApplicationController.getInstance().getAccount().getContactInfo();
            }
            url = url + "&email=" + urlEncode(email);
            url = url + "&id=" + ApplicationController.getInstance().getAccount().getUserId();
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        mContext.startActivity(i);
    }

    /**
     * packageType 2 selects the alternate promotion list. The first enabled promotion with an
     * off-net call rule wins, so list order sets priority, and null means none applies.
     */
    public static Promotion findOffNetCallPromotion(int packageType) {
        List<Promotion> promotions;
        if (packageType == 2)
            promotions = ApplicationController.getInstance().getUserInfo().getAlternatePromotions();
        else
            promotions = ApplicationController.getInstance().getUserInfo().getPromotions();
        for (Promotion promotion : promotions) {
            if (promotion.isEnabled() && promotion.getExtraCall() != null) {
                return promotion;
            }
        }
        return null;
    }

    /**
     * Same selection as findOffNetCallPromotion, matching promotions that have an on-net SMS rule.
     */
    public static Promotion findOnNetSmsPromotion(int packageType) {
        List<Promotion> promotions;
        if (packageType == 2)
            promotions = ApplicationController.getInstance().getUserInfo().getAlternatePromotions();
        else
            promotions = ApplicationController.getInstance().getUserInfo().getPromotions();
        for (Promotion promotion : promotions) {
            if (promotion.isEnabled() && promotion.getIntraSms() != null) {
                return promotion;
            }
        }
        return null;
    }

    /**
     * Same selection as findOffNetCallPromotion, matching promotions that have an off-net SMS
     * rule.
     */
    public static Promotion findOffNetSmsPromotion(int packageType) {
        List<Promotion> promotions;
        if (packageType == 2)
            promotions = ApplicationController.getInstance().getUserInfo().getAlternatePromotions();
        else
            promotions = ApplicationController.getInstance().getUserInfo().getPromotions();
        for (Promotion promotion : promotions) {
            if (promotion.isEnabled() && promotion.getExtraSms() != null) {
                return promotion;
            }
        }
        return null;
    }


    /**
     * Same selection as findOffNetCallPromotion, matching promotions that have an on-net call
     * rule.
     */
    public static Promotion findOnNetCallPromotion(int packageType) {
        List<Promotion> promotions;
        if (packageType == 2)
            promotions = ApplicationController.getInstance().getUserInfo().getAlternatePromotions();
        else
            promotions = ApplicationController.getInstance().getUserInfo().getPromotions();
        for (Promotion promotion : promotions) {
            if (promotion.isEnabled() && promotion.getIntraCall() != null) {
                return promotion;
            }
        }
        return null;
    }

    /**
     * Opens a chooser whose base intent is an email-type share, adding explicit text/plain intents
     * for installed apps whose package names contain one of the listed substrings. The referral
     * suffix, which embeds the user id as the code, is added only when the account has referral
     * info.
     */
    public static void shareApp(Context context) {
        if (context == null)
            return;

        Intent sendIntent = new Intent();
        String profileInfo = "";
        if (ApplicationController.getInstance().getAccount().getReferralInfo() != null) {
            String prefilled = String.valueOf(ApplicationController.getInstance().getAccount().getUserId());

            profileInfo = "/download.php?ref=" + prefilled + ". Nhập mã '" + prefilled + "' để nhận quà";
        }
        sendIntent.setAction("android.intent.action.SEND");
        // The base intent carries the text through Html.fromHtml, while the per-app intents get
        // the plain shareBody string built from the same parts.
        sendIntent.putExtra("android.intent.extra.TEXT",
                Html.fromHtml("Cài đặt PhoneGuard để bảo vệ tiền điện thoại (hỗ trợ Android, IOS): http://phoneguard.example" + profileInfo));
        sendIntent.putExtra("android.intent.extra.SUBJECT", "Cài đặt PhoneGuard");
        sendIntent.setType("message/rfc822");
        String shareBody = "Cài đặt PhoneGuard để bảo vệ tiền điện thoại (hỗ trợ Android, IOS): http://phoneguard.example" + profileInfo;
        PackageManager pm = context.getPackageManager();
        Intent sendIntent1 = new Intent(Intent.ACTION_SEND);
        sendIntent1.setType("text/plain");


        Intent openInChooser = Intent.createChooser(sendIntent, "Chia sẻ PhoneGuard");

        // Candidates come from activities that accept a text/plain send, not from the email-type
        // base intent.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent1, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // An email app found here pins the base intent to its package; if several match, the
            // last one in query order is kept.
            if (packageName.contains("android.email")) {
                sendIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm") || packageName.contains("zalo") || packageName.contains("skype") || packageName.contains("mocha") || packageName.contains("skype") || packageName.contains("viber") || packageName.contains("line")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Only a package matching "android.gm" and none of the first three substrings gets
                // a subject and the email type; all others stay plain text.
                if (!packageName.contains("twitter") && !packageName.contains("facebook") && !packageName.contains("mms")
                        && packageName.contains("android.gm")) { // If Gmail shows up
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Cài đặt PhoneGuard");
                    intent.setType("message/rfc822");
                }
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList
                .size()]);
        // The labeled intents appear as extra entries next to the chooser's own targets.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        context.startActivity(openInChooser);
    }


    /**
     * rootView must contain a view with id share, or findViewById returns null and
     * setOnClickListener throws. Each click logs the share event before opening the chooser.
     */
    public static void bindShareButton(final Context context, final View rootView) {
        View shareApp = rootView.findViewById(R.id.share);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationController.getInstance().logEvent(EventNames.SHARE, EventNames.FRAGMENT_SHARE, "Share from fragment");
                shareApp(context);
            }
        });
    }

    /**
     * Replaces {1}, {2} and so on with the list items in order, every occurrence of each, then
     * collapses double spaces in one pass and trims. With "KH {1}  {2}" and items "A" and "", the
     * text becomes "KH A  ", then "KH A ", then "KH A". A null template counts as empty, a null
     * list returns the template without collapsing or trimming, and a null item makes replace
     * throw.
     */
    public static String formatTemplate(String template, List<String> items) {
        if (template == null) {
            template = "";
        }
        if (items == null) {
            return template;
        }
        int index = 1;
        for (String s : items) {
            template = template.replace("{" + index + "}", s);
            index++;
        }
        return template.replaceAll("  ", " ").trim();
    }

    /**
     * SMS commands open the messaging app at the number with the formatted body filled in. All
     * other types open the dialer with the formatted code, '#' encoded, and ACTION_DIAL leaves
     * placing the call to the user. Nothing happens when no app resolves the intent, and a launch
     * failure is ignored.
     */
    public static void openSmsOrDialer(ActivationCommand activationCommand, Context context) {
        Intent intent;
        if (activationCommand.getType() == com.renrelin.data.ActivationCommand.TYPE_SMS) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("sms:" + activationCommand.getSmsNumber()));
            intent.putExtra("sms_body", AppUtils.formatTemplate(activationCommand.getSmsTemplate(), activationCommand.getParams()));
        } else {
            intent = new Intent(Intent.ACTION_DIAL,
                    AppUtils.buildTelUri(AppUtils.formatTemplate(activationCommand.getDialTemplate(), activationCommand.getParams())));
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {

            }
        }
    }


    /**
     * Dismisses the dialog passed in, if any, and returns a new one. Callers keep the returned
     * reference and pass it back on the next call so the old dialog is closed first. The dialog is
     * not cancelable, so closing it is up to the caller.
     */
    public static Dialog showOtpDialog(Context context, Dialog dialog, String message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, which would otherwise
        // throw.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent background and zero dim leave only the layout's own views drawn over the
        // screen.
        WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layout.dimAmount = 0.0f; //Dim level. 0.0 - no dim, 1.0 - completely opaque
        dialog.getWindow().setAttributes(layout);

        dialog.setCancelable(false);

        // Full width and wrapped height are set on the window before the content is inflated from
        // the layout, which must contain dialog_otp and txt_guide.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.dialog_cash_out_otp);

        final EditText otp = (EditText) dialog.findViewById(R.id.dialog_otp);
        final TextView md = (TextView) dialog.findViewById(R.id.txt_guide);
        md.setText(message);
        // The OTP field accepts digits only, at most eight, and gets focus with the keyboard shown
        // as soon as the dialog opens.
        otp.setInputType(InputType.TYPE_CLASS_NUMBER);
        otp.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        otp.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();
        return dialog;
    }

    /**
     * From Lollipop on, the primary colour is applied to the indeterminate drawable as a SRC_IN
     * colour filter in place. On older versions the drawable is wrapped, tinted through
     * DrawableCompat, unwrapped and set back on the bar.
     */
    public static void tintProgressBar(Context mContext, ProgressBar indeterminateProgressBar) {
        if (VersionChecks.isAtLeastLollipop()) {
            Drawable drawable = indeterminateProgressBar.getIndeterminateDrawable();
            drawable.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        } else {
            Drawable drawable = DrawableCompat.wrap(indeterminateProgressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(mContext, R.color.colorPrimary));
            indeterminateProgressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        }
    }

    /**
     * Returns the first run of six to eight digits, or "" when there is none or the message is
     * null. The loop returns on its first match, and a longer run yields only its first eight
     * digits, so "1234567890" gives "12345678".
     */
    public static String extractVerificationCode(String message) {
        try {
            Pattern p = Pattern.compile("[0-9]{6,8}");
            Matcher m = p.matcher(message);
            while (m.find()) {
                return m.group(0);
            }
        } catch (Exception ex) {
        }
        return "";
    }

    public static void doNothing(View view, Context context) {
    }
}
