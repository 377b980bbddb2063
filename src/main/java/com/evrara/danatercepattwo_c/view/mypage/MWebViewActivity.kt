/*
 * Shows a web page whose URL and title come from the launching intent's "bundle" extra, in a
 * WebView with JavaScript, DOM storage, app cache, zoom and wide viewport turned on. Any page with
 * a certificate error is cancelled instead of being shown. From Lollipop on, HTTP content inside
 * HTTPS pages is blocked. A chrome client drives a progress bar that shows the current load value
 * and hides once loading reaches 100. The back icon finishes the activity.
 */
package com.evrara.danatercepattwo_c.view.mypage

import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.evrara.danatercepattwo_c.R
import com.evrara.danatercepattwo_c.base.BaseActivity

class MWebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initData() {
        val bundle = intent.getBundleExtra("bundle");
        val webUrl = bundle.getString("web_url")
        val title = bundle.getString("title_name")
        // Every lookup uses the same R.id.webview, so all of these settings and both clients apply
        // to one view.
        val webSettings = findViewById<WebView>(R.id.webview).settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(true);
        // mixedContentMode exists only from API 21, so older devices skip this setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode =
                    WebSettings.MIXED_CONTENT_NEVER_ALLOW;
        }
        webSettings.useWideViewPort = true;
        webSettings.loadWithOverviewMode = true;  //自适应屏幕
        findViewById<WebView>(R.id.webview).loadUrl(webUrl)
        findViewById<WebView>(R.id.webview).webViewClient = SslCheckingWebViewClient()
        // Without a "title_name" entry the title view keeps whatever text the layout gives it.
        if (null != title) {
            findViewById<TextView>(R.id.web_title_name).text = title
        }
        findViewById<WebView>(R.id.webview).webChromeClient = chromeClient
    }

    private class SslCheckingWebViewClient : WebViewClient() {
        /**
         * Cancelling the handler stops the load, so an SSL error of any kind blocks the page.
         */
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // Refuse pages whose certificate cannot be verified
            handler?.cancel()
        }
    }

    /**
     * This class is inner so it can use the activity's findViewById to reach the progress bar.
     */
    private inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // For example, progress 40 shows the bar filled to 40 and progress 100 hides it. A
            // later value below 100 shows the bar again.
            if (newProgress == 100) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE;//加载完网页进度条消失
            } else {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE;
                findViewById<ProgressBar>(R.id.progressBar).progress = newProgress;//设置进度值
            }
        }
    }

    /**
     * Built once for each activity and attached to the WebView in initData.
     */
    private val chromeClient = ProgressChromeClient()
    override fun getLayout(): Int {
        return R.layout.activity_mweb_view
    }

    override fun initView() {
    }

    override fun loadData() {
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }
    }


}
