/*
 * Shows a web page whose URL arrives in the intent under Utils.DEFAULT_CODE, with JavaScript
 * enabled, and adds a menu button that passes the same URL to an external viewer through
 * ACTION_VIEW.
 */
package cn.dradavo.mapzone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.Utils;

import com.calvira.dradavo.utils.MZLog;

public class WebCodeActivity extends BaseActivity {

    private String webCode;

    private WebView webView;

    @Override
    protected boolean keycodeBack() {
        // Unlike the edit pages, this returns false and does not finish the activity itself.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_code_layout);
        setTitle("");

        // Must run after setContentView and before webView is configured below.
        initView();

        MZLog.MZStabilityLog("WebCodeActivity，使用浏览器打开");

        webCode = getIntent().getStringExtra(Utils.DEFAULT_CODE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(webCode);

        addMenuButton(
                "使用浏览器打开",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reuses the URL string loaded into the WebView.
                        Uri content = Uri.parse(webCode);
                        Intent intent = new Intent(Intent.ACTION_VIEW, content);
                        context.startActivity(intent);
                    }
                });
    }

    private void initView() {
        webView = findViewById(R.id.web_code_view);
    }
}
