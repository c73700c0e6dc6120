/*
 * Picks the page from the int extra "help": a missing extra or 1 gives the privacy page, and any
 * other value gives the FAQ. The page is loaded from Constants.BASEURL into a WebView built in
 * code.
 */
package miravex.com.smartcontactmanager.SETTING;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import miravex.com.smartcontactmanager.HELPER_FILES.Constants;
import miravex.com.smartcontactmanager.HELPER_FILES.HelperActivity;

/**
 * Shows the privacy policy (extra "help" 1) or the FAQ (extra "help" 2) page.
 */
public class HelpActivity extends HelperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean privacy = getIntent().getIntExtra("help", 1) == 1;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(privacy ? "Privacy Policy" : "FAQ");
        }
        WebView webView = new WebView(this);
        // Setting a WebViewClient keeps links that are tapped inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(Constants.BASEURL + (privacy ? "api_home/privacy" : "api_home/faq"));
    }
}
