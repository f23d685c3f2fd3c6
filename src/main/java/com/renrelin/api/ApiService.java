/*
 * Builds and queues HTTP calls from the wallet app to its own API and to a carrier portal, using
 * Volley JSON requests. Endpoint methods put together a relative path or query string, an apptoken
 * header read from the current account and, for POSTs, a parameter map. They pass these to a small
 * set of transport helpers: postApi, getApiJson, getApiCached, getApiWithHeaders,
 * getApiCustomHeaders, getApiPlainRequest, getApi, getApiRequest, getUrl and postUrl. Each helper
 * prefixes apiBase() unless it is given a full URL, sends success to the callback's handleResult
 * and any Volley error to onClose, and adds the request to the application's shared queue under
 * requestTag. checkSession inspects a result and logs the user out when its code is LOGIN_FAIL.
 */
package com.renrelin.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.renrelin.ApplicationController;
import com.renrelin.User;
import com.renrelin.UserInfoStore;
import com.renrelin.card.CardRequest;
import com.renrelin.data.DataPackage;
import com.renrelin.notify.GcmManager;
import com.renrelin.transfer_money.ProvinceSearchModel;
import com.renrelin.transfer_money.Transfer_item;
import com.renrelin.utils.AppUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiService{

    /**
     * Tag passed to ApplicationController.addToRequestQueue with every request this class builds,
     * so all of them share one tag in the application queue.
     */
    static String requestTag = "PAYPO_service";

    /** Base URL of the wallet API. The system property renrelin.api.base points the app elsewhere. */
    static String apiBase() {
        // The property is read on every call, so a value set at runtime applies to every request
        // built after it, and requests already queued keep their old URL.
        return System.getProperty("renrelin.api.base", "https://api.paywallet.example/api/");
    }

    /** Base URL of the carrier portal API. The system property renrelin.portal.base points it elsewhere. */
    static String portalBase() {
        return System.getProperty("renrelin.portal.base", "https://apivtp.vietteltelecom.vn:6768/apiv2.php/");
    }

    /**
     * Sends params as a JSON body by POST to apiBase() plus uri. The map is converted with new
     * JSONObject(params) when the request is built, so later changes to the map do not reach the
     * body. A null callback is allowed; the response or error is then dropped after the stack
     * trace is printed.
     */
    public static void postApi(Context context, String uri,  Map<String, Object> params, final Map<String, String> headers, final JsonCallback callback){
        String url = apiBase() + uri;
        // method 1 = POST
        Request<JSONObject> strReq = new JsonObjectRequest(1,
                url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // The boolean that handleResult returns is ignored here; the request is finished
                // either way.
                if(callback != null) callback.handleResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // onClose is the only failure signal the caller gets, with no error object or
                // status, so callers cannot tell a timeout from a server error.
                if(callback != null) callback.onClose();
                error.printStackTrace();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                // A null header map becomes an empty one, so such a request carries no apptoken
                // and no extra Content-Type.
                return headers == null ? new HashMap<String, String>() : headers;
            }
        };
        // timeout 120s, one retry
        strReq.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        // Adding to the queue returns at once; the result arrives later through the listeners
        // above.
        ApplicationController.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * GET through LongCacheJsonRequest with no body. Unlike getApiJson it returns the caller's
     * headers exactly as given, adds no Content-Type and keeps the request's default retry policy
     * instead of the 120 s one.
     */
    public static void getApiWithHeaders(Context context, String uri, final Map<String, String> headers,final JsonCallback callback){
        String url = apiBase() + uri;
        // method 0 = GET
        LongCacheJsonRequest strReq = new LongCacheJsonRequest(0,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if(callback != null) callback.handleResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) callback.onClose();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        ApplicationController.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * GET helper used by most token-based endpoints: the caller's header map plus a JSON
     * Content-Type, a 120 s timeout and one retry, sent as a plain JsonObjectRequest.
     */
    public static void getApiJson(Context context, String uri, final Map<String, String> headers,final JsonCallback callback){
        String url = apiBase() + uri;

        Request<JSONObject> strReq = new JsonObjectRequest(0,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if(callback != null) callback.handleResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) callback.onClose();
                error.printStackTrace();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                // Writes into the caller's own map each time Volley asks for headers, so the map
                // must not be null. Putting the same key again on a retry does not grow the map.
                headers.put("Content-Type","application/json; charset=utf-8");
                return headers;
            }
        };
        // With DefaultRetryPolicy the retry timeout grows by timeout times multiplier: the first
        // try waits 120000 ms, the retry 120000 + 120000 × 1.0 = 240000 ms, so onErrorResponse can
        // take about 360 s in the worst case.
        strReq.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        ApplicationController.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * POSTs to a full URL that is not prefixed with apiBase(). The body is null, so every value
     * has to already be in the query string, and null headers become an empty map.
     */
    public static void postUrl(Context context, String url, final Map<String, String> headers,final JsonCallback callback){
        JsonObjectRequest strReq = new JsonObjectRequest(1,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if(callback != null) callback.handleResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) callback.onClose();
                error.printStackTrace();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return headers == null ? new HashMap<String, String>() : headers;
            }
        };
        ApplicationController.getInstance().addToRequestQueue(strReq, requestTag);
    }

    //Get api no token
    public static void getApiRequest(Context context, String uri,final JsonCallback callback){
        String url = apiBase() + uri;
        // No getHeaders override, so the request carries no apptoken; it runs through
        // LongCacheJsonRequest with that class's default retry policy.
        LongCacheJsonRequest strReq = new LongCacheJsonRequest(0,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if(callback != null) callback.handleResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) callback.onClose();
                error.printStackTrace();
            }
        });
        ApplicationController.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * Plain GET to apiBase() plus uri with no headers and no retry override, built as an ordinary
     * JsonObjectRequest rather than one of the cache request classes.
     */
    public static void getApi(Context context, String uri,final JsonCallback callback){
        String url = apiBase() + uri;
        JsonObjectRequest strReq = new JsonObjectRequest(0,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if(callback != null) callback.handleResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) callback.onClose();
                error.printStackTrace();
            }
        });
        ApplicationController.getInstance().addToRequestQueue(strReq, requestTag);
    }
    /**
     * Like getApi but with a full URL; getCaptcha uses it to reach the portal host.
     */
    public static void getUrl(Context context, String url,final JsonCallback callback){
        JsonObjectRequest strReq = new JsonObjectRequest(0,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if(callback != null) callback.handleResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) callback.onClose();
                error.printStackTrace();
            }
        });
        ApplicationController.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * provider_id goes out as user_id and code as token. Neither is URL-encoded, so a code that
     * contains & or = would split the query.
     */
    public static void openLixi(Context context,String code, int provider_id, final JsonCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        ApiService.getApiJson(context, "lixi/open?user_id=" + provider_id + "&token=" + code, headers, callback);
    }

    /**
     * Authenticated GET of the lixi list, with no query parameters.
     */
    public static void getLixiList(Context context, final JsonCallback callback){
        Map<String, String > headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        ApiService.getApiJson(context, "lixi/list", headers, callback);
    }

    /**
     * The int status is sent as its decimal string, for example 1 becomes "1", in the POST body.
     */
    public static void setTransferServiceStatus(Context context,int status, final JsonCallback callback){
        Map<String, String > headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        Map<String , Object> params = new HashMap<>();
        params.put("status", String.valueOf(status));

        ApiService.postApi(context, "transfer-money/onoff-service", params, headers, callback);
    }

    //Update user info, password
    public static void updateInfo(Context context,String email, String address,String accountNumber, String note, final JsonCallback callback){
        Map<String, String > headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        // The address argument is sent under the key phone, accountNumber as old_password and note
        // as new_password, all to the same user/update-info endpoint that updateUserInfo uses.
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("phone", address);
        params.put("old_password", accountNumber);
        params.put("new_password", note);
        ApiService.postApi(context, "user/update-info", params, headers, callback);
    }

    /**
     * Posts the full profile to user/update-info. The int ids are sent as decimal strings, and
     * String.valueOf turns a null cAddress or address into the four-letter text "null" rather than
     * leaving it out.
     */
    public static void updateUserInfo(Context context, String name, String identificationNo, String identificationDate, String identificationPlace, String email, String birth, String gender, int cProvinceId, int cDistrictId, int cCommuneId, String cAddress, int provinceId, int districtId, int communeId, String address, final JsonCallback callback){
        Map<String, String > headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("identification_no", identificationNo);
        params.put("identification_date", identificationDate);
        params.put("identification_place", identificationPlace);
        params.put("email", email);
        params.put("birth", birth);
        params.put("gender", gender);
        params.put("c_province_id", String.valueOf(cProvinceId));
        params.put("c_district_id", String.valueOf(cDistrictId));
        params.put("c_commune_id", String.valueOf(cCommuneId));
        params.put("c_address", String.valueOf(cAddress));
        params.put("province_id", String.valueOf(provinceId));
        params.put("district_id", String.valueOf(districtId));
        params.put("commune_id", String.valueOf(communeId));
        params.put("address", String.valueOf(address));
        ApiService.postApi(context, "user/update-info", params, headers, callback);
    }

    /**
     * apptoken is added only when the account has one, so the link request can go out
     * unauthenticated. Arguments are placed by position: bankCode as account, idNumber as
     * issue_date, cardIssueDate as nationalId, mobileBankingNumber as bank_code.
     */
    public static void linkBankRequest(Context context, String bankCode, String name, String idNumber, String cardIssueDate, String mobileBankingNumber, final JsonCallback callback){
        Map<String, String > headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("account", bankCode);
        params.put("name", name);
        params.put("issue_date",  idNumber);
        params.put("nationalId", cardIssueDate);
        params.put("bank_code", mobileBankingNumber);
        ApiService.postApi(context, "bank/link-request", params, headers, callback);
    }

    /**
     * request_id is put in as an Integer, so the JSON body carries a number here, not a string; a
     * null id becomes a JSON null or is left out, depending on JSONObject's map copy.
     */
    public static void linkConfirm(Context context, Integer id, String otp, final JsonCallback callback){
        Map<String, String > headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
            ApplicationController.getInstance().getAccount().getAccessToken();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("request_id", id);
        params.put("otp", otp);
        ApiService.postApi(context, "bank/link-confirm", params, headers, callback);
    }

    /**
     * The barcode argument is sent as link_id together with the account password.
     */
    public static void unlinkBank(Context context,String barcode, String password, final JsonCallback callback){
        Map<String, String > headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        params.put("link_id", barcode);
        ApiService.postApi(context, "bank/unlink-request", params, headers, callback);
    }

    /**
     * Authenticated GET of the linked bank accounts; the result goes straight to the callback.
     */
    public static void getLinkedBanks(Context context, final JsonCallback callback){
        Map<String, String > headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        ApiService.getApiJson(context, "bank/linked-list",headers, callback);

    }

    /**
     * Authenticated GET of the current user's profile.
     */
    public static void getUserInfo(Context context, final JsonCallback callback){
        Map<String, String > headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        ApiService.getApiJson(context, "user/get-user-info", headers, callback);
    }

    //Transfer-money
    public static void getTransferFee(Context context,int amount, String serviceName, ProvinceSearchModel sender, ProvinceSearchModel receiver, final JsonCallback callback){

        Map<String, String > headers = new HashMap<>();
        if(ApplicationController.getInstance().getAccount().getAccessToken() != null)
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());

        // A null sender or receiver gives commune code 1. The amount argument goes out as type and
        // serviceName as amount; for example amount 2 with serviceName "50000" and no models
        // yields type=2&amount=50000&scommune=1&rcommune=1.
        getApiJson(context, "transfer-money/fee?type="+String.valueOf(amount)+"&amount="+serviceName +"&scommune="+String.valueOf((sender == null ? 1 : sender.getCode()))+"&rcommune="+String.valueOf((receiver == null ? 1 : receiver.getCode())), headers, callback);
    }

    /**
     * Sender location fields come from the logged-in User's province objects and the rest from
     * item. Any null along those chains throws before the POST is queued.
     */
    public static void createTransfer(Context context, Transfer_item item,String password, final JsonCallback callback){

        Map<String, String> headers = new HashMap<>();
        User user = ApplicationController.getInstance().getAccount();
        if(ApplicationController.getInstance().getAccount().getAccessToken() != null)
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        // Catching every exception here turns a missing province, district or ward into
        // callback.onClose(), which is the same signal a network error gives, instead of a crash.
        try{
            Map<String, Object> params = new HashMap<>();
            params.put("smobile", item.getName());
            params.put("sname", item.getPhone());
            // sprovince, sdistrict and scommune are taken from the user's home, work and birth
            // province codes in that order.
            params.put("sprovince", String.valueOf(user.getHomeProvince().getCode()));
            params.put("sdistrict", String.valueOf( user.getWorkProvince().getCode()));
            params.put("scommune", String.valueOf(user.getBirthProvince().getCode()));
            params.put("saddress", user.getNationality2());
            params.put("sid_type", "0");
            params.put("sid", item.getEmail());
            params.put("rmobile", item.getReceiverName());
            params.put("rname", item.getReceiverPhone());
            params.put("rprovince", String.valueOf(item.getProvince().getCode()));
            params.put("rdistrict", String.valueOf(item.getDistrict().getCode()));
            params.put("rcommune", String.valueOf(item.getWard().getCode()));
            params.put("raddress", item.getStreet());
            params.put("rid", item.getWardName());
            params.put("rid_type", "0");
            params.put("amount", String.valueOf(item.getAmount()));
            params.put("type", String.valueOf(item.getQuantity()));
            params.put("password", password);
            ApiService.postApi(context, "transfer-money/create", params, headers, callback);
        } catch (Exception e){
            e.printStackTrace();
            if(callback != null) callback.onClose();
        }

    }

    /**
     * Second step of a transfer: posts the request id from the create step with the OTP the user
     * typed.
     */
    public static void createTransferConfirm(Context context, String otp, String requestId, final JsonCallback callback){

        Map<String, String> headers = new HashMap<>();
        if(ApplicationController.getInstance().getAccount().getAccessToken() != null)
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        Map<String,Object> params = new HashMap<>();
        params.put("request_id", requestId);
        params.put("otp",otp);
        ApiService.postApi(context, "transfer-money/create-confirm", params, headers, callback);
    }

    /**
     * id and password are concatenated into the query unencoded; password is sent under the key
     * expire.
     */
    public static void getTransferInfo(Context context,String id,String password, final JsonCallback callback){

        Map<String, String > headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context, "transfer-money/info?id="+id+"&expire="+password, headers, callback);

    }

    /**
     * sex is sent as reason and reason as content. deliver_fail stays a Boolean, so the JSON body
     * has a true/false value while id is a string.
     */
    public static void cancelDeliver(Context context,long id, int sex, String reason, boolean deliverFail, final JsonCallback callback){

        Map<String, String> headers = new HashMap<>();
        if(ApplicationController.getInstance().getAccount().getAccessToken() != null)
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        Map<String,Object> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("reason",String.valueOf(sex));
        params.put("content",reason);
        params.put("deliver_fail",deliverFail);
        ApiService.postApi(context, "transfer-money/cancel-deliver", params, headers, callback);
    }

    /**
     * The token argument is posted as id.
     */
    public static void acceptTransfer(Context context,String token, final JsonCallback callback){

        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        Map<String,Object> params = new HashMap<>();
        params.put("id", token);

        ApiService.postApi(context, "transfer-money/accept", params, headers, callback);
    }

    /**
     * The address argument is posted as commune_id.
     */
    public static void requestArea(Context context,String address, final JsonCallback callback){

        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        Map<String,Object> params = new HashMap<>();
        params.put("commune_id", address);
        ApiService.postApi(context, "transfer-money/request-area", params, headers, callback);
    }

    //Topup request
    public static void getConfigPrice(Context context, String type, int value, int repeat ,final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        // Authenticated GET; type is placed in the query unencoded, while repeat and value are
        // ints printed in decimal.
        ApiService.getApiJson(context,"topup/get-config-price?type="+type+"&repeat="+repeat+"&value="+ value,headers, callback);
    }

    /**
     * Only the password is passed through AppUtils.urlEncode. number and type go in as they are,
     * and version is the fixed value 12.
     */
    public static void requestTopup(Context context,String type, int value, int repeat , String number, int prepaid, String password, final JsonCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        ApiService.getApiJson(context, "topup/request-topup?type=" + type + "&repeat=" + repeat + "&value=" + value + "&number=" + number + "&prepaid=" + prepaid + "&password=" + AppUtils.urlEncode(password) + "&version=12", headers, callback);
    }

    /**
     * Both data and password are passed through AppUtils.urlEncode before being put in the query.
     */
    public static void confirmTopupScheduler(Context context, String data, String password, final JsonCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        ApiService.getApiJson(context, "topup/confirm-scheduler?data=" + AppUtils.urlEncode(data) + "&password=" + AppUtils.urlEncode(password), headers, callback);
    }

    /**
     * Deletes the top-up request with the given id through an authenticated GET.
     */
    public static void deleteTopupRequest( Context context, int id, final JsonCallback callback){

        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        ApiService.getApiJson(context,"topup/delete-topup-request?id="+id, headers, callback);
    }

    /**
     * No apptoken is sent; the empty header map is what a user without a session has. The mobile
     * number and OTP go in the body.
     */
    public static void forgetPasswordConfirm(Context context,String phoneNum, String otp, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        Map<String,Object> params = new HashMap<>();
        params.put("mobile",phoneNum);
        params.put("otp",otp);
        
        ApiService.postApi(context, "user/forget-password-confirm", params, headers, callback);
    }

    /**
     * Starts password recovery for a mobile number; unauthenticated POST.
     */
    public static void forgetPassword(Context context,String phoneNum, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        Map<String,Object> params = new HashMap<>();
        params.put("mobile",phoneNum);
        
        ApiService.postApi(context, "user/forget-password", params, headers, callback);
    }

    /**
     * The reset key travels in the body as key, not in a header, so this works without a session
     * token.
     */
    public static void setPassword(Context context,String oldPass, String newPass, String token, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        Map<String,Object> params = new HashMap<>();
        params.put("password",oldPass);
        params.put("rpassword",newPass);
        params.put("key",token);
        
        ApiService.postApi(context, "user/set-password", params, headers, callback);
    }
    /**
     * Both passwords go only in the POST body; the request carries the current apptoken.
     */
    public static void changePassword(Context context,String oldPass, String newPass, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        String urlParams = "user/change-password?password="+oldPass+"&new_password="+newPass;
        Map<String,Object> params = new HashMap<>();
        params.put("password",oldPass);
        params.put("new_password",newPass);
        
        ApiService.postApi(context, "user/change-password", params, headers, callback);
    }

    //Id bank
    public static void getBanks(Context context, final JsonCallback callback){
        // Bank list without a token, through LongCacheJsonRequest.
        ApiService.getApiRequest(context, "banner/get-banks", callback);
    }

    /**
     * data is sent unencoded as type.
     */
    public static void setDefaultSecurityType(Context context, String data, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context,"user-security/set-default-security-type?type="+data,headers, callback);
    }

    /**
     * Lists cards bought under one scheduler id.
     */
    public static void getCardTopupByScheduler(Context context,int schedulerId, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context,"buy-card/card-topup-list?scheduler_id="+String.valueOf(schedulerId),headers, callback);
    }

    /**
     * The token is optional here, so settings can be fetched before login.
     */
    public static void getUserSetting(Context context,final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        getApiJson(context,"user/get-setting",headers, callback);
    }

    /**
     * status is sent as the enable flag, for example 1 or 0.
     */
    public static void enableTwoStepVerify(Context context , int status, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context,"user-security/enable-two-steps-verify?enable="+status,headers, callback);
    }

    /**
     * Adds reg_id, manufacturer, model, an empty imei and os=android from buildDeviceQuery after
     * the ?.
     */
    public static void getTwoStepVerification(Context context, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context,"user-security/get-two-step-verification?"+buildDeviceQuery(context),headers, callback);
    }

    /**
     * Authenticated GET for the TOTP key.
     */
    public static void getTotpKey(Context context, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context,"user-security/get-totp-key",headers, callback);
    }

    /**
     * type and deviceId are put in the query unencoded; priority is an int.
     */
    public static void addTwoStepVerify(Context context, String type, String deviceId, int priority, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context,"user-security/add-two-step-verification?type="+type+"&identification="+deviceId+"&priority="+priority,headers, callback);
    }

    /**
     * The status argument is sent as the id of the security item to make default.
     */
    public static void setDefaultSecurityItem(Context context,int status, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context,"user-security/set-default-item-security?id="+status,headers, callback);
    }

    /**
     * Deletes one security item by id.
     */
    public static void deleteSecurityItem(Context context,int id, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context,"user-security/delete-item-security?id="+id,headers, callback);
    }

    /**
     * Asks the server to send a confirmation for the security item id.
     */
    public static void requestSecurityConfirm(Context context,int id, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context,"user-security/request-confirm?id="+id,headers, callback);
    }

    /**
     * The code string data is appended unencoded.
     */
    public static void validateTwoStep(Context context, int id, String data, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context,"user-security/validate-two-steps-verify?id="+id+"&code="+data,headers, callback);
    }

    /**
     * The id string is appended unencoded to the query.
     */
    public static void enterCtvCode(Context context, String id, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context,"ctv/enter-ctv-code?id="+id,headers, callback);
    }

    /**
     * Generic authenticated GET for any relative path; path may already carry its own query
     * string.
     */
    public static void getWithToken(Context context, String path, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context, path, headers, callback);
    }

    /**
     * Loads wallet history through getApiCustomHeaders, optionally clearing the stored response
     * first so the queue cannot answer from its cache.
     */
    public static void refreshWalletHistory(Context context ,int id,String type,boolean isRefresh, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        // This is exactly the URL getApiCustomHeaders builds from the same path, so it matches the
        // key the cached response was stored under when the request class uses the URL as its
        // cache key.
        final String url = apiBase() + "wallet/history?type="+ type + "&last_id="+String.valueOf(id);

        // drop the cached response so the list is loaded again
        if(!isRefresh){
            // Runs only when isRefresh is false; with isRefresh true any cached entry is kept.
            ApplicationController.getInstance().getRequestQueue().getCache().remove(url);
        }

        // The path here must stay character for character the same as the one used in url above,
        // or the remove call misses the entry.
        getApiCustomHeaders(context,"wallet/history?type="+ type + "&last_id="+String.valueOf(id),headers, callback);

    }

    //wallet
    public static void getWalletHistory(Context context ,String[] type, int id, int active, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        // The type array is joined with commas before encoding, so {"IN","OUT"} becomes "IN,OUT"
        // and is passed through AppUtils.urlEncode; id is sent as last_id.
        getApiJson(context,"wallet/history?type="+ AppUtils.urlEncode(TextUtils.join(",", type)) + "&last_id="+String.valueOf(id) + "&active=" + active,headers, callback);
    }

    /**
     * Authenticated GET of the wallet balance.
     */
    public static void getWalletBalance(Context context, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        ApiService.getApiJson(context, "wallet/balance", headers, callback);

    }

    /**
     * The amount is sent as a decimal string, and the password argument is sent as link_id.
     */
    public static void cashinRequest(Context context,long data, String password, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("amount", Long.toString(data));
        params.put("link_id", password);
        ApiService.postApi(context, "bank/cashin-request", params, headers, callback);
    }

    /**
     * request_id is an Integer and so goes out as a JSON number, and the password argument is the
     * OTP.
     */
    public static void cashinConfirm(Context context, Integer data, String password, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
            ApplicationController.getInstance().getAccount().getAccessToken();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("request_id", data);
        params.put("otp", password);
        ApiService.postApi(context, "bank/cashin-confirm", params, headers, callback);
    }

    /**
     * Same body shape as cashinRequest but posted to the cashout endpoint.
     */
    public static void cashoutRequest(Context context, long data, String password, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("amount", Long.toString(data));
        params.put("link_id", password);
        ApiService.postApi(context, "bank/cashout-request", params, headers, callback);
    }

    /**
     * request_id is a String here, so the JSON body carries text, unlike the Integer in
     * cashinConfirm.
     */
    public static void confirmCashout(Context context, String data ,String password, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
            ApplicationController.getInstance().getAccount().getAccessToken();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("request_id", data);
        params.put("otp", password);
        ApiService.postApi(context, "bank/cashout-confirm", params, headers, callback);
    }

    /**
     * type is sent as action and data as link_id, both unencoded; the amount is a long printed in
     * decimal.
     */
    public static void getBankFee(Context context,String type,long amount, String data, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if(ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        getApiJson(context, "bank/fee?action="+type+"&amount="+String.valueOf(amount)+"&link_id="+data, headers, callback);
    }

    public static void getWalletHistoryByType(Context context,String[] type, int id, int amount, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());

        // Arrays.toString then Uri.encode turns {"A","B"} into "[A, B]" and then "%5BA%2C%20B%5D".
        // The amount argument is not sent.
        getApiJson(context,"wallet/history?type="+ Uri.encode(Arrays.toString(type)) + "&last_id="+String.valueOf(id),headers, callback);
    }

    /**
     * POSTs the long amount as a decimal string; the apptoken is optional.
     */
    public static void getWithdrawFee(Context context,long amount, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if(ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("amount", Long.toString(amount));
        ApiService.postApi(context, "wallet/withdraw-fee", params, headers, callback);
    }

    /**
     * The id argument is sent as amount and password as password.
     */
    public static void requestWithdraw(Context context,long id, String password, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();

        if(ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
            ApplicationController.getInstance().getAccount().getAccessToken();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("amount", String.valueOf(id));
        params.put("password", password);
        ApiService.postApi(context, "wallet/withdraw", params, headers, callback);

    }

    /**
     * Second step of a withdrawal: request id and OTP.
     */
    public static void withdrawConfirm(Context context, String data, String otp, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if(ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
            ApplicationController.getInstance().getAccount().getAccessToken();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("request_id", data);
        params.put("otp", otp);
        ApiService.postApi(context, "wallet/withdraw-confirm", params, headers, callback);
    }

    /**
     * id is sent as amount, data as mobile and password as message.
     */
    public static void sendToWallet(Context context, int id, String data, String password, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        Map<String, Object> params = new HashMap<>();
        params.put("amount", String.valueOf(id));
        params.put("mobile", data);
        params.put("message", password);
        ApiService.postApi(context, "wallet/send-to-wallet", params, headers, callback);

    }

    /**
     * GET with data as amount and password as mobile, concatenated unencoded into the query.
     */
    public static void sendToWalletInfo(final Context context, String data, String password, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());

        getApiJson(context, "wallet/send-to-wallet-info?amount="+data+"&mobile="+password, headers, callback);
    }

    /**
     * Confirms a wallet-to-wallet send with request id and OTP.
     */
    public static void confirmSendToWallet(Context context, String data, String password, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        Map<String, Object> params = new HashMap<>();
        params.put("request_id", data);
        params.put("otp", password);
        ApiService.postApi(context, "wallet/send-to-wallet-confirm", params, headers, callback);
    }

    /**
     * Starts wallet creation with an authenticated GET that has no parameters.
     */
    public static void createWalletRequest(Context context, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context,"bank/create-wallet-request",headers, callback);
    }

    /**
     * Confirms wallet creation with request id and OTP.
     */
    public static void createWalletConfirm(Context context, String data, String password, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        Map<String, Object> params = new HashMap<>();
        params.put("request_id", data);
        params.put("otp", password);
        ApiService.postApi(context, "bank/create-wallet-confirm", params, headers, callback);
    }
    
    /**
     * file is posted as identification_date and password as birth; the apptoken is optional.
     */
    public static void openWalletRequest(Context context, String file, String password, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
            String apptoken = ApplicationController.getInstance().getAccount().getAccessToken();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("identification_date", file);
        params.put("birth", password);
        ApiService.postApi(context, "wallet/open-wallet-request", params, headers, callback);
    }
    
    /**
     * Confirms the open-wallet request; file is the request id and password the OTP.
     */
    public static void openWalletConfirm(Context context, String file, String password, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        Map<String, Object> params = new HashMap<>();
        params.put("request_id", file);
        params.put("otp", password);
        ApiService.postApi(context, "wallet/open-wallet-confirm", params, headers, callback);
    }


    /**
     * Builds the device part of a query string. reg_id comes from the GCMSharedPreferences file
     * and is empty when nothing is stored; manufacturer and model come from Build, with null
     * replaced by an empty string.
     */
    public static String buildDeviceQuery(Context context){
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final SharedPreferences prefs = context.getSharedPreferences("GCMSharedPreferences", 0);
        String reg_id = prefs.getString("registration_id","");
        final String imeiVia = "";
        String result = "";
        try {
            // URLEncoder turns spaces into +, so a model "Pixel 7" gives model=Pixel+7. imei is
            // always empty, and if UTF-8 encoding failed the method would return the empty string
            // set above.
            result = "reg_id="+URLEncoder.encode(reg_id,"UTF-8") +"&manufacturer="+URLEncoder.encode(((manufacturer == null) ? "" : manufacturer),"UTF-8")+"&model="+ URLEncoder.encode( ((model == null) ? "" : model),"UTF-8") +"&imei="+URLEncoder.encode(imeiVia,"UTF-8") + "&os=android";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true when the result is usable, and false after a forced logout or when the result
     * cannot be read.
     */
    public static boolean checkSession(Context context, JSONObject result){
        try {
            // Only a code equal to "LOGIN_FAIL" ends the session; a missing code or any other code
            // returns true.
            if (result.has("code") && result.getString("code").equals("LOGIN_FAIL")) {
                Toast.makeText(context, "Đăng nhập không hợp lệ. Vui lòng đăng nhập lại!", Toast.LENGTH_LONG).show();
                ApplicationController.getInstance().logout(true);
                return false;
            }
            return true;
        } catch (Exception e){

        }
        // Reached only through the catch, for example when result is null, so the caller treats it
        // as invalid without logging out.
        return false;
    }


    //USER
    public static void login(Context context, String mobile, String password, final JsonCallback callback
    ){
        Map<String, String> headers = new HashMap<>();

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        final String PREFS_NAME = "my_prefs_refcode";
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        String reffer_code = prefs.getString("refcode", "");
        Map<String, Object> params = new HashMap<>();
        params.put("mobile" , mobile);
        params.put("password" , password);
        // The registration id comes from GcmManager, not from the GCMSharedPreferences lookup that
        // buildDeviceQuery does.
        params.put("reg_id",GcmManager.getStoredRegistrationId(context));
        params.put("manufacturer",manufacturer);
        params.put("model",model);
        params.put("imei",imei);
        params.put("os","android");
        // The account's display name is sent as uuid; verifyLogin sends the same value.
        String m_androidId = ApplicationController.getInstance().getAccount().getDisplayName();
        params.put("uuid",m_androidId);
        params.put("version", String.valueOf(12));
       ApiService.postApi(context,"user/loginv2",params,headers, callback);
    }

    /**
     * No apptoken; key, code, the id as a string and the same uuid as login are posted.
     */
    public static void verifyLogin(Context context, String key, String code,int id, final JsonCallback callback){
        Map<String, Object> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        params.put("key",key);
        params.put("code",code);
        params.put("id", String.valueOf(id));
        params.put("uuid", ApplicationController.getInstance().getAccount().getDisplayName());
        
        ApiService.postApi(context,"user/verify-login",params,headers, callback);
    }

    /**
     * Unauthenticated registration request with a password and mobile number.
     */
    public static void requestRegister(Context context,String password, String phoneNumber, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("password",password);
        params.put("mobile",phoneNumber);
        
        ApiService.postApi(context,"user/request-register",params,headers, callback);
    }

    /**
     * password is sent as mobile, mobile as name and adress as code; user_type is fixed to AGENT
     * and imei is empty.
     */
    public static void registerAgent(Context context, String mobile, String password, String adress, String phoneNumber, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String PREFS_NAME = "my_prefs_refcode";
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

        // Referral code from the my_prefs_refcode preferences, empty when none is stored.
        String reffer_code = prefs.getString("refcode", "");
        Map<String, Object> params = new HashMap<>();
        params.put("mobile",password);
        params.put("name",mobile);
        params.put("code",adress);
        params.put("reg_id",GcmManager.getStoredRegistrationId(context));
        params.put("ref",reffer_code);
        params.put("manufacturer",manufacturer);
        params.put("model",model);
        params.put("os","android");
        params.put("imei","");
        params.put("user_type"             , "AGENT");
        
        ApiService.postApi(context,"user/registerv2",params,headers, callback);
    }

    /**
     * The token is put in unconditionally, so a null token becomes a null header value.
     */
    public static void logout(Context context, final JsonCallback callback){
        Map<String, String> headers = new HashMap<String, String>();

        String apptoken = ApplicationController.getInstance().getAccount().getAccessToken();

        headers.put("apptoken", apptoken);
        getApiJson(context,"user/logout",headers, callback);
    }

    /**
     * Authenticated GET with no body; the params map is not sent.
     */
    public static void resetPassword(Context context, final JsonCallback callback){
        Map<String, String> headers = new HashMap<String, String>();
        String apptoken = ApplicationController.getInstance().getAccount().getAccessToken();
        headers.put("apptoken", apptoken);
        Map<String, Object> params = new HashMap<>();
        getApiJson(context,"user/reset-password",headers, callback);
    }

    //bill paying
    public static void getBillPrice(Context context,int amount, String customerCode, String voucher, String service, final  JsonCallback callback){
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        // getApiCached with cache false: every call asks the server again. voucher and
        // customerCode are not encoded.
        getApiCached(context, "bill-paying/get-price?amount=" + amount + "&customer_code=" + customerCode + "&voucher=" + voucher + "&service=" + service, headers, false, callback);
    }

    /**
     * Also uncached, so the voucher list reflects the current amount and service each time.
     */
    public static void getVoucherList(Context context,int amount, String serviceCode, final JsonCallback callback){
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiCached(context, "voucher/get-list?amount=" + amount + "&service=" +serviceCode , headers, false, callback);
    }

    /**
     * service is fixed to TOPUP; serviceCode is sent as customer_code and subServiceCode as
     * voucher.
     */
    public static void createBillPayment(Context context,int amount, String serviceCode, String subServiceCode, final JsonCallback callback){
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        final Map<String, Object> params = new HashMap<>();
        params.put("amount"             , String.valueOf(amount));
        params.put("customer_code"      , serviceCode);
        params.put("service"            , "TOPUP");
        params.put("voucher"            , subServiceCode);

        postApi(context, "bill-paying/request", params, headers, callback);
    }

    /**
     * serviceCode is the request id and subServiceCode the OTP.
     */
    public static void confirmBillPayment(Context context,String serviceCode, String subServiceCode, final JsonCallback callback){
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        final Map<String, Object> params = new HashMap<>();
        params.put("request_id"             , serviceCode);
        params.put("otp"                    , subServiceCode);
        
        postApi(context, "bill-paying/confirm", params, headers, callback);
    }

    /**
     * The token is optional, so banners can load before login.
     */
    public static void getAdsBanner(Context context, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if(ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        String imei = "";

        // imei is empty, so the path starts "ads/get-banner?imei=&reg_id=", followed by the rest
        // of buildDeviceQuery.
        getApiWithHeaders(context,"ads/get-banner?imei="+imei+"&"+ buildDeviceQuery(context), headers, callback);

    }

    /**
     * The int password is sent as the id string and mobile as key.
     */
    public static void verifyLoginRequest(Context context,String mobile, int password, final JsonCallback callback){
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, Object> params = new HashMap<>();
        params.put("key",mobile);
        params.put("id",String.valueOf(password));
        ApiService.postApi(context, "user/verify-login-request", params, headers, callback);
    }

    public static void getBillServices(Context context, final JsonCallback callback){
        // Cached GET with no headers.
        getApiPlainRequest(context,"bill-paying-service/get-all", callback);
    }

    public static void getBillService(Context context, String billId, final JsonCallback callback){
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        // Cached GET through CacheJsonRequest with the token header.
        getApiCustomHeaders(context, "bill-paying-service/get-service?service_code="+billId, headers ,callback);
    }

    public static void payBillQuery(Context context, String billId, String customerId, int value,  final JsonCallback callback){
        final Map<String, String> headers = new HashMap<String, String>();
        try{
            // If encoding failed, the raw customer id would be sent instead.
            customerId = URLEncoder.encode(customerId,"utf-8");
        } catch (Exception e){
            e.printStackTrace();
        }

        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        // sub_service_id takes value and version is fixed at 1; billId is not encoded.
        getApiJson(context, "bill-paying-service/query?service_code="+billId+"&customer_code="+customerId+"&sub_service_id="+value+"&version=1", headers ,callback);
    }

    /**
     * Only verifyId, the password, is encoded. code goes as service_code, billId as customer_code,
     * customerId as sub_service_id, serviceId as amount, confirmId as remind and url as key.
     */
    public static void  payBill(Context context, String code, String billId, int customerId, int serviceId, String verifyId, int confirmId, String url , final JsonCallback callback){
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context, "bill-paying-service/pay?service_code="+code+"&customer_code="+billId+"&sub_service_id="+customerId+"&amount="+serviceId+"&password="+AppUtils.urlEncode(verifyId)+"&remind="+confirmId+"&key="+url, headers ,callback);
    }

    public static void getProviderList(Context context, final JsonCallback callback){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        // Cached provider list through CacheJsonRequest, with os=android in the query.
        getApiCustomHeaders(context, "buy-card/get-provider-list-v2?os=android", headers ,callback);
    }

    /**
     * The phone number is URL-encoded and sent under the key email. type, value, telco and
     * quantity come from the CardRequest getters, and only the password goes through
     * AppUtils.urlEncode.
     */
    public static void requestCardTopup(Context context, CardRequest cardRequest,String password,  final JsonCallback callback){
        final Map<String, String> headers = new HashMap<String, String>();

        String email = cardRequest.getPhoneNumber();
        try{
            email = URLEncoder.encode(email,"utf-8");
        } catch (Exception e){
            e.printStackTrace();
        }
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        getApiJson(context, "buy-card/request-topup?type="+cardRequest.getRequestType()+"&value="+cardRequest.getAmount()+"&telco="+cardRequest.getName()+"&quantity="+cardRequest.getQuantity()+"&email="+email+"&password="+AppUtils.urlEncode(password), headers ,callback);
    }

    /**
     * Lists cards for one transaction id.
     */
    public static void getCardTopupByTrans(Context context, int id, final JsonCallback callback){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());

        getApiJson(context,"buy-card/card-topup-list?trans_id="+id, headers ,callback);

    }

    /**
     * active is passed straight through as a query flag.
     */
    public static void getTopupRequestList(Context context,final int active ,final JsonCallback callback){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        ApiService.getApiJson(context,"buy-card/topup-request-list?active="+active, headers ,callback);
    }

    /**
     * Sets read and deleted flags on a card; each int is printed as it is, for example 1 or 0.
     */
    public static void updateCard(Context context,final int cardId, final int isRead, final int isDelete, final JsonCallback callback){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());

        ApiService.getApiJson(context, "buy-card/update-card?card_id="+cardId+"&is_read="+isRead+"&is_deleted="+isDelete, headers, callback);
    }

    /**
     * Asks the server to email the cards of one scheduler id.
     */
    public static void sendCardMail(Context context,final int id, final JsonCallback callback){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());

        ApiService.getApiJson(context, "buy-card/send-mail?scheduler_id="+id, headers, callback);

    }

    /**
     * Authenticated GET of the banks the service supports.
     */
    public static void getBankSupportList(final Context context, final JsonCallback callback){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        ApiService.getApiJson(context, "bank/support-list", headers, callback);

    }

    //vtp api
    public static void getCaptcha(Context context, final JsonCallback callback){
        // Full portal URL through getUrl: a GET with no headers and no token.
        getUrl(context, portalBase() + "getCaptcha", callback);
    }

    /**
     * POST with a null body; the msisdn is put in the URL unencoded.
     */
    public static void getOtpViettel(Context context, String sid, final JsonCallback callback){
        String url = portalBase() + "getOtp?msisdn="+sid;
        postUrl(context,url,null, callback);
    }

    /**
     * username and password are encoded; device_id and device_name are sent as empty values.
     */
    public static void signinViettel(Context context, String username, String password, final JsonCallback callback){
        String url = portalBase() + "getSignin3?username="+AppUtils.urlEncode(username)+"&password="+AppUtils.urlEncode(password)+"&device_id=&device_name=";
        postUrl(context, url, null, callback);
    }

    /**
     * captcha, sid and otp go in raw; only username and both passwords are passed through
     * AppUtils.urlEncode.
     */
    public static void registerViettel(Context context, String captcha, String sid, String username, String password, String passwordAgain, String otp, final  JsonCallback callback){
        String url = portalBase() + "registerV2?captcha="+captcha+"&sid="+sid+"&username="+AppUtils.urlEncode(username) +"&password=" + AppUtils.urlEncode(password)+ "&password_again="+ AppUtils.urlEncode(passwordAgain)+"&otp_code="+ otp;
        postUrl(context, url, null ,callback);
    }

    /**
     * Uses the portal token stored by UserInfoStore, not the wallet apptoken.
     */
    public static void getAccountInfo(Context context, final JsonCallback callback){
        String url = portalBase() + "viewAccountInfo?token=" + UserInfoStore.getMyViettelToken(context);
        postUrl(context, url, null, callback);
    }

    /**
     * Reads the refresh key from the stored user JSON and posts it to the portal's reToken
     * endpoint.
     */
    public static void refreshToken(Context context,final JsonCallback callback){
        JSONObject object = UserInfoStore.getUserAndPass(context);
        String token = "";
        try {
            // Without a keyRefresh entry, or on a JSONException, the token stays empty and the URL
            // ends in keyRefresh=.
            if(object.has("keyRefresh")) token = object.getString("keyRefresh");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = portalBase() + "reToken?keyRefresh="+token;
        postUrl(context, url, null, callback);
    }

    //Lay danh sach cac banner tu server
    public static void getStartupBanner(Context context,final JsonCallback callback){
        // adsOn decides ads=1 or ads=0. For example, with timeBegin 0 any current time is past the
        // limit, so ads=1.
        boolean adsOn = false;
        SharedPreferences prefs = context.getSharedPreferences("GCMSharedPreferences", 0);
        String reg_id = prefs.getString("registration_id","");
        String apptoken = ApplicationController.getInstance().getAccount().getAccessToken();

        // A missing token is sent as an empty token= value instead of the text "null".
        if(apptoken == null)  apptoken = "";
        long timeBegin = ApplicationController.getInstance().getUserInfoVnp().getTimeBegin();
        // more than two days since timeBegin
        if(System.currentTimeMillis() - timeBegin > 172800000L){
            adsOn = true;
            // Both branches send the same path apart from ads, through the cached plain request
            // with versionCode fixed at 12.
            getApiPlainRequest(context,"banner?ads=" + (adsOn ? 1 : 0)+ "&token="+apptoken+ "&versionCode=12&reg_id="+reg_id, callback);
        } else {
            getApiPlainRequest(context,"banner?ads=" + (adsOn ? 1 : 0)+ "&token="+apptoken+ "&versionCode=12&reg_id="+reg_id, callback);
        }
    }

    /**
     * code goes as province_id and num as district_id; the params map is not used.
     */
    public static void getPosts(Context context,int code, int num, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        Map<String, Object> params = new HashMap<>();
        getApiJson(context,"area/get-posts?province_id="+String.valueOf(code)+"&district_id="+String.valueOf(num),headers, callback);
    }

    /**
     * Communes for one district through the uncached JSON path.
     */
    public static void getCommunes(Context context, int data, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        getApiJson(context,"area/get-communes?district_id="+String.valueOf(data),headers, callback);
    }

    /**
     * Districts go through getApiCustomHeaders and its CacheJsonRequest, unlike communes.
     */
    public static void getDistricts(Context context, int data, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        getApiCustomHeaders(context,"area/get-districts?province_id="+String.valueOf(data),headers, callback);
    }

    /**
     * Province list through the same cached path as districts; the token is optional.
     */
    public static void getProvinces(final Context context,final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        getApiCustomHeaders(context, "area/get-provinces", headers, callback);
    }

    /**
     * The ids are sent as decimal strings under province, district and commune.
     */
    public static void updateAddress(final Context context, int commune_id, int district_id, int province_id, String address, final JsonCallback callback){
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        final Map<String, Object> params = new HashMap<>();
        params.put("province" , String.valueOf(province_id));
        params.put("district" , String.valueOf(district_id));
        params.put("commune"  , String.valueOf(commune_id));
        params.put("address",address);
        ApiService.postApi(context, "user/update-address", params, headers, callback);
    }

    /**
     * Each int setting, usually a 0 or 1 flag, is posted as a string.
     */
    public static void updateSettings(final Context context,int shareLocation, int loginAlert, int fingerprint, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("share_location", String.valueOf(shareLocation));
        params.put("login_alert", String.valueOf(loginAlert));
        params.put("fingerprint", String.valueOf(fingerprint));
        ApiService.postApi(context, "user/setting", params, headers, callback);
    }

    /**
     * Cmnd is sent as idCardType and uuid as idCardNo.
     */
    public static void initEkyc(Context context, String Cmnd, String uuid, final JsonCallback callback){

        Map<String, String> headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }

        Map<String, Object> params = new HashMap<>();
        params.put("idCardType", Cmnd);
        params.put("idCardNo", uuid);

       ApiService.postApi(context, "ekyc/init-session", params, headers, callback);
    }

    /**
     * Cmnd is sent as sessionId and type as result.
     */
    public static void clientCallback(Context context,String Cmnd,String type,final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();

        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", Cmnd);
        params.put("result", type);

        ApiService.postApi(context, "ekyc/client-callback", params, headers, callback);
    }

    public static void createTransferPreConfirm(Context context,String password, String password1, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();

        ApplicationController.getInstance().getAccount();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        // request_id and otp go both in this path's query and in the body; the path begins "?&",
        // so the first query pair is empty.
        String urlParam = "transfer-money/create-pre-confirm?&request_id="+password+"&otp="+password1;
        Map<String, Object> params = new HashMap<>();
        params.put("request_id", password);
        params.put("otp", password1);
        ApiService.postApi(context, urlParam, params, headers, callback);
    }

    //Payment
    public static void getDepositTopups(Context context, final JsonCallback callback){
        // Same endpoint as getDepositTopupsAuth but with the token optional.
        Map<String, String> headers = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        ApiService.getApiJson(context, "topup/deposit-topup-list",headers, callback);
    }
    
    /**
     * Always sends the token header, even when it is null.
     */
    public static void getDepositTopupsAuth(Context context, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        ApiService.getApiJson(context, "topup/deposit-topup-list",headers, callback);
    }

    /**
     * Posts the push registration id; the apptoken is added only when present.
     */
    public static void saveRegId(Context context,String RegId, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        if( ApplicationController.getInstance().getAccount().getAccessToken() != null){
            headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        }
        params.put("reg_id",RegId);
      ApiService.postApi(context, "user/save-reg-id", params, headers, callback);

    }

    /**
     * GET whose caching is chosen by the caller. It writes Content-Type into headers, so headers
     * must be non-null, and it keeps the default retry policy.
     */
    public static void getApiCached(Context context,String path, Map<String, String> headers, boolean cache, final JsonCallback callback){
        String url = apiBase() + path;

        Request<JSONObject> strReq = new JsonObjectRequest(0,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if(callback != null) callback.handleResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) callback.onClose();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                headers.put("Content-Type","application/json; charset=utf-8");
                return headers;
            }
        };
        // whether the response may be cached
        strReq.setShouldCache(cache);
        // Nothing here removes an earlier cached copy; with cache true a repeat call may be
        // answered from the cache.
        ApplicationController.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * Authenticated cached GET through CacheJsonRequest; headers are used as given, with no
     * Content-Type added.
     */
    public static void getApiCustomHeaders(Context context,String path, Map<String, String> headers,final JsonCallback callback){
        String url = apiBase() + path;

        CacheJsonRequest strReq = new CacheJsonRequest(0,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if(callback != null) callback.handleResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) callback.onClose();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Returns the caller's map itself, so changes the caller makes before the request
                // runs are sent.
                return headers;
            }
        };
        ApplicationController.getInstance().addToRequestQueue(strReq, requestTag);

    }

    //API dung bang Cache chong load lai API
    public static void getPromotion(Context context, String networkId, final JsonCallback callback) {
        // networkId is appended unencoded to a cached plain GET.
        getApiPlainRequest(context, "promotions/get-promotion?network="+networkId, callback);
    }

    /**
     * Fetches every package and passes the result to callback only when one has the given id.
     * callback must be non-null, because it is called without a check.
     */
    public static void getPackage3g(Context context,int packageId, final JsonCallback callback) {
        getApiRequest(context, "package3g", new JsonCallback() {
            @Override
            public void onClose() {
                callback.onClose();
            }

            @Override
            public boolean handleResult(JSONObject object) {
                try {
                    // A missing packages array throws JSONException, which ends up in the return
                    // false below.
                    JSONArray jArr = object.getJSONArray("packages");
                    for (int i = 0; i< jArr.length(); i++){

                        JSONObject jObj = jArr.getJSONObject(i);
                        DataPackage dp = new DataPackage();
                        // The first match wins: its fields are copied into a new DataPackage,
                        // stored, and the loop returns.
                        if(jObj.getInt("id") == packageId){
                            dp.setCode(jObj.getString("name"));
                            dp.setName(jObj.getString("network"));
                            dp.setNote(jObj.getString("service_number"));
                            dp.setLabel(jObj.getString("unreg_service_number"));
                            dp.setRemark(jObj.getString("mo_reg"));
                            dp.setTag(jObj.getString("mo_unreg"));
                            dp.setPrice((float) jObj.getInt("cost"));
                            dp.setOverLimitPrice((float) jObj.getInt("cost_extra"));
                            dp.setDays(jObj.getInt("period"));
                            dp.setUnitKb(jObj.getInt("block"));
                            dp.setVolumeMb(jObj.getInt("volumn"));
                            dp.setPackageId(jObj.getInt("id"));
                            // The package is added to the shared user info before callback sees
                            // the result, so callback code can read it from there.
                            ApplicationController.getInstance().getUserInfo().addDataPackage(dp);

                            callback.handleResult(object);
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // With no matching id or a parse error, callback gets neither handleResult nor
                // onClose.
                return false;
            }
        });
    }

    /**
     * Unfiltered package list through the LongCacheJsonRequest path.
     */
    public static void getPackage3gList(Context context, final JsonCallback callback) {
        getApiRequest(context, "package3g", callback);
    }

    public static void getWithKey(Context context,String key, String path, final JsonCallback callback) {
       // path must already contain a ?, because both key and the device query are joined with &;
       // for example "x?a=1" becomes "x?a=1&key=K&reg_id=…".
       path += "&key="+key;
        getApi(context, path + "&" + buildDeviceQuery(context), callback);
    }

    /**
     * Sends the transfer details as an authenticated GET to user/notify-transfer.
     */
    public static void notifyTransfer(Context context,String accountNumber, String amount,int totalBalance, long note, final JsonCallback callback) {
        Map<String,String> headers = new HashMap<String, String>();

        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        try {
            amount = URLEncoder.encode(amount, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The encoded amount text is sent as message, totalBalance as amount and note as date;
        // accountNumber is not encoded.
        ApiService.getApiJson(context, "user/notify-transfer?bank_account=" + accountNumber + "&date=" + note + "&amount=" + totalBalance + "&message=" + amount , headers, callback);
    }

    //Lixi
    public static void createLixi(Context context, String content, String name, final String data, int amount, int height, final JsonCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        // content goes as type, name as name, data as content and height as theme; none of them is
        // encoded.
        ApiService.getApiJson(context, "lixi/create?type="+content + "&name="+name +"&content="+data+"&amount="+amount+"&theme="+height,headers, callback);
    }

    public static void getLixiInfo(Context context,String data, int id, final JsonCallback callback){
        Map<String, String> headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());

        // id is sent as user_id and data as token.
        ApiService.getApiJson(context, "lixi/get-info?user_id=" + id + "&token="+data, headers, callback);
    }

    /**
     * Cached GET with no headers, so the request carries no apptoken.
     */
    public static void getApiPlainRequest(Context context,String path, final JsonCallback callback){
        String url = apiBase() + path;

        CacheJsonRequest strReq = new CacheJsonRequest(0,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if(callback != null) callback.handleResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) callback.onClose();
                error.printStackTrace();
            }
        });
        ApplicationController.getInstance().addToRequestQueue(strReq, requestTag);

    }

    /**
     * Fetches topup/get-config-v3 through getApiPlainRequest, the CacheJsonRequest path that takes
     * no header map.
     */
    public static void getTopupConfig(Context context,final JsonCallback callback){
        Map<String, String > headers = new HashMap<>();
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());

        ApiService.getApiPlainRequest(context, "topup/get-config-v3", callback);

    }

}
