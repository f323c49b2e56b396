/*
 * Handles Firebase Cloud Messaging callbacks. onNewToken saves each new device token through
 * SharedPrefManager. onMessageReceived stores each non-empty message in the ActiveAndroid
 * database. It then posts the message through simpleNotification, which passes it to notify.
 * notify gives every notification a new id from a counter shared by all instances, so new messages
 * add to earlier ones rather than replace them.
 */
package lorrinex.shuttle.services.fcm

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.activeandroid.ActiveAndroid
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.concurrent.atomic.AtomicInteger

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.customfonts.MyApp
import lorrinex.shuttle.services.pojo.NotificationDetails
import lorrinex.shuttle.services.pojo.SharedPrefManager

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * NOTIFICATION_TAG and the id together identify a notification posted by notify.
     */
    private val NOTIFICATION_TAG = MyFirebaseMessagingService::class.simpleName
    /**
     * Every read of nextNotificationId increments this counter, so each notification gets a new
     * id and none replaces an earlier one. The counter is shared, as each message may come to a
     * new instance.
     */
    companion object { private val notificationIdCounter = AtomicInteger(0) }
    private val nextNotificationId: Int
        get() = notificationIdCounter.incrementAndGet()

    private fun notify(context: Context, notification: Notification) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Devices at ECLAIR or later use the tag form of notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, nextNotificationId, notification)
        } else {
            Log.d("ID", nextNotificationId.toString())
            nm.notify(nextNotificationId, notification)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("_____NEW_TOKEN ", "NEW_TOKEN: $token")
        SharedPrefManager(applicationContext).saveDeviceToken(token)
    }

    //This method is used for setting up a notification
    private fun showNotification(title: String, body: String) {
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and clears the activities above
        // it. Title and Message go in as extras.
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("Title", title)
        intent.putExtra("Message", body)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(pendingIntent)
        val notificationManager: NotificationManager
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 0 makes each call replace the notification this method posted before.
        notificationManager.notify(0, notificationBuilder.build())
    }

    /**
     * On Android O and later, channel must be a registered id such as MyApp.CHANNEL_1_ID. number
     * is shown as the notification count. BigTextStyle shows the whole text when the notification
     * is expanded.
     */
    fun simpleNotification(title: String, text: String, number: Int, channel: String) {

        val builder = NotificationCompat.Builder(applicationContext, channel)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setTicker(title)
                .setNumber(number)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(title))
                .setAutoCancel(true)


        notify(applicationContext, builder.build())
    }

    /**
     * Title and body come from the notification part, else from the data part ("title", and
     * "message" or "body"). The message is stored as a NotificationDetails row (listed by the
     * Notifications screen) and shown on MyApp's channel 1.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage.data
        val title = remoteMessage.notification?.title ?: data["title"] ?: ""
        val body = remoteMessage.notification?.body ?: data["message"] ?: data["body"] ?: ""
        // If there is no title and no body, nothing is stored or shown.
        if (title.isEmpty() && body.isEmpty()) return

        // MyApp.onCreate does not initialise ActiveAndroid, so it is set up here before the row is
        // saved and read.
        ActiveAndroid.initialize(applicationContext)
        val details = NotificationDetails()
        details.title = title
        details.message = body
        // The stored date is the current date and time joined by one space.
        details.date = BaseActivity.getCurrentDate() + " " + BaseActivity.getCurrentTime()
        details.save()

        // The new row is saved first, so the count includes it: two earlier rows give 3. A null
        // list gives 1.
        val count = NotificationDetails().getNotificationsListFromDB()?.size ?: 1
        simpleNotification(title, body, count, MyApp.CHANNEL_1_ID)
    }
}
