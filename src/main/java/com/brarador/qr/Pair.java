/*
 * Holds two strings fixed at construction; the no-argument constructor leaves both null and
 * nothing sets them later.
 */
package com.brarador.qr;

public class Pair {

    private String first;
    private String second;

    public Pair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public Pair() {
    }
}
