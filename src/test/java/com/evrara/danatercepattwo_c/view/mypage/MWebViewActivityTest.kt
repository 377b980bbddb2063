/*
 * Robolectric tests of MWebViewActivity, driven by the "web_url" and "title_name" extras. The
 * first test checks the loaded URL, the mixed-content setting and the title. It then calls the
 * activity's WebChromeClient and WebViewClient callbacks by hand to check the progress bar and the
 * handling of SSL errors, and last clicks back. The second test opens the activity without a title
 * and checks that the layout's default text is kept.
 */
package com.evrara.danatercepattwo_c.view.mypage

import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.evrara.danatercepattwo_c.R
import com.evrara.danatercepattwo_c.open
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MWebViewActivityTest {
    @Test
    fun loadsThePageFollowsItsProgressAndCloses() {
        val activity = open(MWebViewActivity::class.java, Bundle().apply {
            putString("web_url", "https://example.com/help")
            putString("title_name", "Help")
        })
        val webView = activity.findViewById<WebView>(R.id.webview)
        // Robolectric's WebView fetches nothing, so the test reads the URL its shadow recorded.
        assertEquals("https://example.com/help", shadowOf(webView).lastLoadedUrl)
        // MIXED_CONTENT_NEVER_ALLOW stops an HTTPS page from loading HTTP subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
        assertEquals("Help", activity.findViewById<TextView>(R.id.web_title_name).text.toString())

        val bar = activity.findViewById<ProgressBar>(R.id.progressBar)
        // The test calls the client itself to feed in progress values. At 50 the bar must be
        // visible and show 50, and at 100 it must be gone.
        webView.webChromeClient!!.onProgressChanged(webView, 50)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(50, bar.progress)
        webView.webChromeClient!!.onProgressChanged(webView, 100)
        assertEquals(View.GONE, bar.visibility)

        var cancelled = false
        // The handler records whether the client cancels the load instead of proceeding. The
        // SslError is passed as null, so the test passes only if the client decides without
        // reading the error.
        webView.webViewClient.onReceivedSslError(webView, object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }, null)
        assertTrue(cancelled)

        // The back icon must finish the activity.
        activity.findViewById<View>(R.id.back_iv).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun keepsTheLayoutTitleWithoutOne() {
        val activity = open(MWebViewActivity::class.java, Bundle().apply { putString("web_url", "https://example.com/") })
        // Without "title_name" the title view keeps the R.string.web_title text.
        assertEquals(activity.getString(R.string.web_title), activity.findViewById<TextView>(R.id.web_title_name).text.toString())
    }
}
