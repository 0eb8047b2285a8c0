// Stand-in for GeckoView's GeckoSession (GeckoView is not served here): it hands loadUri to the view it is set on.
package org.mozilla.geckoview;

public class GeckoSession {
    public interface ContentDelegate {
    }

    private GeckoRuntime runtime;
    GeckoView view;

    public void setContentDelegate(ContentDelegate delegate) {
    }

    public void open(GeckoRuntime runtime) {
        this.runtime = runtime;
    }

    public void loadUri(String uri) {
        if (runtime == null) throw new IllegalStateException("session is not open");
        if (view != null) view.loadUrl(uri);
    }
}
