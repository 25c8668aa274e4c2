/*
 * Stand-in for the chart library's axis and legend objects (com.github.mikephil.charting, 2.x
 * API): only the text colour that the app sets and BarChart draws with.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Instantiated directly here; in the library ComponentBase is abstract.
 */
public class ComponentBase {

	private int textColor = Color.BLACK;

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getTextColor() {
		return textColor;
	}
}
