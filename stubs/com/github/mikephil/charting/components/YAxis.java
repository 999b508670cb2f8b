// Stand-in for MPAndroidChart 2.2's YAxis (no registry serves it): the y axis settings this app makes, kept in fields.
package com.github.mikephil.charting.components;

public class YAxis {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency side;
    private boolean enabled = true;
    private int labelCount = 6;
    private boolean forceLabels;
    private int textColor = 0xff000000;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean drawGridLines = true;
    private int axisLineColor = 0xff808080;
    private boolean drawZeroLine;
    private float axisMinValue = Float.NaN;
    private float axisMaxValue = Float.NaN;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Stores any count as given; MPAndroidChart clamps it to between 2 and 25.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }
}
