/*
 * Holds one data package's code, name, volume, price, validity days, expiry and over-limit
 * pricing, and turns them into a one-line Vietnamese description. describe appends each optional
 * part only when its number is positive. A package with no volume, price, days or over-limit price
 * therefore reduces to its code and name in parentheses.
 */
package com.renrelin.data;

import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;

public class DataPackage {
    private int packageId;
    private String code;
    private String name;
    private int volumeMb;
    /* Giá trọn gói */
    private float price;
    private int days;
    private String expiryDate;
    /**
     * describe prints it as a price per unitKb kB.
     */
    private float overLimitPrice;
    private int unitKb;

    public void setCode(String code) {
        this.code = code;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public float getOverLimitPrice() {
        return overLimitPrice;
    }
    public void setVolumeMb(int volMb) {
        volumeMb = volMb;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getCode() {
        return code;
    }
    public String getName() {
        return name;
    }
    public int getDays() {
        return days;
    }
    public String getExpiryDate() {
        return expiryDate;
    }
    public int getUnitKb() {
        return unitKb;
    }
    public int getVolumeMb() {
        return volumeMb;
    }
    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * Builds the text in a fixed order: code and name, then volume, price, days and over-limit
     * price, each only when above zero.
     */
    public String describe() {
        StringBuilder oBuilder = new StringBuilder();
        oBuilder.append("Gói ");
        oBuilder.append(code);
        oBuilder.append(" (");
        oBuilder.append(name);
        oBuilder.append(")");
        if (volumeMb > 0) {
            oBuilder.append(", Dung lượng: ");
            // Multiplying with long literals keeps the byte count from overflowing int: 4096 MB
            // gives 4,294,967,296 bytes, which is past the int range.
            oBuilder.append(AppUtils.formatByteCount(volumeMb * 1024L * 1024L, false));
        }
        // Groups digits in threes using the default locale's separator and drops the fraction, so
        // 70000 prints as 70,000 in an English locale.
        DecimalFormat decimalFormat = new DecimalFormat("###,###");
        if (price > 0) {
            oBuilder.append(", Giá: ");
            oBuilder.append(decimalFormat.format(price));
            oBuilder.append("đ");
        }
        if (days > 0) {
            // Days follow the price directly: price 70000 and days 30 give ", Giá:
            // 70,000đ/30ngày". With price 0, "/30ngày" follows the name on its own.
            oBuilder.append("/");
            oBuilder.append(days);
            oBuilder.append("ngày");
        }
        if (overLimitPrice > 0) {
            // When no package price was printed, the over-limit price takes the plain price label
            // instead, so that label never appears twice.
            if (price > 0) oBuilder.append(", Vượt mức: ");
            else oBuilder.append(", Giá: ");

            oBuilder.append(decimalFormat.format(overLimitPrice));
            oBuilder.append("đ");
            oBuilder.append("/");
            oBuilder.append(unitKb);
            oBuilder.append("kB");
        }
        return oBuilder.toString();
    }

    public void setNote(String note) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setDays(int day) {
        this.days = day;
    }

    public void setLabel(String label) {
    }

    public void setRemark(String remark) {
    }
    public void setTag(String tag) {
    }


    public void setOverLimitPrice(float overLimitPrice) {
        this.overLimitPrice = overLimitPrice;
    }

    public void setUnitKb(int unitKb) {
        this.unitKb = unitKb;
    }

    /** The package's own name (package3g name), which code holds. */
    public String getDisplayName() {
        return code;
    }
}
