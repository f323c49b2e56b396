/*
 * Stores the signed-in rider's session in a private SharedPreferences file. createLoginSession
 * wipes the file and writes a login flag, profile fields and the token. getUserDetails reads back
 * whichever keys exist, and the logout methods clear everything. checkLogin and logoutUser also
 * open LoginActivity in a new task and finish the current screen, so their context must be an
 * Activity. A single editor, made at construction, is reused, and each change is committed
 * synchronously.
 */
package lorrinex.shuttle.services.services

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import lorrinex.shuttle.services.LoginActivity
import java.util.HashMap

@SuppressLint("CommitPrefEdits")
class SessionManager(private val _context: Context) {
    private val pref: SharedPreferences
    private val editor: SharedPreferences.Editor
    private var PRIVATE_MODE = Context.MODE_PRIVATE


    fun getUserDetails(): HashMap<String, String> {
        val user = HashMap<String, String>()
        // Absent keys are skipped, so the map holds only entries actually stored.
        pref.getString(KEY_EMAIL, null)?.let { user.put(KEY_EMAIL, it) }
        pref.getString(KEY_PASSWORD, null)?.let { user.put(KEY_PASSWORD, it) }
        pref.getString(KEY_NAME, null)?.let { user.put(KEY_NAME, it) }
        pref.getString(KEY_PROFILE, null)?.let { user.put(KEY_PROFILE, it) }
        pref.getString(KEY_MOBILE, null)?.let { user.put(KEY_MOBILE, it) }
        pref.getString(KEY_GENDER, null)?.let { user.put(KEY_GENDER, it) }
        pref.getString(KEY_TOKEN, null)?.let { user.put(KEY_TOKEN, it) }
        return user
    }

    val isLoggedIn: Boolean
        get() = pref.getBoolean(IS_LOGIN, false)

    // The password is taken but not kept: the token signs the rider in, and prefs are readable
    // from backups.
    fun createLoginSession(email: String, password: String,name: String,idproof: String,
                           mobile: String,gender: String,token: String) {
        try {
            // Clearing first drops keys left by any earlier session, so old values never mix with
            // the new rider's.
            editor.clear()
            editor.commit()
        } catch (ex: Exception) {

        }
        editor.putBoolean(IS_LOGIN, true)
        editor.putString(KEY_EMAIL,email)
        editor.putString(KEY_NAME, name)
        editor.putString(KEY_PROFILE, idproof)
        editor.putString(KEY_MOBILE, mobile)
        editor.putString(KEY_GENDER, gender)
        editor.putString(KEY_TOKEN, token)
        // commit() writes synchronously, so isLoggedIn reads true as soon as this returns.
        editor.commit()

    }

    fun checkLogin() {
        if (!this.isLoggedIn) {
            val i = Intent(_context, LoginActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The login screen is launched before the cast to Activity, so a non-Activity context
            // throws only after navigation has started.
            _context.startActivity(i)
            (_context as Activity).finish()
        }
    }

    fun loginStatus():Boolean{
        return this.isLoggedIn
    }


    fun logoutUser() {
        // clear() removes IS_LOGIN too, so isLoggedIn reads false afterwards.
        editor.clear()
        editor.commit()
        val i = Intent(_context, LoginActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        _context.startActivity(i)
        (_context as Activity).finish()
    }

    /**
     * This does the same wipe as logoutUser without navigating, so any context works.
     */
    fun logoutUserClear() {
        editor.clear()
        editor.commit()
    }

    companion object {

        // Shared preferences file name
        private var PREF_NAME = "LorrinexCustomer"

        private var IS_LOGIN = "IsLoggedIn"
        /**
         * These public keys index the map returned by getUserDetails.
         */
        val KEY_PASSWORD = "password"
        val KEY_EMAIL = "email"
        val KEY_NAME = "name"
        val KEY_PROFILE="profile"
        val KEY_MOBILE="mobile"
        val KEY_GENDER="gender"
        val KEY_TOKEN="token"
    }

    /**
     * Kotlin runs initializers and init blocks in textual order, so PRIVATE_MODE is already set
     * when this runs.
     */
    init {
        pref = _context.getSharedPreferences(PREF_NAME,PRIVATE_MODE)
        editor = pref.edit()
    }
}
