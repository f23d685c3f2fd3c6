package com.renrelin.linkcard;

/**
 * A bank the wallet can link, as bank/support-list returns it: logo URL ("icon"), "bank_code"
 * and "bank_name".
 */
public class bankList {
    private final String logo;
    private final String bankCode;
    private final String name;

    public bankList(String logo, String bankCode, String name) {
        this.logo = logo;
        this.bankCode = bankCode;
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getName() {
        return name;
    }
}
