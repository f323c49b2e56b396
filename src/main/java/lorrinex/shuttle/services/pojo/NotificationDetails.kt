/*
 * Stores notifications as ActiveAndroid rows and converts them to and from JSON with Gson.
 * Loading, clearing and saving are instance methods, yet they act on the whole table rather than
 * on this object.
 */
package lorrinex.shuttle.services.pojo

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Delete
import com.activeandroid.query.Select
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose

import java.io.Serializable

@Table(name = "Details")
class NotificationDetails : Model(), Serializable{

    @Expose
    @Column(name = "")
    var date: String? = null

    @Expose
    @Column(name = "")
    var title: String? = null

    @Expose
    @Column(name = "")
    var message: String? = null

    fun serialize(): String {
        return GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this)
    }

    /**
     * Function to deserialize a NotificationDetails from its json form.
     */
    fun deSerialize(json: String): NotificationDetails {
        // Malformed JSON makes Gson throw.
        return GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, NotificationDetails::class.java)
    }
    /**
     * Reads every stored row, with no filter or ordering.
     */
    fun getNotificationsListFromDB(): List<NotificationDetails>? {
        return Select().from(NotificationDetails::class.java).execute<NotificationDetails>()
    }

    /**
     * Reads the full table first and deletes only when at least one row was found, then removes
     * every row.
     */
    fun clearNotificationsListfromDB() {
        val list = getNotificationsListFromDB()
        if (list != null && list.size > 0)
            Delete().from(NotificationDetails::class.java).execute<NotificationDetails>()
    }

    /**
     * A null list does nothing; each item is saved with its own call, so a failure partway leaves
     * earlier items stored.
     */
    fun saveNotificationsListIntoDB(notificationList: List<NotificationDetails>?) {
        if (notificationList != null)
            for (messageModel in notificationList) {
                messageModel.save()
            }
    }
}
