/*
 * One basket line for a payment request, serialized by Gson with the QR text under the key
 * qrInfor. The builder fills a single instance and build returns that same object, so reusing the
 * builder changes items already built.
 */
package com.brarador.qr;

import com.google.gson.annotations.SerializedName;

public class QrItem {
    @SerializedName("quantity")
    private int quantity;

    @SerializedName("qrInfor")
    private String qrInfo;

    @SerializedName("note")
    private String note;

    public static class QrItemBuilder {
        QrItem item = new QrItem();

        public QrItemBuilder quantity(int quantity) {
            item.quantity = quantity;
            return this;
        } public QrItemBuilder note(String note) {
            item.note = note;
            return this;
        } public QrItemBuilder qrInfo(String qrInfo) {
            item.qrInfo = qrInfo;
            return this;
        }
        public QrItem build() {
            return item;
        }
    }
}
