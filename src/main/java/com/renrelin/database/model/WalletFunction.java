package com.renrelin.database.model;

/** A wallet feature offered on the home screen, named by the fragment class it opens. */
public class WalletFunction {
    private final String fragment;

    public WalletFunction(String fragment) {
        this.fragment = fragment;
    }

    public String getFragment() {
        return fragment;
    }
}
