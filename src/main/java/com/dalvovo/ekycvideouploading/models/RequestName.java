/*
 * Names four request kinds, each holding a string equal to its constant name, which toString
 * returns.
 */
package com.dalvovo.ekycvideouploading.models;

public enum RequestName {
    SELFIE("SELFIE"),
    FRONT_ID_CARD("FRONT_ID_CARD"),
    BACK_ID_CARD("BACK_ID_CARD"),
    PERSONAL_INFO("PERSONAL_INFO");

    private String value;

    RequestName(String value) {
        this.value = value;
    }

    /**
     * Searches IdCardType, not this enum: "passport" returns PASSPORT, while "selfie" returns
     * null.
     */
    public static IdCardType toValue(String value) {
        if (value == null || value.trim().isEmpty())
            return null;
        for (IdCardType type : IdCardType.values()) {
            if (type.toString().equalsIgnoreCase(value)) {
                return type;
            }
        }

        return null;
    }
    public String toString() {
        return value;
    }
}
