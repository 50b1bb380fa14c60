/*
 * Gives the browser screen typed fields for its banner ad view, download button, progress bar and
 * web view. Each is found by id once in the constructor, so callers never have to search the view
 * tree.
 */
package com.oblevel.freevideodownloader.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;
import com.oblevel.freevideodownloader.R;

/** The binding of fragment_browser.xml. */
public class FragmentBrowserBinding extends LayoutBinding {
    public final AdView adView;
    public final Button downloadButton;
    public final ProgressBar progressBar;
    public final WebView webView;

    public FragmentBrowserBinding(DataBindingComponent bindingComponent, View root) {
        // The base constructor runs first and tags the root before the lookups.
        super(bindingComponent, root);
        this.adView = root.findViewById(R.id.adView);
        this.downloadButton = root.findViewById(R.id.downloadButton);
        this.progressBar = root.findViewById(R.id.progressBar);
        this.webView = root.findViewById(R.id.webView);
    }
}
