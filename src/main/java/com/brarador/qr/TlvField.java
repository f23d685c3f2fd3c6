/*
 * Marks a field with a TLV tag and maximum value length, both readable through reflection at
 * runtime.
 */
package com.brarador.qr;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TlvField {
    String tag();
    int maxLength();
}
