package com.facebook.drawee.interfaces;

/**
 * Stand-in for Fresco's DraweeHierarchy type.
 */
public interface DraweeHierarchy {
}
