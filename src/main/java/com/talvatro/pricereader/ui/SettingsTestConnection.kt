/*
 * Tests the product API with a limited price request, toasting the product count or the failure
 * message.
 */
package com.talvatro.pricereader.ui

import android.widget.Toast
import com.talvatro.pricereader.R
import com.talvatro.pricereader.data.remote.ProductApi
import java.util.concurrent.CancellationException

internal suspend fun SettingsActivity.testConnection(api: ProductApi, token: String, limit: Int) {
    try {
        // The limit is sent as a raw query string, for example limit=5.
        val res = api.getPrices(token, "limit=$limit")
        val count = res.products.size
        Toast.makeText(this@testConnection, getString(R.string.test_success, count), Toast.LENGTH_LONG).show()
    } catch (ce: CancellationException) {
        // Let coroutine cancellation propagate instead of reporting it as a failed test
        throw ce
    } catch (t: Throwable) {
        // A failure with no message shows the failed text with an empty detail.
        Toast.makeText(this@testConnection, getString(R.string.test_failed, t.message ?: ""), Toast.LENGTH_LONG).show()
    }
}
