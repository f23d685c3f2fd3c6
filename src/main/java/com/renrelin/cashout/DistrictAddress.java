/*
 * Pairs a district unit name with its address; each instance is one row in the list built by
 * CashOutAddressFragment.
 */
package com.renrelin.cashout;

class DistrictAddress {
    public String districtName;
    public String address;

    public DistrictAddress(String districtName, String address) {
        this.districtName = districtName;
        this.address = address;
    }
}
