/*
 * Reports the display size in pixels as a two-element array {width, height} in portrait order,
 * computed once through a lazily created singleton and kept on it. getScreenSize reads the size
 * with the fullest display call the running SDK level offers, then getWidth and getHeight swap the
 * values when the configuration is not portrait, so a landscape reading of 2400x1080 is stored as
 * {1080, 2400}.
 */
package com.calbedex.v2.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class DensityUtil {

    /**
     * Created on the first getInstance call; the class-level lock in getInstance keeps concurrent
     * first calls to a single instance.
     */
    private static DensityUtil mInstance = null;

    /**
     * Cached result; once set it is returned as is, so later rotations or display changes are not
     * picked up.
     */
    private int[] mScreenSize = null;

    private DensityUtil() {

    }

    public static DensityUtil getInstance() {
        if (mInstance != null) {
            return mInstance;
        } else {
            synchronized (DensityUtil.class) {
                if (mInstance == null) {
                    mInstance = new DensityUtil();
                }
            }
            return mInstance;
        }
    }

    // 结果在首次调用后缓存
    public synchronized int[] getScreenSize(Context context) {
        if (mScreenSize != null)
            return mScreenSize;
        // The array is allocated before any lookup, so an exception here leaves {0, 0} cached and
        // every later call returns it.
        try {
            mScreenSize = new int[2];
            //先获取当前的设备方向
            int orientation = context.getResources().getConfiguration().orientation;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int width, height;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                // From API 17 getRealSize includes system decoration areas such as the navigation
                // bar; getSize and the older getWidth/getHeight report only the area available to
                // the app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    display.getRealSize(size);
                    width = size.x;
                    height = size.y;
                } else {
                    display.getSize(size);
                    width = size.x;
                    height = size.y;
                }
            } else {
                width = display.getWidth();
                height = display.getHeight();
            }

            mScreenSize[0] = getWidth(width, height, orientation);
            mScreenSize[1] = getHeight(width, height, orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mScreenSize;
    }

    /**
     * With getHeight, maps the rotated raw size to portrait order: in portrait the values pass
     * through, in any other orientation width and height trade places.
     */
    private int getWidth(final int w, final int h, final int orientation){
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return w;
        } else {
            return h;
        }
    }

    private int getHeight(final int w, final int h, final int orientation){
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return h;
        } else {
            return w;
        }
    }
}
