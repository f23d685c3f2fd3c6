package com.renrelin.linkcard;

/**
 * One bank that can be linked, as listed by BanksListActivity from the server's bank list:
 * its logo URL ("icon"), its code ("bank_code") and its display name ("bank_name").
 */
public class bankList {
    private String logo;
    private String bankCode;
    private String name;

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
