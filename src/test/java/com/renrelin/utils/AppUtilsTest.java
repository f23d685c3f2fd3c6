package com.renrelin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /** Carriers come from the prefix table the app loads at start: mobile prefixes, and landlines by the digit after the area code. */
    @Test
    public void carrierOfANumber() {
        assertEquals("VIETTEL", AppUtils.getMobileCarrier("0981234567"));
        assertEquals("VINA", AppUtils.getMobileCarrier("+84912345678"));
        assertEquals("MOBI", AppUtils.getMobileCarrier("01201234567"));
        assertEquals("VIETNAM_MOBILE", AppUtils.getMobileCarrier("0921234567"));
        assertEquals("OTHER", AppUtils.getMobileCarrier("0991234567"));
        assertEquals("VIETTEL", AppUtils.getMobileCarrier("02462345678"));
        assertEquals("VINA", AppUtils.getMobileCarrier("02363812345"));
        assertEquals("EXTRA_LANDLINE", AppUtils.getMobileCarrier("02871234567"));
        assertEquals("INTERNATIONAL", AppUtils.getMobileCarrier("+12025550100"));
        assertEquals("", AppUtils.getMobileCarrier("1900123456"));
    }

    @Test
    public void validMobileNumbers() {
        assertTrue(AppUtils.isValidMobileNumber("0912 345 678"));
        assertTrue(AppUtils.isValidMobileNumber("0356123456"));
        assertFalse(AppUtils.isValidMobileNumber("091234567"));
        assertFalse(AppUtils.isValidMobileNumber("0612345678"));
        assertFalse(AppUtils.isValidMobileNumber("0241234567"));
    }

    /** Passwords go to the server as lowercase hex md5, as the server stores them. */
    @Test
    public void md5OfAPassword() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", AppUtils.md5("123456"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", AppUtils.md5("a"));
        assertEquals("", AppUtils.md5(""));
    }
}
