/*
 * Computes time-based codes by turning the current time into an HOTP counter of whole periods and
 * taking HotpGenerator's code at that counter.
 */
package com.renrelin.topt;

import java.util.Calendar;
import java.util.TimeZone;

public class TotpGenerator extends HotpGenerator {
    private int period;

    public TotpGenerator(String issuer, String label, String secret, int period, int digits) {
        super(issuer, label, secret, 0L, digits);
        this.period = period;
    }

    @Override
    public String getCode() {
        return codeAt(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
    }

    public String codeAt(Calendar c) {
        // At 95,000 ms with period 30 the counter is 95/30 = 3; a period of 0 throws
        // ArithmeticException.
        long time = c.getTimeInMillis() / 1000 / period;
        super.setCounter(time);

        return super.getCode();
    }

}
