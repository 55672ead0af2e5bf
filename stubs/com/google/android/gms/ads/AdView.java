// Stand-in for the ads SDK's banner view: an empty view that the layout holds. Ad services are
// not rebuilt here, so a request loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import d.b.b.a.a.e_2;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads an ad for the request: the stand-in shows none. */
    public void a(e_2 request) {
    }
}
