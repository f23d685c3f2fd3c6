/*
 * Describes a payment request whose fields Gson maps to JSON keys, such as ccy for the currency,
 * assembled through the nested builder. Each builder method writes straight into one shared
 * PaymentRequest and returns the builder for chaining.
 */
package com.brarador.qr;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentRequest {
    @SerializedName("items")
    private List<QrItem> items;

    @SerializedName("amount")
    private String amount;

    @SerializedName("ccy")
    private String currency;

    @SerializedName("merchantCode")
    private String merchantCode;

    @SerializedName("masterMerchantCode")
    private String masterMerchantCode;

    @SerializedName("qrType")
    private int qrType;

    public String getAmount() {
        return amount;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public static class PaymentRequestBuilder {
        /**
         * build returns this same instance, not a copy, so later builder calls still change a
         * request already built, and qrType stays 0 unless set.
         */
        PaymentRequest request = new PaymentRequest();

        public PaymentRequestBuilder items(List<QrItem> items) {
            request.items = items;
            return this;
        } public PaymentRequestBuilder currency(String currency) {
            request.currency = currency;
            return this;
        } public PaymentRequestBuilder merchantCode(String merchantCode) {
            request.merchantCode = merchantCode;
            return this;
        } public PaymentRequestBuilder masterMerchantCode(String masterMerchantCode) {
            request.masterMerchantCode = masterMerchantCode;
            return this;
        } public PaymentRequestBuilder amount(String amount) {
            request.amount = amount;
            return this;
        }
        public PaymentRequestBuilder qrType(int qrType) {
            request.qrType = qrType;
            return this;
        }

        public PaymentRequest build() {
            return request;
        }
    }
}
