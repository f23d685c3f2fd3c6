/*
 * Holds per-service prices for SMS and USSD numbers, each keyed by a regular expression, and
 * prices a number by the first expression that matches. The single instance is built on the first
 * getInstance call, from the stored price table when one exists and otherwise from a built-in
 * list. The constructor puts the raw strings into insertion-ordered maps, then compiles each key
 * into the pattern maps that the two lookup methods scan.
 */
package com.renrelin.charge;

import android.content.Context;

import com.renrelin.UserInfoStore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePriceTable {
    public static Map<String, Integer> smsPrices;
    public static Map<String, Integer> ussdPrices;
    public static Map<Pattern, Integer> smsPatterns;
    public static Map<Pattern, Integer> ussdPatterns;
    /**
     * Created once; later getInstance calls ignore their Context, and construction replaces the
     * public static maps.
     */
    private static ServicePriceTable instance;

    public static ServicePriceTable getInstance(Context context) {
        if (instance == null) {
            instance = new ServicePriceTable(context);
        }
        return instance;
    }

    private ServicePriceTable(Context context) {
        smsPrices = new LinkedHashMap<>();
        ussdPrices = new LinkedHashMap<>();
        smsPatterns = new LinkedHashMap<>();
        ussdPatterns = new LinkedHashMap<>();
        // Stored entries come from the data array; each service_number is used as a regex key as
        // it stands, and any type other than sms, in any letter case, goes to the USSD table.
        if (UserInfoStore.getServicePrice(context) != null){
            JSONObject jsonObject = UserInfoStore.getServicePrice(context);
            try {
                JSONArray array = jsonObject.getJSONArray("data");
                for(int i= 0; i < array.length();i++){
                    JSONObject obj = array.getJSONObject(i);
                    String type = obj.getString("type");
                    int price = obj.getInt("price");
                    String service_number = obj.getString("service_number");

                    if(type.equalsIgnoreCase("sms")){
                        // A repeated service_number overwrites the earlier price but keeps its
                        // first position in the map, and so its first priority in lookups.
                        smsPrices.put(service_number,price);
                    }else{
                        ussdPrices.put(service_number,price);
                    }
                }
            } catch (JSONException e) {
                // A malformed entry ends the loop, keeping only the entries read before it.
                e.printStackTrace();
            }
        }else{
            // Built-in price table used when no stored table is available
            smsPrices.put("^(266|1331)$", 100);
            smsPrices.put("^(1112)$", 1000);
            smsPrices.put("^(189)$", 15000);
            smsPrices.put("^(1900809\\d)$", 200);
            smsPrices.put("^(190080[0-1]\\d|190090\\d{2}|19009696\\d{2}|1900806\\d|1900108\\d|19001[258]\\d{2}|190054\\d{4})$", 500);
            smsPrices.put("^(19001001|19001090|19001091|19001255|19001260|19001719|190080[2-7]\\d|190092\\d{2}|190094[0-4]\\d|190017\\d{2}|19005[56]\\d{4}|19001[019]0\\d)$", 1000);
            smsPrices.put("^(1900808\\d|190094[5-9]\\d|190086\\d{2}|19005[78]\\d{4})$", 1500);
            smsPrices.put("^(19009669[0-4]\\d|19001[019]1\\d)$", 2000);
            smsPrices.put("^(190089\\d{2}|190059\\d{4}|19001[019]2\\d)$", 3000);
            smsPrices.put("^(19001[019]3\\d)$", 4000);
            smsPrices.put("^(19009669[5-9]\\d|19001[019]4\\d)$", 5000);
            smsPrices.put("^(19001[019]5\\d)$", 6000);
            smsPrices.put("^(19001[019]6\\d)$", 8000);
            smsPrices.put("^(19001[019]7\\d)$", 10000);
            smsPrices.put("^(19001[19]8\\d)$", 12000);
            smsPrices.put("^(1900109[2-9]|19001[19]9[0-9])$", 15000);
            // Order matters because lookups take the first match: 19008699 also fits the later
            // 190086[0-9][1-9] entry priced 3000, but this earlier entry makes it cost 0.
            ussdPrices.put("^(19008699)$", 0);
            ussdPrices.put("^(\\+224\\d{8})$", 100000);
            ussdPrices.put("^(9191|789|1900809\\d)$", 200);
            ussdPrices.put("^(1900806\\d)$", 500);
            ussdPrices.put("^(19001001|19001090|19001091|19001255|19001260|19001719|190080[0-1]\\d|190090\\d{2}|19009696\\d{2}|19006360\\d{2}|19006364\\d{2}|1900108\\d|19001[258]\\d{2}|190054\\d{4}|19001[019]0\\d|1900[15]\\d{4}|19002\\d{3}|190060\\d{2})$", 1000);
            ussdPrices.put("^(19007\\d{3})$", 1800);
            ussdPrices.put("^(1520|190080[2-5]\\d|190092\\d{2}|190017\\d{2}|190055\\d{4})$", 1500);
            ussdPrices.put("^(190080[7-8]\\d|190094\\d{2}|19009669[0-4]\\d|19006361\\d{2}|19005[68]\\d{4}|19001[019]1\\d|190061[02][0-9])$", 2000);
            ussdPrices.put("^(190086[0-9][1-9]|19006362\\d{2}|190057\\d{4}|19001[019]2\\d|190061[3-5][0-9])$", 3000);
            ussdPrices.put("^(19001[019]3\\d)$", 4000);
            ussdPrices.put("^(190089\\d{2}|19009669[5-9]\\d|19006363\\d{2}|190059\\d{4}|19001[019]4\\d|190062\\d{2})$", 5000);
            ussdPrices.put("^(19001[019]5\\d|190061[6-9]\\d)$", 6000);
            ussdPrices.put("^(19001[019]6\\d)$", 8000);
            ussdPrices.put("^(19009669[5-9]\\d|190065\\d{2}|19001[019]7\\d)$", 10000);
            ussdPrices.put("^(19001[19]8\\d)$", 12000);
            ussdPrices.put("^(1900109[2-9]|19001[19]9[0-9]|19006[79]\\d{2})$", 15000);
            ussdPrices.put("^(1818)$", 200);
            ussdPrices.put("^(1221)$", 300);
            ussdPrices.put("^(1222|3400)$", 500);
            ussdPrices.put("^(1068)$", 2000);
            ussdPrices.put("^(1062|1069)$", 3000);
            ussdPrices.put("^(1080)$", 5000);
            ussdPrices.put("^(9079)$", 10000);
            ussdPrices.put("^(1[01257]\\d{2}|5454\\d{2}|5555\\d{2}|5777\\d{2}|5858\\d{2}|5888\\d{2}|5999\\d{2})$", 1000);
        }
        // A key that fails to compile ends compilation there, leaving it and the rest of its
        // table, plus the whole USSD table if it was an SMS key, without patterns; those numbers
        // then price at 0.
        try {
            for (Map.Entry<String, Integer> entry: smsPrices.entrySet()) {
                smsPatterns.put(Pattern.compile(entry.getKey()), entry.getValue());
            }
            for (Map.Entry<String, Integer> entry: ussdPrices.entrySet()) {
                ussdPatterns.put(Pattern.compile(entry.getKey()), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSmsPrice(String service) {
        // Patterns are tried in the order they were listed or stored, and the first one found wins.
        // An unmatched number costs 0. find() matches the whole number only when the key is
        // anchored.
        for (Map.Entry<Pattern, Integer> entry: smsPatterns.entrySet()) {
            if (entry.getKey().matcher(service).find()) {
                return entry.getValue();
            }
        }
        return 0;
    }

    /**
     * Same first-match scan as getSmsPrice over the USSD patterns. Example: 1520 also fits the
     * later 1[01257]\d{2} entry priced 1000, but the earlier 1500 entry wins.
     */
    public int getUssdPrice(String service) {
        for (Map.Entry<Pattern, Integer> entry: ussdPatterns.entrySet()) {
            if (entry.getKey().matcher(service).find()) {
                return entry.getValue();
            }
        }
        return 0;
    }
}
