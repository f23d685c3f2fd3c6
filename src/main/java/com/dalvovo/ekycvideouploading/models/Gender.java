package com.dalvovo.ekycvideouploading.models;

/**
 * <p><b>Description:</b></p> gender as read from the ID card and sent back on confirmation; the
 * string value is the one used on the wire.
 */
public enum Gender {
    MALE("MALE"),
    FEMALE("FEMALE");

    private String value;

    Gender(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
