/*
 * Plain data holder for one card entry, with public mutable fields and no behavior.
 */
package com.renrelin.card;

public class CardInfo {
    public String code;
    public int count;
    public String label;
    public String title;
    public String subtitle;
    public String value;
    public double amount;
    public String note;
}
