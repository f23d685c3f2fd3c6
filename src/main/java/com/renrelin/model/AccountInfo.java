/*
 * Read-only holder for an account entry: values are set through the five-argument constructor and
 * read through getters.
 */
package com.renrelin.model;

public class AccountInfo {

    private String id;
    private String title;
    private String content;
    private boolean active;
    private long timestamp;

    public AccountInfo() {
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }


    /**
     * Stores id, title, content, and the date argument as timestamp.
     */
    public AccountInfo(String id, String title, String content, String url, long date) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.timestamp = date;
    }
}
