/*
 * Robolectric tests that build MainActivity, take the WebView and SplashView from the content
 * frame by child index, and call the WebView's registered clients directly through its shadow to
 * simulate progress, errors and page finishes. Rendering is checked by drawing a view into a
 * 1280-wide bitmap with native graphics and comparing sampled pixels to fixed colours. Each test
 * gets a fresh activity, because the fields are initialised per instance.
 */
package com.fenrofen.nativeapp;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {
    /**
     * ARGB values that sampled pixels must equal exactly, so they have to match what the splash
     * draws.
     */
    static final int BACKGROUND = 0xff306090, LOGO = 0xfff0c040, FILL = 0xff40c060, TRACK = 0xff102030;
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final ViewGroup content = activity.findViewById(android.R.id.content);
    final WebView web = (WebView) content.getChildAt(0);
    final SplashView splash = (SplashView) content.getChildAt(1);
    /**
     * The panel is the splash's second child; its child 0 holds the message text and child 1 is
     * the retry control.
     */
    final ViewGroup panel = (ViewGroup) splash.getChildAt(1);
    final ShadowWebView shadow = shadowOf(web);

    /**
     * Exact measure specs and a layout at the origin make the drawing independent of the test
     * window. The width is fixed at 1280, and the height varies to move the centred design.
     */
    static Bitmap draw(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1280, height);
        Bitmap bitmap = Bitmap.createBitmap(1280, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The proxy answers every method call, including isForMainFrame, with mainFrame. The error
     * argument is null because the activity's handler never reads it.
     */
    void error(boolean mainFrame) {
        shadow.getWebViewClient().onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> mainFrame), null);
    }

    @Test public void drawsArtworkCentredOverStretchedBackground() {
        SplashView view = new SplashView(activity, () -> {});
        view.setProgress(50);
        // 1280x800: scale 1, design moved down by 100.
        Bitmap b = draw(view, 800);
        assertEquals(BACKGROUND, b.getPixel(0, 0));
        assertEquals(BACKGROUND, b.getPixel(1279, 799));
        // Logo crop 1000x400 at scale 0.6 into 355,155 to 955,395; its transparent margin shows.
        assertEquals(BACKGROUND, b.getPixel(357, 157));
        assertEquals(LOGO, b.getPixel(362, 162));
        assertEquals(LOGO, b.getPixel(948, 388));
        assertEquals(BACKGROUND, b.getPixel(953, 393));
        // Fill up to 662.55, track beyond it.
        assertEquals(FILL, b.getPixel(660, 553));
        assertEquals(TRACK, b.getPixel(665, 553));
        assertEquals(activity.getString(R.string.slogan), view.getChildAt(0).getContentDescription());
    }

    @Test public void startShowsProgressThenHidesSplash() {
        assertEquals(activity.getString(R.string.start_url), shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 50);
        // At height 600 the design is not shifted, so row 453 here is row 553 of the 800-high
        // drawing. x 500 lies inside the 50% fill.
        assertEquals(FILL, draw(splash, 600).getPixel(500, 453));
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test public void errorShowsPanelAndRetryReloads() {
        shadow.getWebChromeClient().onProgressChanged(web, 50);
        // A subframe error must leave the panel hidden.
        error(false);
        assertEquals(View.GONE, panel.getVisibility());
        error(true);
        // The flag set by the main-frame error keeps the splash visible through this finish.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(activity.getString(R.string.load_error), ((TextView) panel.getChildAt(0)).getText().toString());
        panel.getChildAt(1).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The same pixel that showed fill at 50% now shows track, so retry reset the drawn
        // progress.
        assertEquals(TRACK, draw(splash, 600).getPixel(500, 453));
        assertEquals(1, shadow.getReloadInvocations());
        // Retry cleared the flag, so this finish hides the splash.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, splash.getVisibility());
    }
}
