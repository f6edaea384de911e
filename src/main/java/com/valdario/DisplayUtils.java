package com.valdario;

import android.content.Context;

public class DisplayUtils {

	/** Pixels for dp on the context's display, e.g. 20 dp at density 1.5 gives 30. */
	public static float dpToPx(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
