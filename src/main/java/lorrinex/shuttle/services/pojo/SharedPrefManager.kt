/*
 * Stores a device token and a NotificationDetails object in shared preferences. The token lives in
 * the private file named by SHARED_PREF_NAME, while the details go as JSON into the app's default
 * preferences file, so the two never share storage. The details must be saved before they are
 * read.
 */
package lorrinex.shuttle.services.pojo

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.gson.GsonBuilder

class SharedPrefManager(val context: Context) {
    var mInstance: SharedPrefManager? = null
    private val SHARED_PREF_NAME = "FCMSharedPref"
    val NOTIFICATION_DETAILS = "notificationdetails"
    private val TAG_TOKEN = "tagtoken"
    val mCtx: Context = context
    val sharedPref: SharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
    /**
     * apply writes in the background and reports no failure, so this always returns true.
     */
    fun saveDeviceToken(token: String): Boolean {
        val editor: SharedPreferences.Editor? = mCtx?.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)?.edit()
        editor?.putString(TAG_TOKEN, token)
        editor?.apply()
        return true
    }

    val deviceToken: String?
        get() {
            // Returns null until saveDeviceToken has stored a token.
            val sharedPreferences: SharedPreferences? = mCtx?.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
            return sharedPreferences?.getString(TAG_TOKEN, null)
        }

    fun setNotificationDetails(details: NotificationDetails) {
        // Only @Expose-marked fields of NotificationDetails are written, and the getter uses the
        // same setting, so both sides see the same fields.
        val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
        val preferences = PreferenceManager.getDefaultSharedPreferences(mCtx)
        val prefsEditor = preferences.edit()
        val json: String = gson.toJson(details)
        // commit writes synchronously on the calling thread, unlike the token save.
        prefsEditor.putString(NOTIFICATION_DETAILS, json).commit()
    }

    val notificationDetails: NotificationDetails
        get() {
            val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            val preferences = PreferenceManager.getDefaultSharedPreferences(mCtx)
            val json = preferences.getString(NOTIFICATION_DETAILS, "")
            return gson.fromJson(json, NotificationDetails::class.java)
        }
}
