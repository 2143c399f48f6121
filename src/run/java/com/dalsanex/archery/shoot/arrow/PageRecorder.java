package com.dalsanex.archery.shoot.arrow;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's web view, keeping every URL it was sent, the page's own and the javascript: calls,
 * in order.
 */
@Implements(WebView.class)
public class PageRecorder extends ShadowWebView {
    public final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loaded.add(url);
        super.loadUrl(url);
    }
}
