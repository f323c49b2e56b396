/*
 * ActiveAndroid content provider whose database configuration registers NotificationDetails as its
 * only model class.
 */
package lorrinex.shuttle.services.pojo

import com.activeandroid.Configuration
import com.activeandroid.content.ContentProvider

class DatabaseContentprovider : ContentProvider() {

    override fun getConfiguration(): Configuration {
        val builder = Configuration.Builder(getContext()!!)
        builder.addModelClass(NotificationDetails::class.java)
        return builder.create()
    }
}
