/*
 * Donut chart view that draws three slices through an XCL-Charts `DountChart`. Each constructor
 * calls `initView`, which seeds the slice list with 0, 0 and 100 and then configures padding,
 * centre text, colours and inner radius. `onSizeChanged` passes the view size to the chart,
 * `render` delegates drawing, and `bindChart` exposes the chart to `ChartView`. `update` refills
 * the same list with new values and invalidates the view to redraw.
 */
package com.belvitec.fiberhome.moudle.me;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.DountChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.renderer.XChart;
import org.xclcharts.view.ChartView;

public class RingView extends ChartView {
	private String TAG = "DountChart01View";
	
    /**
     * This same list object is the chart's data source; `update` clears and refills it in place.
     */
    LinkedList<PieData> lPieData = new LinkedList<PieData>();
    private DountChart chart = new DountChart();
	
    public RingView(Context context) {
		super(context);		
		initView(context);
	}
	
	public RingView(Context context, AttributeSet attrs){ 
	   super(context, attrs); 	
	   initView(context);
	}	
	   
	public RingView(Context context, AttributeSet attrs,int defStyle){
	   super(context, attrs,defStyle); 	
	   initView(context);
	}	
	
	private void initView(Context context) {
		// Fills the list before `chartRender` hands it to the chart.
		chartDataSet();
		chartRender(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{ 
		super.onSizeChanged(w, h, oldw, oldh);
		chart.setChartRange(w,h);
	}
	
	private void chartRender(Context context)
	{
		try {
			//设置绘图区缩进px值,使圆环水平居中
			int margin = 100;
			// Centres a 200dp-wide plot horizontally. For example, on a 1080px screen at density
			// 3, left is 540-300=240 and right is 1080-240-600=240.
			int PaddingLeft = ScreenUtils.getScreenWidth(context) / 2 - DensityUtils.dip2px(context, margin);
			int PaddingTop = DensityUtils.dip2px(context, 53);
			int PaddingRight = ScreenUtils.getScreenWidth(context) - PaddingLeft - DensityUtils.dip2px(context, 2 * margin);
			int PaddingBottom = DensityUtils.dip2px(context, 27);
			chart.setPadding(PaddingLeft,PaddingTop,
					PaddingRight,PaddingBottom);
			
			chart.setDataSource(lPieData);
			
			//中心文字
			chart.setCenterText("良好习惯\n请保持哦");		
			chart.getCenterTextPaint().setColor(Color.rgb(143, 143, 143));
			
			//隐藏图例
			chart.getPlotLegend().hide();
			
			chart.disableScale(); //禁止放大缩小
			chart.disablePanMode();//禁止拖动
			
			//背景色
			chart.setApplyBackgroundColor(true);
			chart.setBackgroundColor(Color.rgb(255, 255, 255));

			chart.getInnerPaint().setColor(Color.rgb(255, 255, 255));
			
			/**
			 * 设置内环比例
			 */
			chart.setInnerRadius(0.6f);
			
		} catch (Exception e) {
			// Exceptions are only logged, so a failure leaves the chart partly configured.
			Log.e(TAG,e.toString());
		}
	}

	private void chartDataSet()
	{
		lPieData.add(new PieData("belvitec",  "", 0d, Color.rgb(234, 199, 93)));
		lPieData.add(new PieData("qili", "", 0d, Color.rgb(255, 122, 123)));
		// The initial data is fully "free", so the ring shows a single colour until `update` is
		// called.
		lPieData.add(new PieData("free", "", 100d,  Color.rgb(133, 197, 242)));
	}	
		
	@Override 
	public void render(Canvas canvas) {	
		try{
			chart.render(canvas);	
		} catch (Exception e) {
			// Drawing errors are logged and swallowed, so nothing is drawn for that frame.
			Log.e(TAG, e.toString());
		}		
	}

	@Override
	public List<XChart> bindChart() {
		
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(chart);
		return lst;
	}

	/**
	 * Replaces the three slices in the same order and colours, widening the ints to doubles; the
	 * `clear` value feeds the "qili" slice. `invalidate` schedules the redraw.
	 */
	public void update(int belvitec, int clear, int free) {

		lPieData.clear();
		lPieData.add(new PieData("belvitec", "", belvitec, Color.rgb(234, 199, 93)));
		lPieData.add(new PieData("qili", "", clear, Color.rgb(255, 122, 123)));
		lPieData.add(new PieData("free", "", free,  Color.rgb(133, 197, 242)));
		chart.setDataSource(lPieData);
		invalidate();
	}
}
