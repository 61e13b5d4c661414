package cn.dradavo.mapzone.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.activity.MzAppMainActivity;
import cn.dradavo.mapzone.application.MZApplication;
import cn.dradavo.mapzone.hngsmm.GSMMConstances;
import cn.dradavo.mapzone.view.X5WebView;

import com.calvira.dradavo.utils.LayoutAdaption;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class TreeKingFragment extends BaseFragment {

    private X5WebView webView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_tree_king_layout, container, false);
        initView(contentView);
        // Registers with the application stack; the matching removeStack calls are in the map-link
        // handler and in onDestroy.
        MZApplication.getInstance().addStack(this);
        return contentView;
    }

    private void initView(View contentView) {
        webView = (X5WebView) contentView.findViewById(R.id.tree_king_webview);

        if (!QbSdk.canLoadX5(getActivity())) {
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取屏幕分辨率宽高
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // Screens whose width class is at or below PHONE_MAX_SMALL_WIDTH give the web view 85% of
        // the screen height, and larger ones give it 90%; on a 1920 px tall screen that is 1632 px
        // or 1728 px, always at full width.
        int sw=LayoutAdaption.getSW(getActivity());
        if(sw<=LayoutAdaption.PHONE_MAX_SMALL_WIDTH){
            webView.setLayoutParams(new RelativeLayout.LayoutParams(width, (int)(height * 0.85)));
        }else{
            webView.setLayoutParams(new RelativeLayout.LayoutParams(width, (int)(height * 0.9)));
        }

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        // A wide viewport with overview mode scales the page to the view's width, and
        // SINGLE_COLUMN lays the content out in one column.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isHandled = false;
                Uri uri = Uri.parse(url);
                // js://webview?lon=..&lat=.. 定位到地图
                if (uri.getScheme().equals("js") && uri.getAuthority().equals("webview")) {
                    try {
                        String lon = uri.getQueryParameter("lon");
                        String lat = uri.getQueryParameter("lat");
                        // If lon or lat is missing or not a number, the parse throws, the catch
                        // swallows it, and the map stays where it was while the link still counts
                        // as handled.
                        double lonValue = Double.parseDouble(lon);
                        double latValue = Double.parseDouble(lat);
                        MzAppMainActivity activity = (MzAppMainActivity) getActivity();
                        // Leaves the application stack before switching to the map, so the
                        // fragment is no longer listed there once the map view is shown.
                        MZApplication.getInstance().removeStack(TreeKingFragment.this);
                        activity.getMapControl().setMapCenter(lonValue, latValue);
                        // Passes the map menu tab's view to the activity's click listener, which
                        // runs the same code as a tap on that tab.
                        activity.getViewListen().onClick(activity.findViewById(R.id.tv_map_menu_text_main_activity));
                    } catch (Exception e) {

                    }
                    // Returning true stops the web view from trying to load the js: URL itself.
                    isHandled = true;
                } else {
                    isHandled = super.shouldOverrideUrlLoading(view, url);
                }
                return isHandled;
            }

        });

        webView.loadUrl(GSMMConstances.GSMM_URL()+"old_tree.web");
    }

    @Override
    public void onDestroy() {
        MZApplication.getInstance().removeStack(this);
        super.onDestroy();
    }

    public X5WebView getWebView() {
        return webView;
    }
}
