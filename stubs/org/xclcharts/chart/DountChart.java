// Stand-in for XCL-Charts (org.xclcharts.chart.DountChart): a ring chart that keeps its settings and data but draws nothing.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.xclcharts.renderer.XChart;

import java.util.List;

public class DountChart extends XChart {
    private final Paint centerTextPaint = new Paint();
    private final Paint innerPaint = new Paint();
    private final PlotLegend plotLegend = new PlotLegend();
    private List<PieData> dataSource;
    private String centerText;
    private float innerRadius;
    private int width, height;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private boolean applyBackgroundColor;
    private int backgroundColor;
    private boolean scaleEnabled = true, panEnabled = true;

    public static class PlotLegend {
        private boolean visible = true;

        public void hide() {
            visible = false;
        }
    }

    public void setDataSource(List<PieData> dataSource) { this.dataSource = dataSource; }

    public List<PieData> getDataSource() { return dataSource; }

    public void setCenterText(String text) { centerText = text; }

    public Paint getCenterTextPaint() { return centerTextPaint; }

    public Paint getInnerPaint() { return innerPaint; }

    public PlotLegend getPlotLegend() { return plotLegend; }

    public void setInnerRadius(float radius) { innerRadius = radius; }

    public void setChartRange(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }

    public void setBackgroundColor(int color) { backgroundColor = color; }

    public void disableScale() { scaleEnabled = false; }

    public void disablePanMode() { panEnabled = false; }

    /**
     * This stub draws nothing, so the data, sizes, padding and paints set above are only stored,
     * whereas XCL-Charts draws the ring and its text onto the canvas here.
     */
    @Override
    public void render(Canvas canvas) {
    }
}
