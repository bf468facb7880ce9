/*
 * Full-screen web view for a notifications page: it loads the url extra with JavaScript on and
 * stays open until a local broadcast with the finish action arrives. The receiver is registered
 * with LocalBroadcastManager in onCreate and removed in onDestroy, so only senders in this process
 * reach it.
 */
package com.talvatro.pricereader.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.talvatro.pricereader.databinding.ActivityNotificationsBinding

/** Shows the notifications page given in the "url" extra until MainActivity shows a pushed product. */
class NotificationsActivity : AppCompatActivity() {

    private val binding by lazy { ActivityNotificationsBinding.inflate(layoutInflater) }

    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.webView.settings.javaScriptEnabled = true
        // Links open inside this view instead of an outside browser.
        binding.webView.webViewClient = WebViewClient()
        // Without a url extra nothing is loaded and the view stays blank.
        intent.getStringExtra("url")?.let { binding.webView.loadUrl(it) }
        LocalBroadcastManager.getInstance(this).registerReceiver(
            finishReceiver,
            IntentFilter("com.talvatro.pricereader.ACTION_FINISH_NOTIFICATIONS_ACTIVITY"),
        )
    }

    /**
     * Unregistered before super.onDestroy, so a late finish broadcast does not reach a destroyed
     * activity.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver)
        super.onDestroy()
    }
}
