/*
 * Holds the emergency settings (contacts, message text and two flags) and rebuilds them from a
 * JSON string kept in SharedPreferences. load returns null when nothing is stored, otherwise a
 * fresh instance filled by parseJson; each field keeps its default until parsing overwrites it.
 */
package com.renrelin.helpme;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrelin.cardlist.CardAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpConfig
{
    List<CardAccount> contacts = new ArrayList<>();
    String message = "Tôi đang gặp tình huống khẩn cấp, cần sự giúp đỡ";
    boolean postFacebook = true;
    boolean call = true;

    public HelpConfig() {}

    public List<CardAccount> getContacts()
    {
        return contacts;
    }

    public boolean isCall()
    {
        return call;
    }

    public boolean isPostFacebook()
    {
        return postFacebook;
    }

    public static HelpConfig load(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("com.renrelin.helpme", Context.MODE_PRIVATE);
        String configJson = pref.getString("help", "");
        // An absent key yields the empty default, which is the only case that produces null.
        if (configJson.equals(""))
            return null;

        HelpConfig config = new HelpConfig();
        config.parseJson(configJson);

        return config;
    }

    /**
     * Keys are read in order, so on a JSONException the fields set before the failure stay; e.g. a
     * string without "call" keeps the parsed contacts, message and postFacebook but leaves call at
     * its default true.
     */
    public void parseJson(String configJson)
    {
        try
        {
            JSONObject rootObj = new JSONObject(configJson);

            JSONArray contactsArr = rootObj.getJSONArray("contacts");

            for (int i = 0; i < contactsArr.length(); i++)
            {
                JSONObject obj = contactsArr.getJSONObject(i);
                CardAccount contact = new CardAccount(obj.getString("name"), obj.getString("number"));
                contacts.add(contact);
            }

            message = rootObj.getString("message");
            postFacebook = rootObj.getBoolean("postFacebook");
            call = rootObj.getBoolean("call");

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
