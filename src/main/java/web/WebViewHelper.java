/*
 * Activity that shows one web page named by an intent extra, with an optional window title;
 * openUrl builds and starts the intent.
 */
package web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A plain screen that shows one web page (agreements, privacy policies) in a WebView.
 */
public class WebViewHelper extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    public static void openUrl(Activity activity, String url, String title) {
        // A null activity or a null or empty URL starts nothing, so pages opened through here
        // always carry a URL.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebViewHelper.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Without a title extra the activity keeps its default title.
        if (title != null) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        // A WebViewClient makes links load inside this WebView instead of being handed to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
