/*
 * Turns scanned QR text into a payment payload and derives display values from it. parse first
 * asks PayloadCache to fill a fresh instance, whose TlvField fields carry tags and length limits;
 * when that yields null, it falls back to a 17-part pipe-separated layout. The getters then
 * combine fields: type comes from text prefixes, terminal id and time are cut from referenceLabel
 * with untagged fallbacks, and currency falls back to defaultCurrency.
 */
package com.brarador.qr;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class QrPayload implements QrValidatable {
    public transient static int TYPE_UNKNOWN = 0;
    public transient static int TYPE_NONE = 1;
    public transient static int TYPE_ONE_TIME = 2;
    public transient static int TYPE_MULTI_USE = 3;
    public transient static int TYPE_SPECIAL = 4;

    @TlvField(tag = "01", maxLength = 40)
    private String pointOfInitiation;

    @TlvField(tag = "04", maxLength = 10)
    private String merchantId;

    @TlvField(tag = "26", maxLength = 10)
    private String merchantAccount;

    @TlvField(tag = "59", maxLength = 10)
    private String merchantName;

    @TlvField(tag = "54", maxLength = 10)
    private String amount;

    @TlvField(tag = "53", maxLength = 10)
    private String currency;

    @TlvField(tag = "03", maxLength = 80)
    private String billNumber;

    @TlvField(tag = "05", maxLength = 80)
    private String referenceLabel;

    @TlvField(tag = "07", maxLength = 80)
    private String terminalLabel;

    @TlvField(tag = "08", maxLength = 80)
    private String purpose;

    @TlvField(tag = "10", maxLength = 50)
    private String defaultCurrency;

    /**
     * These fields have no tag and are filled only by the pipe-separated fallback; verified,
     * qrType and note change only through setters.
     */
    private String fallbackTid;
    private String transactionId;
    private String fallbackDate;
    private String rawPayload;
    private String secondaryReference;
    private boolean verified;
    private int qrType;
    private String note;
    /** Units of this item in a basket; the payment screens correct a value below 1 to 1. */
    private int quantity;
    /** An amount charged on top of the item's amount, kept as text like amount. */
    private String extraAmount;
    /**
     * parseFields is the only code here that clears this flag.
     */
    private boolean unparsed = true;

    // assign the pipe-separated parts to fields
    private void parseFields(String[] parts) {
        // Parts 2, 6, 11 and 16 are ignored, and parse calls this only with exactly 17 parts, so
        // no index is out of range.
        merchantName = parts[0];
        pointOfInitiation = parts[1];
        billNumber = parts[3];
        merchantId = parts[4];
        merchantAccount = parts[5];
        terminalLabel = parts[7];
        secondaryReference = parts[8];
        fallbackTid = parts[9];
        defaultCurrency = parts[10];
        transactionId = parts[12];
        currency = parts[13];
        fallbackDate = parts[14];
        purpose = parts[15];
        unparsed = false;
    }

    public static QrPayload parse(String raw) {
        // A null result sends the text down the pipe-separated path.
        QrPayload item = (QrPayload) PayloadCache.getInstance().parse(raw, new QrPayload());

        if (item != null) {
            item.rawPayload = raw;
        } else {
            item = new QrPayload();
            item.rawPayload = raw;
            // Limit -1 keeps trailing empty parts, so 16 pipes give 17 parts even when the last
            // fields are blank. Any other count leaves the payload unparsed, with only rawPayload
            // set.
            String[] split = raw.split("\\|", -1);
            if (split.length == 17) {
                item.parseFields(split);
                item.rawPayload = raw;
            }
        }
        return item;
    }

    /**
     * Parses extractDate with the given pattern and reformats it as dd/MM/yyyy HH:mm. For example,
     * 2403151230 with yyMMddHHmm gives 15/03/2024 12:30, with the two-digit year placed by
     * SimpleDateFormat's century rule. A length mismatch or parse error returns null.
     */
    private String formatDateTime(String templateDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(templateDate, Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            String date = this.extractDate();
            // A date cut from referenceLabel always has 10 characters, so only the 10-character
            // pattern can match it; the 12- and 14-character patterns can match only fallbackDate.
            if (!TextUtils.isEmpty(date) && date.length() == templateDate.length()) {
                cal.setTime(format.parse(date));
                return this.padTwoDigits(cal.get(Calendar.DAY_OF_MONTH)) + "/"
                        + this.padTwoDigits(cal.get(Calendar.MONTH) + 1) + "/"
                        + cal.get(Calendar.YEAR) + " "
                        + this.padTwoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":"
                        + this.padTwoDigits(cal.get(Calendar.MINUTE));
            }
        } catch (Exception ex) {
        }
        return null;
    }

    private String extractDate() {
        if (!TextUtils.isEmpty(referenceLabel) && referenceLabel.length() >= 12) {
            // Characters 2 to 11 hold the date, so 012403151230 gives 2403151230. Ten zeros yield
            // null without trying fallbackDate, while a label shorter than 12 uses fallbackDate.
            String datTmp = referenceLabel.substring(2, 12);
            return "0000000000".equals(datTmp) ? null : datTmp;
        }
        return fallbackDate;
    }

    public String getReferenceLabel() {
        return referenceLabel;
    }

    public String getNote() {
        return note;
    }

    public boolean isUnparsed() {
        return unparsed;
    }

    public int getType() {
        // A pointOfInitiation starting with 11 takes priority over any reference prefix.
        if (!TextUtils.isEmpty(pointOfInitiation) && pointOfInitiation.startsWith("11")) {
            return TYPE_SPECIAL;
        }

        // referenceLabel decides when it is non-empty, otherwise secondaryReference does. Prefix
        // 01 means one-time, 02 means multi-use, and anything else is unknown, which makes isValid
        // false.
        String type = !TextUtils.isEmpty(referenceLabel) ? referenceLabel : secondaryReference;
        if (!TextUtils.isEmpty(type)) {
            if (type.startsWith("01")) {
                return TYPE_ONE_TIME;
            } else if (type.startsWith("02")) {
                return TYPE_MULTI_USE;
            }
        }
        return TYPE_UNKNOWN;
    }

    public String getRawPayload() {
        return rawPayload;
    }

    public String getBankCode() {
        if (!TextUtils.isEmpty(merchantAccount)) {
            // The first six characters are the bank code and the rest the account number, so
            // 123456789012 splits into 123456 and 789012. A non-empty value shorter than six
            // throws StringIndexOutOfBoundsException.
            return merchantAccount.substring(0, 6);
        }
        return merchantAccount;
    }

    public String getAccountNumber() {
        if (!TextUtils.isEmpty(merchantAccount)) {
            return merchantAccount.substring(6);
        }
        return merchantAccount;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getTerminalLabel() {
        return terminalLabel;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public String getCurrency() {
        // An empty currency falls back to defaultCurrency; numeric 704 is reported as VND, and
        // every other value is returned unchanged.
        String currency = this.currency;
        if (TextUtils.isEmpty(currency)) {
            currency = defaultCurrency;
        }

        if ("704".equalsIgnoreCase(currency)) {
            return "VND";
        }

        return currency;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTerminalId() {
        // Lengths are checked on the trimmed label but cut from the untrimmed one. Over 16 keeps
        // from index 12, so a 20-character label gives its last 8; over 2 drops the two-character
        // prefix; otherwise fallbackTid is returned.
        if (TextUtils.isEmpty(referenceLabel)) {
            return fallbackTid;
        } else if (TextUtils.getTrimmedLength(referenceLabel) > 16) {
            return referenceLabel.substring(12);
        } else if (TextUtils.getTrimmedLength(referenceLabel) > 2) {
            return referenceLabel.substring(2);
        }

        return fallbackTid;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getAdditionalInfo() {
        return purpose;
    }

    public String getTransactionTime() {
        // Tries the 12-, 10- and 14-character patterns in turn; if none parses, it returns the raw
        // extracted date, which may be null.
        String date = formatDateTime("yyMMddHHmmss");
        if (TextUtils.isEmpty(date)) {
            date = formatDateTime("yyMMddHHmm");
            if (!TextUtils.isEmpty(date)) return date;
            date = formatDateTime("yyyyMMddHHmmss");
            if (!TextUtils.isEmpty(date)) return date;
            date = this.extractDate();
        }
        return date;
    }

    public String getMerchantId() {
        return merchantId;
    }

    /**
     * Pads single digits with a zero, so 5 becomes 05.
     */
    private String padTwoDigits(int dayOfMonth) {
        return dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getQrType() {
        return this.qrType;
    }

    public boolean isVerified() {
        return verified;
    }

    @Override
    public boolean isValid() {
        return getType() != TYPE_UNKNOWN;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setQrType(int qrType) {
        this.qrType = qrType;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getExtraAmount() {
        return extraAmount;
    }
}
