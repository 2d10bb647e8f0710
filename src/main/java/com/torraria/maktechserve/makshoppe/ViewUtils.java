/*
 * Splits the display width in pixels evenly into the requested number of columns and truncates the
 * result. For example, a 1080-pixel screen gives 360 for 3 columns and 432 for 2.5.
 */
package com.torraria.maktechserve.makshoppe;

import android.util.DisplayMetrics;
import android.view.View;

public final class ViewUtils {
    static int getColumnWidth(View rootView, float desiredNoOfColumns) {
        DisplayMetrics displayMetrics = rootView.getResources().getDisplayMetrics();
        int pixelsPerDp = displayMetrics.densityDpi;
        int columnWidth = (int) (displayMetrics.widthPixels / desiredNoOfColumns);

        return columnWidth;
    }
}
