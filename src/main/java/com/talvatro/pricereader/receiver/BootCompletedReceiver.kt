/*
 * Handles the boot, locked-boot and user-unlock broadcasts by doing its work in a background
 * coroutine, which `goAsync` keeps alive past `onReceive`. Start-on-boot and the refresh interval
 * come from the `BootSettings` cache first. `SettingsRepository` is only read on user unlock. If
 * start-on-boot is on, both schedulers are set to the same interval and a notification is shown.
 * After that, for every action except locked boot, `MainActivity` is launched unless
 * `shouldSkipDueToRecentStart` finds a launch in the same boot within 30 seconds.
 */
package com.talvatro.pricereader.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import com.talvatro.pricereader.MainActivity
import com.talvatro.pricereader.data.prefs.SettingsRepository
import com.talvatro.pricereader.util.BootSettings
import com.talvatro.pricereader.util.FirestorePollScheduler
import com.talvatro.pricereader.util.NotificationHelper
import com.talvatro.pricereader.util.SyncScheduler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class BootCompletedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without an action is ignored.
        val action = intent.action ?: return
        if (
            action != Intent.ACTION_BOOT_COMPLETED &&
            action != Intent.ACTION_LOCKED_BOOT_COMPLETED &&
            action != Intent.ACTION_USER_UNLOCKED
        ) return

        // Every path out of the coroutine, including each `return@launch`, reaches the `finally`
        // that calls `finish()`, which ends the pending broadcast.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.Default).launch {
            try {
                val appContext = context.applicationContext
                // Cached boot settings come first; the settings repository
                // is only read once the user has unlocked the device.
                var startOnBoot = BootSettings.getStartOnBoot(appContext)
                if (startOnBoot == null) {
                    startOnBoot = if (action == Intent.ACTION_USER_UNLOCKED) {
                        SettingsRepository(appContext).startOnBoot.first()
                    } else {
                        // No cached value before unlock: don't start.
                        false
                    }
                }
                Log.d("BootCompletedReceiver", "onReceive action=$action startOnBoot=$startOnBoot")
                // Returning here still runs `finally`, so the pending result is finished.
                if (!startOnBoot) return@launch

                // Without a cached interval before unlock, fall back to 60 minutes.
                val refreshMinutes = BootSettings.getRefreshIntervalMinutes(appContext)
                    ?: if (action == Intent.ACTION_USER_UNLOCKED) {
                        SettingsRepository(appContext).refreshIntervalMinutes.first()
                    } else {
                        60
                    }
                SyncScheduler.schedule(appContext, refreshMinutes)
                FirestorePollScheduler.schedule(appContext, refreshMinutes)
                NotificationHelper.showStartOnBootNotification(appContext)
                // On locked boot only the scheduling and notification happen. The activity launch
                // is left to a later boot-completed or unlock broadcast.
                if (action == Intent.ACTION_LOCKED_BOOT_COMPLETED) return@launch
                delay(2000)

                // Boot-completed and user-unlock can both arrive in one boot, and this check lets
                // only the first launch the activity.
                if (shouldSkipDueToRecentStart(appContext, action)) return@launch

                val launch = Intent(context, MainActivity::class.java).apply {
                    // `NEW_TASK` is needed because the activity is started from a receiver
                    // context, not from an activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("from_boot", true)
                }
                withContext(Dispatchers.Main) {
                    Log.d("BootCompletedReceiver", "Launching MainActivity from action=$action")
                    context.startActivity(launch)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown rather than logged as a failure, so the coroutine still
                // ends as cancelled.
                throw e
            } catch (t: Throwable) {
                Log.e("BootCompletedReceiver", "Failed to auto-start app on $action", t)
            } finally {
                pendingResult.finish()
            }
        }
    }

    /**
     * Returns true only when a launch was stored for the current boot count less than
     * `THROTTLE_WINDOW_MS` ago. Otherwise it stores `now` and the boot count and returns false.
     * For example, last=100000 and now=115000 in the same boot gives 15000 < 30000, so it skips;
     * now=140000 gives 40000, so it stores and returns false.
     */
    private fun shouldSkipDueToRecentStart(appContext: Context, action: String): Boolean {
        // Device-protected storage can be read before the user unlocks. If creating it throws, the
        // app context is used.
        val deviceContext = appContext.runCatching {
            createDeviceProtectedStorageContext()
        }.getOrElse { appContext }
        val prefs = deviceContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val now = SystemClock.elapsedRealtime()
        val last = prefs.getLong(KEY_LAST_LAUNCH_ELAPSED_MS, 0L)
        // If the boot count can't be read, the default 0 is used.
        val boot = Settings.Global.getInt(appContext.contentResolver, Settings.Global.BOOT_COUNT, 0)

        // Zero means no launch has been recorded yet; a launch of an earlier boot, whose uptime
        // counter has started again since, doesn't count.
        if (last != 0L && prefs.getInt(KEY_LAST_LAUNCH_BOOT, -1) == boot) {
            val elapsed = now - last
            if (elapsed < THROTTLE_WINDOW_MS) {
                Log.d("BootCompletedReceiver", "Skip due to throttle. action=$action elapsedSinceLastMs=$elapsed")
                return true
            }
        }

        // Storing the launch before returning false means a second broadcast within the window
        // sees it and skips.
        prefs.edit().putLong(KEY_LAST_LAUNCH_ELAPSED_MS, now).putInt(KEY_LAST_LAUNCH_BOOT, boot).apply()
        return false
    }

    private companion object {
        const val PREFS_NAME = "boot_receiver_prefs"
        const val KEY_LAST_LAUNCH_ELAPSED_MS = "last_launch_elapsed_ms"
        const val KEY_LAST_LAUNCH_BOOT = "last_launch_boot_count"
        const val THROTTLE_WINDOW_MS = 30_000L
    }
}
