/*
 * Built from a title string, which it does not store.
 */
package com.renrelin.verify_account;

public class TitleItem {
    public TitleItem(String title) {
    }
}
