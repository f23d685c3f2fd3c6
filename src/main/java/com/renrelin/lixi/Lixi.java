/*
 * Holds one lixi as read from a server JSON object: sender display name, content, wish, token,
 * avatar, sender and receiver ids, theme id, open count and amount. The JSON constructor fills
 * these through AppUtils key lookups, and the getters feed the screens that show it. setOpenCount
 * lets a caller change the open count locally.
 */
package com.renrelin.lixi;

import com.renrelin.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Every stored field is a String or int, so instances can be written with Java serialization.
 */
public class Lixi implements Serializable{
    /**
     * Type value that CreateLixiFragment passes to ApiService.createLixi.
     */
    public static String TYPE_PERSONAL = "PERSONAL";

    String displayName;
    String content;
    String wish;
    String token;
    String avatar;

    /**
     * Changes only this object; OpenAndViewLixi sets 1 after a successful open.
     */
    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }

    int fromUser;
    int toUser;
    int theme;
    int openCount;
    public String getContent() {
        return content;
    }

    public String getWish() {
        return wish;
    }

    public int getFromUser() {
        return fromUser;
    }

    public int getOpenCount() {
        return openCount;
    }

    public int getTheme() {
        return theme;
    }

    public int getToUser() {
        return toUser;
    }

    public String getToken() {
        return token;
    }

    public String getDisplayName() {
        return displayName;
    }

    int amount;

    Lixi(){}

    /**
     * Maps each snake_case key to its field, e.g. "open_count" to openCount and "from_user" to
     * fromUser. What a missing key yields depends on the AppUtils helpers.
     */
    Lixi(JSONObject jsonObject){
        displayName = AppUtils.getJsonValueString("display_name",jsonObject);
        content = AppUtils.getJsonValueString("content",jsonObject);
        String type = AppUtils.getJsonValueString("type",jsonObject);
        wish = AppUtils.getJsonValueString("wish",jsonObject);
        String replyContent = AppUtils.getJsonValueString("reply_content",jsonObject);
        token = AppUtils.getJsonValueString("token",jsonObject);
        avatar = AppUtils.getJsonValueString("avatar",jsonObject);
        int id = AppUtils.getJsonIntByKey("id",jsonObject);
        fromUser = AppUtils.getJsonIntByKey("from_user",jsonObject);
        toUser = AppUtils.getJsonIntByKey("to_user",jsonObject);
        theme = AppUtils.getJsonIntByKey("theme",jsonObject);
        openCount = AppUtils.getJsonIntByKey("open_count",jsonObject);
        int remain = AppUtils.getJsonIntByKey("remain",jsonObject);
        int openTime = AppUtils.getJsonIntByKey("open_time",jsonObject);
        amount = AppUtils.getJsonIntByKey("amount",jsonObject);
        int refLixi = AppUtils.getJsonIntByKey("ref_lixi",jsonObject);
        int createTime = AppUtils.getJsonIntByKey("create_time",jsonObject);
        int status = AppUtils.getJsonIntByKey("status",jsonObject);
        int originLixiId = AppUtils.getJsonIntByKey("origin_lixi_id",jsonObject);

    }

    public int getAmount() {
        return amount;
    }
}
