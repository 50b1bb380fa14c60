/*
 * Builds a list dialog from a serialized formats answer and passes the picked format to its parent
 * browser's download handler. The labels array and the formats list share indexes, so the index
 * that a click reports selects the matching format.
 */
package com.oblevel.freevideodownloader.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.webkit.MimeTypeMap;

import com.oblevel.freevideodownloader.pojos.DownloadQualityResponse;

import java.util.List;

/** Lists the formats in its "data" argument; picking one downloads it through the BrowserFragment that shows it. */
public class QualityDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Before the dialog is shown, the caller must put a DownloadQualityResponse under "data"
        // in the arguments.
        DownloadQualityResponse data = (DownloadQualityResponse) getArguments().getSerializable("data");
        final List<DownloadQualityResponse.Format> formats = data.getFormats();
        String[] labels = new String[formats.size()];
        for (int i = 0; i < labels.length; i++) {
            // Each label shows the quality and then the extension, so a 360p mp4 format reads
            // "360p (mp4)".
            labels[i] = formats.get(i).getQuality() + " (" + formats.get(i).getExt() + ")";
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(data.getTitle())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadQualityResponse.Format format = formats.get(which);
                        // The MIME type comes only from the extension, and it is null for any
                        // extension the platform table does not know.
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(format.getExt());
                        // The dialog must be shown through a BrowserFragment's child fragment
                        // manager, because its parent is cast to that type.
                        BrowserFragment browser = (BrowserFragment) getParentFragment();
                        browser.handleDownload(format.getUrl(), mimeType, format.getExt(), browser.binding.webView);
                    }
                })
                .create();
    }
}
