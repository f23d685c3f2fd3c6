/*
 * Groups shared text helpers behind one lazily created instance. These are a Gson configured for
 * underscore field names, Vietnamese accent stripping, a map from accented letters to Telex keys,
 * digit grouping with a configurable separator mode, and cached typefaces loaded from assets.
 * AmountTextWatcher uses formatWithCurrency for amount fields, and PatternTextWatcher uses
 * removeAccents and mapLastCharacter to turn rejected accented input into plain letters. Lazy
 * fields (gson, charMap, unmappedPattern and the typefaces) are built on first use and then
 * reused.
 */
package com.brarador.qr.text;

import android.content.Context;
import android.graphics.Typeface;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountFormatter {
    private Pattern unmappedPattern;
    private HashMap<String, String> charMap;
    private String separatorMode;
    private Gson gson;
    private Typeface boldFont, italicFont, normalFont, lightFont;
    public static int SMALL_TEXT_SIZE = 11;
    public static int LARGE_TEXT_SIZE = 12;
    public String logTag = "QR_TAG";
    private static AmountFormatter instance;

    /**
     * Created on the first call and reused by every later call.
     */
    public static AmountFormatter getInstance() {
        if (instance == null) {
            instance = new AmountFormatter();
        }
        return instance;
    }

    public Gson getGson() {
        if (gson == null) {
            GsonBuilder b = new GsonBuilder();
            // Maps camelCase Java fields to lower_case_with_underscores JSON keys, e.g.
            // amountTotal to amount_total.
            b.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            gson = b.create();
        }
        return gson;
    }

    /**
     * Replaces each listed accented vowel and Đ/đ with its base letter, one regex alternation per
     * group with capitals first; any other character passes through unchanged.
     */
    String removeAccents(String word) {
        // replace Đ
        word = word.replaceAll("Đ", "D");
        // replace nhóm chữ Ỳ,Ý,Ỵ,Ỷ,Ỹ
        word = word.replaceAll("Ỳ|Ý|Ỵ|Ỷ|Ỹ", "Y");
        // replace nhóm chữ Ù,Ú,Ụ,Ủ,Ũ,Ư,Ừ,Ứ,Ự,Ử,Ữ
        word = word.replaceAll("Ù|Ú|Ụ|Ủ|Ũ|Ư|Ừ|Ứ|Ự|Ử|Ữ", "U");
        // replace nhóm chữ Ò,Ó,Ọ,Ỏ,Õ,Ô,Ồ,Ố,Ộ,Ổ,Ỗ,Ơ,Ờ,Ớ,Ợ,Ở,Ỡ
        word = word.replaceAll("Ò|Ó|Ọ|Ỏ|Õ|Ô|Ồ|Ố|Ộ|Ổ|Ỗ|Ơ|Ờ|Ớ|Ợ|Ở|Ỡ", "O");
        // replace nhóm chữ Ì, Í, Ị, Ỉ, Ĩ
        word = word.replaceAll("Ì|Í|Ị|Ỉ|Ĩ", "I");
        // replace nhóm chữ É, È, Ẻ, Ẽ, Ẹ, Ê, Ề, Ế, Ệ, Ể, Ễ
        word = word.replaceAll("È|É|Ẹ|Ẻ|Ẽ|Ê|Ề|Ế|Ệ|Ể|Ễ", "E");
        // replace nhóm chữ À,Á,Ạ,Ả,Ã,Â,Ầ,Ấ,Ậ,Ẩ,Ẫ,Ă ,Ằ,Ắ,Ặ,Ẳ,Ẵ
        word = word.replaceAll("À|Á|Ạ|Ả|Ã|Â|Ầ|Ấ|Ậ|Ẩ|Ẫ|Ă|Ằ|Ắ|Ặ|Ẳ|Ẵ", "A");
        // replace nhóm chữ à,á,ạ,ả,ã,â,ầ,ấ,ậ,ẩ,ẫ,ă,ằ,ắ,ặ,ẳ,ẵ
        word = word.replaceAll("a\u0300|á|ả|ạ|â|ă|à|á|ạ|ả|ã|â|ầ|ấ|ậ|ẩ|ẫ|ă|ằ|ắ|ặ|ẳ|ẵ", "a");
        // replace nhom chữ: é,è,ẻ,ẽ,ẹ,ê,ế,ề,ệ,ể,ễ
        word = word.replaceAll("é|è|ẻ|ẽ|ẹ|ê|è|é|ẹ|ẻ|ẽ|ê|ề|ế|ệ|ể|ễ", "e");
        // replace nhóm chữ: ì,í,ị,ỉ,ĩ
        word = word.replaceAll("ì|í|ị|ỉ|ĩ", "i");
        // replace nhóm chữ: ò,ó,ọ,ỏ,õ,ô,ồ,ố,ộ,ổ,ỗ,ơ,ờ,ớ,ợ,ở,ỡ
        word = word.replaceAll("ò|ó|ọ|ỏ|õ|ô|ồ|ố|ộ|ổ|ỗ|ơ|ờ|ớ|ợ|ở|ỡ", "o");
        // replace nhóm chữ: ù,ú,ụ,ủ,ũ,ư,ừ,ứ,ự,ử,ữ
        word = word.replaceAll("ù|ú|ụ|ủ|ũ|ư|ừ|ứ|ự|ử|ữ", "u");
        // replace nhóm chữ: ỳ,ý,ỵ,ỷ,ỹ
        word = word.replaceAll("ỳ|ý|ỵ|ỷ|ỹ", "y");
        // replace kép: đ
        word = word.replaceAll("đ", "d");
        return word;
    }

    /**
     * Returns the Telex key for the last character outside letters, whitespace and the listed
     * symbols, e.g. "cá" matches "á" and yields "s". When there is no such character, or it has no
     * map entry, it returns the word with a leading space, which PatternTextWatcher reads as no
     * mapping. So "abc" gives " abc", and "a1" gives " a1" because digits also match.
     */
    String mapLastCharacter(String word) {
        initCharMap();
        if (unmappedPattern == null)
            unmappedPattern = Pattern.compile("([^(a-zA-Z|\\s)|@#$%^&*!\\/\\\\])");

        Matcher matcher = unmappedPattern.matcher(word);
        String r = "";
        // The loop keeps only the last match.
        while (matcher.find()) {
            r = matcher.group();
        }
        if (!r.isEmpty() && charMap.containsKey(r))
            r = charMap.get(r);
        else
            r = " " + word;

        return r;
    }


    public void setSeparatorMode(String c) {
        this.separatorMode = c;
    }

    String formatWithCurrency(String str) {
        str = formatAmount(str);
        return str + " VND";
    }

    public String formatAmount(String str) {
        try {
            String a = ",", b = ".";
            // Mode "2" swaps the roles, making "." the decimal separator and "," the grouping one.
            // Any other value, including null, uses "," for decimals and "." for grouping.
            if ("2".equalsIgnoreCase(separatorMode)) {
                a = ".";
                b = ",";
            }
            String[] t = str.split(Pattern.quote(a));
            // With no decimal part, it strips everything but digits and minus, then inserts the
            // grouping separator before each full group of three counted from the right, e.g.
            // "1234567" becomes "1.234.567" by default. A trailing separator, as in "1234,",
            // splits into one part, so it is dropped.
            if (t.length < 2) {
                return str.replaceAll("[^\\d-]", "").replaceAll("\\B(?=(\\d{3})+(?!\\d))", b);
            } else {
                // Only the integer part is grouped and the text after the separator is kept as
                // typed, e.g. "12345,67" becomes "12.345,67".
                return t[0].replaceAll("[^\\d-]", "").replaceAll("\\B(?=(\\d{3})+(?!\\d))", b) + a + t[1];
            }
        } catch (Exception e) {
        }
        // Reached only after an exception, e.g. for null input, which is then returned unchanged.
        return str;
    }

    public Typeface getTypeface(int style, Context context) {
        // Styles 3, 2 and 1 load into lightFont, boldFont and italicFont, and any other value
        // loads normalFont. Each is created once per instance and cached, so the first call for a
        // style needs a context whose assets hold that font.
        if (style == 3) {
            if (lightFont == null)
                lightFont = Typeface.createFromAsset(context.getAssets(), "Fontl.ttf");
            return lightFont;
        } else if (style == 2) {
            if (boldFont == null)
                boldFont = Typeface.createFromAsset(context.getAssets(), "Fontb.ttf");
            return boldFont;
        } else if (style == 1) {
            if (italicFont == null)
                italicFont = Typeface.createFromAsset(context.getAssets(), "Fonti.ttf");
            return italicFont;
        } else {
            if (normalFont == null)
                normalFont = Typeface.createFromAsset(context.getAssets(), "Fontn.ttf");
            return normalFont;
        }
    }

    // maps an accented letter to the Telex key that produces its mark
    private void initCharMap() {
        if (charMap == null) {
            charMap = new HashMap<String, String>();
            charMap.put("Ê", "E");
            charMap.put("É", "S");
            charMap.put("È", "F");
            charMap.put("Ẹ", "J");
            charMap.put("Ẻ", "R");
            charMap.put("Ẽ", "X");
            charMap.put("Ý", "S");
            charMap.put("Ỳ", "F");
            charMap.put("Ỵ", "J");
            charMap.put("Ỷ", "R");
            charMap.put("Ỹ", "X");
            charMap.put("Ư", "W");
            charMap.put("Ú", "S");
            charMap.put("Ù", "F");
            charMap.put("Ụ", "J");
            charMap.put("Ủ", "R");
            charMap.put("Ũ", "X");
            charMap.put("Ô", "O");
            charMap.put("Ơ", "W");
            charMap.put("Ó", "S");
            charMap.put("Ò", "F");
            charMap.put("Ọ", "J");
            charMap.put("Ỏ", "R");
            charMap.put("Õ", "X");
            charMap.put("Ư" + "Ơ", "W");
            charMap.put("Â", "A");
            charMap.put("Á", "S");
            charMap.put("À", "F");
            charMap.put("Ạ", "J");
            charMap.put("Ả", "R");
            charMap.put("Ã", "X");
            charMap.put("Í", "S");
            charMap.put("Ì", "F");
            charMap.put("Ị", "J");
            charMap.put("Ỉ", "R");
            charMap.put("Ĩ", "X");
            charMap.put("ê", "e");
            charMap.put("é", "s");
            charMap.put("è", "f");
            charMap.put("ẹ", "j");
            charMap.put("ẻ", "r");
            charMap.put("ẽ", "x");
            charMap.put("ý", "s");
            charMap.put("ỳ", "f");
            charMap.put("ỵ", "j");
            charMap.put("ỷ", "r");
            charMap.put("ỹ", "x");
            charMap.put("ư", "w");
            charMap.put("ú", "s");
            charMap.put("ù", "f");
            charMap.put("ụ", "j");
            charMap.put("ủ", "r");
            charMap.put("ũ", "x");
            charMap.put("ô", "o");
            charMap.put("ơ", "w");
            charMap.put("ó", "s");
            charMap.put("ò", "f");
            charMap.put("ọ", "j");
            charMap.put("ỏ", "r");
            charMap.put("õ", "x");
            charMap.put("ư" + "ơ", "w");
            charMap.put("â", "a");
            charMap.put("ă", "w");
            charMap.put("á", "s");
            charMap.put("à", "f");
            charMap.put("ạ", "j");
            charMap.put("ả", "r");
            charMap.put("ã", "x");
            charMap.put("í", "s");
            charMap.put("ì", "f");
            charMap.put("ị", "j");
            charMap.put("ỉ", "r");
            charMap.put("ĩ", "x");
        }
    }
}
