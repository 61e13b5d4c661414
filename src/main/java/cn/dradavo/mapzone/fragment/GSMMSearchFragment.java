package cn.dradavo.mapzone.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.activity.MzAppMainActivity;
import cn.dradavo.mapzone.application.MZApplication;
import cn.dradavo.mapzone.hngsmm.GSMMConstances;

/**
 * The ancient-tree search page of the survey service. A result link js://webview?lon=..&lat=..
 * keeps the place in GSMMConstances.search_lon/search_lat and centres the map on it.
 */
public class GSMMSearchFragment extends BaseFragment {

    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_gsmm_search_layout, container, false);
        webView = (WebView) contentView.findViewById(R.id.gsmm_search_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Both the scheme and the authority must match; any other URL goes to the default
                // handling below.
                if ("js".equals(uri.getScheme()) && "webview".equals(uri.getAuthority())) {
                    // A missing or non-numeric lon or lat makes parseDouble throw, as does a host
                    // activity that is not MzAppMainActivity. The exception is printed and the map
                    // is not moved. If lon parses but lat does not, search_lon already holds the
                    // new value while search_lat keeps the old one.
                    try {
                        GSMMConstances.search_lon = Double.parseDouble(uri.getQueryParameter("lon"));
                        GSMMConstances.search_lat = Double.parseDouble(uri.getQueryParameter("lat"));
                        MZApplication.getInstance().removeStack(GSMMSearchFragment.this);
                        MzAppMainActivity activity = (MzAppMainActivity) getActivity();
                        activity.getMapControl().setMapCenter(GSMMConstances.search_lon, GSMMConstances.search_lat);
                        activity.getViewListen().onClick(activity.findViewById(R.id.tv_map_menu_text_main_activity));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true, even after a failed parse, keeps the WebView from trying to
                    // load the js: link itself.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(GSMMConstances.GSMM_URL() + "search.web");
        // Added on every onCreateView; onDestroy removes it again.
        MZApplication.getInstance().addStack(this);
        return contentView;
    }

    @Override
    public void onDestroy() {
        MZApplication.getInstance().removeStack(this);
        super.onDestroy();
    }
}
