package com.facebook.drawee.interfaces;

/**
 * Stand-in for Fresco's DraweeController type (what a DraweeView shows).
 */
public interface DraweeController {
}
