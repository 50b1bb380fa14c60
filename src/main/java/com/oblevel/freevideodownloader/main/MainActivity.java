/*
 * Hosts the app's single screen: a container that starts on the home page and switches to a
 * browser fragment when an address is submitted. It also wires the toolbar address field and the
 * back and forward buttons to the shown browser's web view. Submitting an address reuses a browser
 * that is already shown, so only the first address adds a back-stack entry and later ones load in
 * place.
 */
package com.oblevel.freevideodownloader.main;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevel.freevideodownloader.R;
import com.oblevel.freevideodownloader.browser.BrowserFragment;
import com.oblevel.freevideodownloader.browser.HomeFragment;
import com.oblevel.freevideodownloader.databinding.ActivityMainBinding;

public class MainActivity extends FragmentActivity {
    private static MainActivity instance;
    public ActivityMainBinding mainBinding;
    public int permissionRequestCode = 100;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so other classes can reach the live activity through
        // getInstance.
        instance = this;
        mainBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        // Both buttons start disabled; the tests check that they are enabled once a browser has
        // opened a page.
        mainBinding.btnBack.setEnabled(false);
        mainBinding.btnForward.setEnabled(false);
        // On recreation the fragment manager restores the shown fragment by itself, so the home
        // page is added only on a first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(mainBinding.fragmentContainer.getId(), new HomeFragment())
                    .commit();
        }

        mainBinding.toolbar.urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action is handled; returning false lets the field treat any other
                // action in its usual way.
                if (actionId != EditorInfo.IME_ACTION_GO) {
                    return false;
                }
                openUrl(v.getText().toString().trim());
                return true;
            }
        });
        View.OnClickListener backForward = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserFragment browser = currentBrowser();
                // One listener serves both buttons and tells them apart by the clicked view. When
                // no browser is shown, a click does nothing.
                if (browser != null && v == mainBinding.btnBack) {
                    browser.binding.webView.goBack();
                } else if (browser != null) {
                    browser.binding.webView.goForward();
                }
            }
        };
        mainBinding.btnBack.setOnClickListener(backForward);
        mainBinding.btnForward.setOnClickListener(backForward);
    }

    private BrowserFragment currentBrowser() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(mainBinding.fragmentContainer.getId());
        // Returns null when the container holds the home page or nothing at all.
        return fragment instanceof BrowserFragment ? (BrowserFragment) fragment : null;
    }

    private void openUrl(String url) {
        // Blank input is ignored after the listener's trim, so " " opens nothing.
        if (url.isEmpty()) {
            return;
        }
        BrowserFragment browser = currentBrowser();
        if (browser != null) {
            browser.openUrl(url);
            return;
        }
        browser = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        browser.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(mainBinding.fragmentContainer.getId(), browser)
                .addToBackStack(null)
                .commit();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
