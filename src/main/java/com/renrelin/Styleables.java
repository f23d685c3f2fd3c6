package com.renrelin;

/**
 * Attribute sets read by the app's custom views (declared in res/values/topup.xml).
 */
public final class Styleables {

    /**
     * SlideShowView, read by index: 0 dot radius, 1 colour of the other dots, 2 dot spacing,
     * 3 colour of the current slide's dot.
     */
    public static final int[] SlideShow = R.styleable.SlideShow;

    private Styleables() {
    }
}
