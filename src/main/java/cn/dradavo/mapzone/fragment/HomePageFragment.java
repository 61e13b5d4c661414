package cn.dradavo.mapzone.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.activity.MzAppMainActivity;
import cn.dradavo.mapzone.application.MZApplication;
import cn.dradavo.mapzone.hngsmm.GSMMConstances;
import cn.dradavo.mapzone.view.X5WebView;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 使用H5展示首页
 */
public class HomePageFragment extends BaseFragment {
    private X5WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, as a fragment's onCreateView
        // requires.
        View contentView = inflater.inflate(R.layout.fragment_home_page_layout, container, false);
        initView(contentView);
        MZApplication.getInstance().addStack(this);
        return contentView;
    }

    private void initView(View contentView) {
        webView = (X5WebView) contentView.findViewById(R.id.home_page_webview);
        WebSettings webSetting = webView.getSettings();
        // JavaScript and DOM storage are enabled before loadUrl below, so the page's scripts and
        // local storage work from the first load.
        webSetting.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                Uri uri = Uri.parse(s);
                // 页面通过 js://webview?lon=..&lat=.. 请求跳转到地图并定位
                if (uri.getScheme().equals("js")) {
                    if (uri.getAuthority().equals("webview")) {
                        try {
                            String lon = uri.getQueryParameter("lon");
                            String lat = uri.getQueryParameter("lat");
                            MzAppMainActivity activity = (MzAppMainActivity) getActivity();
                            MZApplication.getInstance().removeStack(HomePageFragment.this);
                            activity.getMapControl().setMapCenter(Double.parseDouble(lon), Double.parseDouble(lat));
                            // Clicking the map menu entry in code, through the activity's own
                            // listener, switches the main screen to the map.
                            activity.getViewListen().onClick(activity.findViewById(R.id.tv_map_menu_text_main_activity));
                        } catch (Exception exception) {

                        }
                        return true;
                    }
                }
                // Any other URL falls back to the default handling.
                return super.shouldOverrideUrlLoading(webView, s);
            }
        });
        // The home page is index.web, resolved against the base address from GSMMConstances.
        webView.loadUrl(GSMMConstances.GSMM_URL() + "index.web");
    }
}
