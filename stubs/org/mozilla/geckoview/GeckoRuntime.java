// Stand-in for GeckoView's GeckoRuntime (GeckoView is not served here): the members this app calls.
package org.mozilla.geckoview;

import android.content.Context;

public final class GeckoRuntime {
    private GeckoRuntime() {
    }

    public static GeckoRuntime create(Context context) {
        return new GeckoRuntime();
    }
}
