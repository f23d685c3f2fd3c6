/*
 * Checks QrPayload.parse on the two input forms. The first is tag, two-digit length and value,
 * with tag 62 nesting its own elements. The second is parts joined by '|'. Each case asserts the
 * fields read and the type chosen.
 */
package com.brarador.qr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two payload forms the scanner reads, and how their type is told. */
@RunWith(RobolectricTestRunner.class)
public class QrPayloadTest {
    /**
     * Builds one element: tlv("54", "50000") gives "540550000". A value of 100 or more characters
     * would get a three-digit length.
     */
    static String tlv(String tag, String value) {
        return tag + String.format("%02d", value.length()) + value;
    }

    @Test
    public void tagLengthValueFormFillsTopLevelAndAdditionalDataFields() {
        QrPayload qr = QrPayload.parse(tlv("00", "01") + tlv("01", "12") + tlv("26", "970436123456")
                + tlv("54", "50000") + tlv("53", "704")
                + tlv("62", tlv("05", "02" + "2403151230" + "PRODA") + tlv("07", "T001")));
        // The 12-character value of tag 26 splits into a six-character bank code and the rest as
        // the account number.
        assertEquals("970436", qr.getBankCode());
        assertEquals("123456", qr.getAccountNumber());
        assertEquals("50000", qr.getAmount());
        assertEquals("T001", qr.getTerminalLabel());
        assertEquals("PRODA", qr.getTerminalId());
        assertEquals(QrPayload.TYPE_MULTI_USE, qr.getType());
        // Tag 01 value "12" gives TYPE_MULTI_USE above; "11" gives TYPE_SPECIAL.
        assertEquals(QrPayload.TYPE_SPECIAL, QrPayload.parse(tlv("00", "01") + tlv("01", "11")).getType());
    }

    @Test
    public void pipeFormNeedsSeventeenParts() {
        String[] parts = new String[17];
        java.util.Arrays.fill(parts, "");
        parts[0] = "SHOP AN";
        parts[5] = "970436123456";
        parts[8] = "01";
        parts[9] = "T009";
        QrPayload qr = QrPayload.parse(String.join("|", parts));
        assertEquals("123456", qr.getAccountNumber());
        assertEquals(QrPayload.TYPE_ONE_TIME, qr.getType());
        // Three parts instead of seventeen leave the type TYPE_UNKNOWN.
        assertEquals(QrPayload.TYPE_UNKNOWN, QrPayload.parse("SHOP AN|970436123456|01").getType());
    }
}
