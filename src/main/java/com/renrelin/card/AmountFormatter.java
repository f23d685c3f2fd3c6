package com.renrelin.card;

/**
 * Spells out a VND amount in Vietnamese words, followed by the caller's suffix (always " đồng"):
 * 250000 gives "hai trăm năm mươi nghìn đồng". Callers upper-case the first letter themselves.
 */
public class AmountFormatter {
    static final String[] DIGITS = {"không", "một", "hai", "ba", "bốn", "năm", "sáu", "bảy", "tám", "chín"};
    static final String[] GROUPS = {"", " nghìn", " triệu", " tỷ", " nghìn tỷ", " triệu tỷ", " tỷ tỷ"};

    public static String format(long amount, String suffix) {
        return toWords(amount, suffix);
    }

    public static String formatAmount(long amount, String suffix) {
        return toWords(amount, suffix);
    }

    public static String toWords(long amount, String suffix) {
        String unit = suffix == null ? "" : suffix;
        if (amount == 0) {
            return DIGITS[0] + unit;
        }
        String sign = "";
        if (amount < 0) {
            sign = "âm ";
            amount = -amount;
        }
        // Groups of three digits, lowest first. Long.MIN_VALUE stays negative after negation, and
        // its groups are read as absolute values.
        int[] groups = new int[GROUPS.length];
        int count = 0;
        while (amount != 0 && count < groups.length) {
            groups[count++] = (int) Math.abs(amount % 1000);
            amount /= 1000;
        }
        StringBuilder words = new StringBuilder();
        for (int i = count - 1; i >= 0; i--) {
            if (groups[i] == 0) {
                continue;
            }
            if (words.length() > 0) {
                words.append(' ');
            }
            words.append(readGroup(groups[i], i == count - 1)).append(GROUPS[i]);
        }
        return sign + words + unit;
    }

    /**
     * Reads one group of three digits. A group after the leading one keeps its zero hundreds
     * ("không trăm") and a zero tens before a unit reads "linh".
     */
    static String readGroup(int group, boolean leading) {
        int hundreds = group / 100;
        int tens = group / 10 % 10;
        int units = group % 10;
        StringBuilder words = new StringBuilder();
        if (hundreds > 0 || !leading) {
            words.append(DIGITS[hundreds]).append(" trăm");
        }
        if (tens == 0) {
            if (units > 0 && words.length() > 0) {
                words.append(" linh");
            }
        } else if (tens == 1) {
            append(words, "mười");
        } else {
            append(words, DIGITS[tens] + " mươi");
        }
        if (units == 1 && tens > 1) {
            append(words, "mốt");
        } else if (units == 5 && tens > 0) {
            append(words, "lăm");
        } else if (units > 0) {
            append(words, DIGITS[units]);
        }
        return words.toString();
    }

    private static void append(StringBuilder words, String word) {
        if (words.length() > 0) {
            words.append(' ');
        }
        words.append(word);
    }
}
