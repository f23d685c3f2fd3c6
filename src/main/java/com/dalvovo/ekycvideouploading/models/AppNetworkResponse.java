package com.dalvovo.ekycvideouploading.models;

/**
 * <p><b>Description:</b></p> the body the eKYC server answers with: a result code (200 on
 * success) and, for a failure, the business error code and its message. Read by Gson from reply
 * bodies and from error bodies.
 */
public class AppNetworkResponse {
    private int code;
    private String errorCode;
    private String errorMessage;

    public AppNetworkResponse() {}

    public int getCode() {
        return code;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
