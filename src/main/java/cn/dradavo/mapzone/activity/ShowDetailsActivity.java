/*
 * Displays a web page in a WebView, taking the page URL and the title-bar text from Intent extras.
 */
package cn.dradavo.mapzone.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.util.StatusBarUtil;

public class ShowDetailsActivity extends BaseActivity {

    public static final String INTENT_URL_SHOW = "URL";        // 网址
    public static final String INTENT_URL_TITLE = "TITLE";     // title

    private WebView webView;

    @Override
    public void initHeadTitle() {

    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this);

        setContentView(R.layout.acitvity_show_details);

        webView = findViewById(R.id.show_details_webview);
        WebSettings settings = webView.getSettings();

        String title = getIntent().getStringExtra(INTENT_URL_TITLE);
        setTitle(title);

        // JavaScript and DOM storage are turned on so that pages which rely on scripts and web
        // storage can run.
        settings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version check. With ALWAYS_ALLOW,
        // an HTTPS page may load HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings()
                    .setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // A wide viewport plus overview mode lays the page out at its own width and opens it
        // zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 自适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        String url = getIntent().getStringExtra(INTENT_URL_SHOW);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        // A null or empty URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
        }
    }

}
