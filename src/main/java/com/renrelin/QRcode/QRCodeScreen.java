package com.renrelin.QRcode;

/**
 * The QR code screen (QRCodeActivity and its tabs). Its pages reach the hosting activity through
 * Callback.
 */
public final class QRCodeScreen {

    /**
     * Implemented by the activity hosting the QR tabs.
     */
    public interface Callback {
        /** Opens the QR payment scanner; its result comes back to the activity. */
        void openScanner();
    }

    private QRCodeScreen() {
    }
}
