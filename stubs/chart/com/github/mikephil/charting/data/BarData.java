/*
 * Stand-in for the chart library's BarData (com.github.mikephil.charting, 2.x API): the x labels
 * and the one data set that BarChart draws.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

	private final List<String> xVals;
	private final BarDataSet dataSet;

	public BarData(List<String> xVals, BarDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public BarDataSet getDataSet() {
		return dataSet;
	}
}
