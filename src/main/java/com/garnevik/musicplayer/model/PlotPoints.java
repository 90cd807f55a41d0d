package com.garnevik.musicplayer.model;

/**
 * One chart point and the legend band it belongs to (null for none).
 */
public class PlotPoints {
    private float xAxis;
    private float yAxis;
    private ChartLegends chartLegends;

    public float getxAxis() {
        return xAxis;
    }

    public void setxAxis(float xAxis) {
        this.xAxis = xAxis;
    }

    public float getyAxis() {
        return yAxis;
    }

    public void setyAxis(float yAxis) {
        this.yAxis = yAxis;
    }

    public ChartLegends getChartLegends() {
        return chartLegends;
    }

    public void setChartLegends(ChartLegends chartLegends) {
        this.chartLegends = chartLegends;
    }
}
