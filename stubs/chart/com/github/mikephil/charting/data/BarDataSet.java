/*
 * Stand-in for the chart library's BarDataSet (com.github.mikephil.charting, 2.x API): the
 * entries, their legend label and the bar colour.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {

	private final List<BarEntry> entries;
	private final String label;
	/**
	 * Gray in this stub; the library's data sets default to light blue.
	 */
	private int color = Color.GRAY;

	public BarDataSet(List<BarEntry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public List<BarEntry> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
