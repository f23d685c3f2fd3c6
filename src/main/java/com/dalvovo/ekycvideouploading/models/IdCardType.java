/*
 * Lists the three ID card kinds, each holding a string equal to its constant name, which toString
 * returns and toValue matches against.
 */
package com.dalvovo.ekycvideouploading.models;

/**
 * <p><b>Description:</b></p> define information type of Id card.
 */
public enum IdCardType {
    CCCD("CCCD"),
    CMTQD("CMTQD"),
    PASSPORT("PASSPORT");

    private String value;

    IdCardType(String value) {
        this.value = value;
    }

    /**
     * Blank input gives null. Matching ignores case but not spaces, so " cccd " gives null.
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
