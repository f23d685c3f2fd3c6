package com.facebook.drawee.generic;

import com.facebook.drawee.interfaces.DraweeHierarchy;

/**
 * Stand-in for Fresco's GenericDraweeHierarchy type (the hierarchy of a SimpleDraweeView).
 */
public class GenericDraweeHierarchy implements DraweeHierarchy {
}
