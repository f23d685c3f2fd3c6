package com.brarador.qr;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a merchant QR text in the EMVCo tag-length-value form: each entry is a two-digit tag, a
 * two-digit length and that many characters of value, and the text starts with the payload format
 * indicator (tag 00). The String fields marked with TlvField are filled by reflection: a tag is
 * looked up among the top-level entries first, then inside the additional data template (tag 62).
 * Values are taken whole: maxLength is not applied, since cutting an account number or amount
 * would change the payment. The marked fields of each class are found once and kept.
 */
public class PayloadCache {
    private static final String FORMAT_INDICATOR = "00";
    private static final String ADDITIONAL_DATA = "62";

    private static PayloadCache instance;

    private final Map<Class<?>, List<Field>> fieldsByClass = new HashMap<>();

    public static synchronized PayloadCache getInstance() {
        if (instance == null) {
            instance = new PayloadCache();
        }
        return instance;
    }

    /**
     * Fills target from raw and returns it, or returns null when raw is not in the TLV form, so
     * the caller can try another form.
     */
    public Object parse(String raw, Object target) {
        if (raw == null || target == null) {
            return null;
        }
        Map<String, String> entries = readEntries(raw.trim());
        if (entries == null || !entries.containsKey(FORMAT_INDICATOR)) {
            return null;
        }
        Map<String, String> additional = null;
        if (entries.containsKey(ADDITIONAL_DATA)) {
            additional = readEntries(entries.get(ADDITIONAL_DATA));
        }
        try {
            for (Field field : markedFields(target.getClass())) {
                TlvField tlv = field.getAnnotation(TlvField.class);
                String value = entries.get(tlv.tag());
                if (value == null && additional != null) {
                    value = additional.get(tlv.tag());
                }
                if (value == null) {
                    continue;
                }
                field.set(target, value);
            }
        } catch (IllegalAccessException e) {
            return null;
        }
        return target;
    }

    private synchronized List<Field> markedFields(Class<?> type) {
        List<Field> fields = fieldsByClass.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(TlvField.class) && field.getType() == String.class) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            fieldsByClass.put(type, fields);
        }
        return fields;
    }

    /**
     * Splits text into its entries, tag to value, keeping the first of a repeated tag. Returns
     * null when text is empty or is not a whole sequence of well-formed entries.
     */
    static Map<String, String> readEntries(String text) {
        Map<String, String> entries = new LinkedHashMap<>();
        int pos = 0;
        while (pos < text.length()) {
            if (pos + 4 > text.length()) {
                return null;
            }
            String tag = text.substring(pos, pos + 2);
            String length = text.substring(pos + 2, pos + 4);
            if (!isDigits(tag) || !isDigits(length)) {
                return null;
            }
            int end = pos + 4 + Integer.parseInt(length);
            if (end > text.length()) {
                return null;
            }
            if (!entries.containsKey(tag)) {
                entries.put(tag, text.substring(pos + 4, end));
            }
            pos = end;
        }
        return entries.isEmpty() ? null : entries;
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
