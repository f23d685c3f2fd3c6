/*
 * Holds a card account's name, number and prepaid flag, and converts lists of them to and from
 * JSON text. parseList reads a JSON array and formats each number through CardNumberFormatter.
 * toJsonString writes the array back but strips each number down to digits and '+'. So the text
 * written out carries the raw number, not the formatted form that was read in.
 */
package com.renrelin.cardlist;

import com.renrelin.card.CardNumberFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardAccount {
    protected String name;
    protected String number;
    protected boolean prepaid;

    public CardAccount(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public CardAccount() {

    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

    public boolean isPrepaid() {
        return prepaid;
    }

    @Override
    public String toString() {
        return number + " " + name;
    }

    /**
     * Returns whatever was parsed before a failure, because any exception (malformed JSON or a
     * missing key) is swallowed. A bad third element yields a list with the first two accounts,
     * and an empty array yields an empty list.
     */
    public static List<CardAccount> parseList(String json) {
        List<CardAccount> result = new ArrayList<>();
        try {
            JSONArray json1 = new JSONArray(json);
            for (int i = 0; i < json1.length(); i++) {
                // The no-argument constructor leaves prepaid false until setPrepaid runs, so every
                // key must be read before the account is added.
                CardAccount account = new CardAccount();
                JSONObject item = json1.getJSONObject(i);
                account.setName(item.getString("name"));
                account.setNumber(CardNumberFormatter.formatCardNumber(item.getString("number")));
                account.setPrepaid(item.getBoolean("prepaid"));
                result.add(account);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public CardAccount(String name, String number, boolean prepaid) {

        this.name = name;
        this.number = number;
        this.prepaid = prepaid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPrepaid(boolean prepaid) {
        this.prepaid = prepaid;
    }

    public static String toJsonString(List<CardAccount> list) {
        StringBuilder s = new StringBuilder("[");
        for (CardAccount card :
                list) {
            // Keys are unquoted and values single-quoted, which org.json's parser accepts; a
            // backslash or quote in the name is escaped so it cannot end the value. The
            // number keeps only digits and '+', undoing the formatting, e.g. "1234 5678" becomes
            // "12345678".
            s.append("{name:'").append(String.valueOf(card.getName()).replace("\\", "\\\\").replace("'", "\\'")).append("', number:'")
                    .append(card.getNumber().replaceAll("[^\\d+]", "")).append("', prepaid: ").append(card.isPrepaid())
                    .append("},");
        }
        // Drops the comma after the last object; an empty list has no trailing comma, so the
        // result is "[]".
        if (list.size() > 0) {
            s.deleteCharAt(s.length() - 1);
        }

        return s.append("]").toString();
    }
}
