/*
 * Stand-in for the chart library's BarChart (com.github.mikephil.charting, 2.x API), which no
 * registry here serves. Only the members the app calls: it draws one solid bar an entry, scaled to
 * the largest value, with the value above it and the label under it, the legend at the top and
 * the description at the bottom. animateXY draws at once.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ComponentBase xAxis = new ComponentBase();
	private final ComponentBase axisLeft = new ComponentBase();
	private final ComponentBase axisRight = new ComponentBase();
	private final ComponentBase legend = new ComponentBase();
	private BarData data = null;
	private String noDataText = "";
	private String description = "";
	private int descriptionColor = Color.BLACK;

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * In the library this text is drawn below the no-data message; here it is the only text shown
	 * while data is null.
	 */
	public void setNoDataTextDescription(String text) {
		noDataText = text;
	}

	public void setData(BarData data) {
		this.data = data;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDescriptionColor(int color) {
		descriptionColor = color;
	}

	public ComponentBase getXAxis() {
		return xAxis;
	}

	public ComponentBase getAxisLeft() {
		return axisLeft;
	}

	public ComponentBase getAxisRight() {
		return axisRight;
	}

	public ComponentBase getLegend() {
		return legend;
	}

	public void animateXY(int durationX, int durationY) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float line = paint.getTextSize() * 1.5f;
		if (data == null) {
			paint.setColor(descriptionColor);
			canvas.drawText(noDataText, line, getHeight() / 2f, paint);
			return;
		}
		List<BarEntry> entries = data.getDataSet().getEntries();
		float max = 0;
		for (BarEntry e : entries) {
			max = Math.max(max, e.getVal());
		}
		float slot = getWidth() / (float) Math.max(1, entries.size());
		float base = getHeight() - 2 * line;
		for (BarEntry e : entries) {
			float left = e.getXIndex() * slot + slot * 0.1f;
			float top = base - (max > 0 ? e.getVal() / max : 0) * (base - 2.5f * line);
			paint.setColor(data.getDataSet().getColor());
			canvas.drawRect(left, top, left + slot * 0.8f, base, paint);
			paint.setColor(axisLeft.getTextColor());
			canvas.drawText(String.valueOf((long) e.getVal()), left, top - line / 3, paint);
			paint.setColor(xAxis.getTextColor());
			canvas.drawText(data.getXVals().get(e.getXIndex()), left, base + line * 0.8f, paint);
		}
		paint.setColor(legend.getTextColor());
		canvas.drawText(data.getDataSet().getLabel(), line, line, paint);
		paint.setColor(descriptionColor);
		// The library puts the description at the bottom right by default; this stub draws it from
		// the left edge.
		canvas.drawText(description, line, getHeight() - line / 3, paint);
	}
}
