/*
 * Callback contract that receives a window's new focus state as a boolean.
 */
package com.dalvovo.ekycvideouploading.fragments;

public interface OnWindowFocusChangeListener {
    void onChange(boolean hasFocus);
}
