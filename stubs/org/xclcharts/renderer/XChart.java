// Stand-in for XCL-Charts (org.xclcharts.renderer.XChart): base of the charts a ChartView binds.
package org.xclcharts.renderer;

import android.graphics.Canvas;

public abstract class XChart {
    public abstract void render(Canvas canvas);
}
