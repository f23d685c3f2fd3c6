/*
 * Declares a single validity check, which QrPayload implements through its type detection.
 */
package com.brarador.qr;

public interface QrValidatable {
    boolean isValid();
}
