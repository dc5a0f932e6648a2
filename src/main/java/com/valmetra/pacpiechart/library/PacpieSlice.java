/*
 * Mutable holder for a color (white by default), a label and a count; each same-named method just
 * assigns its field.
 */
package com.valmetra.pacpiechart.library;

import android.graphics.Color;

public class PacpieSlice {
	
	public int color = Color.WHITE;
	public String label;
	public float count;
	
	public void count(float count){
		this.count = count;
	}
	
	public void color(int color){
		this.color = color;
	}
	
	public void label(String label){
		this.label = label;
	}

}
