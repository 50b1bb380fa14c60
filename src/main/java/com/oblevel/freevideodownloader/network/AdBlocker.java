/*
 * Holds the set of blocked hosts, which init fills once from the asset list. For each URL it
 * answers whether the host or any parent domain is listed, and emptyResponse gives a blank reply
 * to return in place of a blocked request.
 */
package com.oblevel.freevideodownloader.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/** Blocks the hosts on the ad host list (assets/ad_hosts.txt, one host a line) and their subdomains. */
public class AdBlocker {
    private static final String AD_HOSTS_FILE = "ad_hosts.txt";
    private static final Set<String> AD_HOSTS = new HashSet<>();

    public static void init(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(AD_HOSTS_FILE)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped and hosts are trimmed and lowercased, so stray spaces or
                // letter case in the list do not stop a match.
                if (!line.trim().isEmpty()) {
                    AD_HOSTS.add(line.trim().toLowerCase());
                }
            }
        } catch (IOException e) {
            // If the list cannot be read, the set keeps whatever was read before the error, and it
            // is empty if the file cannot be opened.
            Log.e("AdBlocker", "Cannot read " + AD_HOSTS_FILE, e);
        }
    }

    public static boolean shouldBlock(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        // Each pass strips one label. pagead2.example.com is checked first, then example.com, then
        // com, and the method returns false once no dot remains.
        while (true) {
            if (AD_HOSTS.contains(host)) {
                return true;
            }
            int dot = host.indexOf('.');
            if (dot < 0) {
                return false;
            }
            host = host.substring(dot + 1);
        }
    }

    public static WebResourceResponse emptyResponse() {
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }
}
