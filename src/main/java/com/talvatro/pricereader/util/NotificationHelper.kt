/*
 * Posts the app's two user-facing notifications: one after the device starts and one carrying a
 * product price pushed for this terminal. Each public method builds an Intent to MainActivity and
 * picks an id, then hands both to the private show(). show() checks the notification permission,
 * registers the channel, wraps the intent in a PendingIntent, and posts the notification. That id
 * serves as both the PendingIntent request code and the notification id. When the permission is
 * missing, show() posts nothing and raises no error.
 */
package com.talvatro.pricereader.util

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.talvatro.pricereader.MainActivity
import com.talvatro.pricereader.R
import java.text.NumberFormat
import java.util.Locale

object NotificationHelper {
    private const val CHANNEL_ID = "app_events"
    /**
     * A fixed id, so a boot notification still on screen is replaced by the next one instead of
     * stacking.
     */
    private const val BOOT_NOTIFICATION_ID = 1001

    fun showStartOnBootNotification(context: Context) {
        // FLAG_ACTIVITY_NEW_TASK lets the intent start the activity from a context that is not an
        // activity. CLEAR_TOP reuses an existing MainActivity by clearing whatever is above it.
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        show(context, BOOT_NOTIFICATION_ID, context.getString(R.string.app_name), "La aplicación se inició con el dispositivo", intent)
    }

    /**
     * The product id gives both the notification id and the request code, so notifications for two
     * products keep their own extras; a second one for the same product replaces the first.
     */
    fun showRemoteShowPriceNotification(context: Context, productId: String, price: Double) {
        val intent = Intent(context, MainActivity::class.java).apply {
            // FirestoreTest checks this action and these two extra names on the notification's
            // content intent.
            action = "com.talvatro.pricereader.ACTION_SHOW_PRODUCT_FROM_FIRESTORE"
            putExtra("extra_product_id", productId)
            putExtra("extra_product_price", price)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        // Uses Mexican Spanish currency formatting, so a price of 1234.5 becomes "$1,234.50", the
        // text FirestoreTest expects.
        val priceText = NumberFormat.getCurrencyInstance(Locale("es", "MX")).format(price)
        show(context, productId.hashCode(), "Producto $productId", "Precio: $priceText", intent)
    }

    private fun show(context: Context, id: Int, title: String, text: String, intent: Intent) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33.
        val canPost = Build.VERSION.SDK_INT < 33 ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        // Returns silently, so callers cannot tell that the notification was skipped.
        if (!canPost) return
        val notificationManager = NotificationManagerCompat.from(context)
        // Runs on every show; registering an existing channel id again keeps that channel, so only
        // the first call creates it.
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName("Avisos")
                .build()
        )
        // FLAG_UPDATE_CURRENT replaces the extras of a live PendingIntent with the same request
        // code. A repeated price for one product therefore opens with the newest price.
        val pendingIntent = PendingIntent.getActivity(
            context,
            id,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // setAutoCancel removes the notification once it is tapped.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_code)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        // The permission was checked through canPost above.
        @Suppress("MissingPermission")
        notificationManager.notify(id, notification)
    }
}
