/*
 * Converts dp to pixels using display density, taken from the application through Foundation or
 * from a given Context.
 */
package com.ralnedor.foundation.utils;

import android.content.Context;

import com.ralnedor.foundation.Foundation;

public class Dimension {

    public static int dpToPx(float dp){
        // Adding 0.5 before the int cast rounds to nearest for positive values: 3 dp at density
        // 1.5 is 4.5 + 0.5 = 5 px.
        return (int)(getDensity()*dp + 0.5f);
    }

    public static int dpToPx(float dp, Context context){
        return (int)(getDensity(context)*dp + 0.5f);
    }

    public static float getDensity(){
        return Foundation.getInstance().getApplication().getResources().getDisplayMetrics().density;
    }

    private static float getDensity(Context c){
        return c.getResources().getDisplayMetrics().density;
    }
}
