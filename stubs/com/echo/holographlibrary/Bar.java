package com.echo.holographlibrary;

/**
 * Stand-in for HoloGraphLibrary (com.echo.holographlibrary, not on Maven Central): one bar of a
 * BarGraph, with its colour, value and name.
 */
public class Bar {

    private int color = 0xFF33B5E5;
    private float value;
    private String name = "";

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
