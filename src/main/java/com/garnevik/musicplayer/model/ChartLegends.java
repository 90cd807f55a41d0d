package com.garnevik.musicplayer.model;

/**
 * A frequency band of the chart: values from min to max are drawn in color.
 */
public class ChartLegends {
    private int color;
    private float min;
    private float max;
    private String shortName;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
