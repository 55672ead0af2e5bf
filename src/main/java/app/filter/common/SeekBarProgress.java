package app.filter.common;

import android.content.Context;

/**
 * The stored filter intensity, on the 0..200 scale of the main screen's slider.
 */
public class SeekBarProgress {

    /** The stored intensity, or 60 (30 percent) before any is stored, so a first start shows the filter. */
    public static int load(Context context) {
        return context.getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE).getInt("intensity", 60);
    }

    public static void commit(Context context, int intensity) {
        context.getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE).edit().putInt("intensity", intensity).commit();
    }
}
