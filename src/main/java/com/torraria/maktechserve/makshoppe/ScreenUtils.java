/*
 * Gives the display width and height in pixels from the context's resource display metrics, read
 * anew per call.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;

public final class ScreenUtils {
    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
