// Stand-in for the AppCompat activity base class (renamed c.b.c.h in this code): AppCompat is not
// served by the registries reached here, so the screens rest on the framework Activity.
package c.b.c;

import android.app.Activity;

public class h extends Activity {
}
