// Stand-in for GeckoView's GeckoView (GeckoView is not served here): a WebView that shows its session's pages.
package org.mozilla.geckoview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class GeckoView extends WebView {
    public GeckoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSession(GeckoSession session) {
        session.view = this;
    }
}
