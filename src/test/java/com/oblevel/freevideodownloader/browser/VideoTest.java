/*
 * Checks how the browser finds videos and fetches their formats. It covers which pages show the
 * download button, the script bridge, the availability check for some pages, the formats dialog
 * and the download it starts, the failure toast, the in-progress guard and the banner ad.
 */
package com.oblevel.freevideodownloader.browser;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.oblevel.freevideodownloader.download.DownloadManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends Browsing {

    /**
     * Reports the button's visibility after a page load and one resource load, which is the point
     * where these tests expect the browser to have judged the page.
     */
    static int load(BrowserFragment browser, String page) {
        browser.binding.webView.loadUrl(page);
        client(browser).onLoadResource(browser.binding.webView, "https://cdn.example/player.js");
        return browser.binding.downloadButton.getVisibility();
    }

    static void processVideo(BrowserFragment browser, String url) throws Exception {
        // The bridge is registered on the web view under the name Android. Its class is only known
        // at run time, so its method is reached by reflection, and setAccessible lets the call
        // through even when that class is not public.
        Object bridge = shadowOf(browser.binding.webView).getJavascriptInterface("Android");
        Method method = bridge.getClass().getMethod("processVideo", String.class);
        method.setAccessible(true);
        method.invoke(bridge, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String latestDialogMessage() {
        // Returns the newest alert dialog's message, which covers both the progress dialog and the
        // ad.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theDownloadButtonShowsOnVideoPagesOnly() {
        BrowserFragment browser = go("http://localhost/page");
        // A video page shows the button and puts the page address in the field, while a listing
        // page on the same site or an ordinary page hides the button again.
        assertEquals(View.VISIBLE, load(browser, "https://vimeo.com/123456"));
        assertEquals("https://vimeo.com/123456", field());
        assertEquals(View.GONE, load(browser, "https://vimeo.com/channels"));
        load(browser, "https://vimeo.com/123456");
        assertEquals(View.GONE, load(browser, "http://localhost/other"));
    }

    @Test
    public void theScriptBridgeShowsTheButtonForItsVideo() throws Exception {
        BrowserFragment browser = go("https://m.facebook.com/story");
        // The URL passed to the bridge, not the page's address, becomes the field's text and the
        // lookup query.
        processVideo(browser, "https://video.example/v.mp4");
        assertEquals(View.VISIBLE, browser.binding.downloadButton.getVisibility());
        assertEquals("https://video.example/v.mp4", field());
        browser.binding.downloadButton.performClick();
        idleUntil(() -> requests.size() == 1);
        // The formats request body is JSON whose q field carries the address to look up.
        assertEquals("https://video.example/v.mp4", new JSONObject(requests.get(0)).getString("q"));
    }

    @Test
    public void viewsterPagesShowTheButtonWhenTheApiHasTheVideo() throws Exception {
        BrowserFragment browser = go("http://localhost/page");
        // The check answer decides the button: a title shows it and an error hides it.
        answers.put("/check", "{\"title\":\"Film\"}");
        load(browser, "https://www.viewster.com/serie/1");
        idleUntil(() -> browser.binding.downloadButton.getVisibility() == View.VISIBLE);
        answers.put("/check", "{\"error\":\"No video\"}");
        load(browser, "https://www.viewster.com/serie/2");
        idleUntil(() -> browser.binding.downloadButton.getVisibility() == View.GONE);
    }

    @Test
    public void theButtonListsTheFormatsAndDownloadsThePickedOneThenShowsAnAd() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Single quotes keep the JSON readable inside a Java string, and they are swapped for
        // double quotes before use.
        answers.put("/formats", "{'title':'Clip','formats':[{'url':'http://localhost:8080/a.mp4','ext':'mp4','quality':'360p'},"
                + "{'url':'http://localhost:8080/b.mp4','ext':'mp4','quality':'720p'}]}".replace('\'', '"'));
        answers.put("/b.mp4", "720p bytes");
        BrowserFragment browser = go("https://vimeo.com/123456");
        browser.binding.downloadButton.performClick();
        assertEquals("Fetching Files...", latestDialogMessage());
        // The dialog is added to the browser's child fragment manager under the tag
        // QualityDialogFragment once the formats answer arrives.
        idleUntil(() -> browser.getChildFragmentManager().findFragmentByTag("QualityDialogFragment") != null);
        assertEquals("https://vimeo.com/123456", new JSONObject(requests.get(0)).getString("q"));

        DialogFragment quality = (DialogFragment) browser.getChildFragmentManager().findFragmentByTag("QualityDialogFragment");
        assertEquals(2, shadowOf((AlertDialog) quality.getDialog()).getItems().length);
        // Index 1 picks the 720p format, so b.mp4 is downloaded into the Video folder.
        shadowOf((AlertDialog) quality.getDialog()).clickOnItem(1);
        idleUntil(() -> requests.size() == 2 && !DownloadManager.getInstance(activity).isDownloading("http://localhost:8080/b.mp4"));
        assertEquals("720p bytes", new String(Files.readAllBytes(DownloadTest.saved("Video/b.mp4").toPath())));

        // Moves the main looper clock forward four seconds, enough for the delayed interstitial ad
        // to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Ad", latestDialogMessage());
    }

    @Test
    public void aBadOrFailedAnswerShowsThatFormatsFailed() throws Exception {
        BrowserFragment browser = go("https://vimeo.com/123456");
        // no formats, not JSON, a dropped connection (onFailure), HTTP 404 (no body)
        String[] bodies = {"{\"formats\":[]}", "not json", "", "-"};
        for (int i = 0; i < bodies.length; i++) {
            answers.put("/formats", bodies[i]);
            browser.binding.downloadButton.performClick();
            // Each failure adds exactly one toast, so the toast count shows when this round's
            // answer has been handled.
            int shown = i + 1;
            idleUntil(() -> ShadowToast.shownToastCount() == shown);
            assertEquals("Failed to retrieve file formats", ShadowToast.getTextOfLatestToast());
        }
        // Starts another lookup, leaves the browser through the back stack and then loads a video
        // page into that browser; the progress dialog must still close and the field must end up
        // empty.
        browser.binding.downloadButton.performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        load(browser, "https://www.dailymotion.com/video/x");
        idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("", field());
    }

    @Test
    public void aVideoAlreadyDownloadingIsNotLookedUpAgain() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        answers.put("/clips/clip.mp4", "clip bytes");
        // The closed gate keeps the clip download in flight while the button is pressed.
        gate = new CountDownLatch(1);
        BrowserFragment browser = go("https://m.facebook.com/story");
        processVideo(browser, DownloadTest.CLIP);
        // Following the clip link starts its download, so the button's lookup is refused with a
        // toast instead of sending a formats request.
        client(browser).shouldOverrideUrlLoading(browser.binding.webView, DownloadTest.CLIP);
        browser.binding.downloadButton.performClick();
        assertEquals("File download is in progress", ShadowToast.getTextOfLatestToast());
        gate.countDown();
    }

    @Test
    public void theBannerLoadsAnAd() {
        // In tests the banner ad view shows the text Ad once the browser is open.
        assertEquals("Ad", go("http://localhost/page").binding.adView.getText().toString());
    }
}
