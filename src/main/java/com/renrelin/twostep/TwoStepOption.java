package com.renrelin.twostep;

import org.json.JSONObject;

/**
 * One two-step verification method of the account (a TOTP key, an e-mail address or a phone), as
 * listed in a section of user-security/get-two-step-verification.
 */
public class TwoStepOption {
    private final int id;
    private final String name;
    private final String type;
    private final String secret;
    private final int verifyStatus;
    /** Creation time in seconds since the epoch. */
    long createdAt;

    /**
     * Reads one entry of a section's "value" array. An entry without its own "type" takes the
     * section's.
     */
    TwoStepOption(JSONObject object, String sectionType) {
        id = object.optInt("id");
        name = object.optString("name");
        type = object.optString("type", sectionType);
        secret = object.optString("secret");
        verifyStatus = object.optInt("verify_status");
        createdAt = object.optLong("created_at");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSecret() {
        return secret;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }
}
