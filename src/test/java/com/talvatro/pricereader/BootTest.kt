/*
 * Robolectric tests of BootCompletedReceiver. Each test broadcasts boot or unlock actions, waits
 * for the receiver's asynchronous work, then checks three things: the unique periodic work in
 * WorkManager, the posted notifications, and the started activities. BootSettings holds the cached
 * values the receiver reads at locked boot. The settings written through `settings` only take
 * effect at unlock, and only when nothing is cached. Each test's settings determine whether the
 * receiver schedules, notifies, opens MainActivity, or does nothing.
 */
package com.talvatro.pricereader

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.talvatro.pricereader.receiver.BootCompletedReceiver
import com.talvatro.pricereader.util.BootSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 14: start on boot, through the receiver the manifest declares. */
@RunWith(RobolectricTestRunner::class)
class BootTest {
    @Before
    fun setUp() {
        testWorkManager()
        // Needed because NotificationHelper.show() posts nothing without POST_NOTIFICATIONS from
        // API 33.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Sends [action] as the system does and waits until the receiver's async work has finished. */
    private fun receive(action: String) {
        // Idling the main looper delivers the broadcast, but the receiver finishes through a
        // pending result. Waiting on that result's future also covers work that continues off the
        // main thread.
        app.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
        val receiver = shadowOf(app).getReceiversForIntent(Intent(action)).single { it is BootCompletedReceiver }
        val result = shadowOf(receiver).originalPendingResult
        waitUntil { shadowOf(result).future.isDone }
    }

    /**
     * Converts the single request's interval from milliseconds to minutes; for example, 2,700,000
     * ms gives 45. Returns null when nothing is enqueued under that name.
     */
    private fun intervalMinutes(name: String) = uniqueWork(name).singleOrNull()?.periodicityInfo?.repeatIntervalMillis?.div(60_000)

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun assertNothingHappened() {
        // Neither unique work name may have any request enqueued.
        assertEquals(listOf(null, null), listOf(intervalMinutes("periodic_product_sync"), intervalMinutes("periodic_firestore_poll")))
        assertEquals(0, notifications().size)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    private fun assertOpenedFromBoot(): Intent {
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("from_boot", false))
        return started
    }

    @Test
    fun bootSchedulesNotifiesAndOpensFullScreenOncePerBoot() {
        BootSettings.setStartOnBoot(app, true)
        BootSettings.setRefreshIntervalMinutes(app, 45)
        receive(Intent.ACTION_BOOT_COMPLETED)
        // The single cached interval of 45 applies to both the product sync and the Firestore
        // poll.
        assertEquals(listOf(45L, 45L), listOf(intervalMinutes("periodic_product_sync"), intervalMinutes("periodic_firestore_poll")))
        assertEquals("La aplicación se inició con el dispositivo", notifications().single().extras.getString(Notification.EXTRA_TEXT))
        val started = assertOpenedFromBoot()

        // A second broadcast with the same boot count opens nothing; the receiver opens the screen
        // only once per boot.
        receive(Intent.ACTION_BOOT_COMPLETED)
        assertNull(shadowOf(app).nextStartedActivity)
        // The next boot, whose uptime counter starts again, opens it again.
        Settings.Global.putInt(app.contentResolver, Settings.Global.BOOT_COUNT, 2)
        receive(Intent.ACTION_BOOT_COMPLETED)
        assertOpenedFromBoot()

        // MainActivity, launched with the intent the receiver started (which carries from_boot),
        // hides its action bar; this is the full screen named in the test.
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        assertFalse(main.supportActionBar!!.isShowing)
    }

    @Test
    fun withStartOnBootOffNothingHappensEvenAfterUnlock() {
        BootSettings.setStartOnBoot(app, false)
        // The cached false wins over the stored true, both at boot and at unlock.
        blocking { settings.saveStartOnBoot(true) }
        receive(Intent.ACTION_BOOT_COMPLETED)
        receive(Intent.ACTION_USER_UNLOCKED)
        assertNothingHappened()
    }

    @Test
    fun lockedBootWithTheCachedSettingSchedulesAndNotifiesWithoutOpening() {
        BootSettings.setStartOnBoot(app, true)
        // No interval is cached, yet 60 minutes is expected. Locked boot schedules and notifies,
        // but starts no activity.
        receive(Intent.ACTION_LOCKED_BOOT_COMPLETED)
        assertEquals(60L, intervalMinutes("periodic_product_sync"))
        assertEquals(1, notifications().size)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withNothingCachedOnlyTheUnlockReadsTheStoredSetting() {
        blocking { settings.saveStartOnBoot(true); settings.saveRefreshIntervalMinutes(40) }
        // With no cached value, locked boot does nothing; the stored 40 minutes and the start flag
        // are applied only at unlock.
        receive(Intent.ACTION_LOCKED_BOOT_COMPLETED)
        assertNothingHappened()
        receive(Intent.ACTION_USER_UNLOCKED)
        assertEquals(40L, intervalMinutes("periodic_firestore_poll"))
        assertEquals(1, notifications().size)
        assertOpenedFromBoot()
    }
}
