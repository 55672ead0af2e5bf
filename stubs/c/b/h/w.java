// Stand-in for the AppCompat spinner (renamed c.b.h.w in this code): AppCompat is not served by
// the registries reached here, so MySpinner rests on the framework Spinner.
package c.b.h;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class w extends Spinner {

    public w(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
