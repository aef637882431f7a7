/*
 * Shows a web view loading START_URL, with a splash screen and a top progress bar covering it
 * until a page finishes. The chrome client copies load progress into both bars, and the view
 * client hides them on finish. The return-notification service is started in onCreate and stopped
 * in onDestroy.
 */
package com.zenterio.ai;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/** 主界面：WebView 加载网页，加载完成前显示启动画面 */
public class MainActivity extends Activity {

    // 网页地址：指向本机，部署时改为真实地址
    static final String START_URL = "http://localhost:8080/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        WebView webView = findViewById(R.id.webview);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        ProgressBar splashProgress = findViewById(R.id.splashProgress);
        View splashScreen = findViewById(R.id.splashScreen);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for each finished page, but nothing in this activity makes the splash
                // visible again.
                splashScreen.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The same 0 to 100 value drives both bars, so the splash and the top bar always
                // show equal progress.
                progressBar.setProgress(newProgress);
                splashProgress.setProgress(newProgress);
            }
        });
        webView.loadUrl(START_URL);

        ReturnNotificationService.start(this);
    }

    @Override
    protected void onDestroy() {
        // The service is stopped before super.onDestroy, so it ends together with the activity
        // that started it.
        ReturnNotificationService.stop(this);
        super.onDestroy();
    }
}
