package com.lanbetro.tv.Carcam.ui.about;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;

/**
 * A web page of the service in the app; the int extra "type" picks the page: 2 the user help
 * (使用帮助, from the personal tab).
 */
public class activity_web extends BaseActivity {

    public static final int TYPE_HELP = 2;

    @BindView(id = R.id.titleTv)
    private TextView titleTv;
    @BindView(id = R.id.webView)
    private WebView webView;

    /** The page asked for, from the int extra "type". */
    private int type;

    @Override
    public void setRootView() {
        type = getIntent().getIntExtra("type", TYPE_HELP);
        setContentView(R.layout.activity_web);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        switch (type) {
            case TYPE_HELP:
            default:
                titleTv.setText("使用帮助");
                webView.loadUrl(ApiUtils.URL_HELP);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
