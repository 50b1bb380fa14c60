/*
 * Holds the formats answer: a title and a list of formats, each with a download URL, a file
 * extension and a quality label. The class is Serializable so the whole answer can travel in a
 * fragment's argument bundle, where QualityDialogFragment reads it.
 */
package com.oblevel.freevideodownloader.pojos;

import java.io.Serializable;
import java.util.List;

/** The formats API's answer: the page's title and the files it offers. */
public class DownloadQualityResponse implements Serializable {
    private String title;
    private List<Format> formats;

    public String getTitle() {
        return title;
    }

    public List<Format> getFormats() {
        return formats;
    }

    public static class Format implements Serializable {
        private String url;
        private String ext;
        private String quality;

        public String getUrl() {
            return url;
        }

        public String getExt() {
            return ext;
        }

        public String getQuality() {
            return quality;
        }
    }
}
