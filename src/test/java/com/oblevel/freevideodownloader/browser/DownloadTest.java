/*
 * Checks that following media links through the browser's web view client downloads them into the
 * Audio and Video folders. It also checks that the browser asks for the storage permission when it
 * is missing, and that a failed response leaves no file.
 */
package com.oblevel.freevideodownloader.browser;

import android.os.Environment;

import com.oblevel.freevideodownloader.download.DownloadManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends Browsing {
    /**
     * The server sees the decoded path, so its answer is keyed as /clips/My Song.mp3, and
     * createFileName decodes the saved name the same way.
     */
    static final String SONG = "http://localhost:8080/clips/My%20Song.mp3";
    static final String CLIP = "http://localhost:8080/clips/clip.mp4";

    static File saved(String path) {
        // The folder name here must match the app_name string that getFilePath uses.
        return new File(Environment.getExternalStorageDirectory(), "Free Video Downloader/" + path);
    }

    BrowserFragment follow(String link) {
        BrowserFragment browser = go("http://localhost/page");
        client(browser).shouldOverrideUrlLoading(browser.binding.webView, link);
        return browser;
    }

    @Test
    public void mediaLinksDownloadIntoTheAudioAndVideoFolders() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        answers.put("/clips/My Song.mp3", "song bytes");
        answers.put("/clips/clip.mp4", "clip bytes");
        // A closed gate holds back both bodies, so both downloads can be seen in flight at the
        // same time.
        gate = new CountDownLatch(1);
        BrowserFragment browser = follow(SONG);
        assertEquals("Downloading file...", ShadowToast.getTextOfLatestToast());
        client(browser).shouldOverrideUrlLoading(browser.binding.webView, CLIP);
        DownloadManager downloads = DownloadManager.getInstance(activity);
        // Two requests reaching the server show that both downloads started while their bodies are
        // still held back.
        idleUntil(() -> requests.size() == 2);
        assertTrue(downloads.isDownloading(SONG) && downloads.isDownloading(CLIP));
        gate.countDown();
        idleUntil(() -> !downloads.isDownloading(SONG) && !downloads.isDownloading(CLIP));
        assertEquals("song bytes", new String(Files.readAllBytes(saved("Audio/My Song.mp3").toPath())));
        assertEquals("clip bytes", new String(Files.readAllBytes(saved("Video/clip.mp4").toPath())));
    }

    @Test
    public void withoutThePermissionItAsksAndDownloadsNothing() {
        follow(CLIP);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(activity.permissionRequestCode, request.requestCode);
        // The permission request takes the place of the download, so the URL is never marked as in
        // flight.
        assertFalse(DownloadManager.getInstance(activity).isDownloading(CLIP));
    }

    @Test
    public void aFailedDownloadEndsWithNoFile() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        follow(CLIP);
        // No answer is set, so the server replies with a 404 and the download ends in the catch
        // that deletes the file.
        idleUntil(() -> requests.size() == 1 && !DownloadManager.getInstance(activity).isDownloading(CLIP));
        assertFalse(saved("Video/clip.mp4").exists());
    }
}
