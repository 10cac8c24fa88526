/*
 * Shows one web page whose address and title come from the intent extras "httpUrl" and
 * "linkTitle". onCreate runs initView before initWebView, so the progress and reload views exist
 * before the first load posts to the handler. Handler message 0 shows the progress layout, 1 hides
 * it when a page finishes, and 2 shows the reload layout after a load error. Tapping the reload
 * layout hides it and loads newsUrl again. The WebViewClient keeps navigation on newsUrl, and the
 * WebChromeClient answers JavaScript dialogs without showing them.
 */
package com.alvotia.julp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.julp.R;
import com.alvotia.julp.base.BaseActivity;
import com.alvotia.julp.base.WeiKeApplication;

public class AppWebActivity extends BaseActivity implements View.OnClickListener {

    WebView webView;
    /**
     * Starts empty and is set from circleHttpUrl in initWebView before the first load.
     */
    String newsUrl = "";

    String circleHttpUrl;
    RelativeLayout reloadLayout;
    TextView reloadText;

    String linkTitle;

    View progressView;
    ProgressBar progressBar;
    TextView progressTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_app_web);

        Intent intent = getIntent();
        circleHttpUrl = intent.getStringExtra("httpUrl");
        linkTitle = intent.getStringExtra("linkTitle");

        initView();
        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView_app);
        webView.getSettings().setJavaScriptEnabled(true);// 设置支持JavaScript
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The screen density picks the default zoom: low gives CLOSE, medium gives MEDIUM and high
        // gives FAR; any other density, for example xhdpi, keeps the MEDIUM set on the next line.
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            default:
                break;
        }
        webView.getSettings().setDefaultZoom(zoomDensity);
        webView.getSettings().setSupportZoom(true); // 设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条覆盖在内容上
        webView.setPadding(5, 5, 5, 5);// 设置一定边距
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        // newsUrl is the only address this screen loads itself. Initial load, link taps and the
        // reload tap all use it; only a server redirect is followed elsewhere.
        newsUrl = circleHttpUrl;
        webView.loadUrl(newsUrl);
        // Message 0 makes the progress layout visible while the first load runs; message 1 from
        // onPageFinished hides it again.
        handler.sendEmptyMessage(0);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The url argument is ignored: every tapped link reloads newsUrl, and returning
                // true stops WebView from opening the tapped address itself.
                webView.loadUrl(newsUrl);

                return true;
            }

            // A server redirect (of newsUrl too) is left to WebView, so it is not reloaded forever.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Requests that are not redirects go through the String overload above, which
                // always returns true.
                return !request.isRedirect() && shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Message 1 hides the progress layout once any page load completes.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // The error description goes to standard output only; the user sees the fixed text
                // set by message 2.
                System.out.println("error = " + description);
                // Message 2 shows the reload layout, and tapping it calls onClick to retry.
                handler.sendEmptyMessage(2);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            // Returning true marks the dialog as handled, so no JavaScript alert, confirm or
            // prompt dialog is ever shown. Each is answered at once (an alert with OK, a confirm or
            // prompt with cancel), so the page's script goes on.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // confirm() answers the alert as if OK were pressed.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                // cancel() makes the page's confirm() call return false.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                // cancel() makes the page's prompt() call return null instead of defaultValue.
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });

    }

    /**
     * Field initializers run when the activity object is built, before onCreate, so this handler
     * exists by the time initWebView posts to it; it runs on the main thread, where the views are
     * changed.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Code 0: a load has started.
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Code 1: a page has finished.
                    progressView.setVisibility(View.GONE);
                    break;
                case 2:
                    // Code 2: a load error. The layout stays visible until onClick hides it.
                    reloadLayout.setVisibility(View.VISIBLE);
                    reloadText.setText("加载错误，点击可重新加载");
                    break;
            }
        }

    };

    private void initView() {
        TextView mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
        // linkTitle comes from the intent; when that extra is absent getStringExtra returns null.
        mTopTitleText.setText(linkTitle);

        TextView rightText = (TextView) findViewById(R.id.title_right_tv);
        rightText.setVisibility(View.GONE);

        // The layout with id error_layout serves here as the progress view shown during loads.
        progressView = findViewById(R.id.error_layout);
        progressView.setVisibility(View.GONE);
        progressBar = (ProgressBar) progressView
                .findViewById(R.id.error_progress);
        progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);

        reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
        reloadText = (TextView) findViewById(R.id.reload_text);
        // The activity listens only on reloadLayout, so onClick can act without checking which
        // view was tapped.
        reloadLayout.setOnClickListener(this);
        reloadLayout.setVisibility(View.GONE);
    }

    public void finishActivity(View view) {
        finish();
        // Called after finish(), this sets the exit animation pair for the closing screen.
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    @Override
    public void onClick(View v) {
        // A retry always loads newsUrl, not whatever page was last attempted, and shows progress
        // again through message 0.
        reloadLayout.setVisibility(View.GONE);
        webView.loadUrl(newsUrl);
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same page name is used in onResume and onPause so the analytics start and end pair
        // up.
        MobclickAgent.onPageStart("关于我们");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("关于我们");
        MobclickAgent.onPause(this);
    }
}
