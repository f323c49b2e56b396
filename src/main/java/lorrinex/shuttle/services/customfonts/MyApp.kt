/*
 * Sets up the app process at startup. It sets the Calligraphy default font and registers the two
 * notification channels whose ids the companion exposes, and MyFirebaseMessagingService posts to
 * CHANNEL_1_ID.
 */
package lorrinex.shuttle.services.customfonts

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

import lorrinex.shuttle.services.R

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class MyApp : Application() {

    companion object {
        const val CHANNEL_1_ID = "channel1"
        const val CHANNEL_2_ID = "channel2"
    }

    override fun onCreate() {
        super.onCreate()

        // fontPath is the attribute that can override the font on a view; text without it uses
        // fonts/REGULAR.TTF.
        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
                .setDefaultFontPath(("fonts/REGULAR.TTF"))
                .setFontAttrId(R.attr.fontPath)
                .build())

        createNotificationChannels()
    }

    private fun createNotificationChannels() {

        // Channels exist only from Android O. Re-creating a channel with an existing id on each
        // start keeps the user's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel1 = NotificationChannel(
                    CHANNEL_1_ID,
                    "Channel 1",
                    NotificationManager.IMPORTANCE_HIGH
            )
            channel1.description = "This is Channel 1"
            val channel2 = NotificationChannel(
                    CHANNEL_2_ID,
                    "Channel 2",
                    NotificationManager.IMPORTANCE_LOW
            )
            channel2.description = "This is Channel 2"
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel1)
            manager.createNotificationChannel(channel2)
        }
    }
}
