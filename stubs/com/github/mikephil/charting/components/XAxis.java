package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, served from JitPack only, not Maven
 * Central): the horizontal axis, labelled under each bar.
 */
public class XAxis extends AxisBase {
}
