/*
 * Checks the browser flow that starts from the address field: the start state, opening and reusing
 * the browser, back and forward, a refused address, and the ad host filter in the web view client.
 * Each test gets a fresh activity from Browsing.
 */
package com.oblevel.freevideodownloader.browser;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BrowserFragmentTest extends Browsing {

    @Test
    public void startsOnHomeWithTheButtonsDisabled() {
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("", field());
        assertFalse(activity.mainBinding.btnBack.isEnabled() || activity.mainBinding.btnForward.isEnabled());
    }

    @Test
    public void goOpensTheAddressAndThenOthersInTheSameBrowser() {
        // A blank address opens nothing, so go finds no browser and returns null.
        assertNull(go(" "));
        BrowserFragment browser = go("http://localhost/page");
        assertEquals("http://localhost/page", shadowOf(browser.binding.webView).getLastLoadedUrl());
        assertEquals("http://localhost/page", field());
        assertTrue(activity.mainBinding.btnBack.isEnabled() && activity.mainBinding.btnForward.isEnabled());
        assertSame(browser, go("http://localhost/other"));
        assertEquals("http://localhost/other", shadowOf(browser.binding.webView).getLastLoadedUrl());
        // Two addresses give one back-stack entry, because the second address loads in the browser
        // that is already shown.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // A link with a web address is taken over by the client, which returns true, and loaded
        // into the same web view.
        assertTrue(client(browser).shouldOverrideUrlLoading(browser.binding.webView, "http://localhost/next"));
        // A link with a non-web scheme is not loaded, so the last loaded address is still the one
        // before it.
        client(browser).shouldOverrideUrlLoading(browser.binding.webView, "market://details?id=x");
        assertEquals("http://localhost/next", shadowOf(browser.binding.webView).getLastLoadedUrl());
    }

    @Test
    public void backAndForwardMoveTheWebView() {
        WebView webView = go("http://localhost/page").binding.webView;
        // Two history entries give the web view somewhere to go back from and somewhere to return
        // to.
        shadowOf(webView).pushEntryToHistory("http://localhost/page");
        shadowOf(webView).pushEntryToHistory("http://localhost/next");
        activity.mainBinding.btnBack.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        activity.mainBinding.btnForward.performClick();
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
    }

    @Test
    public void youTubeIsNotAvailable() {
        BrowserFragment browser = go("http://localhost/page");
        assertFalse(client(browser).shouldOverrideUrlLoading(browser.binding.webView, "https://m.youtube.com/watch?v=x"));
        // Runs what the refusal posted to the main looper before the test checks that the app went
        // back to the home page.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("", field());
        assertFalse(activity.mainBinding.btnBack.isEnabled() || activity.mainBinding.btnForward.isEnabled());
        assertEquals("https://m.youtube.com/watch?v=x Not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adHostsAndTheirSubdomainsAreBlocked() {
        BrowserFragment browser = go("http://localhost/page");
        // A blocked request gets a non-null replacement response. An allowed one gets null, which
        // lets the web view fetch it as usual. A host that only ends with a listed name, with no
        // dot before it, is not blocked.
        String[] ads = {"https://doubleclick.net/ad", "https://pagead2.googlesyndication.com/x.js", "https://pagead2.googlesyndication.com/x.js"};
        for (String url : ads) {
            assertNotNull(url, client(browser).shouldInterceptRequest(browser.binding.webView, url));
        }
        for (String url : new String[]{"http://localhost/video.mp4", "http://localhost/video.mp4", "https://notdoubleclick.net/x"}) {
            assertNull(url, client(browser).shouldInterceptRequest(browser.binding.webView, url));
        }
    }
}
