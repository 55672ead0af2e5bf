// Stand-in for the ads SDK's entry point (renamed d.b.b.a.e.a.em2): one instance, whose
// initialisation sets nothing up and reports back at once.
package d.b.b.a.e.a;

import android.content.Context;

import d.b.b.a.a.x.b_2;
import d.b.b.a.a.x.c_2;

public class em2 {

    private static final em2 INSTANCE = new em2();

    public static em2 f() {
        return INSTANCE;
    }

    public void c(Context context, String applicationCode, c_2 listener) {
        listener.a(new b_2());
    }
}
