package com.dalsanex.archery.shoot.arrow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts AppActivity_zd in Robolectric, its host here, and prints what the page was sent. The host
 * does only its own part: it creates the manifest's Facebook provider, as Android does, and reports
 * the page loaded, as the web engine does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the activity and loads its page; returns the page's web view. */
    public static PageRecorder start() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        AppActivity_zd activity = Robolectric.setupActivity(AppActivity_zd.class);
        WebView view = (WebView) activity.webView.getView();
        PageRecorder page = Shadow.extract(view);
        page.getWebChromeClient().onProgressChanged(view, 100);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void run() {
        for (String url : start().loaded) {
            System.out.println("page: " + url);
        }
    }
}
