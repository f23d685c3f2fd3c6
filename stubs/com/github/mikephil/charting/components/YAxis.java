package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, served from JitPack only, not Maven
 * Central): the value axis, labelled at zero, half and the top value.
 */
public class YAxis extends AxisBase {
}
