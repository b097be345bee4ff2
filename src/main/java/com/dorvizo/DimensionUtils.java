/*
 * Converts a dp value to pixels with the display density of the given resources, dropping any
 * fractional part.
 */
package com.dorvizo;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimensionUtils {
	public static int dpToPx(Resources r, int dp) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}
}
