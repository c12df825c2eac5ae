/*
 * Screen measurement helpers built on the context's DisplayMetrics: pixel size, density dpi
 * (cached statically), dp-to-pixel conversion and a full-screen window flag.
 */
package com.quavetor.android.androidlibrary.utility;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * 用于获取屏幕相关
 * */
public class ScreenUtility {
    /**
     * -1 marks "not yet read". After the first getDensityDpi call, the value from that call's
     * context is reused for every later context.
     */
    static float densityDpi=-1;
    public static int[] getDisplay(Context context){
        DisplayMetrics dm = getMetrics(context);
        // This returns a two-element array: width in pixels first, then height.
        return new int[]{dm.widthPixels,dm.heightPixels};
    }
    public static float getDensityDpi(Context context){
        if(densityDpi!=-1){
            return densityDpi;
        }else{
            densityDpi=getMetrics(context).densityDpi;
            return densityDpi;
        }
    }
    public static DisplayMetrics getMetrics(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm;
    }
    public static int dp2pix(Context context,float dp){
        // The scaled value is truncated, not rounded. At density 1.5, 3dp gives 4.5 and returns 4.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,context.getResources().getDisplayMetrics());
    }
    public static void fullScreen(Activity activity) {
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
