/*
 * Tests how MainActivity applies the keep-screen-on and keyboard settings each time it resumes. It
 * also tests how an inactivity countdown opens NotificationsActivity with a URL built from the
 * notification settings. Settings are saved with blocking before a screen is built, or through
 * saveWhileOpen once one is open. Time is advanced by idling the main looper, so a countdown is
 * detected through the looper's last scheduled task time rather than by real waiting.
 */
package com.talvatro.pricereader

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.WindowManager
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.talvatro.pricereader.data.prefs.SettingsRepository
import com.talvatro.pricereader.ui.NotificationsActivity
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 15 and 11: kiosk settings of the main screen, and the notifications screen after inactivity. */
@RunWith(RobolectricTestRunner::class)
class KioskTest {
    /**
     * A getter, so the main looper's shadow is looked up on every access.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        testWorkManager()
    }

    /** Saves settings while the main looper runs: the open screen's settings reads resume on it. */
    private fun saveWhileOpen(save: suspend SettingsRepository.() -> Unit) {
        val repository = settings
        val job = CoroutineScope(Dispatchers.IO).launch { repository.save() }
        // Polling here keeps the main looper running until the save on Dispatchers.IO has
        // finished.
        waitUntil { job.isCompleted }
    }

    /**
     * The infix and binds tighter than !=, so the flags are masked with FLAG_KEEP_SCREEN_ON first
     * and the result is then compared with 0.
     */
    private fun keepsScreenOn(main: MainActivity) = main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    private fun keyboardItemShown(main: MainActivity) =
        main.findViewById<Toolbar>(R.id.topAppBar).menu.findItem(R.id.action_keyboard).isVisible

    @Test
    fun keepScreenOnAndKeyboardFollowTheSettingsOnEachResume() {
        blocking {
            settings.saveKeepScreenOn(true)
            settings.saveDisableAutoKeyboardOnSearch(true)
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val query = main.findViewById<EditText>(R.id.editTextQuery)
        // Settings are applied asynchronously after resume, so all three effects are polled for
        // together.
        waitUntil { keepsScreenOn(main) && !query.showSoftInputOnFocus && keyboardItemShown(main) }
        controller.pause()
        // Once paused, the flag is already cleared, so the screen is kept on only while resumed.
        assertFalse(keepsScreenOn(main))

        saveWhileOpen {
            saveKeepScreenOn(false)
            saveDisableAutoKeyboardOnSearch(false)
        }
        // Resume must apply the values saved while paused: the keyboard shows on focus again and
        // its menu item hides, while the flag stays off.
        controller.resume()
        waitUntil { query.showSoftInputOnFocus && !keyboardItemShown(main) }
        assertFalse(keepsScreenOn(main))
    }

    /** Waits until an inactivity countdown of [seconds] has been scheduled on the main looper within the last second. */
    private fun waitForCountdown(seconds: Long) =
        waitUntil { looper.lastScheduledTaskTime.toMillis() > SystemClock.uptimeMillis() + (seconds - 1) * 1000 }

    @Test
    fun inactivityOpensNotificationsUntilAPushedProductIsShown() {
        store(product(7, "7501", "Leche entera"))
        blocking {
            settings.saveCommNotifEnabled(true)
            settings.saveCommNotifBaseUrl(" http://127.0.0.1:9/a/ ")
            settings.saveCommNotifEndpoint("notif")
            settings.saveCommNotifTerminal("T1")
            // The 2 s interval shows up in the URL below as interval=2000, in milliseconds.
            settings.saveCommNotifIntervalSec(2)
            settings.saveCommNotifInactivitySec(5)
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // With 5 seconds, the check is that the latest task's deadline is later than now + 4000
        // ms, so only a countdown posted within the last second passes, not an older one with
        // under 4 s left.
        waitForCountdown(5)
        // Each touch restarts the wait: the earlier countdowns end without the screen opening.
        repeat(2) {
            // Four seconds is one short of the 5 s wait, so nothing may have started yet.
            looper.idleFor(Duration.ofSeconds(4))
            assertNull(shadowOf(main).peekNextStartedActivity())
            // The touch must restart the wait, as the fresh 5 s countdown awaited next shows.
            main.onUserInteraction()
            waitForCountdown(5)
        }
        looper.idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(main).peekNextStartedActivity())
        // Four seconds after the last touch nothing has opened, and the fifth second opens it, so
        // the 5 s count starts from the last interaction.
        looper.idleFor(Duration.ofSeconds(1))
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(NotificationsActivity::class.java.name, opened.component!!.className)
        // The base URL's spaces are trimmed, and it is joined with the endpoint and the terminal
        // without doubling its trailing slash.
        val url = "http://127.0.0.1:9/a/notif/T1?interval=2000"
        assertEquals(url, opened.getStringExtra("url"))

        val notifications = Robolectric.buildActivity(NotificationsActivity::class.java, opened).setup().get()
        // The WebView must load exactly the URL passed in the intent extra.
        assertEquals(url, shadowOf(notifications.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // Delivers a product intent, whose code matches the stored product, to the open main
        // screen; the notifications screen is then expected to finish.
        controller.newIntent(
            Intent("com.talvatro.pricereader.ACTION_SHOW_PRODUCT_FROM_FIRESTORE")
                .putExtra("extra_product_id", "7501")
                .putExtra("extra_product_price", 30.0)
        )
        waitUntil { notifications.isFinishing }
    }
}
