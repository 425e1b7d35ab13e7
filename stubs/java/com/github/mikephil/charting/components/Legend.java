package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend: when enabled, the chart draws each data set's label in its colour.
 */
public class Legend extends ComponentBase {
}
