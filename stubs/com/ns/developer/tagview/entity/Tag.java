// Stand-in for the tag view library's Tag (com.ns.developer.tagview), which is not served here:
// one tag, an id chosen by the caller and the text shown.
package com.ns.developer.tagview.entity;

public class Tag {
    private final int id;
    private final String text;

    public Tag(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
