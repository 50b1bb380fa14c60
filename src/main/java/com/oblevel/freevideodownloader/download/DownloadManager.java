/*
 * Runs file downloads through one shared OkHttp client and tracks which URLs are still in flight.
 * A caller builds a file name with createFileName, turns it into a target path with getFilePath
 * and then calls startDownload. isDownloading returns true from the moment startDownload is called
 * until the body is written, the write fails or the call fails.
 */
package com.oblevel.freevideodownloader.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.oblevel.freevideodownloader.R;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/** Downloads files into the app's Video and Audio folders, each on a background thread. */
public class DownloadManager {
    private static DownloadManager instance;
    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * The set is synchronized because the main thread adds and reads URLs while OkHttp's callback
     * threads remove them.
     */
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    private DownloadManager(Context context) {
        // Only the application context is kept, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public boolean isDownloading(String url) {
        return downloading.contains(url);
    }

    /** The file name the URL gives, with the extension ext. */
    public String createFileName(String url, String ext) {
        // The URL's own extension is replaced by ext. For example, .../clips/My%20Song.mp3 with
        // "mp3" gives "My Song.mp3", because the path segment comes back decoded. A name whose
        // only dot is its first character keeps that dot.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "download";
        } else if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        return name + "." + ext;
    }

    /** Where fileName goes: the Video folder for mediaType 1, the Audio folder for 0. */
    public String getFilePath(String fileName, int mediaType) {
        // Any mediaType other than 1, not just 0, goes to the Audio folder, which sits under
        // external storage in a directory named after the app_name string.
        File folder = new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.app_name) + (mediaType == 1 ? "/Video" : "/Audio"));
        // The result of mkdirs is ignored because it is false whenever the folder already exists.
        folder.mkdirs();
        return new File(folder, fileName).getAbsolutePath();
    }

    public void startDownload(final String url, String title, String fileName, final String path) {
        // The URL is marked before the request is queued, so a later check for the same URL sees
        // it in flight at once.
        downloading.add(url);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("DownloadManager", "Download failed: " + url, e);
                downloading.remove(url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including a failed HTTP
                // status.
                try (Response res = response) {
                    if (!res.isSuccessful()) {
                        // A status outside 2xx goes to the same catch as a write error.
                        throw new IOException("HTTP " + res.code());
                    }
                    try (BufferedSink out = Okio.buffer(Okio.sink(new File(path)))) {
                        out.writeAll(res.body().source());
                    }
                } catch (IOException e) {
                    Log.e("DownloadManager", "Download failed: " + url, e);
                    // Removes any partly written file, so a failed download leaves nothing behind.
                    new File(path).delete();
                } finally {
                    // Cleared in finally, so the URL stops counting as in flight whatever the
                    // outcome.
                    downloading.remove(url);
                }
            }
        });
    }
}
