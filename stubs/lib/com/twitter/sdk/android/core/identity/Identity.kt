// Stand-in for Twitter Kit sign-in (not served). The button/client starts the provider's screen for a result:
// Intent action "com.twitter.sdk.android.core.identity.SIGN_IN", request code TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE (140).
// The result Intent handed to onActivityResult carries the account: extras "email" (String, required), "user_name" (String),
// "user_id" (long). RESULT_OK with an e-mail -> callback.success(TwitterSession); cancel or no e-mail -> callback.failure.
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.util.AttributeSet
import android.widget.Button
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession

class TwitterAuthClient {
    private var pending: Callback<TwitterSession>? = null

    /** Opens the provider's sign-in screen; its answer comes back through onActivityResult. */
    fun authorize(activity: Activity, callback: Callback<TwitterSession>) {
        pending = callback
        try {
            activity.startActivityForResult(Intent(ACTION_SIGN_IN), TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            pending = null
            callback.failure(TwitterException("Twitter sign-in screen not available"))
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) return
        val callback = pending ?: return
        pending = null
        val email = data?.getStringExtra(EXTRA_EMAIL)
        if (resultCode == Activity.RESULT_OK && data != null && !email.isNullOrEmpty()) {
            val session = TwitterSession(data.getLongExtra(EXTRA_USER_ID, 0L), data.getStringExtra(EXTRA_USER_NAME) ?: "", email)
            callback.success(Result(session))
        } else if (resultCode == Activity.RESULT_OK) {
            callback.failure(TwitterException("Twitter sign-in returned no e-mail"))
        } else {
            callback.failure(TwitterException("Twitter sign-in was canceled"))
        }
    }

    companion object {
        const val ACTION_SIGN_IN = "com.twitter.sdk.android.core.identity.SIGN_IN"
        const val EXTRA_EMAIL = "email"
        const val EXTRA_USER_NAME = "user_name"
        const val EXTRA_USER_ID = "user_id"
    }
}

/** A click starts the sign-in for [callback]; the activity forwards its result to onActivityResult. */
open class TwitterLoginButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : Button(context, attrs, defStyleAttr) {
    var callback: Callback<TwitterSession>? = null
    private val authClient = TwitterAuthClient()

    init {
        setOnClickListener {
            val cb = callback ?: return@setOnClickListener
            val activity = findActivity(getContext())
            if (activity == null) cb.failure(TwitterException("TwitterLoginButton needs an Activity context"))
            else authClient.authorize(activity, cb)
        }
    }

    /** Takes the sign-in screen's result (android-all's View has a hidden method of this name, hence override). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) authClient.onActivityResult(requestCode, resultCode, data)
        else super.onActivityResult(requestCode, resultCode, data)
    }

    private fun findActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }
}
