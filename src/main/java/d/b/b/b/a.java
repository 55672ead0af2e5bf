package d.b.b.b;

import android.content.Context;

/**
 * The stored filter intensity, on the 0..200 scale of the main screen's slider.
 */
public class a {

    /**
     * Read when nothing was stored yet: 30 percent, so a first start shows the filter.
     */
    public static final int DEFAULT_INTENSITY = 60;

    public static int d(Context context) {
        return context.getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE).getInt("intensity", DEFAULT_INTENSITY);
    }

    public static void o(Context context, int intensity) {
        context.getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE).edit().putInt("intensity", intensity).commit();
    }
}
