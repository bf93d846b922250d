package com.norveren.repack.sdk.pay;

import android.content.Context;
import android.util.DisplayMetrics;

import com.norveren.repack.sdk.Constants;

public class DensityUtil {

    /**
     * Reads the screen size and its rates against the 1920x1080 base, e.g. 1280 wide gives 0.67.
     */
    public static void setRate(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Constants.SCREEN_WIDTH = metrics.widthPixels;
        Constants.SCREEN_HEIGHT = metrics.heightPixels;
        Constants.rateWidth = (float) metrics.widthPixels / Constants.BASE_WIDTH;
        Constants.rateHeight = (float) metrics.heightPixels / Constants.BASE_HEIGHT;
    }
}
