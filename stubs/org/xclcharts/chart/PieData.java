// Stand-in for XCL-Charts (org.xclcharts.chart.PieData): one slice of a pie or ring chart.
package org.xclcharts.chart;

public class PieData {
    private final String key;
    private final String label;
    private final double percentage;
    private final int sliceColor;

    public PieData(String key, String label, double percentage, int color) {
        this.key = key;
        this.label = label;
        this.percentage = percentage;
        this.sliceColor = color;
    }

    public String getKey() { return key; }

    public String getLabel() { return label; }

    public double getPercentage() { return percentage; }

    public int getSliceColor() { return sliceColor; }
}
