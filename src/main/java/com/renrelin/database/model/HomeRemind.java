/*
 * Holds a reminder's id, title, content, highlight, button, link, background and expiry time,
 * loaded from a JSON object, written back to JSON or moved as a Parcelable. populateFromJson and
 * toJson use the same key names, including "expired_time", so JSON from toJson parses back into
 * the same values. toString gives a single-line labelled dump of the same fields and is not JSON.
 */
package com.renrelin.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HomeRemind implements Parcelable {
    private String id;
    private String title;
    private String content;
    private String highlight;
    private String button;
    private String link;
    private String background;
    private long expiredTime;

    private void populateFromJson(JSONObject json) {
        // optString gives an empty string and optLong gives 0 for absent keys, so a partial object
        // still builds.
        this.id                  = json.optString("id");
        this.title               = json.optString("title");
        this.content             = json.optString("content");
        this.highlight           = json.optString("highlight");
        this.button              = json.optString("button");
        this.link                = json.optString("link");
        this.background          = json.optString("background");
        this.expiredTime         = json.optLong("expired_time");


    }

    public String getBackground() {
        return background;
    }

    public String getButton() {
        return button;
    }

    public String getContent() {
        return content;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getHighlight() {
        return highlight;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Any exception while building returns an empty string rather than partial JSON; a null field
     * is left out, since put with a null value removes the key, and it reads back as an empty
     * string.
     */
    public String toJson() {
        JSONObject dataItem = new JSONObject();
        try {
            dataItem.put("id",              this.id);
            dataItem.put("title",           this.title);
            dataItem.put("content",         this.content);
            dataItem.put("highlight",       this.highlight);
            dataItem.put("button",          this.button);
            dataItem.put("link",            this.link);
            dataItem.put("background",      this.background);
            dataItem.put("expired_time",    this.expiredTime);

        } catch (Exception e) {

            e.printStackTrace();
            return "";
        }
        return dataItem.toString();
    }

    @Override
    public String toString() {
        // Joins every field with a label; null fields print as "null".
        String strBuilder = "Home Remind id: " + id +
                " title: " + title +
                " content: " + content +
                " highLight: " + highlight +
                " button: " + button +
                " link: " + link +
                " background: " + background +
                " expired: " + expiredTime;

        return strBuilder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order id, title, content, highlight, button, link, background, expiredTime must
        // match the private parcel constructor exactly.
        parcel.writeString(this.id);
        parcel.writeString(this.title);
        parcel.writeString(this.content);
        parcel.writeString(this.highlight);
        parcel.writeString(this.button);
        parcel.writeString(this.link);
        parcel.writeString(this.background);
        parcel.writeLong(this.expiredTime);

    }

    public HomeRemind() {

    }

    public HomeRemind(JSONObject jsonObject) {
        populateFromJson(jsonObject);
    }

    private HomeRemind(Parcel parcel) {
        this.id = parcel.readString();
        this.title = parcel.readString();
        this.content = parcel.readString();
        this.highlight = parcel.readString();
        this.button = parcel.readString();
        this.link = parcel.readString();
        this.background = parcel.readString();
        this.expiredTime = parcel.readLong();
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel through the private
     * constructor.
     */
    public static final Creator<HomeRemind> CREATOR = new Creator<HomeRemind>() {
        @Override
        public HomeRemind createFromParcel(Parcel parcel) {
            return new HomeRemind(parcel);
        }

        @Override
        public HomeRemind[] newArray(int i) {
            return new HomeRemind[i];
        }
    };
}
