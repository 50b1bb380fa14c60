/*
 * Runs an in-app web browser that checks, page by page, whether the current address is a
 * downloadable video page, shows a bobbing download button when it is, and on tap sends the
 * address to a remote API for its formats before opening a quality dialog. onCreateView configures
 * the WebView, installs BrowserWebViewClient (address matching, script injection, ad blocking,
 * download interception) and JsBridge (callbacks from injected page script), then loads the "url"
 * argument. For pages handled by injected script, the bridge stores the tapped video's address in
 * lastVideoUrl, and the download button uses that instead of the page address. The fragment reads
 * and writes MainActivity's toolbar and back/forward buttons and WebApplication's currentVideoUrl,
 * so it must be hosted by a MainActivity.
 */
package com.oblevel.freevideodownloader.browser;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.permission.util.PermissionUtils;

import com.oblevel.freevideodownloader.R;
import com.oblevel.freevideodownloader.adsnetworks.AdManager;
import com.oblevel.freevideodownloader.databinding.ActivityMainBinding;
import com.oblevel.freevideodownloader.databinding.FragmentBrowserBinding;
import com.oblevel.freevideodownloader.download.DownloadManager;
import com.oblevel.freevideodownloader.main.MainActivity;
import com.oblevel.freevideodownloader.main.WebApplication;
import com.oblevel.freevideodownloader.network.AdBlocker;
import com.oblevel.freevideodownloader.network.ApiClient;
import com.oblevel.freevideodownloader.pojos.DownloadQualityResponse;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserFragment extends Fragment {
    /**
     * Assigned in onCreateView; every method below dereferences it, so none of them may run before
     * the view is inflated.
     */
    public FragmentBrowserBinding binding;
    private AdManager adManager;
    /**
     * Written only by JsBridge.processVideo and read by the download click for the two
     * script-injected hosts; it starts empty, so a tap there before any video is tapped sends an
     * empty string.
     */
    private String lastVideoUrl = "";
    /**
     * Non-null while the button animation runs; setDownloadButtonVisible checks it so repeated
     * show calls from every resource load do not restart the animation.
     */
    private TranslateAnimation slideAnimation;
    private List<String> pendingUrls = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_browser, container, false);
        // Must come after the inflate because it uses binding; it also loads the first page, so
        // client callbacks can start from here on.
        setupWebView();
        adManager = new AdManager(getActivity());
        return binding.getRoot();
    }

    private void setupWebView() {
        AdRequest adRequest = new AdRequest.Builder().build();
        binding.adView.loadAd(adRequest);
        ((MainActivity) getActivity()).mainBinding.btnBack.setEnabled(true);
        ((MainActivity) getActivity()).mainBinding.btnForward.setEnabled(true);
        // JavaScript must be on for the injected page scripts and for the "Android" bridge
        // registered below.
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        binding.webView.getSettings().setDisplayZoomControls(false);
        binding.webView.getSettings().setSupportMultipleWindows(false);
        binding.webView.getSettings().setBuiltInZoomControls(true);
        // This later call overrides the false set two lines up, so the zoom controls end up
        // displayed.
        binding.webView.getSettings().setDisplayZoomControls(true);
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        // Page script reaches JsBridge under the global name Android; the injected scripts call
        // Android.processVideo with a video address.
        binding.webView.addJavascriptInterface(new JsBridge(getActivity()), "Android");

        binding.webView.setWebViewClient(new BrowserWebViewClient());

        // Every page request uses this fixed mobile user agent instead of the WebView default.
        binding.webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4; sdk Build/KRT16L) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");

        WebSettings webSettings = binding.webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(false);
        webSettings.setAllowFileAccess(true);

        ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(getArguments().getString("url"));
        // Clearing before the first load keeps back navigation from reaching pages of an earlier
        // session in this view.
        binding.webView.clearHistory();
        // createInstance must run before CookieSyncManager.getInstance, which throws if no
        // instance exists.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.getInstance().startSync();

        // Requires the fragment to be created with an arguments bundle holding "url"; otherwise
        // getArguments returns null and this throws.
        binding.webView.loadUrl(getArguments().getString("url"));

        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Show the progress bar only while the page is still loading
                if (newProgress < 85 && newProgress > 1) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                } else {
                    binding.progressBar.setVisibility(View.GONE);
                }
            }
        });

        binding.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden at once so a second tap cannot start another lookup while this one runs.
                setDownloadButtonVisible(false);
                String downloadUrl = "";
                // On these hosts the page address is a feed or post rather than a single video, so
                // the address captured by JsBridge is used instead.
                if (binding.webView.getUrl().contains("facebook.com") || binding.webView.getUrl().contains("instagram.com")) {
                    downloadUrl = lastVideoUrl;
                } else {
                    downloadUrl = binding.webView.getUrl();
                }
                Log.d("DownloadUrl", "Url : " + downloadUrl);
                // An address already being downloaded stops here with a toast, and no API call or
                // ad follows.
                if (DownloadManager.getInstance(getActivity()).isDownloading(downloadUrl)) {
                    Toast.makeText(getActivity(), "File download is in progress", Toast.LENGTH_LONG).show();
                    setDownloadButtonVisible(false);
                } else {
                    // Only supported sites are sent for format lookup
                    if (!binding.webView.getUrl().contains("facebook.com") && !binding.webView.getUrl().contains("instagram.com")) {
                        // The empty branches form an allow list: a page address containing any
                        // listed substring falls through to fetchFormats, and anything else
                        // returns with the button already hidden, e.g. an address containing
                        // "vimeo.com" proceeds while one matching nothing returns silently.
                        if (binding.webView.getUrl().contains("dailymotion.com/video/")) {
                        } else if (binding.webView.getUrl().contains("metacafe.com/watch")) {
                        } else if (binding.webView.getUrl().contains("vimeo.com")) {
                        } else if (binding.webView.getUrl().contains("break.com/video/")) {
                        } else if (binding.webView.getUrl().contains("funnyordie.com/videos/")) {
                        } else if (binding.webView.getUrl().contains("veoh.com/watch/") || binding.webView.getUrl().contains("veoh.com/m/watch.php")) {
                        } else if (binding.webView.getUrl().contains("screenjunkies.com/video/")) {
                        } else if (binding.webView.getUrl().contains("myspace.com/")) {
                        } else if (binding.webView.getUrl().contains("archive.org/details/")) {
                        } else if (binding.webView.getUrl().contains("twitter.com")) {
                        } else if (binding.webView.getUrl().contains("break.com/video/")) {
                        } else if (binding.webView.getUrl().contains("viewster.com")) {
                        } else if (binding.webView.getUrl().contains("files.mp3slash.net")) {
                        } else {
                            return;
                        }
                    }

                    // For the two script hosts the allow list is skipped, so the captured video
                    // address is sent whatever page is open.
                    fetchFormats(downloadUrl);
                    // The ad is scheduled 4 seconds after the request starts and does not wait for
                    // the response; the Handler is bound to the main thread because clicks arrive
                    // there.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            adManager.showAd();

                        }
                    }, 4000);
                }
            }
        });

    }

    /**
     * Posts {"q": address} as JSON; with at least one format it opens QualityDialogFragment
     * carrying the parsed response under "data", otherwise it shows a failure toast. The progress
     * dialog opens first and is hidden in both callbacks.
     */
    private void fetchFormats(String preDownloadUrl) {
        try {
            ApiClient.showProgress(getActivity(), "Fetching Files...");
            JSONObject jObj = new JSONObject();
            jObj.put("q", preDownloadUrl);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jObj.toString());

            // The two security exceptions caught below can come only from getService, since
            // building the JSON and the request body does not throw them.
            ApiClient.getService().getFormats(body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    ApiClient.hideProgress();
                    // Progress is hidden before this guard so it is dismissed even when the
                    // fragment has been detached, while no UI is touched on a detached fragment.
                    if (!isAdded()) return;
                    try {

                        // Retrofit returns a null body for unsuccessful HTTP responses, so those
                        // end in the catch below and show the same failure toast.
                        String resString = response.body().string();
                        Log.d("msg", "API_RESPONSE" + resString);
                        DownloadQualityResponse downloadQualityResponse = new Gson().fromJson(resString, DownloadQualityResponse.class);
                        // A response without a formats list also ends in the catch, which reports
                        // the same failure as an empty list.
                        if (downloadQualityResponse.getFormats().size() > 0) {
                            QualityDialogFragment fragment = new QualityDialogFragment();
                            Bundle bundle = new Bundle();
                            // putSerializable requires DownloadQualityResponse to implement
                            // Serializable.
                            bundle.putSerializable("data", downloadQualityResponse);
                            fragment.setArguments(bundle);
                            // The child fragment manager ties the dialog to this fragment, so it
                            // goes away with the browser.
                            fragment.show(getChildFragmentManager(), "QualityDialogFragment");
                        } else {
                            Toast.makeText(getActivity(), "Failed to retrieve file formats", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Failed to retrieve file formats", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ApiClient.hideProgress();
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), "Failed to retrieve file formats", Toast.LENGTH_LONG).show();
                    t.printStackTrace();
                }
            });
        } catch (NoSuchAlgorithmException e) {
            ApiClient.hideProgress();
            e.printStackTrace();
        } catch (KeyManagementException e) {
            ApiClient.hideProgress();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the toolbar and the shared current video address so the next screen does not show
     * this page's state, then destroys the WebView before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText("");
        WebApplication.getInstance().currentVideoUrl = null;
        binding.webView.destroy();

        // call the onDestroy() method at last
        super.onDestroy();
    }

    /**
     * Showing builds and starts an endless up-and-down animation once; hiding cancels it and
     * clears the field so the next show builds a new one.
     */
    public void setDownloadButtonVisible(boolean val) {
        if (val) {
            binding.downloadButton.setVisibility(View.VISIBLE);
            if (slideAnimation == null) {

                // up from current location to 15 px lower
                slideAnimation = new TranslateAnimation(0, 0, 0, 15);

                // With REVERSE and a 100 ms duration, the button moves 15 px down in 100 ms and
                // back up in the next 100 ms, a 200 ms bob that repeats until cancelled.
                slideAnimation.setRepeatCount(Animation.INFINITE);
                slideAnimation.setRepeatMode(Animation.REVERSE);
                slideAnimation.setDuration(100);

                slideAnimation.setFillAfter(true); // keep position after
                // animation

                binding.downloadButton.setClickable(true);
                binding.downloadButton.startAnimation(slideAnimation);
            }

        } else {
            binding.downloadButton.setVisibility(View.GONE);
            if (slideAnimation != null && slideAnimation.isInitialized()) {
                slideAnimation.cancel();
                slideAnimation = null;
            }
        }
    }

    /**
     * Updates the "url" argument along with the toolbar, then wipes history and cache so the new
     * address starts a fresh session in this view.
     */
    public void openUrl(String url) {
        ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(url);
        getArguments().putString("url", url);
        binding.webView.clearHistory();
        binding.webView.clearCache(true);
        binding.webView.loadUrl(url);
    }

    /**
     * For a video or audio MIME type it checks storage permission, builds a file name and path and
     * starts the download. For a null type it takes the text after the last '.' as the extension,
     * looks up its MIME type and recurses once with that non-null type, so recursion is at most
     * one level deep. Types that are neither video nor audio do nothing.
     */
    void handleDownload(String url, String mimeType, String extension, WebView view) {

        final MimeTypeMap mime = MimeTypeMap.getSingleton();
        if (mimeType != null) {
            if (mimeType.toLowerCase().contains("video") ||
                    mimeType.toLowerCase().contains("audio")) {
                // A type containing both words ends up as audio, because the audio check runs
                // second.
                int mediaType = 1; // 1 Video, 0 Audio
                if (mimeType.toLowerCase().contains("audio")) {
                    mediaType = 0; // Audio Media type
                }

                if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Permission is granted already
                    String originalFileName = WebApplication.getInstance().downloadManager.createFileName(url.replace("%20", " "), extension);

                    String filepath = WebApplication.getInstance().downloadManager.getFilePath(originalFileName, mediaType);

                    WebApplication.getInstance().downloadManager.startDownload(url, "", originalFileName, filepath);

                    MainActivity.getInstance().showMessage("Downloading file...");
                    setDownloadButtonVisible(false);
                } else {
                    // ask for write Permission
                    PermissionUtils.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, MainActivity.getInstance().permissionRequestCode);
                }
            }
        } else {
            // E.g. ".../track.MP3" gives "MP3", lowercased to "mp3"; an address with no '.' gives
            // lastIndexOf -1, so the whole address becomes the extension and the lookup usually
            // finds no type.
            extension = url.substring(url.lastIndexOf(".") + 1);
            String tmpExt = extension.toLowerCase();
            mimeType = mime.getMimeTypeFromExtension(tmpExt);
            if (mimeType != null) {
                // Addresses containing "mp3?md5=" are never downloaded through this path.
                if (!url.contains("mp3?md5=")) {
                    handleDownload(url, mimeType, tmpExt, view);
                }
            }
        }
    }

    /**
     * Asks the server whether an address is downloadable and sets the button from the answer: a
     * non-empty JSON object without an "error" key shows it, while an empty body, "{}" or an
     * "error" key hides it. Parse or network failures only log and leave the button unchanged.
     */
    private void checkAvailability(String url) {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("q", url);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jObj.toString());
            ApiClient.getService().checkAvailability(body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String jsonResponse = response.body().string();
                        if (jsonResponse != null && jsonResponse.length() > 0) {
                            JSONObject jobj = new JSONObject(jsonResponse);
                            if (jobj.length() > 0) {
                                if (!jobj.has("error")) {
                                    setDownloadButtonVisible(true);
                                } else {
                                    setDownloadButtonVisible(false);
                                }
                            } else {
                                setDownloadButtonVisible(false);
                            }
                        } else {
                            setDownloadButtonVisible(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives all per-page behaviour: matches the page address to show or hide the download button,
     * injects scripts for two hosts, intercepts link loads to catch media downloads and swaps
     * blocked requests for empty responses.
     */
    private class BrowserWebViewClient extends WebViewClient {
        /**
         * Stores one block decision per request address; a concurrent map is used because WebView
         * calls shouldInterceptRequest off the main thread.
         */
        private Map<String, Boolean> contentTypeCache = new ConcurrentHashMap<>();

        /**
         * Runs for each resource a page loads, so the button state is re-evaluated many times per
         * page; every decision uses the page address, not the resource address passed in.
         */
        @Override
        public void onLoadResource(WebView webView, String url) {

            // When the page address is unknown or the fragment is detached, the button is just
            // hidden.
            if (webView.getUrl() != null && getActivity() != null) {
                if (BrowserFragment.this.getActivity() != null) {
                    ((MainActivity) BrowserFragment.this.getActivity()).mainBinding.toolbar.urlEdit.setSelection(((MainActivity) BrowserFragment.this.getActivity()).mainBinding.toolbar.urlEdit.getText().length());
                }
                if (webView.getUrl().contains("dailymotion.com/video/")) {
                    ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(webView.getUrl());
                    setDownloadButtonVisible(true);
                } else if (webView.getUrl().contains("vimeo.com/")) {
                    String vimeoUrl = webView.getUrl();
                    // Only a numeric last path segment counts: ".../123456" gives "123456" and
                    // shows the button, while ".../channels" hides it.
                    String videoId = webView.getUrl().substring(vimeoUrl.lastIndexOf("/") + 1);
                    if (videoId.matches("\\d+")) {
                        ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(webView.getUrl());
                        setDownloadButtonVisible(true);
                    } else {
                        setDownloadButtonVisible(false);
                    }
                } else if (webView.getUrl().contains("metacafe.com/watch/")) {
                    ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(webView.getUrl());
                    setDownloadButtonVisible(true);
                } else if (webView.getUrl().contains("http://www.break.com/video/")) {
                    ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(webView.getUrl());
                    setDownloadButtonVisible(true);
                } else if (webView.getUrl().contains("http://www.funnyordie.com/videos/")) {
                    ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(webView.getUrl());
                    setDownloadButtonVisible(true);
                } else if (webView.getUrl().contains("http://www.veoh.com/watch/") || webView.getUrl().contains("veoh.com/m/watch.php")) {
                    ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(webView.getUrl());
                    setDownloadButtonVisible(true);
                } else if (webView.getUrl().contains("http://www.screenjunkies.com/video/")) {
                    ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(webView.getUrl());
                    setDownloadButtonVisible(true);
                } else if (webView.getUrl().contains("https://myspace.com/")) {
                    String strMySpaceUrl = webView.getUrl();
                    // The last segment must be digits only and longer than two characters; a
                    // non-matching address changes nothing, so the button keeps its earlier state.
                    String strVideo = webView.getUrl().substring(strMySpaceUrl.lastIndexOf("/") + 1).trim();
                    if (strVideo.matches("[0-9]+") && strVideo.length() > 2) {
                        ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(webView.getUrl());
                        setDownloadButtonVisible(true);
                    }
                } else if (webView.getUrl().contains("https://archive.org/details/")) {
                    ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(webView.getUrl());
                    setDownloadButtonVisible(true);
                } else if (webView.getUrl().contains("twitter.com")) {
                    ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(webView.getUrl());
                    setDownloadButtonVisible(true);
                } else if (webView.getUrl().contains("break.com/video/")) {
                    ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(webView.getUrl());
                    setDownloadButtonVisible(true);
                } else if (webView.getUrl().contains("files.mp3slash.net")) {
                    ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(webView.getUrl());
                    setDownloadButtonVisible(true);
                } else if (webView.getUrl().contains("facebook.com")) {
                    // Finds elements whose data-sigil contains "inlineVideo", deletes that
                    // attribute so later passes skip them, reads src from the JSON in data-store
                    // and sets a click handler that sends it to Android.processVideo.
                    binding.webView.loadUrl("javascript:(function prepareVideo() { " +
                            "var el = document.querySelectorAll('div[data-sigil]');" +
                            "for(var i=0;i<el.length; i++){" +
                            "var sigil = el[i].dataset.sigil;" +
                            "if(sigil.indexOf('inlineVideo') > -1){" +
                            "delete el[i].dataset.sigil;" +
                            "var jsonData = JSON.parse(el[i].dataset.store);console.log('Test Console ' + jsonData['src']);" +
                            "el[i].setAttribute('onClick', 'Android.processVideo(\"'+jsonData['src']+'\");');" +
                            "}" +
                            "}" +
                            "})()");

                    binding.webView.loadUrl("javascript:( window.onload=prepareVideo;)()");
                } else if (webView.getUrl().contains("instagram.com")) {
                    // Gives each link whose path starts with "/p/" click and keydown handlers that
                    // send origin plus path to Android.processVideo, so the captured address is
                    // the post page, not a media file.
                    binding.webView.loadUrl("javascript:(function prepareVideo() { " +
                            "var video_dom = document.querySelectorAll('a');" +
                            "if(video_dom.length > 0) {" +
                            "for(var i=0;i<video_dom.length; i++) {" +
                            "var tempVar = video_dom[i];" +
                            "if(tempVar.pathname.startsWith('/p/')) {" +
                            "var downloadUrl = tempVar.origin.concat(tempVar.pathname);" +
                            "console.log('Test Console downloadUrl ' + downloadUrl);" +
                            "video_dom[i].setAttribute('onclick', 'Android.processVideo(\"'+downloadUrl+'\");');" +
                            "video_dom[i].setAttribute('onkeydown', 'Android.processVideo(\"'+downloadUrl+'\");');" +
                            "}" +
                            "}" +
                            "}" +
                            "})()");
                    binding.webView.loadUrl("javascript:( window.onload=prepareVideo;)()");
                } else if (webView.getUrl().contains("viewster.com")) {
                    // This host is checked by the server instead of by local matching, which sends
                    // one request for each resource the page loads.
                    checkAvailability(webView.getUrl());
                } else {
                    setDownloadButtonVisible(false);
                }
            } else {
                binding.downloadButton.setVisibility(View.GONE);
            }

            super.onLoadResource(webView, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (url.contains("facebook.com")) {
                binding.webView.loadUrl("javascript:(function() { " +
                        "var el = document.querySelectorAll('div[data-sigil]');" +
                        "for(var i=0;i<el.length; i++){" +
                        "var sigil = el[i].dataset.sigil;" +
                        "if(sigil.indexOf('inlineVideo') > -1){" +
                        "delete el[i].dataset.sigil;" +
                        "var jsonData = JSON.parse(el[i].dataset.store);" +
                        "el[i].setAttribute('onClick', 'Android.processVideo(\"'+jsonData['src']+'\");');" +
                        "}" +
                        "}" +
                        "})()");
            } else if (url.contains("instagram.com")) {
                binding.webView.loadUrl("javascript:(function prepareVideo() { " +
                        "var video_dom = document.querySelectorAll('video._c8hkj');" +
                        "if(video_dom.length > 0) {" +
                        "for(var i=0;i<video_dom.length; i++) {" +
                        "var tempVar = video_dom[i];" +
                        "if(location.pathname.startsWith('/p/')) {" +
                        "var downloadUrl = location.origin.concat(location.pathname);" +
                        "console.log('Test Console downloadUrl ' + downloadUrl);" +
                        "tempVar.setAttribute('onkeydown', 'Android.processVideo(\"'+downloadUrl+'\");');" +
                        "tempVar.setAttribute('onclick', 'Android.processVideo(\"'+downloadUrl+'\");');" +
                        "}" +
                        "}" +
                        "}" +
                        "})()");
            }
        }

        @Override
        public void onPageStarted(WebView web, String url,
                                  Bitmap favicon) {
            // Keeps the toolbar in step with each new page and moves the cursor to the end of the
            // text.
            if (BrowserFragment.this.getActivity() != null) {
                ((MainActivity) BrowserFragment.this.getActivity()).mainBinding.toolbar.urlEdit.setText(url);
                ((MainActivity) BrowserFragment.this.getActivity()).mainBinding.toolbar.urlEdit.setSelection(((MainActivity) BrowserFragment.this.getActivity()).mainBinding.toolbar.urlEdit.getText().length());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean returnVal = false;
            String host = Uri.parse(url).getHost();
            if (!"youtube.com".equals(host) && !"m.youtube.com".equals(host)) {

                // Any address containing "market" also steps the history back one entry; only
                // those not starting with "market:" are loaded.
                if (url.contains("market")) {
                    binding.webView.goBackOrForward(-1);
                }
                if (!url.startsWith("market:")) {
                    view.loadUrl(url);
                }
                returnVal = true;


                // The type is null when the extension is unknown, in which case handleDownload
                // derives the extension again from the text after the last '.'.
                String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                // For the first host only its "dl." subdomain is downloaded, the second prefix
                // always is, and any other address is unless it contains "mp3?md5=".
                if (url.contains("smp3dl.com")) {
                    if (url.contains("dl.smp3dl.com")) {
                        handleDownload(url, type, ext, view);
                    }
                } else if (url.contains("http://mp3dl.djmaza.click/")) {
                    handleDownload(url, type, ext, view);
                } else {
                    if (!url.contains("mp3?md5=")) {
                        handleDownload(url, type, ext, view);
                    }
                }

            } else {
                // With fragments on the back stack the container is replaced by HomeFragment in
                // place; otherwise a new MainActivity is started.
                if (MainActivity.getInstance().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    ActivityMainBinding viewBinding = MainActivity.getInstance().mainBinding;
                    if (WebApplication.getInstance().currentVideoUrl != null)
                        WebApplication.getInstance().currentVideoUrl = null;

                    viewBinding.toolbar.urlEdit.setText("");
                    viewBinding.toolbar.urlEdit.invalidate();
                    MainActivity.getInstance().getSupportFragmentManager().beginTransaction()
                            .replace(viewBinding.fragmentContainer.getId(), new HomeFragment())
                            .commit();
                    viewBinding.btnBack.setEnabled(false);
                    viewBinding.btnForward.setEnabled(false);
                } else {
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    startActivity(i);
                }
                Toast.makeText(getActivity(), url + " Not available", Toast.LENGTH_LONG).show();
            }
            return returnVal;

        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            boolean result;
            if (!contentTypeCache.containsKey(url)) {
                result = AdBlocker.shouldBlock(url);
                contentTypeCache.put(url, result);
            } else {
                result = contentTypeCache.get(url);
            }

            return result ? AdBlocker.emptyResponse() : super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Object registered as "Android" in page script; its annotated method is the only entry point
     * the injected scripts call.
     */
    private class JsBridge {
        // Instantiate the interface and set the context
        Context context;

        JsBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void processVideo(final String videoUrl) {
            Log.d("processVideo", "Inside");
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Saved for the download button, which uses it instead of the page address
                        // on the script-injected hosts.
                        lastVideoUrl = videoUrl;
                        ((MainActivity) getActivity()).mainBinding.toolbar.urlEdit.setText(videoUrl);
                        setDownloadButtonVisible(true);
                    }
                });
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Download Failed: " + e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
