/*
 * Holds one eKYC session's setup values and the paths of its captured selfie and ID card files as
 * plain mutable strings, with a getter and setter for each. The no-argument constructor leaves
 * every field null. The four-argument one fills endpoint, partnerCode, token and idCardType, and
 * the file paths and sessionId stay null until their setters run. Nothing is validated, so any
 * field may be null or empty when read.
 */
package com.dalvovo.ekycvideouploading.models;

/**
 * <p><b>Description:</b></p> uses to setup and manager variables data.
 */
public class EkycInfo {
    private String backIdCardFilePath;
    private String frontIdCardFilePath;
    /**
     * Kept as a free string rather than an IdCardType, so converting it with IdCardType.toValue
     * gives null for anything other than CCCD, CMTQD or PASSPORT in some casing.
     */
    private String idCardType;
    private String endpoint;
    private String partnerCode;
    private String selfieFilePath;
    private String sessionId;
    private String token;

    public EkycInfo() {
    }

    public String getBackIdCardFilePath() {
        return backIdCardFilePath;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getFrontIdCardFilePath() {
        return frontIdCardFilePath;
    }

    public String getIdCardType() {
        return idCardType;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public String getSelfieFilePath() {
        return selfieFilePath;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setBackIdCardFilePath(String backIdCardFilePath) {
        this.backIdCardFilePath = backIdCardFilePath;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setFrontIdCardFilePath(String frontIdCardFilePath) {
        this.frontIdCardFilePath = frontIdCardFilePath;
    }

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public void setPartnerCode(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public void setSelfieFilePath(String selfieFilePath) {
        this.selfieFilePath = selfieFilePath;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Only endpoint, partnerCode and token are printed, and a null field shows as the text
        // null.
        return "endpoint: " + endpoint
                + ", " + "partnerCode: " + partnerCode
                + ", " + "token: " + token;
    }

    public EkycInfo(String endpoint, String partnerCode, String token, String idCardType) {
        this.endpoint   = endpoint;
        this.partnerCode= partnerCode;
        this.token      = token;
        this.idCardType = idCardType;
    }
}
